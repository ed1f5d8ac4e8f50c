package edi.function.exports;

import static edi.function.exports.ExportDesadvTest.find;
import static edi.function.exports.ExportDesadvTest.x;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edi.App;
import edi.AppResources;
import edi.TestDb;
import edi.table.TableSkladhA;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportRecadvRetannTest {
    @TempDir
    Path dir;

    /** Receipt PRI 7 of partner F1 for its despatch advice DL9: 4 pieces of T1. */
    @BeforeEach
    void login() throws Exception {
        TestDb.login("exportrecadv");
        AppResources.conn.exec("UPDATE EDIPOSKYTOVATEL SET exp_recadvadr = '" + dir + "', exp_recadvprefix = 'REC_', exp_retannadr = '" + dir
                + "', exp_retannprefix = 'RET_'");
        AppResources.conn.exec("INSERT INTO SKLADH (xx, kategoria, druhdok, cdok, datum, firma, dodlist) VALUES ('R1', 'A', 'PRI', 7,"
                + " DATE '2024-03-01', 'F1', 'DL9')");
        AppResources.conn.exec("INSERT INTO SKLADR (xx, xh, xn, kod, mnp) VALUES ('R11', 'R1', 1, 'T1', 4)");
        AppResources.conn.commit();
    }

    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    @Test
    void recadvFromTheToolbarOfTheReceipts() throws Exception {
        TableSkladhA table = new TableSkladhA();
        table.tableRefresh();
        find(table, JTable.class, null).setRowSelectionInterval(0, 0);
        find(table, AbstractButton.class, "Export RECADV").doClick();

        String xml = Files.readString(dir.resolve("REC_PRI_7.xml"));
        assertEquals("RECADV", x(xml, "//type_identifier"));
        assertEquals("DEMO_TNG", x(xml, "//to/state/ediid"));
        assertEquals("DL9", x(xml, "//despatch_advice_number"));
        assertEquals("8590000000009", x(xml, "//supplier/party_ean"));
        assertEquals("4", x(xml, "number(//item[article_number='T1']/quantity)"));
        assertEquals("PRI_7", AppResources.conn.queryObject("SELECT ref FROM EDISPRAVYOUT WHERE typ = 'RECADV'"));
    }

    @Test
    void retannNegatesTheQuantitiesWithRetExpMnNegate() throws Exception {
        AppResources.conn.exec("UPDATE EDIMAPOVANIE SET nastavenia = 'RET_EXP_mn_negate=1'");
        AppResources.conn.commit();
        assertTrue(new ExportRecadvRetann("RETANN").execute(List.of("R1")));

        String xml = Files.readString(dir.resolve("RET_PRI_7.xml"));
        assertEquals("RETANN", x(xml, "//type_identifier"));
        assertEquals("-4", x(xml, "number(//item/quantity)"));
    }

    @Test
    void aSuppliersPackCodeGoesOutInPacks() throws Exception {
        AppResources.conn.exec("UPDATE SKLADR SET mnp = 12");
        AppResources.conn.exec("UPDATE FIRMY SET skalias = 'AL'");
        AppResources.conn.exec("INSERT INTO SKALIAS (kod, alias, akod, abalenie) VALUES ('T1', 'AL', 'OM-JOG6', 6)");
        AppResources.conn.commit();
        assertTrue(new ExportRecadvRetann("RECADV").execute(List.of("R1")));

        assertEquals("OM-JOG6 2", x(Files.readString(dir.resolve("REC_PRI_7.xml")), "concat(//item/article_number, ' ', number(//item/quantity))"));
    }
}
