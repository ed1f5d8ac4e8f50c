package edi.function.exports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edi.App;
import edi.AppResources;
import edi.TestDb;
import edi.table.TableSkladhD;

import java.awt.Component;
import java.awt.Container;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.xml.sax.InputSource;

class ExportDesadvTest {
    @TempDir
    Path dir;

    @BeforeEach
    void login() throws Exception {
        TestDb.login("exportdesadv");
        exec("UPDATE EDIPOSKYTOVATEL SET exp_desadvadr = '" + dir + "', exp_desadvprefix = 'DES_' WHERE xx = 'P1'");
        exec("INSERT INTO FAV (xx, df, faktc) VALUES ('FV1', 'FV', 123)");
        exec("INSERT INTO OBPH (xx, extcis) VALUES ('O1', 'OBJ-7')");
        exec("INSERT INTO OBPR (xx, xh) VALUES ('OR1', 'O1')");
    }

    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    static void exec(String sql) throws Exception {
        AppResources.conn.exec(sql);
        AppResources.conn.commit();
    }

    /** A delivery note of partner firma with the goods row 1 (order OR1), packaging row 2 and discount row 3. */
    private static void note(String xx, String firma) throws Exception {
        exec("INSERT INTO SKLADH (xx, kategoria, druhdok, cdok, datum, firma, ddxx) VALUES ('" + xx + "', 'D', 'DL', 5, DATE '2024-03-01', '"
                + firma + "', 'FV1')");
        row(xx + "1", xx, 1, "T1", 10, "1.5", "'OR1'");
        row(xx + "2", xx, 2, "OB1", 2, "10", "NULL");
        row(xx + "3", xx, 3, "ZL1", 1, "-4", "NULL");
    }

    private static void row(String xx, String xh, int xn, String kod, int mnv, String cena, String obpxx) throws Exception {
        exec("INSERT INTO SKLADR (xx, xh, xn, druhdok, cdok, kod, mnv, cm_jedn, cm_bdph, sadzba_dph, sklad, obpxx) VALUES ('" + xx + "', '" + xh
                + "', " + xn + ", 'DL', 5, '" + kod + "', " + mnv + ", " + cena + ", " + cena + ", 20, 'S1', " + obpxx + ")");
    }

    private String export(String layout, String settings) throws Exception {
        exec("UPDATE EDIFIRMY SET exp_desadv = '" + layout + "' WHERE xx = 'E1'");
        exec("UPDATE EDIMAPOVANIE SET nastavenia = '" + settings + "' WHERE xx = 'M1'");
        assertTrue(new ExportDesadv().execute(List.of("D1")));
        String text = Files.readString(dir.resolve("DES_DL_5.xml"));
        assertEquals(text, AppResources.conn.queryObject("SELECT CAST(obsah AS VARCHAR) FROM EDISPRAVYOUT WHERE typ = 'DESADV' AND format = '" + layout + "'"));
        return text;
    }

    static String x(String xml, String path) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(path, new InputSource(new StringReader(xml)));
    }

    @Test
    void d01bFromTheToolbarOfTheDeliveryNotes() throws Exception {
        note("D1", "F1");
        exec("UPDATE EDIFIRMY SET exp_desadv = 'D01B', exptovean = '1' WHERE xx = 'E1'");
        TableSkladhD table = new TableSkladhD();
        table.tableRefresh();
        find(table, JTable.class, null).setRowSelectionInterval(0, 0);
        find(table, AbstractButton.class, "Export DESADV").doClick();

        String xml = Files.readString(dir.resolve("DES_DL_5.xml"));
        assertEquals("DEMO_TNG", x(xml, "//to/state/ediid"));
        assertEquals("2024-03-01", x(xml, "//form_header/document_date"));
        assertEquals("OBJ-7", x(xml, "//referencies/order_number"));
        assertEquals("FV123", x(xml, "//referencies/invoice_number"));
        assertEquals("SK2020000000", x(xml, "//supplier/tax_id"));
        assertEquals("2", x(xml, "count(//item)"));
        assertEquals("8580000000117", x(xml, "//item[item_number=2]/article_ean"));
        assertEquals("10", x(xml, "number(//item[article_ean='8580000000100']/quantity)"));
        assertEquals("1", AppResources.conn.queryObject("SELECT count(*) FROM EDISPRAVYOUT").toString());
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) {
                return type.cast(k);
            }
            T found = k instanceof Container ? find((Container) k, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void d01bCumulatesPackagingOfTheSameCodeAndPrice() throws Exception {
        note("D1", "F1");
        row("D14", "D1", 4, "OB1", 3, "10", "NULL");
        row("D15", "D1", 5, "OB1", 1, "12", "NULL");
        String xml = export("D01B", "ALL_export_kumulacia_obal=1");
        assertEquals("3", x(xml, "count(//item)"));
        assertEquals("5", x(xml, "number(//item[article_number='OB1' and gross_price=10]/quantity)"));
        assertEquals("1", x(xml, "number(//item[article_number='OB1' and gross_price=12]/quantity)"));
        assertEquals("3", x(xml, "//item[gross_price=12]/item_number"));
    }

    @Test
    void d01bssccGroupsTheRowsBySscc() throws Exception {
        note("D1", "F1");
        exec("INSERT INTO SKLADZ (xh, sscc, mnv, d_spotreba, sarza) VALUES ('D11', 'S-A', 3, DATE '2024-06-30', 'B1'), ('D11', 'S-A', 1,"
                + " DATE '2024-06-30', 'B1'), ('D11', 'S-B', 6, DATE '2024-06-30', 'B1'), ('D12', 'S-A', 2, DATE '2024-07-31', NULL),"
                + " ('D13', 'S-B', 1, DATE '2024-07-31', NULL)");
        String xml = export("D01BSSCC", "");
        assertEquals("2", x(xml, "//item[package_number=1]/next_lower_package_quantity"));
        assertEquals("6", x(xml, "//item[sscc_code='S-A']/next_lower_package_quantity"));
        assertEquals("4", x(xml, "number(//item[sscc_code='S-A']//article[article_number='T1']/quantity)"));
        assertEquals("2", x(xml, "count(//item[sscc_code='S-A']//article)"));
        assertEquals("1", x(xml, "count(//item[sscc_code='S-B']//article)"));
        assertEquals("2024-06-30", x(xml, "//item[sscc_code='S-B']//best_before_date"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "D01B", "D01BSSCC", "D96A", "SPP" })
    void aNoteWithoutDatesIsExportedOnTodaysDate(String layout) throws Exception {
        note("D1", "F1");
        exec("UPDATE SKLADH SET datum = NULL");
        String xml = export(layout, "");
        String date = x(xml, layout.equals("D96A") ? "//document_date" : layout.equals("SPP") ? "//NTANF" : "//departure_date");
        assertEquals(LocalDate.now().toString().replace("-", ""), date.replace("-", ""));
    }

    @Test
    void d01bssccLeavesOutStockWithoutSsccAndBestBeforeDateItLacks() throws Exception {
        note("D1", "F1");
        exec("INSERT INTO SKLADZ (xh, sscc, mnv, d_spotreba, sarza) VALUES ('D11', 'S-A', 3, NULL, 'B1'), ('D11', NULL, 7, NULL, 'B1')");
        String xml = export("D01BSSCC", "");
        assertEquals("1", x(xml, "//item[package_number=1]/next_lower_package_quantity"));
        assertEquals("1", x(xml, "count(//item[sscc_code])"));
        assertEquals("3", x(xml, "number(//item[sscc_code='S-A']//article/quantity)"));
        assertEquals("0", x(xml, "count(//best_before_date)"));
    }

    @Test
    void d96a() throws Exception {
        note("D1", "F1");
        exec("INSERT INTO EDIMERJED (xx, edixx) VALUES ('ks', 'PCE')");
        String xml = export("D96A", "");
        assertEquals("OBJ-7", x(xml, "//form_header/order_number"));
        assertEquals("FV123", x(xml, "//form_header/invoice_number"));
        assertEquals("2", x(xml, "count(//item)"));
        assertEquals("1.50", x(xml, "//item[article_number='T1']/price"));
        assertEquals("PCE", x(xml, "//item[article_number='T1']/unit"));
    }

    @Test
    void spp() throws Exception {
        note("D1", "F1");
        String xml = export("SPP", "");
        assertEquals("DEMO_TNG", x(xml, "//EDIDC40/SNDPRN"));
        assertEquals("DL/5", x(xml, "//E1EDL20/LIFEX"));
        assertEquals("20240301", x(xml, "//E1EDT13/NTANF"));
        assertEquals("2", x(xml, "count(//E1EDL24)"));
        assertEquals("OBJ-7", x(xml, "//E1EDL24[KDMAT='T1']/E1EDL43/BELNR"));
        assertEquals("000020", x(xml, "//E1EDL24[KDMAT='OB1']/POSNR"));
    }

    @Test
    void aNoteWithoutPartnerSettingsIsReportedAndTheOthersAreExported() throws Exception {
        note("D1", "F1");
        note("D2", "F2");
        ExportDesadv exp = new ExportDesadv();
        assertFalse(exp.execute(List.of("D2", "D1")));
        assertEquals(List.of("Nenájdené EDI údaje firmy F2"), exp.errors);
        assertTrue(Files.exists(dir.resolve("DES_DL_5.xml")));
        assertEquals("1", AppResources.conn.queryObject("SELECT count(*) FROM EDISPRAVYOUT").toString());
    }
}
