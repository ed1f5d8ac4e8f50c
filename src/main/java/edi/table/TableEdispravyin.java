package edi.table;

import edi.AppResources;
import edi.buffer.Edispravyin;
import edi.function.imports.ImportAbstract;
import edi.function.imports.ImportAperak;
import edi.function.imports.ImportComdis;
import edi.function.imports.ImportDesadv;
import edi.function.imports.ImportInvoic;
import edi.function.imports.ImportOrders;
import edi.function.imports.ImportRecadvRetann;
import edi.function.imports.ImportRemadv;

import tangram.swing.TngSwing;
import tangram.swing.table.component.TngTablePanel;

/** Received messages; a selected one can be imported again. */
public class TableEdispravyin extends TngTablePanel {
    public TableEdispravyin() {
        super(AppResources.conn, "Prijaté správy", "EDISPRAVYIN", new String[] {"xx", "typ", "format", "subor", "datum", "stav", "vysledok", "firma", "pobocka"});
        readOnly = true;
        addAction("Importovať znova", e -> {
            for (String xx : getSelectedKeys()) {
                importAgain(xx);
            }
            tableRefresh();
        });
    }

    /** Imports the stored message again through the import of its message type. */
    public static boolean importAgain(String xx) {
        Edispravyin in = new Edispravyin();
        try {
            in.loadOneByPrimaryKey(AppResources.conn, xx);
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
            return false;
        }
        ImportAbstract imp;
        if ("DESADV".equals(in.typ)) {
            imp = new ImportDesadv();
        } else if ("INVOIC".equals(in.typ)) {
            imp = new ImportInvoic();
        } else if ("ORDERS".equals(in.typ)) {
            imp = new ImportOrders();
        } else if ("RECADV".equals(in.typ)) {
            imp = new ImportRecadvRetann();
        } else if ("REMADV".equals(in.typ)) {
            imp = new ImportRemadv();
        } else if ("APERAK".equals(in.typ)) {
            imp = new ImportAperak();
        } else {
            imp = new ImportComdis();
        }
        imp.setFormat(in.format);
        return imp.executeAgain(in);
    }
}
