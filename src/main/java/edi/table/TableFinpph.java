package edi.table;

import edi.AppResources;
import edi.function.exports.ExportRemadv;

import tangram.swing.table.component.TngTablePanel;

public class TableFinpph extends TngTablePanel {
    public TableFinpph() {
        super(AppResources.conn, "Prevodné príkazy", "FINPPH", new String[] {"xx", "cdok", "datum", "firma", "suma"});
        readOnly = true;
        addAction("Export REMADV", e -> new ExportRemadv().execute(getSelectedKeys()));
    }
}
