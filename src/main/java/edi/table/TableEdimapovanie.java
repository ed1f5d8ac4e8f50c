/*
 * A table editor for EDIMAPOVANIE whose save hook shows the row's mapping settings as key=value
 * lines in a scrolling form and, on confirmation, writes the edited values back by key before
 * storing them as text in the row.
 */
package edi.table;

import edi.AppResources;
import edi.buffer.Edimapovanie;
import edi.buffer.EdimapovanieSettings;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;
import tangram.swing.table.component.TngTablePanel;

/**
 * EDI mappings. Before a row is saved its stored settings are resolved, shown for editing one
 * key a field, normalized and stored as text; cancelled, they stay as stored.
 */
public class TableEdimapovanie extends TngTablePanel {
    public TableEdimapovanie() {
        super(AppResources.conn, "EDI mapovanie údajov", "EDIMAPOVANIE", new String[] {"xx", "nazov"});
    }

    /**
     * Reads the settings from the stored row by its key, not from the row being saved; a failed
     * load is rethrown unchecked.
     */
    @Override
    protected void beforeSave(Map<String, Object> row, String storedKey) {
        Edimapovanie stored = new Edimapovanie();
        try {
            stored.loadOneByPrimaryKey(conn, storedKey);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        EdimapovanieSettings settings = new EdimapovanieSettings();
        settings.resolve(stored.nastavenia);
        if (editSettings(settings)) {
            // Normalized after the edited values are set, before they are turned back into text.
            settings.normalize();
            row.put("nastavenia", settings.getSettingsAsString());
        }
    }

    /** Shows the settings for editing, one key a field; true when confirmed and the values are set. */
    protected boolean editSettings(EdimapovanieSettings settings) {
        String[] lines = settings.getSettingsAsString().split("\n");
        TngPanel form = new TngPanel();
        form.setTitle("Nastavenia mapovania");
        form.setLayout(new GridLayout(0, 2, 5, 2));
        JTextField[] fields = new JTextField[lines.length];
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            // Value is everything after the first '=', so "a=b=c" shows label a and value b=c.
            fields[i] = new JTextField(lines[i].substring(eq + 1), 10);
            form.add(new JLabel(lines[i].substring(0, eq)));
            form.add(fields[i]);
        }
        TngPanel scroll = new TngPanel();
        scroll.setTitle(form.getTitle());
        JScrollPane pane = new JScrollPane(form);
        // The grid is wrapped in a fixed 600 by 500 scroll pane so a long list of keys stays
        // within the dialog.
        pane.setPreferredSize(new Dimension(600, 500));
        scroll.add(pane);
        if (!TngDlg.runModal(scroll)) {
            return false;
        }
        for (int i = 0; i < lines.length; i++) {
            // Same line order as the fields, so each trimmed value goes back under its own key;
            // reached only on OK.
            settings.setObject(lines[i].substring(0, lines[i].indexOf('=')), fields[i].getText().trim());
        }
        return true;
    }
}
