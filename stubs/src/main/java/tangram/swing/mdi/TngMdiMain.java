// Stand-in for the maker's tangram framework (not available).
package tangram.swing.mdi;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;

import tangram.swing.TngSwing;
import tangram.swing.container.TngMenu;

public class TngMdiMain extends JFrame {
    protected TngMenu menuWindows = new TngMenu();
    private final JDesktopPane desktop = new JDesktopPane();
    private boolean showExitAsk;

    public TngMdiMain() {
        getContentPane().add(desktop, BorderLayout.CENTER);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        menuWindows.setText("&Okná");
        menuWindows.addChangeListener(e -> {
            if (menuWindows.isSelected()) {
                menuWindows.removeAll();
                for (JInternalFrame f : desktop.getAllFrames()) {
                    menuWindows.add(new JMenuItem(f.getTitle())).addActionListener(a -> activate(f));
                }
            }
        });
    }

    public void setShowExitAsk(boolean showExitAsk) {
        this.showExitAsk = showExitAsk;
    }

    public boolean getShowExitAsk() {
        return showExitAsk;
    }

    /** No toolbar here. */
    public void setShowToolbar(boolean show) {
    }

    /** Disposes the window unless the exit question is asked and declined. */
    public boolean close() {
        if (getShowExitAsk() && !TngSwing.msgAsk("Naozaj ukončiť program?")) {
            return false;
        }
        dispose();
        return true;
    }

    public void exit() {
        if (close()) {
            System.exit(0);
        }
    }

    /** The children here never refuse. */
    public boolean canCloseChildren() {
        return true;
    }

    public void closeAllChildren() {
        for (JInternalFrame f : desktop.getAllFrames()) {
            f.dispose();
        }
    }

    /** False when no child has this title. */
    public boolean setActiveChild(String title) {
        for (JInternalFrame f : desktop.getAllFrames()) {
            if (title.equals(f.getTitle())) {
                activate(f);
                return true;
            }
        }
        return false;
    }

    public void addChild(TngMdiChild child) {
        desktop.add(child);
        child.pack();
        child.setVisible(true);
        activate(child);
    }

    private void activate(JInternalFrame f) {
        try {
            f.setIcon(false);
            f.setSelected(true);
        } catch (PropertyVetoException e) {
        }
        f.toFront();
    }
}
