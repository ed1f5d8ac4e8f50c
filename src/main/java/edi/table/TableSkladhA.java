package edi.table;

import edi.AppResources;
import edi.function.exports.ExportRecadvRetann;

import tangram.swing.table.component.TngTablePanel;

public class TableSkladhA extends TngTablePanel {
    public TableSkladhA() {
        super(AppResources.conn, "Príjemky", "SKLADH", new String[] {"xx", "druhdok", "cdok", "datum", "firma", "pobocka", "popis", "dodlist"});
        where = "kategoria = 'A'";
        readOnly = true;
        addAction("Export RECADV", e -> new ExportRecadvRetann("RECADV").execute(getSelectedKeys()));
        addAction("Export RETANN", e -> new ExportRecadvRetann("RETANN").execute(getSelectedKeys()));
    }
}
