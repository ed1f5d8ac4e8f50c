package edi.function.auto;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import tangram.swing.panel.TngPanel;

/** The auto mode window with its log. */
public class AutoController extends TngPanel {
    /** Start the auto mode after the login ("autoexecute" start argument). */
    public static boolean autoexecute;
    private boolean autominimized;
    private final JTextArea log = new JTextArea(20, 60);

    public AutoController() {
        setTitle("Automatický režim");
        setLayout(new BorderLayout());
        log.setEditable(false);
        add(new JScrollPane(log), BorderLayout.CENTER);
    }

    /** Whether the window starts minimized. */
    public void setAutominimized(boolean autominimized) {
        this.autominimized = autominimized;
    }
}
