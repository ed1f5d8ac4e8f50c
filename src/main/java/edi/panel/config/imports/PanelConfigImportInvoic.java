/*
 * Seven keys of the section, each shown beside its label and saved as trimmed text by the
 * inherited form.
 */
package edi.panel.config.imports;

import edi.panel.config.PanelConfigSection;

/** Settings of the INVOIC import ("Import EDI INVOIC" section), read by AppResources.loadParams. */
public class PanelConfigImportInvoic extends PanelConfigSection {
    public PanelConfigImportInvoic() {
        // Keys must match those stored in the section exactly, since values are read and written
        // by key.
        super("Konfigurácia importu INVOIC", new String[][] {
                {"importInvoiceDodlistPeriod", "Hľadať príjemky za posledných dní"},
                {"dodlistRiadokOdchylka", "Odchýlka v cene na riadku"},
                {"dodlistRiadokNetPriceOdchylka", "Odchýlka celkovej ceny riadku (%)"},
                {"ucetZaokrDodlist", "Účet zaokrúhlenia dodacieho listu"},
                {"ucetFiremnaZlava", "Účet firemnej zľavy"},
                {"ucetZaokrFaktura", "Účet zaokrúhlenia faktúry"},
                {"strFaktura", "Stredisko"}});
    }
}
