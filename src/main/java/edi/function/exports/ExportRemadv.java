/*
 * Builds a REMADV D01B message for one payment order, listing each invoice it pays with that
 * invoice's number, date and paid amount. exportOne loads the order and lets loadAddresses fill
 * the inherited fields without a branch. It then builds the header and form header from the order
 * and reads the rows through a join to the received invoices. The assembled envelope goes to
 * writeMessage. The payer is our buyer EAN and the payee the firm's EAN.
 */
package edi.function.exports;

import edi.AppResources;
import edi.buffer.Finpph;
import edi.function.FunctionUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import struct.D01B.remadv.Biztalk1;
import struct.D01B.remadv.Body;
import struct.D01B.remadv.Delivery;
import struct.D01B.remadv.Document;
import struct.D01B.remadv.FormHeader;
import struct.D01B.remadv.From;
import struct.D01B.remadv.Header;
import struct.D01B.remadv.Item;
import struct.D01B.remadv.LineItems;
import struct.D01B.remadv.Manifest;
import struct.D01B.remadv.State;
import struct.D01B.remadv.To;
import struct.D01B.remadv.XmlDocument;

/** Export of payment orders (FINPPH with FINPPR rows) as REMADV D01B messages to their payees. */
public class ExportRemadv extends ExportAbstract {
    public ExportRemadv() {
        setModule("REMADV");
        setFormat("D01B");
        setPackagePath("struct.D01B.remadv");
        documents = "prevodné príkazy";
    }

    /** Writes the order's REMADV, listing the received invoices it pays, into the provider's REMADV folder. */
    @Override
    protected boolean exportOne(String xx) throws Exception {
        Finpph finpph = new Finpph();
        if (!finpph.loadOneByPrimaryKey(AppResources.conn, xx)) {
            error("Prevodný príkaz [XX=" + xx + "] nebol nájdený");
            return false;
        }
        // The branch of the "Export EDI REMADV" section is inactive: our address is the collective branch's.
        if (!loadAddresses(finpph.firma, null, null)) {
            return false;
        }
        logFile.write("Export REMADV D01B prevodného príkazu " + finpph.cdok);
        Delivery delivery = new Delivery();
        delivery.setTo(new To());
        // The licence check lives in state, so both ids fall back to DEMO_TNG together.
        delivery.getTo().setState(state(ediFirma.eanmsgrcv));
        delivery.setFrom(new From());
        delivery.getFrom().setState(state(ediAdresa.eanbuyer));
        Manifest manifest = new Manifest();
        manifest.setDocument(new Document());
        manifest.getDocument().setUserdocid(String.valueOf(finpph.cdok));
        Header header = new Header();
        header.setDelivery(delivery);
        header.setManifest(manifest);

        FormHeader formHeader = new FormHeader();
        formHeader.setPaymentDate(date(finpph.datum));
        // The total is the order's own suma, not a sum of the rows read below.
        formHeader.setTotalAmount(FunctionUtils.round(finpph.suma));
        formHeader.setPayerEan(ediAdresa.eanbuyer);
        formHeader.setPayeeEan(ediFirma.eanfirma);
        LineItems lineItems = new LineItems();
        // Each payment row joins its invoice through fapxx, so a row without a matching invoice is
        // left out; ordering by finppr.xx keeps the item order the same on every export.
        PreparedStatement st = AppResources.conn.prepareStatement(
                "SELECT fap.faktdod, fap.d_origdod, finppr.suma FROM finppr JOIN fap ON fap.xx = finppr.fapxx WHERE finppr.xh = ? ORDER BY finppr.xx");
        try {
            st.setString(1, finpph.xx);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                Item item = new Item();
                item.setInvoiceNumber(rs.getString(1));
                item.setInvoiceDate(date(rs.getDate(2)));
                item.setAmount(FunctionUtils.round(rs.getBigDecimal(3)));
                lineItems.getItem().add(item);
            }
        } finally {
            // The statement is closed through the connection even when the query or reading fails.
            AppResources.conn.close(st);
        }
        XmlDocument xmlDocument = new XmlDocument();
        xmlDocument.setTypeIdentifier("REMADV");
        xmlDocument.setFormHeader(formHeader);
        xmlDocument.setLineItems(lineItems);
        Body body = new Body();
        body.setXmlDocument(xmlDocument);
        Biztalk1 biz = new Biztalk1();
        biz.setHeader(header);
        biz.setBody(body);

        // No branch and no extra reference are passed, matching the branchless address lookup
        // above.
        writeMessage(biz, "xsd/D01B/remadv_xml11.xsd", ediFirma.poskytovatelItem.exp_remadvadr, ediFirma.poskytovatelItem.exp_remadvprefix,
                String.valueOf(finpph.cdok), null, finpph.firma, null, ediAdresa.eanbuyer, ediFirma.eanmsgrcv);
        return true;
    }

    /** The EDI id, DEMO_TNG without a valid EDI licence. */
    private static State state(String ediid) {
        State state = new State();
        state.setEdiid(AppResources.licenceValidator.isEdiValid() ? ediid : "DEMO_TNG");
        return state;
    }
}
