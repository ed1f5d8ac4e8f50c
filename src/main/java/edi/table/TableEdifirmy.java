/*
 * A table editor for EDIFIRMY on the shared application connection, over the sixteen listed
 * columns in their given order.
 */
package edi.table;

import edi.AppResources;

import tangram.swing.table.component.TngTablePanel;

public class TableEdifirmy extends TngTablePanel {
    public TableEdifirmy() {
        super(AppResources.conn, "EDI údaje pre firmy", "EDIFIRMY", new String[] {"xx", "firma", "pobocka", "email", "kodovanie", "mapovanie", "poskytovatel", "fapuctkod", "eanmsgrcv", "eanfirma", "eanpobocka", "eaninvplace", "eandodav", "exptovean", "export_type", "exp_desadv"});
    }
}
