package edi.function;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * Progress of a function: a small window with a bar and "Zrušiť" when the user runs it on a
 * screen, otherwise nothing.
 */
public class FunctionProgress {
    private final FunctionAbstract owner;
    private JDialog dialog;
    private JProgressBar bar;
    private boolean canceled;

    public FunctionProgress(FunctionAbstract owner) {
        this.owner = owner;
    }

    /** Sets the range and opens the window when it is the first call. */
    public void setMax(int max) {
        if (dialog == null && !GraphicsEnvironment.isHeadless() && owner.getAutocontroller() == null) {
            bar = new JProgressBar();
            JButton cancel = new JButton("Zrušiť");
            cancel.addActionListener(e -> canceled = true);
            dialog = new JDialog();
            dialog.setTitle("Spracovanie");
            dialog.add(bar, BorderLayout.CENTER);
            dialog.add(cancel, BorderLayout.SOUTH);
            dialog.setSize(300, 90);
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }
        if (bar != null) {
            bar.setMaximum(max);
        }
    }

    public void setProgress(int value) {
        if (bar != null) {
            bar.setValue(value);
            bar.paintImmediately(bar.getVisibleRect());
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Closes the window. */
    public void close() {
        if (dialog != null) {
            dialog.dispose();
        }
        dialog = null;
        bar = null;
    }
}
