package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableEdiposkytovatel extends TngTablePanel {
    public TableEdiposkytovatel() {
        super(AppResources.conn, "EDI poskytovatelia", "EDIPOSKYTOVATEL", new String[] {"xx", "nazov", "exp_desadvadr", "exp_desadvprefix", "exp_aperakadr", "exp_aperakprefix", "exp_comdisadr", "exp_comdisprefix", "exp_invoicadr", "exp_invoicprefix",
                "exp_ordersadr", "exp_ordersprefix", "exp_recadvadr", "exp_recadvprefix", "exp_retannadr", "exp_retannprefix", "exp_remadvadr", "exp_remadvprefix"});
    }
}
