package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableEdimerjed extends TngTablePanel {
    public TableEdimerjed() {
        super(AppResources.conn, "EDI merné jednotky", "EDIMERJED", new String[] {"xx", "edixx"});
    }
}
