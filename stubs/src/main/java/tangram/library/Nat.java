// Stand-in for the maker's tangram framework (not available).
package tangram.library;

public class Nat {
    /** The template with %1, %2, ... replaced by the args. */
    public static String x(String template, Object[] args) {
        for (int i = args.length; i > 0; i--) {
            template = template.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return template;
    }
}
