package edi.panel.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edi.App;
import edi.AppResources;
import edi.panel.config.imports.PanelConfigImport;
import edi.panel.config.imports.PanelConfigImportInvoic;

import java.io.File;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tangram.library.TngConnection;

class ConfigDialogsTest {
    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    @BeforeEach
    void login() throws Exception {
        App.getApp().getResources().setConn(TngConnection.connect("mem:config", "sa", ""));
    }

    @Test
    void dialogSavesItsSectionAndTheNextLoginReadsIt() {
        PanelConfigImportInvoic p = new PanelConfigImportInvoic();
        p.setData(AppResources.getParams().getSubParams("Import EDI INVOIC"));
        p.getField("importInvoiceDodlistPeriod").setText("30");
        p.getField("dodlistRiadokOdchylka").setText("0,05");
        p.getField("ucetZaokrFaktura").setText("548");
        assertTrue(p.onOk());

        App.getApp().getResources().loadParams();
        assertEquals(30, AppResources.importInvoiceDodlistPeriod);
        assertEquals(new BigDecimal("0.05"), AppResources.dodlistRiadokOdchylka);
        assertEquals("548", AppResources.ucetZaokrFaktura);
    }

    @Test
    void importDialogRemembersTheFolderOfItsMessageType() {
        PanelConfigImport p = new PanelConfigImport(AppResources.getParams().getSubParams("Import EDI"), "INVOIC");
        assertFalse(p.onOk());
        p.setFiles(new File[] {new File("/data/edi/invoic/f1.xml")});
        assertTrue(p.onOk());

        PanelConfigImport next = new PanelConfigImport(AppResources.getParams().getSubParams("Import EDI"), "INVOIC");
        assertEquals(new File("/data/edi/invoic").getPath(), next.getFolder());
        assertNull(new PanelConfigImport(AppResources.getParams().getSubParams("Import EDI"), "DESADV").getFolder());
    }
}
