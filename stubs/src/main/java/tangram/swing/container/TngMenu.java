// Stand-in for the maker's tangram framework (not available).
package tangram.swing.container;

import javax.swing.JMenu;

public class TngMenu extends JMenu {
    /** '&' marks the next character as the mnemonic. */
    @Override
    public void setText(String text) {
        super.setText(text.replace("&", ""));
        TngMenuItem.mnemonic(this, text);
    }
}
