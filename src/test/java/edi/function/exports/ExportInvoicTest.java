package edi.function.exports;

import static edi.function.exports.ExportDesadvTest.exec;
import static edi.function.exports.ExportDesadvTest.find;
import static edi.function.exports.ExportDesadvTest.x;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edi.App;
import edi.AppResources;
import edi.TestDb;
import edi.table.TableFap;
import edi.table.TableFav;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tangram.swing.table.component.TngTablePanel;

class ExportInvoicTest {
    @TempDir
    Path dir;

    @BeforeEach
    void login() throws Exception {
        TestDb.login("exportinvoic");
        exec("UPDATE EDIPOSKYTOVATEL SET exp_invoicadr = '" + dir + "', exp_invoicprefix = 'INV_', exp_comdisadr = '" + dir + "', exp_comdisprefix = 'CD_'");
        exec("INSERT INTO EDIDFV (xx, nazov) VALUES ('FV', 'Faktúry')");
        exec("INSERT INTO EDIMERJED (xx, edixx) VALUES ('ks', 'PCE')");
    }

    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    /** Invoice FV of firma billing delivery note DL-n with the rows "xn kod mnv price vat". */
    private static void invoice(int n, String firma, String... rows) throws Exception {
        exec("INSERT INTO FAV (xx, df, faktc, firma, datum, mena, povodna) VALUES ('FV" + n + "', 'FV', " + n + ", '" + firma
                + "', DATE '2024-03-05', 'EUR', 'FV100')");
        exec("INSERT INTO SKLADH (xx, kategoria, druhdok, cdok, datum, firma, ddxx, dodlist) VALUES ('H" + n + "', 'D', 'DL', " + n
                + ", DATE '2024-03-01', '" + firma + "', 'FV" + n + "', 'DL-" + n + "')");
        for (String r : rows) {
            String[] v = r.split(" ");
            exec("INSERT INTO SKLADR (xx, xh, xn, kod, mnv, cm_jedn, cm_bdph, sadzba_dph) VALUES ('R" + n + v[0] + "', 'H" + n + "', " + v[0]
                    + ", '" + v[1] + "', " + v[2] + ", " + v[3] + ", " + v[3] + ", " + v[4] + ")");
        }
    }

    private static void click(TngTablePanel table, String action) {
        table.tableRefresh();
        find(table, JTable.class, null).setRowSelectionInterval(0, 0);
        find(table, AbstractButton.class, action).doClick();
    }

    @Test
    void invoiceFromTheToolbarOfTheIssuedInvoices() throws Exception {
        invoice(1, "F1", "1 T1 10 1.5 20", "2 T1 4 2.5 10", "3 OB1 2 10 20");
        exec("UPDATE EDIMAPOVANIE SET nastavenia = 'INV_EXP_fiscal_id=2' WHERE xx = 'M1'");
        click(new TableFav(), "Export INVOIC");

        String xml = Files.readString(dir.resolve("INV_FV1.xml"));
        assertEquals("380 2024-03-05 DEMO_TNG", x(xml, "concat(//document_type, ' ', //document_date, ' ', //to/state/ediid)"));
        assertEquals("2020000000", x(xml, "//supplier/fiscal_id"));
        assertEquals("3", x(xml, "count(//item)"));
        assertEquals("T1 10.00 PCE 1.50 20.00 DL-1", x(xml, "concat(//item[2]/article_number, ' ', //item[2]/vat_rate, ' ',"
                + " //item[2]/unit, ' ', //item[1]/gross_price, ' ', //item[3]/total_price, ' ', //item[2]/delivery_note_number)"));
        assertEquals("35 7 20 10 1 10 53", x(xml, "concat(number(//basis_of_vat1), ' ', number(//vat1), ' ', number(//vat_rate1), ' ',"
                + " number(//basis_of_vat2), ' ', number(//vat2), ' ', number(//vat_rate2), ' ', number(//price_invoiced))"));
        assertEquals(xml, AppResources.conn.queryObject("SELECT CAST(obsah AS VARCHAR) FROM EDISPRAVYOUT WHERE typ = 'INVOIC' AND ref = 'FV1'"));
    }

    @Test
    void creditNote() throws Exception {
        invoice(2, "F1", "1 T1 -3 1.5 20");
        exec("UPDATE EDIMAPOVANIE SET nastavenia = 'INV_EXP_dobropis_order_number=1' WHERE xx = 'M1'");
        assertTrue(new ExportInvoic().execute(List.of("FV2")));
        String xml = Files.readString(dir.resolve("INV_FV2.xml"));
        assertEquals("381 FV100 DL-2 3 5.4", x(xml, "concat(//document_type, ' ', //reference_number, ' ', //order_number, ' ',"
                + " number(//quantity), ' ', number(//price_invoiced))"));
    }

    @Test
    void aCustomersPackCodeGoesOutInPacksAtPackPricesWithThePieceTotal() throws Exception {
        invoice(1, "F1", "1 T1 12 1.4 20", "2 T1 5 1.401 20");
        exec("UPDATE SKLADR SET cm_jedn = 1.5 WHERE xn = 1");
        exec("UPDATE FIRMY SET skalias = 'AL'");
        exec("INSERT INTO SKALIAS (kod, alias, akod, aean, abalenie) VALUES ('T1', 'AL', 'ALFA-JOG6', '8580000000200', 6)");
        exec("UPDATE EDIMAPOVANIE SET nastavenia = 'INV_EXP_gross_price=3' WHERE xx = 'M1'");
        assertTrue(new ExportInvoic().execute(List.of("FV1")));

        String xml = Files.readString(dir.resolve("INV_FV1.xml"));
        assertEquals("ALFA-JOG6 8580000000200 2.000 9.000 8.40 16.80 7.01 23.81", x(xml, "concat(//item[1]/article_number, ' ', //item[1]/article_ean, ' ',"
                + " //item[1]/quantity, ' ', //item[1]/gross_price, ' ', //item[1]/net_price, ' ', //item[1]/total_price, ' ', //item[2]/total_price, ' ', //basis_of_vat1)"));
    }

    @Test
    void comdisFromTheToolbarOfTheReceivedInvoices() throws Exception {
        exec("INSERT INTO FAP (xx, faktdod, firma, d_origdod) VALUES ('P1', 'F100', 'F1', DATE '2024-01-10')");
        click(new TableFap(), "Export COMDIS");

        String xml = Files.readString(dir.resolve("CD_F100.xml"));
        assertEquals("F100 2024-01-10 0 DEMO_TNG DEMO_TNG", x(xml, "concat(//reference_number, ' ', //reference_date, ' ', count(//error_report), ' ',"
                + " //to//ediid, ' ', //from//ediid)"));
        assertEquals("COMDIS F100", AppResources.conn.queryObject("SELECT typ || ' ' || ref FROM EDISPRAVYOUT"));
    }

    @Test
    void anInvoiceOfAPartnerWithoutSettingsIsReportedAndSkipped() throws Exception {
        invoice(1, "F1", "1 T1 10 1.5 20");
        invoice(2, "F2", "1 T1 10 1.5 20");
        ExportInvoic exp = new ExportInvoic();
        assertFalse(exp.execute(List.of("FV2", "FV1")));
        assertEquals(List.of("Nenájdené EDI údaje firmy F2"), exp.errors);
        assertEquals("FV1", AppResources.conn.queryObject("SELECT ref FROM EDISPRAVYOUT"));
    }
}
