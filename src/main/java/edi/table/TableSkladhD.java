package edi.table;

import edi.AppResources;
import edi.function.exports.ExportDesadv;

import tangram.swing.table.component.TngTablePanel;

public class TableSkladhD extends TngTablePanel {
    public TableSkladhD() {
        super(AppResources.conn, "Dodacie listy", "SKLADH", new String[] {"xx", "druhdok", "cdok", "datum", "firma", "pobocka", "popis", "dodlist"});
        where = "kategoria = 'D'";
        readOnly = true;
        addAction("Export DESADV", e -> new ExportDesadv().execute(getSelectedKeys()));
    }
}
