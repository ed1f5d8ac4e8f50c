package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableFinpph extends TngTablePanel {
    public TableFinpph() {
        super(AppResources.conn, "Prevodné príkazy", "FINPPH", new String[] {"xx", "cdok", "datum", "firma", "suma"});
        readOnly = true;
    }
}
