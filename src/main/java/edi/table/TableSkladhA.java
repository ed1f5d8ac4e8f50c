package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableSkladhA extends TngTablePanel {
    public TableSkladhA() {
        super(AppResources.conn, "Príjemky", "SKLADH", new String[] {"xx", "druhdok", "cdok", "datum", "firma", "pobocka", "popis", "dodlist"});
        where = "kategoria = 'A'";
        readOnly = true;
    }
}
