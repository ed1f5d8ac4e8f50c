package edi.function.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edi.App;
import edi.AppResources;
import edi.TestDb;
import edi.function.exports.ExportOrders;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportOrdersTest {
    private static final String SPP = "<ORDERS05><IDOC><EDIDC40><SNDPRN>8590000000009</SNDPRN><RCVPRN>8580000000001</RCVPRN></EDIDC40>"
            + "<E1EDK02><BELNR>PO-5</BELNR><DATUM>20240601</DATUM></E1EDK02>"
            + "<E1EDP01><POSEX>000010</POSEX><MATNR>%s</MATNR><MENGE>4</MENGE><VPREI>2.5</VPREI></E1EDP01></IDOC></ORDERS05>";

    @TempDir
    Path dir;

    @BeforeEach
    void login() throws Exception {
        TestDb.login("importOrders");
        exec("UPDATE EDIPOSKYTOVATEL SET exp_ordersadr = '" + dir + "', exp_aperakadr = '" + dir + "', exp_aperakprefix = 'AP_'");
    }

    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    private static void exec(String sql) throws Exception {
        AppResources.conn.exec(sql);
        AppResources.conn.commit();
    }

    private ImportOrders run(String format, String xml) throws Exception {
        File f = dir.resolve("orders.xml").toFile();
        Files.writeString(f.toPath(), xml);
        ImportOrders imp = new ImportOrders();
        imp.autoController = App.autoController;
        imp.sppImpOrdersParams = new String[] {"F1", ""};
        imp.setFiles(new File[] { f });
        imp.setFormat(format);
        imp.execute();
        return imp;
    }

    private static String row(String format, String sql) throws Exception {
        return String.format(format, AppResources.conn.queryObjectsWet(sql));
    }

    @Test
    void d01bWrittenByTheOrdersExport() throws Exception {
        exec("INSERT INTO FIRMY (firma, nazov1) VALUES ('F2', 'Odberateľ')");
        exec("INSERT INTO EDIFIRMY (xx, firma, mapovanie, poskytovatel, eanfirma) VALUES ('E2', 'F2', 'M1', 'P1', '8580000000001')");
        exec("INSERT INTO EDIADRESA (xx, pobocka, eanbuyer, skladxx) VALUES ('A1', '1', '8590000000009', 'S2')");
        exec("UPDATE EDIMAPOVANIE SET nastavenia = 'ORD_IMP_header_sklad=1\nORD_IMP_ceny=1'");
        new ExportOrders().execute(List.of("OV1"));
        run("D01B", Files.readString(dir.resolve("42.xml")));

        assertEquals("42 F2 2024-05-02 2024-05-09 S2", row("%s %s %tF %tF %s", "SELECT extcis, firma, datum, d_termin, sklad FROM OBPH"));
        assertEquals("2 T1 10.000 1.50", row("%s %s %s %s", "SELECT count(*) over(), kod, mn, cena FROM OBPR ORDER BY xn"));
    }

    @Test
    void sppWithTheDialogsFirm() throws Exception {
        run("SPP", SPP.formatted("T1"));

        assertEquals("PO-5 F1 2024-06-01 null", row("%s %s %tF %s", "SELECT extcis, firma, datum, sklad FROM OBPH"));
        assertEquals("10 T1 4 null", row("%s %s %s %s", "SELECT xn, kod, mn, cena FROM OBPR"));
    }

    @Test
    void sppLayoutWithItsSegmentAttributes() throws Exception {
        run("SPP", SPP.formatted("T1").replace("<IDOC>", "<IDOC BEGIN=\"1\">").replaceAll("<(E\\w+)>", "<$1 SEGMENT=\"1\">"));

        assertEquals("PO-5 1", row("%s %s", "SELECT extcis, count(*) over() FROM OBPR JOIN OBPH ON OBPH.xx = OBPR.xh"));
    }

    @Test
    void priceOfTheCustomersPackCodeIsPerPiece() throws Exception {
        exec("UPDATE FIRMY SET skalias = 'AL'");
        exec("INSERT INTO SKALIAS (kod, alias, akod, abalenie) VALUES ('T1', 'AL', 'K-10', 10)");
        exec("UPDATE EDIMAPOVANIE SET nastavenia = 'ORD_IMP_identifikacia_tovaru=1\nORD_IMP_ceny=1\nALL_import_alt_balenie=1'");
        run("SPP", SPP.formatted("K-10"));

        assertEquals("T1 40 0.2500", row("%s %s %s", "SELECT kod, mn, cena FROM OBPR"));
    }

    @Test
    void unknownArticleSavesNoOrderAndAnswersWithAnAperak() throws Exception {
        ImportOrders imp = run("SPP", SPP.formatted("X9"));

        assertEquals("0 N", row("%s %s", "SELECT (SELECT count(*) FROM OBPH), stav FROM EDISPRAVYIN"));
        assertTrue(imp.errors.get(0).contains("číslo 10 sa nachádza neznámy EAN tovaru: null (ARTICLE_NUMBER=X9)"));
        assertTrue(Files.readString(dir.resolve("AP_PO-5.xml")).contains(imp.errors.get(0)));
    }
}
