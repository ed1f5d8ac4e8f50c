package edi.function.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edi.App;
import edi.AppResources;
import edi.TestDb;
import edi.function.exports.ExportDesadv;
import edi.function.exports.ExportInvoic;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportAperakComdisTest {
    private static final String MSG = "<biztalk_1><header><delivery><to><state><ediid>8580000000001</ediid></state></to><from><state><ediid>8590000000009"
            + "</ediid></state></from></delivery><manifest><document/></manifest></header><body><xml_document><type_identifier>%s</type_identifier>"
            + "<form_header><reference_number>%s</reference_number></form_header>%s</xml_document></body></biztalk_1>";

    @TempDir
    Path dir;

    @BeforeEach
    void login() throws Exception {
        TestDb.login("importAperakComdis");
    }

    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    private void run(ImportAbstract imp, String xml) throws Exception {
        File f = dir.resolve("msg.xml").toFile();
        Files.writeString(f.toPath(), xml);
        imp.autoController = App.autoController;
        imp.setFiles(new File[] { f });
        imp.setFormat("D01B");
        imp.execute();
    }

    private static String out(String typ) throws Exception {
        return String.format("%s|%s", AppResources.conn.queryObjectsWet("SELECT stav, vysledok FROM EDISPRAVYOUT WHERE typ = '" + typ + "'"));
    }

    private static String in() throws Exception {
        return (String) AppResources.conn.queryObject("SELECT stav FROM EDISPRAVYIN");
    }

    /** Delivery note D1 of F1 with one goods row, billed by invoice ddxx; the provider's folders are dir. */
    private void note(String ddxx) throws Exception {
        AppResources.conn.exec("UPDATE EDIPOSKYTOVATEL SET exp_desadvadr = '" + dir + "', exp_invoicadr = '" + dir + "'");
        AppResources.conn.exec("INSERT INTO SKLADH (xx, kategoria, druhdok, cdok, datum, firma, ddxx) VALUES ('D1', 'D', 'DL', 5, DATE '2024-03-01', 'F1', "
                + (ddxx == null ? "NULL" : "'" + ddxx + "'") + ")");
        AppResources.conn.exec("INSERT INTO SKLADR (xx, xh, xn, druhdok, cdok, kod, mnv, cm_jedn, cm_bdph, sadzba_dph, sklad)"
                + " VALUES ('R1', 'D1', 1, 'DL', 5, 'T1', 10, 1.5, 1.5, 20, 'S1')");
        AppResources.conn.commit();
    }

    @Test
    void aperakWithTwoErrorsRejectsTheSentDesadv() throws Exception {
        note(null);
        new ExportDesadv().execute(List.of("D1"));

        run(new ImportAperak(), MSG.formatted("APERAK", "[XX=D1] [DRUHDOK=DL] [CDOK=5]", "<application_error><error_code>12</error_code>"
                + "<error_text>Neznámy EAN</error_text></application_error><application_error><error_code>13</error_code></application_error>"));
        assertEquals("N|12: Neznámy EAN\n13\n", out("DESADV"));
        assertEquals("A", in());
    }

    @Test
    void aperakQuotingTheNoteNumberAcceptsTheSentDesadv() throws Exception {
        note(null);
        new ExportDesadv().execute(List.of("D1"));

        run(new ImportAperak(), MSG.formatted("APERAK", "5", ""));
        assertEquals("A|null", out("DESADV"));
    }

    @Test
    void answerWritesNoAperakOfItsOwn() throws Exception {
        AppResources.conn.exec("UPDATE EDIPOSKYTOVATEL SET exp_aperakadr = '" + dir + "'");
        AppResources.conn.commit();

        run(new ImportAperak(), MSG.formatted("APERAK", "FV999", ""));
        assertEquals(List.of(dir.resolve("msg.xml")), Files.list(dir).toList());
        assertEquals("neimportovaný\nOdoslaná správa FV999 firme F1 nenájdená\n", AppResources.conn.queryObject("SELECT vysledok FROM EDISPRAVYIN"));
    }

    @Test
    void comdisDisputesTheSentInvoic() throws Exception {
        AppResources.conn.exec("INSERT INTO FAV (xx, df, faktc, firma, datum) VALUES ('V1', 'FV', 123, 'F1', DATE '2024-03-05')");
        note("V1");
        new ExportInvoic().execute(List.of("V1"));

        run(new ImportComdis(), MSG.formatted("COMDIS", "FV123", "<error_report><error_code>5</error_code><error_title>Množstvo</error_title>"
                + "<row_number>2</row_number><error_text>rozdiel</error_text></error_report><required_action><action_code>1</action_code>"
                + "<action_text>dobropis</action_text></required_action><custom_error>iné</custom_error>"));
        assertEquals("N|5 Množstvo riadok 2: rozdiel\npožadovaná akcia 1: dobropis\niné\n", out("INVOIC"));
    }

    @Test
    void aperakOfAnUnknownReferenceChangesNothing() throws Exception {
        AppResources.conn.exec("INSERT INTO EDISPRAVYOUT (xx, typ, format, datum, firma, ref) VALUES ('O1', 'INVOIC', 'D01B', SYSDATE, 'F1', 'FV123')");
        AppResources.conn.commit();

        run(new ImportAperak(), MSG.formatted("APERAK", "FV999", ""));
        assertEquals("null|null", out("INVOIC"));
        assertEquals("N", in());
    }
}
