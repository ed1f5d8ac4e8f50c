package edi.panel.config.exports;

import edi.panel.config.PanelConfigSection;

/** Settings of the REMADV export ("Export EDI REMADV" section). */
public class PanelConfigExportRemadv extends PanelConfigSection {
    public PanelConfigExportRemadv() {
        super("Konfigurácia exportu REMADV", new String[][] {
                {"pobocka", "Pobočka"}});
    }

    public void disablePobocka() {
        getField("pobocka").setEnabled(false);
    }
}
