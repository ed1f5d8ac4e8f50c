/*
 * Builds a D01B receipt message from a goods receipt header and its rows, sent as RECADV or RETANN
 * depending on the constructor's type. exportOne loads the header and lets loadAddresses fill the
 * inherited address fields. It then assembles the envelope, a FormHeader that points to the
 * supplier's despatch advice, and one Item per row. Both types share the recadv schema and
 * classes. The type changes only the type identifier, the sign of quantities when a setting asks
 * for it, and the provider folder and prefix given to writeMessage.
 */
package edi.function.exports;

import edi.AppResources;
import edi.buffer.Ediposkytovatel;
import edi.buffer.Skladh;
import edi.buffer.Skladr;
import edi.function.FunctionUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import struct.D01B.recadv.Biztalk1;
import struct.D01B.recadv.Body;
import struct.D01B.recadv.Delivery;
import struct.D01B.recadv.DeliveryPlace;
import struct.D01B.recadv.Document;
import struct.D01B.recadv.FormHeader;
import struct.D01B.recadv.From;
import struct.D01B.recadv.Header;
import struct.D01B.recadv.Item;
import struct.D01B.recadv.LineItems;
import struct.D01B.recadv.Manifest;
import struct.D01B.recadv.State;
import struct.D01B.recadv.Supplier;
import struct.D01B.recadv.To;
import struct.D01B.recadv.XmlDocument;

/**
 * Export of goods receipts (SKLADH kategoria A) to their suppliers in D01B: RECADV reports the
 * goods received, RETANN the same goods as returned; both refer to the supplier's despatch advice
 * (SKLADH.dodlist).
 */
public class ExportRecadvRetann extends ExportAbstract {
    /** "RECADV" or "RETANN". */
    private final String type;

    /**
     * The type becomes the module name and the message's type identifier; only RECADV picks the
     * RECADV folder, any other value uses the RETANN folder and prefix.
     */
    public ExportRecadvRetann(String type) {
        this.type = type;
        setModule(type);
        setFormat("D01B");
        setPackagePath("struct.D01B.recadv");
        documents = "príjemky";
    }

    /** Loads the receipt's supplier and our addresses, and writes the message into the provider's folder of its type. */
    @Override
    protected boolean exportOne(String xx) throws Exception {
        Skladh skladh = new Skladh();
        if (!skladh.loadOneByPrimaryKey(AppResources.conn, xx)) {
            error("Príjemka [XX=" + xx + "] nebola nájdená");
            return false;
        }
        if (!loadAddresses(skladh.firma, skladh.pobocka, null)) {
            return false;
        }
        // The number joins druhdok and cdok with an underscore, e.g. druhdok PR and cdok 15 give
        // PR_15; it is the user document id of both headers and the document number given to
        // writeMessage.
        String number = skladh.druhdok + "_" + skladh.cdok;
        logFile.write("Export " + type + " D01B príjemky " + number);
        // Without a valid EDI licence both receiver and sender IDs are replaced by the demo value.
        boolean demo = !AppResources.licenceValidator.isEdiValid();
        Delivery delivery = new Delivery();
        delivery.setTo(new To());
        delivery.getTo().setState(state(demo ? "DEMO_TNG" : ediFirma.eanmsgrcv));
        delivery.setFrom(new From());
        delivery.getFrom().setState(state(demo ? "DEMO_TNG" : ediAdresa.eanbuyer));
        Header header = new Header();
        header.setDelivery(delivery);
        header.setManifest(new Manifest());
        header.getManifest().setDocument(new Document());
        header.getManifest().getDocument().setUserdocid(number);

        FormHeader formHeader = new FormHeader();
        formHeader.setUserdocid(number);
        formHeader.setDocumentDate(date(skladh.datum));
        // The free text is the receipt's description passed through getName with a limit of 70.
        formHeader.setFreeText(FunctionUtils.getName(skladh.popis, 70));
        formHeader.setDespatchAdviceNumber(skladh.dodlist);
        formHeader.setSupplier(new Supplier());
        formHeader.getSupplier().setPartyEan(ediFirma.eanfirma);
        formHeader.setDeliveryPlace(new DeliveryPlace());
        formHeader.getDeliveryPlace().setPartyEan(ediAdresa.eanbuyer);

        LineItems lineItems = new LineItems();
        // Negation applies only to RETANN and only when the RET_EXP_mn_negate mapping flag is on.
        boolean negate = "RETANN".equals(type) && ediFirma.mapovanieItem.nastaveniaItem.getBoolean("RET_EXP_mn_negate");
        String skalias = (skladh.pobocka == null ? firmaCentrala : firmaPobocka).skalias;
        // Rows arrive with their article loaded under the supplier alias, chosen by the same
        // head-office-or-branch rule as for ORDERS.
        for (Skladr riadok : Skladr.loadMoreByXh(AppResources.conn, skladh.xx, ediFirma.exptovean, skalias)) {
            Item item = new Item();
            item.setItemNumber(BigInteger.valueOf(riadok.xn));
            item.setArticleEan(riadok.tovar.ean);
            item.setArticleNumber(riadok.tovar.kod);
            // A supplier's code for a pack turns pieces into packs, as the DESADV export does.
            if (riadok.tovar.balenie != 0 && riadok.tovar.balenieIsAlternative) {
                // The quotient overwrites mnp on the loaded row itself; 12 pieces with balenie 6
                // become 2 packs.
                riadok.mnp = riadok.mnp.divide(BigDecimal.valueOf(riadok.tovar.balenie), 10, RoundingMode.HALF_UP);
            }
            // Negation follows the pack conversion, so 12 returned pieces in packs of 6 are sent
            // as -2.
            item.setQuantity(negate ? riadok.mnp.negate() : riadok.mnp);
            lineItems.getItem().add(item);
        }
        XmlDocument xmlDocument = new XmlDocument();
        xmlDocument.setTypeIdentifier(type);
        xmlDocument.setFormHeader(formHeader);
        xmlDocument.setLineItems(lineItems);
        Biztalk1 biz = new Biztalk1();
        biz.setHeader(header);
        biz.setBody(new Body());
        biz.getBody().setXmlDocument(xmlDocument);

        Ediposkytovatel provider = ediFirma.poskytovatelItem;
        boolean recadv = "RECADV".equals(type);
        // The receipt's xp goes where the ORDERS and REMADV exports pass null.
        writeMessage(biz, "xsd/D01B/recadv_xml11.xsd", recadv ? provider.exp_recadvadr : provider.exp_retannadr,
                recadv ? provider.exp_recadvprefix : provider.exp_retannprefix, number, skladh.xp, skladh.firma, skladh.pobocka, ediAdresa.eanbuyer,
                ediFirma.eanmsgrcv);
        return true;
    }

    /**
     * The id is stored as given; the DEMO_TNG substitution is done by the caller.
     */
    private static State state(String ediid) {
        State state = new State();
        state.setEdiid(ediid);
        return state;
    }
}
