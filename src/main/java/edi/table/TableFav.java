package edi.table;

import edi.AppResources;
import edi.function.exports.ExportInvoic;

import tangram.swing.table.component.TngTablePanel;

public class TableFav extends TngTablePanel {
    public TableFav() {
        super(AppResources.conn, "Vydané faktúry", "FAV", new String[] {"xx", "df", "faktc", "firma", "pobocka"});
        where = "df IN (SELECT xx FROM EDIDFV)";
        readOnly = true;
        addAction("Export INVOIC", e -> new ExportInvoic().execute(getSelectedKeys()));
    }
}
