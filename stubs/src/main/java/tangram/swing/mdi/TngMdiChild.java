// Stand-in for the maker's tangram framework (not available).
package tangram.swing.mdi;

import javax.swing.JInternalFrame;

public class TngMdiChild extends JInternalFrame {
    public TngMdiChild() {
        super("", true, true, true);
    }
}
