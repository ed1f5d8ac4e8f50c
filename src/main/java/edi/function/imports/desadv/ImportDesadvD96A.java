/*
 * Imports a DESADV message in the D96A XML layout, in the same sequence as the D01B importer:
 * unmarshal the header, store reply routing in the parent's APERAK data, create the receipt head,
 * then add one receipt row per line item and call finish. This layout holds the delivery place and
 * supplier EANs directly in the form header and has no header-level order number, so each row uses
 * only its own. The header step does its lookups itself rather than calling addReceipt, and passes
 * no delivery place name to addSkladh.
 */
package edi.function.imports.desadv;

import edi.AppResources;
import edi.function.imports.ImportDesadv;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

import struct.D96A.desadv.Biztalk1;
import struct.D96A.desadv.Body;
import struct.D96A.desadv.Delivery;
import struct.D96A.desadv.Document;
import struct.D96A.desadv.FormHeader;
import struct.D96A.desadv.From;
import struct.D96A.desadv.Header;
import struct.D96A.desadv.Item;
import struct.D96A.desadv.LineItems;
import struct.D96A.desadv.Manifest;
import struct.D96A.desadv.State;
import struct.D96A.desadv.To;
import struct.D96A.desadv.XmlDocument;

import tangram.exception.TngExceptionAbort;

public class ImportDesadvD96A extends ImportDesadvAbstract {
    private XmlDocument xmlDocument;
    
    @Override
    public boolean execute() throws Exception {
        boolean ret = false;
        if (importEdiHeader()) {
            importEdiRows();
            ((ImportDesadv)parent).finish(this);
            ret = true;
        }
        // This runs also after a header failure; if the supplier was never loaded,
        // prepareAperakData looks it up again by the stored supplier EAN.
        prepareAperakData();
        return ret;
    }
    
    public boolean importEdiHeader() throws Exception {
        unmarshaller = parent.getUnmarshaller();
        
        // With validation on, unmarshalling is checked against the D96A schema and problems go to
        // the parent's event handler.
        if (AppResources.import_edi_validate) {
            unmarshaller.setSchema(parent.getSchema("xsd/D96A/desadv_xml11.xsd"));
            unmarshaller.setEventHandler(parent.eventHandler);
        }

	parent.logFile.write("Načítavam hlavičku EDI správy");
        StringReader inputStream = parent.createStringReader(ediSpravaIn);
        if (inputStream == null) {                
            ((ImportDesadv)parent).errorWithoutImport("Obsah EDI správy sa z databázy nepodarilo načítať [XX=" + ediSpravaIn.xx + "]");
	    return false;
	}
        
        Biztalk1 biztalk = (Biztalk1)unmarshaller.unmarshal(inputStream);
        Header   header = biztalk.getHeader();
        
        //Získam iba to čo budem potrebovať, pri zmene formátu zmeniť len toto:
        Delivery delivery  = header.getDelivery();
        From     from      = delivery.getFrom();
        // Sender and receiver are swapped for the reply: the sender's id becomes toGln and the
        // receiver's id becomes fromGln.
        if (from!=null){
            State state = from.getState();
            if (state!=null) parent.aperakData.toGln = state.getEdiid();
        }
        To       to        = delivery.getTo();
        if (to!=null){
            State state = to.getState();
            if (state!=null) parent.aperakData.fromGln = state.getEdiid();
        }
        
        Manifest manifest = header.getManifest();
        Document document = manifest.getDocument();
        
        String userdocid = document.getUserdocid();
        parent.aperakData.userdocid = userdocid;
        parent.aperakData.refNum = userdocid;

        Body body = biztalk.getBody();
        
        xmlDocument = body.getXmlDocument();
        FormHeader formHeader = xmlDocument.getFormHeader();

        // A missing delivery or document date becomes the current time. For example, a header
        // without a document date dates both the receipt and the reply reference at import time.
        XMLGregorianCalendar cal = formHeader.getDateOfDelivery();
        Date deliveryDate = new Date();
        if (cal != null) deliveryDate = cal.toGregorianCalendar().getTime();

        cal = formHeader.getDocumentDate();
        Date documentDate = new Date();
        if (cal != null) documentDate = cal.toGregorianCalendar().getTime();
        parent.aperakData.refNumDate = documentDate;

        String deliveryEan        = formHeader.getDeliveryPlaceEan();
        String supplierEan        = formHeader.getSupplierEan();
        // The EAN is stored before any lookup so the reply can still find the supplier if the
        // header stops below.
        parent.aperakData.supplierEan = supplierEan;
        String freeText           = formHeader.getFreeText();
        String faxx = formHeader.getInvoiceNumber();
               
        // Unlike addReceipt, the supplier is checked before the address, so a message with both
        // unknown reports only the supplier error.
        if (!ediFirma.loadImportDesadv(AppResources.conn, supplierEan)){
            ((ImportDesadv)parent).errorWithoutImport("Nenájdené EDI údaje pre firmu: \nEANFIRMA-"+supplierEan);
            return false;
        }
        parent.extEmails = ediFirma.email;
        
        if (!ediAdresa.loadImport(AppResources.conn, deliveryEan)){
            ((ImportDesadv)parent).errorWithoutImport("Nenájdené EDI údaje pre adresu používateľa: \nEANDELIVPLACE-"+deliveryEan);
            return false;
        }
	
        if (!firmaPobocka.loadOneByFirmaPobocka(AppResources.conn, ediFirma.firma, ediFirma.pobocka)){
            ((ImportDesadv)parent).errorWithoutImport("Firma " + ediFirma.firma + (ediFirma.pobocka == null ? "" : "/" + ediFirma.pobocka) + " nenájdená v adresári firiem");
            return false;
	}
        
	// The place name is null here; unlike addReceipt, no name is taken from the branch address.
	return ((ImportDesadv)parent).addSkladh(this, userdocid, documentDate, deliveryDate, freeText, faxx, null);
    }

    private void importEdiRows() throws Exception {
        LineItems lineItems = xmlDocument.getLineItems();
        List<Item> items = lineItems.getItem();
        parent.progress.setMax(items.size());
        // Progress is set before each row, and a cancel throws TngExceptionAbort out of execute,
        // skipping finish and the reply preparation.
        for (int i=0; i<items.size(); i++){
	    parent.progress.setProgress(i);
	    if (parent.progress.isCanceled()) throw new TngExceptionAbort("Operácia prerušená používateľom");
            parent.logFile.write("Načítavam riadok EDI správy " + (i+1) + "/" + items.size());
            Item item = items.get(i);

            BigInteger itemNumber = item.getItemNumber();
            String     spec          = item.getSpecification();
            String     articleEan    = item.getArticleEan();
            String     artNumber     = item.getArticleNumber();
            // The price is taken as given, with no fallback when it is zero, and the row note
            // passed to addSkladr is null.
            BigDecimal price         = item.getPrice();
            String     unit          = item.getUnit();
            BigDecimal vatRate       = item.getVat();
            BigDecimal quantity      = item.getQuantity();
            String     batchNumber   = item.getBatchNumber();
            String     orderNumber   = item.getOrderNumber();
            // The durability date is preferred; the expiry date is read only when it is absent,
            // and bestBefore stays null if both are missing.
            XMLGregorianCalendar cal = item.getDurabilityDate();
            Date bestBefore = null;
            if (cal != null) { 
                bestBefore = cal.toGregorianCalendar().getTime();
            } else {
                cal = item.getExpiryDate();
                if (cal != null) bestBefore = cal.toGregorianCalendar().getTime();
            }
            
            boolean success = ((ImportDesadv)parent).addSkladr(this, itemNumber, spec, articleEan, artNumber, quantity, price, unit, vatRate, batchNumber, bestBefore, orderNumber, null);
            // A row that could not be added calls tryAbort on the parent rather than leaving the
            // loop here.
            if (!success) parent.tryAbort();
        }
    }
}
