package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableEdimapovanie extends TngTablePanel {
    public TableEdimapovanie() {
        super(AppResources.conn, "EDI mapovanie údajov", "EDIMAPOVANIE", new String[] {"xx", "nazov", "nastavenia"});
    }
}
