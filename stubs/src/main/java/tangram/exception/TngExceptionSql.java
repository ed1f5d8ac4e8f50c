// Stand-in for the maker's tangram framework (not available).
package tangram.exception;

public class TngExceptionSql extends Exception {
    public TngExceptionSql(Throwable cause) {
        super(cause);
    }
}
