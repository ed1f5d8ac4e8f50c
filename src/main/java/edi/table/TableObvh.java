package edi.table;

import edi.AppResources;
import edi.function.exports.ExportOrders;

import tangram.swing.table.component.TngTablePanel;

public class TableObvh extends TngTablePanel {
    public TableObvh() {
        super(AppResources.conn, "Objednávky vydané", "OBVH", new String[] {"xx", "cdok", "datum", "firma", "pobocka"});
        readOnly = true;
        addAction("Export ORDERS", e -> new ExportOrders().execute(getSelectedKeys()));
    }
}
