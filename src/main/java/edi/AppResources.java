package edi;

import java.math.BigDecimal;

import tangram.library.TngConnection;
import tangram.library.TngLicenceValidator;
import tangram.library.TngPdfManual;
import tangram.library.TngUtilities;

/**
 * What the whole program shares: the database connection, the log, the licence and the
 * parameters, with the settings read from them after each login.
 */
public class AppResources {
    public static TngConnection conn;
    public static LogFile logFile = new LogFile("edi.log");
    public static TngLicenceValidator licenceValidator = new TngLicenceValidator();
    public TngPdfManual pdfManualM = new TngPdfManual("edi.pdf");

    /** Imported messages are validated against their schema ("Program" section). */
    public static boolean import_edi_validate = true;
    /** Import errors are shown in a dialog, not only logged ("Program" section). */
    public static boolean exp_imp_edi_show_error = true;
    /** The rest come from the "Import EDI INVOIC" section. */
    public static int importInvoiceDodlistPeriod = 60;
    public static BigDecimal dodlistRiadokOdchylka;
    public static BigDecimal dodlistRiadokNetPriceOdchylka;
    public static String ucetZaokrDodlist;
    public static String ucetFiremnaZlava;
    public static String ucetZaokrFaktura;
    public static String strFaktura;

    public void setConn(TngConnection c) {
        conn = c;
    }

    public TngConnection getConn() {
        return conn;
    }

    /** Drops the connection; the exit question is asked only while one exists. */
    public void closeConn() {
        if (conn != null) {
            conn.closeConnection();
            conn = null;
        }
    }

    public static AppParams getParams() {
        return new AppParams(conn);
    }

    /** Reads the settings from the parameters of the current connection. */
    public void loadParams() {
        AppParams.Section program = getParams().getSubParams("Program");
        import_edi_validate = program.getInt("import_edi_validate", 1) == 1;
        exp_imp_edi_show_error = program.getInt("exp_imp_edi_show_error", 1) == 1;
        AppParams.Section invoic = getParams().getSubParams("Import EDI INVOIC");
        importInvoiceDodlistPeriod = invoic.getInt("importInvoiceDodlistPeriod", 60);
        dodlistRiadokOdchylka = TngUtilities.stringToNumber(invoic.get("dodlistRiadokOdchylka"));
        dodlistRiadokNetPriceOdchylka = TngUtilities.stringToNumber(invoic.get("dodlistRiadokNetPriceOdchylka"));
        ucetZaokrDodlist = invoic.get("ucetZaokrDodlist");
        ucetFiremnaZlava = invoic.get("ucetFiremnaZlava");
        ucetZaokrFaktura = invoic.get("ucetZaokrFaktura");
        strFaktura = invoic.get("strFaktura");
    }
}
