/*
 * A table editor for EDIADRESA on the shared application connection, over the six listed columns.
 */
package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableEdiadresa extends TngTablePanel {
    public TableEdiadresa() {
        super(AppResources.conn, "EDI údaje používateľa", "EDIADRESA", new String[] {"xx", "pobocka", "eanbuyer", "dfp", "skdok", "skladxx"});
    }
}
