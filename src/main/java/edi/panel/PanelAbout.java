/*
 * Builds the about panel at construction: the running App's info line above a fixed description.
 */
package edi.panel;

import edi.App;

import java.awt.GridLayout;

import javax.swing.JLabel;

import tangram.swing.panel.TngPanel;

/** The about dialog: the program's name and version. */
public class PanelAbout extends TngPanel {
    public PanelAbout() {
        setTitle("O programe");
        // Zero rows, so each added label takes its own row.
        setLayout(new GridLayout(0, 1, 5, 5));
        add(new JLabel(App.getApp().getInfo().getAppInfo()));
        add(new JLabel("Export a import správ EDI (DESADV, INVOIC, ...)"));
    }
}
