package edi.panel.config;

/** Settings of the program ("Program" section), read by AppResources.loadParams. */
public class PanelConfigApp extends PanelConfigSection {
    public PanelConfigApp() {
        super("Konfigurácia programu", new String[][] {
                {"import_edi_validate", "Validovať prijaté správy podľa XSD (1/0)"},
                {"exp_imp_edi_show_error", "Zobraziť chyby importu (1/0)"}});
    }
}
