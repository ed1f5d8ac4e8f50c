// Stand-in for the maker's tangram framework (not available).
package tangram.swing.panel;

import javax.swing.JPanel;

public class TngPanel extends JPanel {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Called on OK; the dialog closes only when this returns true. */
    public boolean onOk() {
        return true;
    }
}
