package edi.function.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edi.App;
import edi.AppResources;
import edi.TestDb;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportDesadvTest {
    private static final String D01B = """
            <biztalk_1><header><delivery><message><message_id/><interchange/></message>
            <to><state><ediid>8580000000001</ediid></state></to><from><state><ediid>8590000000009</ediid></state></from></delivery>
            <manifest><document><userdocid>DL1</userdocid><name>xml_document</name></document></manifest></header>
            <body><xml_document><type_identifier>DESADV</type_identifier><form_header><userdocid>DL1</userdocid>
            <document_date>2024-03-01</document_date><document_date_format>102</document_date_format>
            <delivery_date>2024-03-02</delivery_date><delivery_date_format>102</delivery_date_format>
            <departure_date>2024-03-01</departure_date><departure_date_format>102</departure_date_format><transport>x</transport>
            <referencies><order_number>OBJ1</order_number><invoice_number>FA1</invoice_number></referencies>
            <buyer><party_qualifier>BY</party_qualifier><party_ean>8580000000001</party_ean></buyer>
            <supplier><party_qualifier>SU</party_qualifier><party_ean>8590000000009</party_ean></supplier>
            <delivery_place><party_qualifier>DP</party_qualifier><party_ean>%s</party_ean></delivery_place>
            <invoicee><party_qualifier>IV</party_qualifier></invoicee></form_header><line_items>%s</line_items></xml_document></body></biztalk_1>
            """;
    private static final String D01B_ITEM = "<item><item_number>%d</item_number><article_ean>%s</article_ean><article_number>A</article_number>"
            + "<specification>x</specification><quantity>5</quantity><gross_price>2.5</gross_price><vat_rate>20</vat_rate></item>";

    @TempDir
    Path dir;

    @BeforeEach
    void login() throws Exception {
        TestDb.login("importDesadv");
    }

    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    private ImportDesadv run(String format, String xml) throws Exception {
        return run(new ImportDesadv(), format, xml);
    }

    private <T extends ImportAbstract> T run(T imp, String format, String xml) throws Exception {
        File f = dir.resolve("desadv.xml").toFile();
        Files.writeString(f.toPath(), xml);
        imp.autoController = App.autoController;
        imp.setFiles(new File[] { f });
        imp.setFormat(format);
        imp.execute();
        return imp;
    }

    private Object[] row(String sql) throws Exception {
        return AppResources.conn.queryObjectsWet(sql);
    }

    @Test
    void d01bMessageBecomesReceipt() throws Exception {
        run("D01B", D01B.formatted("8580000000001", D01B_ITEM.formatted(1, "8580000000100")));

        Object[] h = row("SELECT kategoria, druhdok, cdok, firma, dodlist, vs, datum, xx FROM SKLADH");
        assertEquals("A PRI 1 F1 DL1 FA1 2024-03-01", String.format("%s %s %s %s %s %s %tF", h));
        Object[] r = row("SELECT kod, mnp, nadcena, sklad, objcis, info_flag FROM SKLADR WHERE xh='" + h[7] + "'");
        assertEquals("T1 5 2.5000 S1 OBJ1 N", String.format("%s %s %s %s %s %s", r));
        assertEquals("A", row("SELECT stav FROM EDISPRAVYIN")[0]);
    }

    @Test
    void d01bImportWritesTheRecadvOfItsReceiptWithDesImpRecadv() throws Exception {
        AppResources.conn.exec("UPDATE EDIPOSKYTOVATEL SET exp_recadvadr='" + dir + "', exp_recadvprefix='REC_'");
        AppResources.conn.exec("UPDATE EDIMAPOVANIE SET nastavenia='DES_IMP_recadv=1'");
        AppResources.conn.commit();
        run("D01B", D01B.formatted("8580000000001", D01B_ITEM.formatted(1, "8580000000100")));

        String recadv = Files.readString(dir.resolve("REC_PRI_1.xml"));
        assertTrue(recadv.contains("<despatch_advice_number>DL1</despatch_advice_number>"));
        assertTrue(recadv.contains("<quantity>5</quantity>"));
        assertEquals("RECADV PRI_1", String.format("%s %s", row("SELECT typ, ref FROM EDISPRAVYOUT")));
    }

    @Test
    void recadvWrittenByTheExportBecomesReceipt() throws Exception {
        d01bImportWritesTheRecadvOfItsReceiptWithDesImpRecadv();
        run(new ImportRecadvRetann(), "D01B", Files.readString(dir.resolve("REC_PRI_1.xml")));

        Object[] r = row("SELECT h.kategoria, h.firma, h.dodlist, r.kod, r.mnp FROM SKLADH h JOIN SKLADR r ON r.xh = h.xx WHERE h.cdok = 2");
        assertEquals("A F1 DL1 T1 5", String.format("%s %s %s %s %s", r));
    }

    @Test
    void goodsByTheCountOfTheirPackageBarcodeAndByTheirNumberBesideTwoBarcodes() throws Exception {
        AppResources.conn.exec("INSERT INTO TOVBARCODE (kod, barcode, hlavny, balenie) VALUES ('T1', '8580000000200', NULL, 6)");
        AppResources.conn.commit();
        run("D01B", D01B.formatted("8580000000001", D01B_ITEM.formatted(1, "8580000000200")
                + D01B_ITEM.formatted(2, "8580000000999").replace(">A<", ">T1<")));

        assertEquals(2L, ((Number) row("SELECT count(*) FROM SKLADR")[0]).longValue());
        assertEquals("T1 30 0.4167", String.format("%s %s %s", row("SELECT kod, mnp, nadcena FROM SKLADR WHERE xn = 1")));
        assertEquals("T1 5 2.5", String.format("%s %s %s", row("SELECT kod, mnp, nadcena FROM SKLADR WHERE xn = 2")));
    }

    @Test
    void d96aMessageBecomesReceipt() throws Exception {
        run("D96A", """
                <biztalk_1><header><delivery><message><message_id/><interchange/></message>
                <to><state><ediid>8580000000001</ediid></state></to><from><state><ediid>8590000000009</ediid></state></from></delivery>
                <manifest><document><userdocid>DL2</userdocid><name>xml_document</name></document></manifest></header>
                <body><xml_document><type_identifier>DESADV</type_identifier><form_header><userdocid>DL2</userdocid>
                <document_date>2024-04-01</document_date><date_of_delivery>2024-04-02</date_of_delivery><transport>x</transport>
                <invoice_number>FA2</invoice_number><buyer_ean>8580000000001</buyer_ean><supplier_ean>8590000000009</supplier_ean>
                <delivery_place_ean>8580000000001</delivery_place_ean></form_header><line_items>
                <item><item_number>1</item_number><article_ean>8580000000100</article_ean><article_number>A</article_number>
                <specification>x</specification><quantity>3</quantity><price>1.2</price><vat>20</vat><order_number>OBJ2</order_number></item>
                </line_items></xml_document></body></biztalk_1>
                """);

        Object[] h = row("SELECT kategoria, druhdok, firma, dodlist, vs, datum, xx FROM SKLADH");
        assertEquals("A PRI F1 DL2 FA2 2024-04-01", String.format("%s %s %s %s %s %tF", h));
        Object[] r = row("SELECT kod, mnp, nadcena, objcis FROM SKLADR WHERE xh='" + h[6] + "'");
        assertEquals("T1 3 1.2000 OBJ2", String.format("%s %s %s %s", r));
    }

    @Test
    void unknownDeliveryPlaceImportsNothing() throws Exception {
        run("D01B", D01B.formatted("8580000000999", D01B_ITEM.formatted(1, "8580000000100")));

        assertEquals(0L, ((Number) row("SELECT count(*) FROM SKLADH")[0]).longValue());
        Object[] in = row("SELECT stav, vysledok FROM EDISPRAVYIN");
        assertEquals("N", in[0]);
        assertTrue(((String) in[1]).contains("EANDELIVPLACE-8580000000999"));
    }

    @Test
    void unknownArticleIsAnErrorOfItsRowAndOfTheAperak() throws Exception {
        Path aperakDir = dir.resolve("aperak");
        AppResources.conn.exec("UPDATE EDIPOSKYTOVATEL SET exp_aperakadr='" + aperakDir + "', exp_aperakprefix='AP_'");
        AppResources.conn.exec("UPDATE EDIMAPOVANIE SET nastavenia='DES_IMP_aperak=1'");
        AppResources.conn.commit();
        ImportDesadv imp = run("D01B", D01B.formatted("8580000000001",
                D01B_ITEM.formatted(1, "8580000000100") + D01B_ITEM.formatted(2, "8580000000999")));

        assertEquals(1L, ((Number) row("SELECT count(*) FROM SKLADR")[0]).longValue());
        assertTrue(imp.errors.get(0).contains("číslo 2 sa nachádza neznámy EAN tovaru: 8580000000999"));
        assertTrue(((String) row("SELECT vysledok FROM EDISPRAVYIN")[0]).endsWith(imp.errors.get(0) + "\n"));
        String aperak = Files.readString(aperakDir.resolve("AP_DL1.xml"));
        assertTrue(aperak.contains("<error_text>" + imp.errors.get(0) + "</error_text>"));
        assertTrue(aperak.contains("<reference_number>DL1</reference_number>") && !aperak.contains("<ediid>85"));
        Object[] out = row("SELECT typ, format, firma, eanreceiver FROM EDISPRAVYOUT");
        assertEquals("APERAK D01B F1 8590000000009", String.format("%s %s %s %s", out));
    }
}
