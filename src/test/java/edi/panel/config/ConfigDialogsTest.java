package edi.panel.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edi.App;
import edi.AppResources;
import edi.panel.config.imports.PanelConfigImportInvoic;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tangram.library.TngConnection;

class ConfigDialogsTest {
    @AfterEach
    void logout() {
        App.getApp().getResources().closeConn();
    }

    @Test
    void dialogSavesItsSectionAndTheNextLoginReadsIt() throws Exception {
        App.getApp().getResources().setConn(TngConnection.connect("mem:config", "sa", ""));
        PanelConfigImportInvoic p = new PanelConfigImportInvoic();
        p.setData(AppResources.getParams().getSubParams("Import EDI INVOIC"));
        p.getField("importInvoiceDodlistPeriod").setText("30");
        p.getField("dodlistRiadokOdchylka").setText("0.05");
        p.getField("ucetZaokrFaktura").setText("548");
        assertTrue(p.onOk());

        App.getApp().getResources().loadParams();
        assertEquals(30, AppResources.importInvoiceDodlistPeriod);
        assertEquals(new BigDecimal("0.05"), AppResources.dodlistRiadokOdchylka);
        assertEquals("548", AppResources.ucetZaokrFaktura);
    }
}
