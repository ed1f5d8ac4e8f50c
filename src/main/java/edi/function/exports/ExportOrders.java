/*
 * Builds one ORDERS D01B message from an order header and its rows, and hands it to writeMessage.
 * exportOne loads the header by its key. loadAddresses then fills the inherited ediFirma,
 * ediAdresa, adresa* and firma* fields that every later step reads, so it must succeed first. The
 * Biztalk1 envelope gets a Header with sender, receiver and document id. Its Body holds an
 * XmlDocument with a FormHeader (buyer, supplier, optional delivery place) and one Item per order
 * row. Settings from the supplier's mapping choose the receiver id, the tax id kind and the
 * delivery place, and whether unit counts and prices are written.
 */
package edi.function.exports;

import static edi.buffer.EdimapovanieSettings.*;

import edi.AppResources;
import edi.buffer.EdimapovanieSettings;
import edi.buffer.Edimerjed;
import edi.buffer.Obvh;
import edi.buffer.Obvr;
import edi.buffer.Tovary;
import edi.function.FunctionUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import struct.D01B.orders.Biztalk1;
import struct.D01B.orders.Body;
import struct.D01B.orders.Buyer;
import struct.D01B.orders.Delivery;
import struct.D01B.orders.DeliveryPlace;
import struct.D01B.orders.FormHeader;
import struct.D01B.orders.Header;
import struct.D01B.orders.Item;
import struct.D01B.orders.Manifest;
import struct.D01B.orders.ObjectFactory;
import struct.D01B.orders.State;
import struct.D01B.orders.Supplier;
import struct.D01B.orders.XmlDocument;

import tangram.library.TngUtilities;

/** Export of our issued orders (OBVH with its OBVR rows) as ORDERS D01B to the supplier. */
public class ExportOrders extends ExportAbstract {
    /**
     * Module, format and package path go to the inherited setters; the package path is the one the
     * struct.D01B.orders classes built below come from.
     */
    public ExportOrders() {
        setModule("ORDERS");
        setFormat("D01B");
        setPackagePath("struct.D01B.orders");
        documents = "vydané objednávky";
    }

    /** Loads the order's supplier and our addresses, and writes the file per the supplier's ORD_EXP_* mapping. */
    @Override
    protected boolean exportOne(String xx) throws Exception {
        Obvh obvh = new Obvh();
        // A missing order is reported and yields false, so nothing is written for this key.
        if (!obvh.loadOneByPrimaryKey(AppResources.conn, xx)) {
            error("Objednávka [XX=" + xx + "] nebola nájdená");
            return false;
        }
        // Fills the inherited address fields read below; no message is built when it fails.
        if (!loadAddresses(obvh.firma, obvh.pobocka, null)) {
            return false;
        }
        logFile.write("Export ORDERS D01B objednávky " + obvh.cdok);
        EdimapovanieSettings config = ediFirma.mapovanieItem.nastaveniaItem;
        // Without a valid EDI licence both State ids become DEMO_TNG, while the receiver passed to
        // writeMessage stays the real value.
        boolean demo = !AppResources.licenceValidator.isEdiValid();
        ObjectFactory of = new ObjectFactory();

        // The receiver is the supplier's eanfirma when the mapping selects that option, otherwise
        // its eandodav.
        String receiver = config.getInt(K_ORD_EXP_state_to_ediid) == ORD_EXP_state_to_ediid_ean_firma ? ediFirma.eanfirma : ediFirma.eandodav;
        Delivery delivery = of.createDelivery();
        delivery.setTo(of.createTo());
        delivery.getTo().setState(state(of, demo ? "DEMO_TNG" : receiver));
        delivery.setFrom(of.createFrom());
        delivery.getFrom().setState(state(of, demo ? "DEMO_TNG" : ediAdresa.eanbuyer));
        Manifest manifest = of.createManifest();
        manifest.setDocument(of.createDocument());
        manifest.getDocument().setUserdocid(String.valueOf(obvh.cdok));
        Header header = of.createHeader();
        header.setDelivery(delivery);
        header.setManifest(manifest);

        FormHeader formHeader = of.createFormHeader();
        formHeader.setOrderNumber(String.valueOf(obvh.cdok));
        formHeader.setDocumentDate(date(obvh.datum));
        // The delivery date element is left out when the order has no term.
        if (obvh.d_termin != null) {
            formHeader.setDeliveryDate(date(obvh.d_termin));
        }
        Buyer buyer = of.createBuyer();
        buyer.setPartyQualifier("BY");
        buyer.setPartyEan(ediAdresa.eanbuyer);
        // The two name lines are joined with a space and split again by getNames into the two
        // PartyName fields.
        String[] names = FunctionUtils.getNames(TngUtilities.strExt(adresaPobocka.nazov1, " ", adresaPobocka.nazov2));
        buyer.setPartyName1(names[0]);
        buyer.setPartyName2(names[1]);
        // The branch's ICO is used, falling back to the head office's when the branch has none;
        // the tax id always comes from the head office, of the kind the mapping selects.
        buyer.setCompanyId(TngUtilities.isEmpty(adresaPobocka.ico) ? adresaCentrala.ico : adresaPobocka.ico);
        buyer.setTaxId(adresaCentrala.getTaxOrFiscalId(config.getInt(K_ORD_EXP_tax_id)));
        formHeader.setBuyer(buyer);
        Supplier supplier = of.createSupplier();
        supplier.setPartyQualifier("SU");
        supplier.setPartyEan(ediFirma.eanfirma);
        names = FunctionUtils.getNames(TngUtilities.strExt(firmaPobocka.nazov1, " ", firmaPobocka.nazov2));
        supplier.setPartyName1(names[0]);
        supplier.setPartyName2(names[1]);
        formHeader.setSupplier(supplier);
        int sklad = config.getInt(K_ORD_EXP_distribucny_sklad);
        // Only these two mapping values produce a delivery place, any other leaves it out; its EAN
        // is eandodav for the supplier option and our buyer EAN for the branch option.
        if (sklad == ORD_EXP_distribucny_sklad_dodavatel || sklad == ORD_EXP_distribucny_sklad_pobocka) {
            DeliveryPlace place = of.createDeliveryPlace();
            place.setPartyQualifier("DP");
            place.setPartyEan(sklad == ORD_EXP_distribucny_sklad_dodavatel ? ediFirma.eandodav : ediAdresa.eanbuyer);
            formHeader.setDeliveryPlace(place);
        }

        XmlDocument xmlDocument = of.createXmlDocument();
        xmlDocument.setTypeIdentifier("ORDERS");
        xmlDocument.setFormHeader(formHeader);
        xmlDocument.setLineItems(of.createLineItems());
        // Articles are looked up under the head office's supplier alias when the order has no
        // branch, otherwise under the branch's.
        String skalias = obvh.pobocka == null ? firmaCentrala.skalias : firmaPobocka.skalias;
        for (Obvr r : Obvr.loadByXh(AppResources.conn, obvh.xx)) {
            Tovary tovar = new Tovary();
            tovar.loadOneExtended(AppResources.conn, r.kod, ediFirma.exptovean, skalias);
            BigDecimal mn = r.mn;
            BigDecimal cena = r.cena;
            // An alternative package of the supplier's alias turns pieces into packages, as the DESADV export does.
            if (tovar.balenie != 0 && tovar.balenieIsAlternative) {
                // Quantity is divided by the package size and price multiplied by it, so the row
                // total is unchanged: 24 pieces at 0.50 with balenie 6 become 4 packages at 3.00.
                // Ten decimals keep the quotient precise before the rounding to three below.
                mn = mn.divide(BigDecimal.valueOf(tovar.balenie), 10, RoundingMode.HALF_UP);
                // A null price stays null instead of failing the multiplication.
                cena = cena == null ? null : cena.multiply(BigDecimal.valueOf(tovar.balenie));
            }
            Item item = of.createItem();
            item.setItemNumber(BigInteger.valueOf(r.xn));
            item.setArticleEan(tovar.ean);
            item.setArticleNumber(tovar.kod);
            item.setSpecification(FunctionUtils.getName(tovar.nazov));
            item.setQuantity(FunctionUtils.round(mn, 3));
            Edimerjed mj = new Edimerjed();
            // The unit sent is the edixx code of the article's unit of measure.
            mj.loadOneByPrimaryKey(AppResources.conn, tovar.mj);
            item.setUnit(mj.edixx);
            if (config.getBoolean(K_ORD_EXP_number_of_units)) {
                // The raw package size is written whenever the flag is on, whether or not the
                // package is alternative.
                item.setNumberOfUnits(BigDecimal.valueOf(tovar.balenie));
            }
            if (config.getBoolean(K_ORD_EXP_ceny)) {
                item.setGrossPrice(FunctionUtils.round(cena));
            }
            xmlDocument.getLineItems().getItem().add(item);
        }
        Body body = of.createBody();
        body.setXmlDocument(xmlDocument);
        Biztalk1 biz = of.createBiztalk1();
        biz.setHeader(header);
        biz.setBody(body);

        // The provider's ORDERS folder and prefix, the cdok as document number, the firm, branch
        // and both EANs go to the inherited writer.
        writeMessage(biz, "xsd/D01B/orders_xml11.xsd", ediFirma.poskytovatelItem.exp_ordersadr, ediFirma.poskytovatelItem.exp_ordersprefix,
                String.valueOf(obvh.cdok), null, obvh.firma, obvh.pobocka, ediAdresa.eanbuyer, receiver);
        return true;
    }

    /**
     * Wraps an EDI id in a factory-made State, as the To and From elements need.
     */
    private static State state(ObjectFactory of, String ediid) {
        State state = of.createState();
        state.setEdiid(ediid);
        return state;
    }
}
