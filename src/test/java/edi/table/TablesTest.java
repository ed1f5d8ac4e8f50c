package edi.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edi.App;
import edi.AppResources;
import edi.TestDb;
import edi.buffer.EdimapovanieSettings;
import edi.buffer.Edispravyin;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TablesTest {
    @BeforeEach
    void login() throws Exception {
        TestDb.login("tables");
    }

    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    @Test
    void mappingEditorShowsTheStoredSettingsUnderANewKeyAndKeepsThemOnCancel() throws Exception {
        AppResources.conn.exec("INSERT INTO EDIMAPOVANIE (xx, nazov, nastavenia) VALUES ('M2', 'x', 'DES_IMP_aperak=0\nneznamy=5')");
        boolean[] confirm = {true};
        TableEdimapovanie table = new TableEdimapovanie() {
            @Override
            protected boolean editSettings(EdimapovanieSettings settings) {
                assertEquals(0, settings.getInt("DES_IMP_aperak"));
                return confirm[0];
            }
        };
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("xx", "M3");
        table.beforeSave(row, "M2");

        String text = (String) row.get("nastavenia");
        assertTrue(text.contains("DES_IMP_aperak=0\n"));
        assertTrue(text.contains("DES_EXP_tax_id=1\n"));
        assertFalse(text.contains("neznamy"));

        confirm[0] = false;
        row.remove("nastavenia");
        table.beforeSave(row, "M2");
        assertFalse(row.containsKey("nastavenia"));
    }

    @Test
    void receivedMessageIsImportedAgain() throws Exception {
        AppResources.conn.exec("INSERT INTO EDISPRAVYIN (xx, typ, format, subor, stav, vysledok, obsah)"
                + " VALUES ('S1', 'DESADV', 'D01B', 'a.xml', 'N', 'stary', 'nie je XML')");
        AppResources.conn.commit();
        assertFalse(TableEdispravyin.importAgain("S1"));

        Edispravyin in = new Edispravyin();
        in.loadOneByPrimaryKey(AppResources.conn, "S1");
        assertEquals("N", in.stav);
        assertTrue(in.vysledok.startsWith("neimportovaný"));
    }
}
