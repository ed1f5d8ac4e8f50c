/*
 * A date entry form: setData fills the field from a Date, and onOk parses the typed text back,
 * keeping the result for getDate.
 */
package edi.panel;

import java.awt.GridLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTextField;

import tangram.swing.TngSwing;
import tangram.swing.panel.TngPanel;

/** Asks for one date (yyyy-MM-dd) under a given title. */
public class PanelDatum extends TngPanel {
    private final JTextField dateField = new JTextField(10);
    /**
     * Holds the value given to setData until onOk parses a new one; a failed parse leaves it
     * unchanged.
     */
    private Date date;

    public PanelDatum() {
        setLayout(new GridLayout(0, 2, 5, 5));
        add(new JLabel("Dátum (rrrr-mm-dd)"));
        add(dateField);
    }

    public void setData(String title, Date date) {
        setTitle(title);
        this.date = date;
        dateField.setText(date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date));
    }

    public Date getDate() {
        return date;
    }

    public boolean onOk() {
        try {
            // Lenient by default, so an empty field fails but a month of 13 rolls over into the
            // next year.
            date = new SimpleDateFormat("yyyy-MM-dd").parse(dateField.getText().trim());
            return true;
        } catch (ParseException e) {
            TngSwing.msgWarning("Nesprávny dátum");
            return false;
        }
    }
}
