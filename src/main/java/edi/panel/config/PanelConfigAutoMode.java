package edi.panel.config;

/** The auto mode ("Auto rezim" section): its interval and the imports it runs, each in its layout. */
public class PanelConfigAutoMode extends PanelConfigSection {
    public PanelConfigAutoMode() {
        super("Konfigurácia automatického režimu", new String[][] {
                {"interval", "Interval (minúty)"},
                {"desadv", "Import DESADV (1/0)"},
                {"desadv_format", "Formát DESADV (D01B/D96A)"},
                {"invoic", "Import INVOIC (1/0)"},
                {"invoic_format", "Formát INVOIC (D01B/D96A/INHOUSE)"}});
    }
}
