package edi.function.auto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import edi.App;
import edi.AppParams;
import edi.AppResources;
import edi.TestDb;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tangram.library.TngConnection;

class AutoControllerTest {
    private static final String DESADV = """
            <?xml version="1.0" encoding="UTF-8"?>
            <biztalk_1><header><delivery><message><message_id>1</message_id><interchange>1</interchange></message>
            <to><state><ediid>8580000000001</ediid></state></to><from><state><ediid>8590000000009</ediid></state></from></delivery>
            <manifest><document><userdocid>DL7</userdocid><name>DESADV</name></document></manifest></header>
            <body><xml_document><type_identifier>DESADV</type_identifier><form_header><userdocid>DL7</userdocid>
            <document_date>2024-05-02</document_date><document_date_format>102</document_date_format>
            <delivery_date>2024-05-03</delivery_date><delivery_date_format>102</delivery_date_format>
            <departure_date>2024-05-02</departure_date><departure_date_format>102</departure_date_format><transport>31</transport>
            <referencies/><buyer><party_qualifier>BY</party_qualifier><party_ean>8580000000001</party_ean></buyer>
            <supplier><party_qualifier>SU</party_qualifier><party_ean>8590000000009</party_ean></supplier>
            <delivery_place><party_qualifier>DP</party_qualifier><party_ean>8580000000001</party_ean></delivery_place>
            <invoicee><party_qualifier>IV</party_qualifier></invoicee></form_header>
            <line_items><item><item_number>1</item_number><article_ean>%s</article_ean><article_number>X-9</article_number>
            <specification>Tovar</specification><quantity>5</quantity><gross_price>2.50</gross_price><vat_rate>20</vat_rate></item>
            </line_items></xml_document></body></biztalk_1>
            """;

    @TempDir
    Path dir;
    private TngConnection conn;
    private final GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    @BeforeEach
    void setUp() throws Exception {
        conn = TestDb.login("autoController");
        conn.exec("UPDATE EDIFIRMY SET email = 'partner@localhost' WHERE xx = 'E1'");
        smtp.start();
        set("Auto rezim", "desadv", "1");
        set("Import EDI", "DESADV", dir.toString());
        set("Smtp", "server", "127.0.0.1");
        set("Smtp", "port", String.valueOf(smtp.getSmtp().getPort()));
        set("Smtp", "odosielatel", "edi@localhost");
    }

    @AfterEach
    void tearDown() {
        smtp.stop();
        App.getApp().getResources().closeConn();
    }

    private static void set(String section, String key, String value) throws Exception {
        AppParams.Section s = AppResources.getParams().getSubParams(section);
        s.set(key, value);
        s.save();
    }

    private int count(String sql) throws Exception {
        return ((Number) conn.queryObject(sql)).intValue();
    }

    @Test
    void runImportsWaitingDesadvIntoReceiptAndArchivesIt() throws Exception {
        Files.writeString(dir.resolve("d1.xml"), DESADV.formatted("8580000000100"));
        App.autoController.runImports();
        assertEquals(1, count("SELECT COUNT(*) FROM SKLADH h JOIN SKLADR r ON r.xh = h.xx WHERE h.kategoria = 'A' AND h.dodlist = 'DL7'"));
        assertEquals(1, count("SELECT COUNT(*) FROM EDISPRAVYIN WHERE stav = 'A' AND subor = 'd1.xml'"));
        assertFalse(Files.exists(dir.resolve("d1.xml")));
        assertTrue(Files.exists(dir.resolve("archiv/d1.xml")));
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    void importErrorsAreMailedToPartner() throws Exception {
        Files.writeString(dir.resolve("d2.xml"), DESADV.formatted("8580000009999"));
        App.autoController.runImports();
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("partner@localhost", mails[0].getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(mails[0]).contains("8580000009999"));
    }
}
