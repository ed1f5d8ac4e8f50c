package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableEdispravyin extends TngTablePanel {
    public TableEdispravyin() {
        super(AppResources.conn, "Prijaté správy", "EDISPRAVYIN", new String[] {"xx", "typ", "format", "subor", "datum", "stav", "vysledok", "firma", "pobocka"});
        readOnly = true;
    }
}
