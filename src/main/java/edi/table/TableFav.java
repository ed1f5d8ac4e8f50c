package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableFav extends TngTablePanel {
    public TableFav() {
        super(AppResources.conn, "Vydané faktúry", "FAV", new String[] {"xx", "df", "faktc", "firma", "pobocka"});
        readOnly = true;
    }
}
