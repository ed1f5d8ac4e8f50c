package edi.function.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edi.App;
import edi.AppResources;
import edi.TestDb;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.time.Year;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ImportInvoicTest {
    private static final String ENVELOPE = "<biztalk_1><header><delivery><from><state><ediid>8590000000009</ediid></state></from>"
            + "<to><state><ediid>8580000000001</ediid></state></to></delivery></header><body><xml_document>";
    private static final String D01B = ENVELOPE + """
            <form_header><userdocid>F100</userdocid><document_type>380</document_type><date_of_tax>2024-01-10</date_of_tax>
            <currency_code>EUR</currency_code><referencies><delivery_note_number>DL1</delivery_note_number></referencies>
            <delivery_place><party_ean>8580000000001</party_ean></delivery_place><supplier><party_ean>8590000000009</party_ean></supplier>
            </form_header><summary><monetary_amounts><taxable_amount>25</taxable_amount><price_invoiced>30</price_invoiced></monetary_amounts>
            <tax_details><basis_of_vat1>25</basis_of_vat1><vat1>5</vat1><vat_rate1>20</vat_rate1></tax_details></summary>
            <line_items><item><item_number>1</item_number><article_ean>8580000000100</article_ean><item_type>T</item_type>
            <quantity>%s</quantity><gross_price>2.5</gross_price><net_price>2.5</net_price><total_price>25</total_price>
            </item></line_items></xml_document></body></biztalk_1>""";
    private static final String D96A = ENVELOPE + """
            <form_header><userdocid>F100</userdocid><document_type>380</document_type><date_of_tax>2024-01-10</date_of_tax>
            <currency_code>EUR</currency_code><delivery_note_number>DL1</delivery_note_number>
            <delivery_place_ean>8580000000001</delivery_place_ean><supplier_ean>8590000000009</supplier_ean></form_header>
            <line_items><item><item_number>1</item_number><article_ean>8580000000100</article_ean><quantity>10</quantity>
            <gross_price>2.5</gross_price><net_price>2.5</net_price><total_price>25</total_price></item></line_items>
            <summary><taxable_amount>25</taxable_amount><price_invoiced>30</price_invoiced><basis_of_vat1>25</basis_of_vat1>
            <vat1>5</vat1><vat_rate1>20</vat_rate1></summary></xml_document></body></biztalk_1>""";
    private static final String INHOUSE = rec("SYS", 2, "8590000000009")
            + rec("HDR", 2, "F100", 3, "380", 6, "20240110", 18, "DL1", 28, "8580000000001", 30, "8590000000009", 39, "EUR")
            + rec("LIN", 2, "1", 3, "8580000000100", 6, "10", 7, "2.5", 10, "2.5", 11, "25")
            + rec("SUM", 3, "25", 5, "25", 6, "20", 8, "5", 30, "30");

    @TempDir
    Path dir;

    @BeforeEach
    void login() throws Exception {
        TestDb.login("importinvoic");
        AppResources.conn.exec("INSERT INTO C_TYPDPH (xx, nazov) VALUES ('D20', 'Tuzemsko 20 %')");
        AppResources.conn.exec("INSERT INTO EDIPARAMS (sekcia, nastavenia) VALUES ('Dph', 'typdph1=D20')");
        AppResources.conn.exec("UPDATE EDIPOSKYTOVATEL SET exp_comdisadr = '" + dir + "', exp_comdisprefix = 'CD_'");
        AppResources.conn.exec("INSERT INTO SKLADH (xx, kategoria, druhdok, cdok, datum, firma, dodlist, xid)"
                + " VALUES ('H1', 'A', 'PRI', 5, CURRENT_DATE, 'F1', 'DL1', CURRENT_DATE)");
        AppResources.conn.exec("INSERT INTO SKLADR (xx, xh, kod, mnp, nadcena) VALUES ('R1', 'H1', 'T1', 10, 2.5)");
        AppResources.conn.commit();
    }

    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    @ParameterizedTest
    @ValueSource(strings = { "D01B", "D96A", "INHOUSE" })
    void invoiceMatchingItsReceiptIsSavedWithItsAllocationRows(String format) throws Exception {
        run(format, format.equals("D01B") ? D01B.formatted(10) : format.equals("D96A") ? D96A : INHOUSE);

        String faktc = String.valueOf(Year.now().getValue() % 100 * 10000 + 1);
        assertEquals(faktc + " F100 F1 25 30 H1|D D20 25 5 null|X null null null H1",
                query("SELECT f.faktc, f.faktdod, f.firma, f.sumbd, f.sumuhr, h.xx FROM FAP f JOIN SKLADH h ON h.ddxx = f.xx")
                        + "|" + query("SELECT typ, typdph, sumbd, sumdan, skladhxx FROM FAPROZUCT ORDER BY typ"));
        assertEquals("A prijatá faktúra FAKTC=" + faktc, query("SELECT stav, vysledok FROM EDISPRAVYIN"));
    }

    @Test
    void quantityOtherThanTheReceiptsWritesComdisAndSavesNothing() throws Exception {
        run("D01B", D01B.formatted(9));

        assertEquals("0 N", query("SELECT (SELECT COUNT(*) FROM FAP), stav FROM EDISPRAVYIN"));
        File comdis = dir.resolve("CD_F100.xml").toFile();
        String text = Files.readString(comdis.toPath());
        assertTrue(text.contains("<reference_number>F100</reference_number>") && text.contains("<error_code>306</error_code>"), text);
        assertEquals("COMDIS D01B " + comdis.getPath(), query("SELECT typ, format, subor FROM EDISPRAVYOUT"));
    }

    @Test
    void itemWithoutAPriceIsAPriceErrorOfTheComdis() throws Exception {
        run("D01B", D01B.formatted(10).replace("<gross_price>2.5</gross_price><net_price>2.5</net_price>", ""));

        assertEquals("0 N", query("SELECT (SELECT COUNT(*) FROM FAP), stav FROM EDISPRAVYIN"));
        assertTrue(Files.readString(dir.resolve("CD_F100.xml")).contains("<error_code>307</error_code>"));
    }

    @Test
    void lockedPostingPeriodStopsTheAutoImport() throws Exception {
        AppResources.conn.exec("INSERT INTO ZAMKY (xx, datum) VALUES ('FAP', CURRENT_DATE)");
        run("D01B", D01B.formatted(10));

        assertEquals("0", query("SELECT COUNT(*) FROM FAP"));
        assertTrue(query("SELECT vysledok FROM EDISPRAVYIN").contains("je v uzamknutom období"));
    }

    private void run(String format, String text) throws Exception {
        Path file = dir.resolve("invoic.txt");
        Files.writeString(file, text);
        ImportInvoic imp = new ImportInvoic();
        imp.autoController = App.autoController;
        imp.setFormat(format);
        imp.setFiles(new File[] { file.toFile() });
        imp.execute();
    }

    /** The rows of the query, their values separated by spaces and the rows by '|'. */
    private static String query(String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        ResultSet rs = AppResources.conn.getConnection().createStatement().executeQuery(sql);
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                sb.append(i == 1 ? (sb.length() == 0 ? "" : "|") : " ").append(rs.getString(i));
            }
        }
        return sb.toString();
    }

    private static String rec(String name, Object... items) {
        String[] fields = new String[40];
        Arrays.fill(fields, "");
        fields[0] = name;
        for (int i = 0; i < items.length; i += 2) {
            fields[(Integer) items[i]] = (String) items[i + 1];
        }
        return String.join(";", fields) + "\n";
    }
}
