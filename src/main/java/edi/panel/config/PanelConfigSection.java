/*
 * A base form for one parameter section: the constructor lays out a labelled field per key,
 * setData loads the section's values into them, and onOk writes every field back and saves.
 */
package edi.panel.config;

import edi.AppParams;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

import tangram.swing.TngSwing;
import tangram.swing.panel.TngPanel;

/**
 * A dialog that edits the given keys of one parameter section and saves the section on OK.
 */
public class PanelConfigSection extends TngPanel {
    private final String[][] keys;
    private final JTextField[] fields;
    /**
     * Set by setData, which must run before onOk.
     */
    private AppParams.Section section;

    /** keys holds pairs of a key and its label. */
    public PanelConfigSection(String title, String[][] keys) {
        this.keys = keys;
        setTitle(title);
        setLayout(new GridLayout(0, 2, 5, 5));
        fields = new JTextField[keys.length];
        for (int i = 0; i < keys.length; i++) {
            fields[i] = new JTextField(25);
            add(new JLabel(keys[i][1]));
            add(fields[i]);
        }
    }

    public void setData(AppParams.Section section) {
        this.section = section;
        for (int i = 0; i < keys.length; i++) {
            // A key missing from the section shows as an empty field.
            fields[i].setText(section.get(keys[i][0], ""));
        }
    }

    protected JTextField getField(String key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i][0].equals(key)) {
                return fields[i];
            }
        }
        // Null when the key is not one of the constructor's pairs.
        return null;
    }

    public boolean onOk() {
        for (int i = 0; i < keys.length; i++) {
            // Every key is written back, trimmed, even if unchanged.
            section.set(keys[i][0], fields[i].getText().trim());
        }
        try {
            section.save();
            return true;
        } catch (Exception e) {
            // A failed save is shown and false returned.
            TngSwing.exceptionShow(e);
            return false;
        }
    }
}
