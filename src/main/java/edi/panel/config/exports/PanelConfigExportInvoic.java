package edi.panel.config.exports;

import edi.panel.config.PanelConfigSection;

/** Settings of the INVOIC export ("Export EDI FAV" section). */
public class PanelConfigExportInvoic extends PanelConfigSection {
    public PanelConfigExportInvoic() {
        super("Konfigurácia exportu INVOIC", new String[][] {
                {"pobocka", "Pobočka"}});
    }
}
