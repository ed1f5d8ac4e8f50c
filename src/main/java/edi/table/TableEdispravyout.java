package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableEdispravyout extends TngTablePanel {
    public TableEdispravyout() {
        super(AppResources.conn, "Odoslané správy", "EDISPRAVYOUT", new String[] {"xx", "typ", "format", "subor", "datum", "stav", "vysledok", "firma", "pobocka", "eansender", "eanreceiver", "ref"});
        readOnly = true;
    }
}
