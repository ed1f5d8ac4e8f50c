package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableObvh extends TngTablePanel {
    public TableObvh() {
        super(AppResources.conn, "Objednávky vydané", "OBVH", new String[] {"xx", "cdok", "datum", "firma", "pobocka"});
        readOnly = true;
    }
}
