/*
 * Imports a DESADV into a goods receipt through a helper chosen by the message format, D01B or
 * D96A. The helper is the parent that addSkladh, addSkladr and finish work on: they read and fill
 * its skladh, ediFirma, ediAdresa and firmaPobocka. Each row copies xx, druhdok, cdok and datum
 * from parent.skladh, so the head must be filled and inserted before any row is added. A
 * successful receipt may then be answered with an exported RECADV.
 */
package edi.function.imports;

import edi.AppResources;
import edi.buffer.EdimapovanieSettings;
import edi.buffer.Edispravyin;
import edi.buffer.Skladh;
import edi.buffer.Skladr;
import edi.function.exports.ExportRecadvRetann;
import edi.function.imports.desadv.ImportDesadvAbstract;
import edi.function.imports.desadv.ImportDesadvD01B;
import edi.function.imports.desadv.ImportDesadvD96A;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

/** Import of DESADV messages into goods receipts (SKLADH kategoria A with SKLADR rows). */
public class ImportDesadv extends ImportAbstract {
    public ImportDesadv() {
        setModule("DESADV");
    }

    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) throws Exception {
        ImportDesadvAbstract abstr;
        // Any format other than D01B and D96A ends in errorWithoutImport, and no helper is
        // created.
        if ("D01B".equals(getFormat())) {
            abstr = new ImportDesadvD01B();
            setPackagePath("struct.D01B.desadv");
        } else if ("D96A".equals(getFormat())) {
            abstr = new ImportDesadvD96A();
            setPackagePath("struct.D96A.desadv");
        } else {
            errorWithoutImport("Import DESADV " + getFormat() + " nie je implementovaný");
            return false;
        }
        abstr.setEdiSpravaIn(ediSpravaIn);
        abstr.setParent(this);
        boolean ok = abstr.execute();
        // A RECADV is sent only after a successful import, when setting DES_IMP_recadv is on and
        // the provider has a non-empty exp_recadvadr.
        if (ok && abstr.ediFirma.mapovanieItem.nastaveniaItem.getBoolean("DES_IMP_recadv")
                && !TngUtilities.isEmpty(abstr.ediFirma.poskytovatelItem.exp_recadvadr)) {
            // The receipt is committed first, so it stays whatever becomes of its RECADV.
            AppResources.conn.commit();
            ExportRecadvRetann exp = new ExportRecadvRetann("RECADV");
            exp.autoController = autoController;
            // The RECADV is built from the xx of the receipt the helper has just created, so it
            // relies on abstr.skladh being filled.
            exp.execute(List.of(abstr.skladh.xx));
        }
        return ok;
    }

    /** An error after which no receipt is created. */
    public void errorWithoutImport(String error) {
        // The dialog appears only when exp_imp_edi_show_error is set and there is no
        // autocontroller. The error itself is recorded every time.
        if (AppResources.exp_imp_edi_show_error && getAutocontroller() == null) {
            TngSwing.msgWarning(error + "\nPríjemka nebude importovaná");
        }
        error(error + ".\nPríjemka nebude importovaná");
    }

    /** Inserts the receipt head into parent.skladh. */
    public boolean addSkladh(ImportDesadvAbstract parent, String userdocid, Date documentDate, Date deliveryDate, String freeText, String faxx,
            String deliveryPlaceName) throws Exception {
        Skladh s = parent.skladh;
        // A fresh key for the head; each row refers to it through xh.
        s.xx = TngConnection.getNewXx();
        s.kategoria = Skladh.SKL_DOKLAD_PRIJEM;
        s.druhdok = parent.ediAdresa.skdok;
        s.datum = documentDate;
        s.d_termin = deliveryDate;
        s.firma = parent.ediFirma.firma;
        s.pobocka = parent.ediFirma.pobocka;
        // The delivery place name and the free text are joined with "; " and cut to the first 60
        // characters.
        s.popis = TngUtilities.strLeft(TngUtilities.strExt(deliveryPlaceName, "; ", freeText), 60);
        s.dodlist = userdocid;
        s.vs = faxx;
        return s.insert(AppResources.conn);
    }

    /** Inserts one receipt row; false when the goods are not found. */
    public boolean addSkladr(ImportDesadvAbstract parent, BigInteger itemNumber, String spec, String articleEan, String artNumber, BigDecimal quantity,
            BigDecimal price, String unit, BigDecimal vatRate, String batchNumber, Date bestBefore, String orderNumber, String poznamka) throws Exception {
        EdimapovanieSettings config = parent.ediFirma.mapovanieItem.nastaveniaItem;
        Skladr r = new Skladr();
        // The quantity is set before resolution, and mnp is later read back from r.tovar.mn rather
        // than from quantity.
        r.tovar.mn = quantity;
        if (!r.tovar.resolveItemAsTovarForDesadv(articleEan, artNumber, parent.ediFirma.firma, parent.firmaPobocka.skalias,
                config.getInt("DES_IMP_identifikacia_tovaru"), config.getBoolean("ALL_import_alt_balenie"))) {
            error("Na riadkovej položke číslo " + itemNumber + " sa nachádza neznámy EAN tovaru: " + articleEan + " (ARTICLE_NUMBER=" + artNumber + ").");
            return false;
        }
        r.xx = TngConnection.getNewXx();
        r.xh = parent.skladh.xx;
        // A missing item number becomes row number 0.
        r.xn = itemNumber == null ? 0 : itemNumber.intValue();
        r.druhdok = parent.skladh.druhdok;
        r.cdok = parent.skladh.cdok;
        r.datum = parent.skladh.datum;
        r.mnp = r.tovar.mn;
        // With a package EAN (eanBal > 0) the price is divided into a per-piece price, to 4 places
        // with half up rounding. For example, 12.00 for a package of 5 gives 2.4000. A null price,
        // or an eanBal of 0 or less, keeps the price as it came.
        r.nadcena = price == null || r.tovar.eanBal <= 0 ? price : price.divide(BigDecimal.valueOf(r.tovar.eanBal), 4, RoundingMode.HALF_UP);
        r.sadzba_dph = vatRate;
        r.sklad = parent.ediAdresa.skladxx;
        r.objcis = orderNumber;
        r.popis = TngUtilities.strLeft(poznamka, 60);
        r.info_flag = Skladr.INFO_FLAG_NEPOTVRDENY_PRIJEM;
        return r.insert(AppResources.conn);
    }

    /** Ends the import of a receipt: its result, with the errors of its rows. */
    public void finish(ImportDesadvAbstract parent) {
        // The row errors are appended on a new line only when there are some; otherwise the
        // helper's result text stands alone.
        resultText = parent.getResultText() + (errors.isEmpty() ? "" : "\n" + resultBuilder);
    }
}
