package edi.panel.config.imports;

import edi.panel.config.PanelConfigSection;

/** Settings of the SPP orders import ("Import EDI SPP" section). */
public class PanelConfigImportSpp extends PanelConfigSection {
    private static final String[] KEYS = {"firma", "pobocka"};

    public PanelConfigImportSpp() {
        super("Import objednávok SPP", new String[][] {
                {KEYS[0], "Firma"},
                {KEYS[1], "Pobočka"}});
    }

    /** The values as typed, in the order of the keys. */
    public String[] getParams() {
        String[] params = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            params[i] = getField(KEYS[i]).getText().trim();
        }
        return params;
    }
}
