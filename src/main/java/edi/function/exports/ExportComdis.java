package edi.function.exports;

import edi.AppResources;
import edi.buffer.Fap;

/**
 * Commercial confirmation of received invoices (FAP): for each a COMDIS D01B without error reports,
 * written by the writer of the INVOIC import's COMDIS responses.
 */
public class ExportComdis extends ExportAbstract {
    public ExportComdis() {
        setModule("COMDIS");
        setFormat("D01B");
        documents = "faktúry";
    }

    /** Confirms the supplier's invoice number and date of the received invoice xx. */
    @Override
    protected boolean exportOne(String xx) throws Exception {
        Fap fap = new Fap();
        if (!fap.loadOneByPrimaryKey(AppResources.conn, xx)) {
            error("Prijatá faktúra [XX=" + xx + "] nebola nájdená");
            return false;
        }
        if (!loadAddresses(fap.firma, fap.pobocka, null)) {
            return false;
        }
        logFile.write("Export COMDIS D01B prijatej faktúry " + fap.faktdod);
        aperakData.ediFirma = ediFirma;
        aperakData.kodovanie = ediFirma.kodovanie;
        aperakData.expDir = firmaPobocka.nazov1;
        aperakData.fromGln = ediAdresa.eanbuyer;
        aperakData.toGln = ediFirma.eanmsgrcv;
        aperakData.buyerEan = ediAdresa.eanbuyer;
        aperakData.supplierEan = ediFirma.eanfirma;
        aperakData.refNum = fap.faktdod;
        aperakData.refNumDate = fap.d_origdod;
        writeComdis();
        return resultBuilder.length() == 0;
    }
}
