package edi.function.exports;

import static edi.function.exports.ExportDesadvTest.exec;
import static edi.function.exports.ExportDesadvTest.find;
import static edi.function.exports.ExportDesadvTest.x;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edi.App;
import edi.AppResources;
import edi.TestDb;
import edi.table.TableObvh;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportOrdersTest {
    @TempDir
    Path dir;

    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    @Test
    void withoutPricesFromTheToolbarOfTheOrders() throws Exception {
        TestDb.login("exportorders");
        exec("UPDATE EDIPOSKYTOVATEL SET exp_ordersadr = '" + dir + "', exp_ordersprefix = 'ORD_'");
        exec("UPDATE EDIMAPOVANIE SET nastavenia = 'ORD_EXP_ceny=0\nORD_EXP_distribucny_sklad=2'");
        TableObvh table = new TableObvh();
        table.tableRefresh();
        find(table, JTable.class, null).setRowSelectionInterval(0, 0);
        find(table, AbstractButton.class, "Export ORDERS").doClick();

        String xml = Files.readString(dir.resolve("ORD_42.xml"));
        assertEquals("DEMO_TNG", x(xml, "//to/state/ediid"));
        assertEquals("42 2024-05-02 2024-05-09", x(xml, "concat(//order_number, ' ', //document_date, ' ', //delivery_date)"));
        assertEquals("8580000000001 SK2020000000 8590000000009", x(xml, "concat(//buyer/party_ean, ' ', //tax_id, ' ', //supplier/party_ean)"));
        assertEquals("8580000000001", x(xml, "//delivery_place/party_ean"));
        assertEquals("2 0", x(xml, "concat(count(//item), ' ', count(//gross_price))"));
        assertEquals("10", x(xml, "number(//item[article_number='T1']/quantity)"));
        assertEquals("42", AppResources.conn.queryObject("SELECT ref FROM EDISPRAVYOUT WHERE typ = 'ORDERS'"));
    }
}
