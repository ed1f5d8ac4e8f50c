/*
 * A table editor for EDIDFV on the shared connection, with columns xx and nazov.
 */
package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableEdidfv extends TngTablePanel {
    public TableEdidfv() {
        super(AppResources.conn, "EDI druhy vydaných faktúr", "EDIDFV", new String[] {"xx", "nazov"});
    }
}
