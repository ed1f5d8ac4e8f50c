package edi.panel.config;

/** The auto mode ("Auto rezim" section): its interval and the imports it runs. */
public class PanelConfigAutoMode extends PanelConfigSection {
    public PanelConfigAutoMode() {
        super("Konfigurácia automatického režimu", new String[][] {
                {"interval", "Interval (minúty)"},
                {"desadv", "Import DESADV (1/0)"},
                {"invoic", "Import INVOIC (1/0)"}});
    }
}
