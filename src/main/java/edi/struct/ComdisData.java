/*
 * Collects three kinds of problem found during an invoice import: error reports with a row,
 * required actions, and free-text errors, each added through its own method.
 */
package edi.struct;

import java.util.ArrayList;
import java.util.List;

/** What an invoice import collects for its COMDIS response (commercial disputes). */
public class ComdisData {
    /** Whether a COMDIS response is written at all. */
    public boolean create;
    public List<Entry> errorReports = new ArrayList<Entry>();
    public List<Entry> requiredActions = new ArrayList<Entry>();
    public List<String> customErrors = new ArrayList<String>();

    /** One error report or required action. */
    public static class Entry {
        public final String qualifier, code, title, text;
        public final int row;

        /**
         * Package-private, so code elsewhere creates entries only through the add methods.
         */
        Entry(String qualifier, String code, String title, int row, String text) {
            this.qualifier = qualifier;
            this.code = code;
            this.title = title;
            this.row = row;
            this.text = text;
        }
    }

    public void addErrorReport(String qualifier, String code, String title, int row, String text) {
        errorReports.add(new Entry(qualifier, code, title, row, text));
    }

    public void addRequiredAction(String qualifier, String code, String text) {
        // Required actions carry no title and row 0.
        requiredActions.add(new Entry(qualifier, code, null, 0, text));
    }

    /**
     * Free text only, with no qualifier or code.
     */
    public void addCustomError(String text) {
        customErrors.add(text);
    }

    public boolean hasReportsOrActionsOrItems() {
        // Does not look at create.
        return !errorReports.isEmpty() || !requiredActions.isEmpty() || !customErrors.isEmpty();
    }
}
