package edi.function.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edi.App;
import edi.AppResources;
import edi.TestDb;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportRemadvTest {
    @TempDir
    Path dir;

    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    /** Imports F1's REMADV paying 10.50 of each invoice on 2024-05-10; the message's stav and vysledok. */
    private Object[] run(String... invoices) throws Exception {
        TestDb.login("importremadv");
        AppResources.conn.exec("INSERT INTO FAV (xx, df, faktc, sumuhr) VALUES ('V1', 'FV', 1, 5), ('V2', 'FV', 2, NULL)");
        AppResources.conn.commit();
        String items = "";
        for (String number : invoices) {
            items += "<item><invoice_number>" + number + "</invoice_number><amount>10.50</amount></item>";
        }
        File f = dir.resolve("r.xml").toFile();
        Files.writeString(f.toPath(), "<biztalk_1><header><delivery><to><state><ediid/></state></to><from><state><ediid/></state></from></delivery>"
                + "<manifest><document><userdocid>7</userdocid></document></manifest></header><body><xml_document><type_identifier>REMADV"
                + "</type_identifier><form_header><payment_date>2024-05-10</payment_date><total_amount>21</total_amount><payer_ean>8590000000009"
                + "</payer_ean></form_header><line_items>" + items + "</line_items></xml_document></body></biztalk_1>");
        ImportRemadv imp = new ImportRemadv();
        imp.setFiles(new File[] { f });
        imp.setFormat("D01B");
        imp.execute();
        return AppResources.conn.queryObjectsWet("SELECT stav, vysledok FROM EDISPRAVYIN");
    }

    private static String fav(String xx) throws Exception {
        return String.format("%s %tF", AppResources.conn.queryObjectsWet("SELECT sumuhr, d_uhrad FROM FAV WHERE xx = '" + xx + "'"));
    }

    @Test
    void twoInvoicesPaid() throws Exception {
        assertEquals("A", run("FV1", "FV2")[0]);
        assertEquals("15.50 2024-05-10", fav("V1"));
        assertEquals("10.50 2024-05-10", fav("V2"));
    }

    @Test
    void anUnknownInvoiceSavesNothing() throws Exception {
        assertEquals("N neimportovaný\nVydaná faktúra FV9 nebola nájdená\n", String.format("%s %s", run("FV1", "FV9")));
        assertEquals("5 null", fav("V1"));
    }
}
