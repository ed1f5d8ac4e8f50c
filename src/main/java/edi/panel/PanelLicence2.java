/*
 * Shows the licence's state and lets the user submit a key: setData must run first to supply the
 * licence, then each click of the check button passes the trimmed key to it and refreshes the
 * shown state.
 */
package edi.panel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import tangram.library.TngConnection;
import tangram.library.TngLicence;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngPanel;

/** Shows the licence state and hands a typed key to the licence service. */
public class PanelLicence2 extends TngPanel {
    private final JLabel stateLabel = new JLabel();
    private final JTextField keyField = new JTextField(30);
    /**
     * Null until setData; checkKey reads it without a check.
     */
    private TngLicence licence;

    public PanelLicence2() {
        setTitle("Licencia");
        JButton check = new JButton("Overiť kľúč");
        check.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkKey();
            }
        });
        setLayout(new GridLayout(0, 2, 5, 5));
        add(new JLabel("Stav licencie"));
        add(stateLabel);
        add(new JLabel("Licenčný kľúč"));
        add(keyField);
        add(new JLabel());
        add(check);
    }

    public void setData(TngConnection conn, TngLicence licence) {
        this.licence = licence;
        stateLabel.setText(licence.getState());
    }

    /** True when the licence service accepted the typed key. */
    public boolean checkKey() {
        // Trimmed, so spaces copied around the key are not sent.
        boolean accepted = licence.setKey(keyField.getText().trim());
        if (!accepted) {
            TngSwing.msgError("Licenčný kľúč bol odmietnutý");
        }
        // Refreshed whether or not the key was accepted, so the label shows what the licence
        // reports now.
        stateLabel.setText(licence.getState());
        return accepted;
    }
}
