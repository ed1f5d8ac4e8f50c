// Stand-in for the maker's tangram framework (not available).
package tangram.exception;

public class TngExceptionAbort extends Exception {
    public TngExceptionAbort(String message) {
        super(message);
    }
}
