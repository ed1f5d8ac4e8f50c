package edi.function.exports;

import static edi.function.exports.ExportDesadvTest.find;
import static edi.function.exports.ExportDesadvTest.x;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edi.App;
import edi.AppResources;
import edi.TestDb;
import edi.table.TableFinpph;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportRemadvTest {
    @TempDir
    Path dir;

    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    @Test
    void paymentOrderOfTwoInvoicesFromTheToolbar() throws Exception {
        TestDb.login("exportremadv");
        AppResources.conn.exec("UPDATE EDIPOSKYTOVATEL SET exp_remadvadr = '" + dir + "'");
        AppResources.conn.exec("INSERT INTO FINPPH VALUES ('PP1', 42, DATE '2024-05-10', 'F1', 150)");
        AppResources.conn.exec("INSERT INTO FAP (xx, faktdod, d_origdod) VALUES ('FP1', 'D-1', DATE '2024-04-01'), ('FP2', 'D-2', DATE '2024-04-15')");
        AppResources.conn.exec("INSERT INTO FINPPR VALUES ('R1', 'PP1', 'FP1', 100), ('R2', 'PP1', 'FP2', 50)");
        AppResources.conn.commit();
        TableFinpph table = new TableFinpph();
        table.tableRefresh();
        find(table, JTable.class, null).setRowSelectionInterval(0, 0);
        find(table, AbstractButton.class, "Export REMADV").doClick();

        String xml = Files.readString(dir.resolve("42.xml"));
        assertEquals("DEMO_TNG 2024-05-10 150.00 8580000000001", x(xml, "concat(//to//ediid, ' ', //payment_date, ' ', //total_amount, ' ', //payer_ean)"));
        assertEquals("2 2024-04-15 50.00", x(xml, "concat(count(//item), ' ', //item[2]/invoice_date, ' ', //item[2]/amount)"));
        assertEquals("42", AppResources.conn.queryObject("SELECT ref FROM EDISPRAVYOUT"));
    }
}
