package edi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edi.panel.PanelLicence2;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tangram.library.TngConnection;

class AppTest {
    private final AppResources resources = App.getApp().getResources();

    @AfterEach
    void logout() {
        resources.closeConn();
        AppResources.import_edi_validate = true;
    }

    @Test
    void loginReadsTheSavedParametersAndDropsTheOldConnection() throws Exception {
        resources.setConn(TngConnection.connect("mem:login;DB_CLOSE_DELAY=-1", "sa", ""));
        AppParams.Section program = AppResources.getParams().getSubParams("Program");
        program.set("import_edi_validate", "0");
        program.save();

        TngConnection first = resources.getConn();
        resources.closeConn();
        assertNull(AppResources.conn);
        assertTrue(first.getConnection().isClosed());

        resources.setConn(TngConnection.connect("mem:login;DB_CLOSE_DELAY=-1", "sa", ""));
        resources.loadParams();
        assertFalse(AppResources.import_edi_validate);
    }

    @Test
    void licenceDialogRefusesEveryKey() {
        PanelLicence2 panel = new PanelLicence2();
        panel.setData(null, AppResources.licenceValidator.getLicence());
        assertFalse(panel.checkKey());
        assertFalse(AppResources.licenceValidator.isEdiValid());
    }
}
