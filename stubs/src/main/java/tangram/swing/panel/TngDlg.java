// Stand-in for the maker's tangram framework (not available).
package tangram.swing.panel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class TngDlg {

    public static boolean runModal(TngPanel panel) {
        return runModal(panel, 0);
    }

    /** OK and Cancel, or with buttons 1 just "Zavrieť"; true when confirmed and onOk() true. */
    public static boolean runModal(TngPanel panel, int buttons) {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        JDialog dlg = new JDialog(owner, panel.getTitle(), Dialog.ModalityType.APPLICATION_MODAL);
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        boolean[] confirmed = {false};
        JPanel south = new JPanel();
        JButton ok = new JButton(buttons == 1 ? "Zavrieť" : "OK");
        ok.addActionListener(e -> {
            if (panel.onOk()) {
                confirmed[0] = true;
                dlg.dispose();
            }
        });
        south.add(ok);
        if (buttons != 1) {
            JButton cancel = new JButton("Zrušiť");
            cancel.addActionListener(e -> dlg.dispose());
            south.add(cancel);
        }
        dlg.getRootPane().setDefaultButton(ok);
        dlg.getContentPane().add(panel, BorderLayout.CENTER);
        dlg.getContentPane().add(south, BorderLayout.SOUTH);
        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        dlg.setVisible(true);
        return confirmed[0];
    }
}
