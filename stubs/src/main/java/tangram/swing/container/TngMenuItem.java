// Stand-in for the maker's tangram framework (not available).
package tangram.swing.container;

import javax.swing.JMenuItem;

public class TngMenuItem extends JMenuItem {
    /** '&' marks the next character as the mnemonic. */
    @Override
    public void setText(String text) {
        super.setText(text.replace("&", ""));
        mnemonic(this, text);
    }

    static void mnemonic(JMenuItem item, String text) {
        int i = text.indexOf('&');
        if (i >= 0 && i + 1 < text.length()) {
            item.setMnemonic(text.charAt(i + 1));
            item.setDisplayedMnemonicIndex(i);
        }
    }
}
