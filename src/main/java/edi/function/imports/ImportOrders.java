/*
 * Creates a received order from an ORDERS message in the D01B or SPP layout. executeOne resets the
 * shared obph, ediFirma and firma. The layout's reader then loads the customer's EDI record, calls
 * head to fill the APERAK data and the order head, and calls row for each line. Head must come
 * first, because rows take obph.xx and firma.skalias from it. The head itself is inserted last,
 * only when the reader returned true and no errors were recorded.
 */
package edi.function.imports;

import static edi.buffer.EdimapovanieSettings.*;

import edi.AppResources;
import edi.buffer.Ediadresa;
import edi.buffer.Edifirmy;
import edi.buffer.EdimapovanieSettings;
import edi.buffer.Edispravyin;
import edi.buffer.Firmy;
import edi.buffer.Obph;
import edi.buffer.Obpr;
import edi.buffer.Tovary;
import edi.function.FunctionUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import struct.D01B.orders.Biztalk1;
import struct.D01B.orders.FormHeader;
import struct.D01B.orders.Item;
import struct.SPP.orders.E1EDP01;
import struct.SPP.orders.IDOC;
import struct.SPP.orders.ORDERS05;

import tangram.library.TngConnection;
import tangram.library.TngUtilities;

/** Import of ORDERS messages (D01B, SPP) into received orders (OBPH with OBPR rows). */
public class ImportOrders extends ImportAbstract {
    /** The customer's firm and branch typed in the "Import EDI SPP" dialog. */
    public String[] sppImpOrdersParams;
    /**
     * Per-message state, replaced at the start of each executeOne so nothing carries over from the
     * previous message.
     */
    private Obph obph;
    private Edifirmy ediFirma;
    private Firmy firma;

    public ImportOrders() {
        setModule("ORDERS");
    }

    /** Reads the message in its layout; the order is saved only when every row's goods were found. */
    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) throws Exception {
        obph = new Obph();
        ediFirma = new Edifirmy();
        firma = new Firmy();
        boolean ok;
        if ("D01B".equals(format)) {
            ok = importD01B(ediSpravaIn);
        } else if ("SPP".equals(format)) {
            // A message imported again takes the customer recorded on it.
            ok = importSpp(ediSpravaIn, sppImpOrdersParams == null ? new String[] {ediSpravaIn.firma, ediSpravaIn.pobocka} : sppImpOrdersParams);
        } else {
            error("Import ORDERS " + format + " nie je implementovaný");
            return false;
        }
        if (!ok || !errors.isEmpty()) {
            return false;
        }
        obph.insert(AppResources.conn);
        resultText = "vytvorená prijatá objednávka EXTCIS=" + obph.extcis + ", FIRMA=" + obph.firma;
        return true;
    }

    /** The customer is found by the buyer's EAN, our EDI address by the supplier's. */
    private boolean importD01B(Edispravyin in) throws Exception {
        Biztalk1 biz = (Biztalk1) read(in, "struct.D01B.orders", "xsd/D01B/orders_xml11.xsd");
        if (biz == null) {
            return false;
        }
        // The APERAK goes back to the message's sender, from the id that received it.
        aperakData.toGln = biz.getHeader().getDelivery().getFrom().getState().getEdiid();
        aperakData.fromGln = biz.getHeader().getDelivery().getTo().getState().getEdiid();
        FormHeader h = biz.getBody().getXmlDocument().getFormHeader();
        String buyerEan = h.getBuyer().getPartyEan();
        if (!ediFirma.loadImportDesadv(AppResources.conn, buyerEan)) {
            error("Nenájdené EDI údaje pre firmu: \nEANFIRMA-" + buyerEan);
            return false;
        }
        // The supplier's EAN is our side and selects our EDI address in head, while the buyer's
        // EAN is recorded as the customer's.
        if (!head(h.getSupplier().getPartyEan(), buyerEan, h.getOrderNumber(), FunctionUtils.calendarDateOrActual(h.getDocumentDate()),
                FunctionUtils.calendarDateOrNull(h.getDeliveryDate()))) {
            return false;
        }
        for (Item i : biz.getBody().getXmlDocument().getLineItems().getItem()) {
            // Rows never stop this loop: an unknown article records its error, and the next item
            // is still tried.
            row(i.getItemNumber().intValue(), i.getArticleEan(), i.getArticleNumber(), i.getQuantity(), i.getGrossPrice());
        }
        return true;
    }

    /** The customer is the dialog's firm and branch, our EDI address the receiver's. */
    private boolean importSpp(Edispravyin in, String[] params) throws Exception {
        ORDERS05 orders = (ORDERS05) read(in, "struct.SPP.orders", "xsd/SPP/orders.xsd");
        if (orders == null) {
            return false;
        }
        IDOC idoc = orders.getIDOC();
        aperakData.toGln = idoc.getEDIDC40().getSNDPRN();
        aperakData.fromGln = idoc.getEDIDC40().getRCVPRN();
        // params[0] is the firm and params[1] the branch. An empty branch is passed to loadExport
        // as null.
        if (!ediFirma.loadExport(AppResources.conn, params[0], TngUtilities.isEmpty(params[1]) ? null : params[1])) {
            error("Nenájdené EDI údaje firmy " + params[0]);
            return false;
        }
        // Dates in an SPP IDoc are yyyyMMdd strings. Text in any other pattern makes parse throw,
        // which leaves executeOne by that exception. A missing E1EDK03 segment gives no delivery
        // date.
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
        // Here our EAN is the IDoc's receiver, and the customer's EAN comes from the loaded EDI
        // record rather than from the message.
        if (!head(aperakData.fromGln, ediFirma.eanfirma, idoc.getE1EDK02().getBELNR(), ymd.parse(idoc.getE1EDK02().getDATUM()),
                idoc.getE1EDK03() == null ? null : ymd.parse(idoc.getE1EDK03().getDATUM()))) {
            return false;
        }
        for (E1EDP01 p : idoc.getE1EDP01()) {
            // POSEX gives the row number, KDMAT is matched as the article EAN, MATNR as the
            // article number, MENGE as the quantity and VPREI as the price.
            row(p.getPOSEX().intValue(), p.getKDMAT(), p.getMATNR(), p.getMENGE(), p.getVPREI());
        }
        return true;
    }

    /** Fills the APERAK data and the order head from the customer (ediFirma) and our EDI address of EAN ourEan. */
    private boolean head(String ourEan, String customerEan, String extcis, Date datum, Date termin) throws Exception {
        // The APERAK data is filled before the lookups below, so it is already set when one of
        // them fails.
        aperakData.ediFirma = ediFirma;
        aperakData.kodovanie = ediFirma.kodovanie;
        aperakData.userdocid = extcis;
        aperakData.refNum = extcis;
        aperakData.refNumDate = datum;
        aperakData.refNumMeaning = "ON";
        aperakData.buyerEan = customerEan;
        aperakData.supplierEan = ourEan;
        extEmails = ediFirma.email;
        // The customer's firm must exist in the firm directory under the EDI record's firm and
        // branch. Its skalias is what row matches goods against.
        if (!firma.loadOneByFirmaPobocka(AppResources.conn, ediFirma.firma, ediFirma.pobocka)) {
            error("Firma " + ediFirma.firma + (ediFirma.pobocka == null ? "" : "/" + ediFirma.pobocka) + " nenájdená v adresári firiem");
            return false;
        }
        aperakData.expDir = firma.nazov1;
        Ediadresa ediAdresa = new Ediadresa();
        if (!ediAdresa.loadImport(AppResources.conn, ourEan)) {
            error("Nenájdené EDI údaje pre adresu používateľa: \nEAN-" + ourEan);
            return false;
        }
        obph.xx = TngConnection.getNewXx();
        obph.extcis = extcis;
        obph.firma = ediFirma.firma;
        obph.pobocka = ediFirma.pobocka;
        obph.datum = datum;
        obph.d_termin = termin;
        // Our address's warehouse goes into the head only when setting ORD_IMP_header_sklad is on.
        // Otherwise obph.sklad keeps the value a new Obph has.
        if (ediFirma.mapovanieItem.nastaveniaItem.getBoolean(K_ORD_IMP_header_sklad)) {
            obph.sklad = ediAdresa.skladxx;
        }
        return true;
    }

    /** Inserts one order row; an unknown article is an error of its row. */
    private void row(int xn, String articleEan, String artNumber, BigDecimal quantity, BigDecimal price) throws Exception {
        EdimapovanieSettings config = ediFirma.mapovanieItem.nastaveniaItem;
        Tovary tovar = new Tovary();
        tovar.mn = quantity;
        // Goods are matched using the identification method from setting
        // ORD_IMP_identifikacia_tovaru, the alternative-packaging switch, and the customer's
        // alias.
        if (!tovar.resolveItemAsTovarForOrders(articleEan, artNumber, firma.skalias, config.getInt(K_ORD_IMP_identifikacia_tovaru),
                config.getBoolean(K_ALL_import_alt_balenie))) {
            error("Na riadkovej položke číslo " + xn + " sa nachádza neznámy EAN tovaru: " + articleEan + " (ARTICLE_NUMBER=" + artNumber + ").");
            return;
        }
        Obpr r = new Obpr();
        r.xx = TngConnection.getNewXx();
        r.xh = obph.xx;
        r.xn = xn;
        r.kod = tovar.kod;
        // The row quantity is read back from tovar after resolution, not taken from the quantity
        // as passed.
        r.mn = tovar.mn;
        // A price of a package EAN is a price of its pieces, as the DESADV import takes it.
        if (config.getBoolean(K_ORD_IMP_ceny)) {
            // Prices are written only when setting ORD_IMP_ceny is on. For example, 24.00 for a
            // package EAN of 6 pieces gives 4.0000. A null price, or an eanBal of 0 or less, keeps
            // the price unchanged.
            r.cena = price == null || tovar.eanBal <= 0 ? price : price.divide(BigDecimal.valueOf(tovar.eanBal), 4, RoundingMode.HALF_UP);
        }
        r.insert(AppResources.conn);
    }
}
