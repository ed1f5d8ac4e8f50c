package edi.table;

import edi.AppResources;
import edi.function.exports.ExportComdis;

import tangram.swing.table.component.TngTablePanel;

public class TableFap extends TngTablePanel {
    public TableFap() {
        super(AppResources.conn, "Prijaté faktúry", "FAP", new String[] {"xx", "df", "faktc", "faktdod", "firma", "pobocka", "d_prij", "sumuhr"});
        readOnly = true;
        addAction("Export COMDIS", e -> new ExportComdis().execute(getSelectedKeys()));
    }
}
