package edi;

/**
 * Name and version of the program, shown in the window title and the about dialog.
 */
public class AppInfo {
    public static final String NAME = "EDI komunikácia";
    public static final String VERSION = "1.0";

    public String getAppInfo() {
        return NAME + " " + VERSION;
    }

    /** The product name under which the licence is kept. */
    public String getLicenceProject() {
        return "EDI";
    }
}
