// Stand-in for the maker's tangram framework (not available).
package tangram.swing.container;

import javax.swing.JMenuBar;

public class TngMenuBar extends JMenuBar {
}
