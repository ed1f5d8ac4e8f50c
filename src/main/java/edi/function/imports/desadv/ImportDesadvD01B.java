/*
 * Imports a DESADV message in the D01B XML layout. The header step unmarshals the stored message,
 * records reply routing and references in the parent's APERAK data, and creates the receipt head
 * via addReceipt. Only after that are line items added as receipt rows and finish called.
 * prepareAperakData runs after both success and header failure, but an exception such as a user
 * cancel leaves execute before it. orderNumber and xmlDocument carry state from the header step to
 * the row step, so importEdiRows depends on a successful importEdiHeader.
 */
package edi.function.imports.desadv;

import edi.AppResources;
import edi.function.FunctionUtils;
import edi.function.imports.ImportDesadv;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import struct.D01B.desadv.Biztalk1;
import struct.D01B.desadv.Body;
import struct.D01B.desadv.Delivery;
import struct.D01B.desadv.DeliveryPlace;
import struct.D01B.desadv.Document;
import struct.D01B.desadv.FormHeader;
import struct.D01B.desadv.From;
import struct.D01B.desadv.Header;
import struct.D01B.desadv.Item;
import struct.D01B.desadv.LineItems;
import struct.D01B.desadv.Manifest;
import struct.D01B.desadv.Referencies;
import struct.D01B.desadv.State;
import struct.D01B.desadv.Supplier;
import struct.D01B.desadv.To;
import struct.D01B.desadv.XmlDocument;

import tangram.exception.TngExceptionAbort;
import tangram.library.TngUtilities;

public class ImportDesadvD01B extends ImportDesadvAbstract {
    /**
     * This is the header-level order number, used for rows that carry none of their own.
     */
    private String orderNumber;
    private XmlDocument xmlDocument;
    
    @Override
    public boolean execute() throws Exception {
        boolean ret = false;
        if (importEdiHeader()) {
            importEdiRows();
            ((ImportDesadv)parent).finish(this);
            ret = true;
        }
        // This runs whether or not the header succeeded, so reply data is prepared for rejected
        // messages too.
        prepareAperakData();
        return ret;
    }
    
    public boolean importEdiHeader() throws Exception {
        unmarshaller = parent.getUnmarshaller();
        
        // With validation on, unmarshalling is checked against the D01B schema and problems go to
        // the parent's event handler.
        if (AppResources.import_edi_validate) {
            unmarshaller.setSchema(parent.getSchema("xsd/D01B/desadv_xml11.xsd"));
            unmarshaller.setEventHandler(parent.eventHandler);
        }

	parent.logFile.write("Načítavam hlavičku EDI správy");
        StringReader inputStream = parent.createStringReader(ediSpravaIn);
        // Null means the message content could not be loaded; the error identifies the message by
        // its xx value.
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
        // The document id serves as both the reply's userdocid and its reference number.
        parent.aperakData.refNum = userdocid;

        Body body = biztalk.getBody();
        
        xmlDocument = body.getXmlDocument();
        FormHeader formHeader = xmlDocument.getFormHeader();
        
        Date deliveryDate = FunctionUtils.calendarDateOrActual(formHeader.getDeliveryDate());
        Date documentDate = FunctionUtils.calendarDateOrActual(formHeader.getDocumentDate());
        parent.aperakData.refNumDate = documentDate;
        
        DeliveryPlace deliveryPlace = formHeader.getDeliveryPlace();

        String deliveryEan        = null;
        String deliveryPlaceName  = null;
        // Without a delivery place, both EAN and name stay null; the null name is later filled
        // from the branch address in addReceipt.
        if (deliveryPlace !=null){
            deliveryEan       = deliveryPlace.getPartyEan();
            deliveryPlaceName = TngUtilities.strExt(deliveryPlace.getPartyName1(), " ", deliveryPlace.getPartyName2());
        }
        
        String freeText = formHeader.getFreeText();

        Referencies refs = formHeader.getReferencies();

        String faxx = null;

        if (refs != null) {
            // The invoice number becomes faxx on the receipt head.
            faxx = refs.getInvoiceNumber();
            orderNumber = refs.getOrderNumber();
        }
        
        Supplier supplier = formHeader.getSupplier();

        String supplierEan = null;
        if (supplier != null) {
            supplierEan = supplier.getPartyEan();
            // The EAN is stored before addReceipt so prepareAperakData can still look up the
            // supplier if the import stops early.
            parent.aperakData.supplierEan = supplierEan;
        }
                
        return addReceipt(deliveryEan, deliveryPlaceName, supplierEan, userdocid, documentDate, deliveryDate, freeText, faxx);
    }

    private void importEdiRows() throws Exception {
        LineItems lineItems = xmlDocument.getLineItems();
        List<Item> items = lineItems.getItem();
        // Progress is set before each row, so the last value is size minus one. A cancel throws
        // TngExceptionAbort, which propagates out of execute, skipping finish.
        parent.progress.setMax(items.size());
        for (int i=0; i<items.size(); i++){
	    parent.progress.setProgress(i);
	    if (parent.progress.isCanceled()) throw new TngExceptionAbort("Operácia prerušená používateľom");
            parent.logFile.write("Načítavam riadok EDI správy " + (i+1) + "/" + items.size());
            Item item = items.get(i);

            BigInteger itemNumber = item.getItemNumber();
            String spec = item.getSpecification();
            String articleEan = item.getArticleEan();
            String artNumber = item.getArticleNumber();
            BigDecimal price = item.getGrossPrice();
            // A missing or zero gross price falls back to the consumer unit price. For example, a
            // gross price of 0.00 has signum 0, so the consumer price is used; a negative gross
            // price is kept.
            if (price == null || price.signum() == 0) price = item.getConsumerUnitPrice();
            String unit = item.getUnit();
            BigDecimal vatRate = item.getVatRate();
            BigDecimal quantity = item.getQuantity();
            String batchNumber = item.getBatchNumber();
            String orderNumberItem = item.getOrderNumber();

            // The best-before date is preferred; the expiry date is used only when best-before is
            // absent.
            Date bestBefore = FunctionUtils.calendarDateOrNull(item.getBestBeforeDate());
            if (bestBefore == null) {
                bestBefore = FunctionUtils.calendarDateOrNull(item.getExpiryDate());
            }

            // The row note joins country of origin, quality class and additional specification
            // with ';' as separator.
            String poznamka = null;
            poznamka = TngUtilities.strExt(poznamka, ";", item.getCountryOrigin());
            poznamka = TngUtilities.strExt(poznamka, ";", item.getQualityClass());
            poznamka = TngUtilities.strExt(poznamka, ";", item.getAdditionalSpecification());

            // A row without its own order number inherits the header's: with header reference A1,
            // a row lacking a number gets A1, while a row with its own keeps it.
            if (orderNumberItem == null) orderNumberItem = orderNumber;

            boolean success = ((ImportDesadv)parent).addSkladr(this, itemNumber, spec, articleEan, artNumber, quantity, price, unit, vatRate, batchNumber, bestBefore, orderNumberItem, poznamka);            
            // A row that could not be added calls tryAbort on the parent rather than leaving the
            // loop here.
            if (!success) parent.tryAbort();
        }
    }
}
