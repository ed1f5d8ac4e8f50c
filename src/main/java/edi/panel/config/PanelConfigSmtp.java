/*
 * Edits the mail server settings of one section through the inherited form.
 */
package edi.panel.config;

import edi.AppParams;

import tangram.swing.panel.TngDlg;

/** The e-mail server ("Smtp" section) over which import errors are sent to partners. */
public class PanelConfigSmtp extends PanelConfigSection {
    public PanelConfigSmtp() {
        super("Konfigurácia emailovej komunikácie", new String[][] {
                {"server", "SMTP server"},
                {"port", "Port"},
                {"odosielatel", "Odosielateľ"},
                {"pouzivatel", "Používateľ"},
                {"heslo", "Heslo"}});
    }

    /**
     * Fills a new panel from the section and returns the dialog's result; the section is saved
     * only through the inherited onOk.
     */
    public static boolean runModal(AppParams.Section section) {
        PanelConfigSmtp p = new PanelConfigSmtp();
        p.setData(section);
        return TngDlg.runModal(p);
    }
}
