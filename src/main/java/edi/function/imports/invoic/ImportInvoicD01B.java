/*
 * Imports one D01B INVOIC message, held as XML text, into an invoice record with its receipt
 * groups, and gathers the data for an APERAK reply along the way. execute drives the run:
 * importEdiHeader unmarshals the XML, stores the mandatory node chain in fields, resolves header
 * values into struct, looks up the supplier and delivery-place records, and then asks the parent
 * to add the invoice. importEdiRows then turns each line item into an ItemStruct and hands it to
 * the parent, which works through it group by receipt. Missing or unknown values are mostly
 * recorded as APERAK errors and the run goes on, while failed lookups of unreadable content,
 * supplier, company, branch or delivery-place records stop the header import. The resolve methods
 * share the node fields, struct and the reused aperakProps map, so they must run after
 * checkRequiredNodes and in the order that resolveAll lists them.
 */
package edi.function.imports.invoic;

import edi.AppResources;
import edi.buffer.EdimapovanieSettings;
import edi.function.FunctionConst;
import edi.function.imports.ImportInvoic;
import edi.struct.AperakError;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;

import struct.D01B.invoic.AllowancesAndCharges;
import struct.D01B.invoic.Biztalk1;
import struct.D01B.invoic.Body;
import struct.D01B.invoic.Buyer;
import struct.D01B.invoic.Delivery;
import struct.D01B.invoic.DeliveryPlace;
import struct.D01B.invoic.FormHeader;
import struct.D01B.invoic.From;
import struct.D01B.invoic.Header;
import struct.D01B.invoic.Invoicee;
import struct.D01B.invoic.Item;
import struct.D01B.invoic.LineItems;
import struct.D01B.invoic.MonetaryAmounts;
import struct.D01B.invoic.ObjectFactory;
import struct.D01B.invoic.Purchaser;
import struct.D01B.invoic.Referencies;
import struct.D01B.invoic.State;
import struct.D01B.invoic.Summary;
import struct.D01B.invoic.Supplier;
import struct.D01B.invoic.TaxDetails;
import struct.D01B.invoic.To;
import struct.D01B.invoic.XmlDocument;

import tangram.exception.TngExceptionAbort;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

/**
 * Import EDI správ INVOIC vo formáte D01B
 *
 */
public class ImportInvoicD01B extends ImportInvoicAbstract
{
    /**
     * Runs the header import, and only when it succeeds also the rows and addFapRozuctFromStruct;
     * returns whether the invoice was inserted. Example: header and rows succeed but comdisData
     * reports something; on the first run save stays false and no question is asked, while on a
     * later run the user's yes turns save to true.
     */
    @Override
    public boolean execute() throws Exception
    {
        boolean ret = false;
        if (importEdiHeader()) {
            importEdiRows();
            ret = addFapRozuctFromStruct();
        }
        // Checked after all import steps have run, so anything they added to comdisData counts
        // here.
        boolean hasErrors = parent.comdisData.hasReportsOrActionsOrItems();
        boolean save = ret && !hasErrors;
        // The question is asked only when the import itself succeeded and this is not the first
        // run; a failed import is never saved, whatever the user would answer.
        if (ret && !parent.firstTimeRun && hasErrors) {
            if (TngSwing.msgAsk("Importovaná faktúra obsahuje chyby, želáte si ju napriek tomu uložiť?")) {
                save = true;
            }            
        }
        // Both preparations run whether or not the invoice is saved, so a rejected or failed
        // invoice still gets its reply and comdis data.
        prepareAperakData();
        prepareComdisData();
        // The insert is the last step, so nothing is written unless every earlier step and the
        // error check allowed it.
        if (save) {
            fap.insert(AppResources.conn);
        }
        return save;
    }
    
    /**
     * Wraps raw values in named JAXBElements, so getJAXBElementNameUppercase can put the element's
     * name into the #element# placeholder of error texts.
     */
    private final ObjectFactory factory = new ObjectFactory();
    /**
     * Placeholder map for error texts, shared by all resolve methods; each user clears it first,
     * so values from an earlier error never leak into the next message.
     */
    private final HashMap<String, Object> aperakProps = new HashMap<>();
    
    /**
     * Nodes of the parsed message, filled by checkRequiredNodes and read by the resolve methods;
     * they keep the values of the last parsed message until the next importEdiHeader call.
     */
    private Biztalk1 biztalk1;
    private Header header;
    private Delivery delivery;
    private From from;
    private To to;
    private State fromState;
    private State toState;
    private Body body;
    private FormHeader formHeader;
    private Summary summary;
    private LineItems lineItems;
    private XmlDocument xmlDocument;
    
    /**
     * Returns false at the first failing step: unreadable content, a missing mandatory node, a
     * failed supplier or company lookup, or a delivery place that cannot be found; otherwise it
     * returns the parent's addFap result. The unmarshaller is set up first because any schema must
     * be attached before unmarshal is called.
     */
    public boolean importEdiHeader() throws Exception
    {
        resolveUnmarshallerAndValidation();
        parent.logFile.write("Načítavam hlavičku EDI správy");
        // načítame obsah EDI správy v XML formáte do objektu
        StringReader inputStream = parent.createStringReader(ediSpravaIn);
        // A null reader means the stored message content could not be read; aperakData.create is
        // set to false here, as in the other lookup failures below.
        if (inputStream == null) {
            ((ImportInvoic)parent).errorWithoutImport("Obsah EDI správy sa z databázy nepodarilo načítať [XX="+ediSpravaIn.xx+"]");
            parent.aperakData.create = false;
            return false;
        }
        // With validation switched on, schema violations are passed to parent.eventHandler during
        // this call.
        biztalk1 = (Biztalk1)unmarshaller.unmarshal(inputStream);
        // zistíme či existujú povinné uzly XML správy
        if (!checkRequiredNodes()) {
            return false;
        }
        // nazbierame dáta pre odpoveď APERAK
        parent.aperakData.toGln = fromState.getEdiid();
        // Together with the line above, the reply's target is the sender from FROM and its source
        // is the receiver from TO, so the APERAK goes back the way the invoice came.
        parent.aperakData.fromGln = toState.getEdiid();
        // prehľadáme povinné potomkovské uzly a načítame ich údaje
        if (!resolveAll()) {
            return false;
        }
        // načítame EDI údaje pre miesto dodania "Z"
        if (!loadEdiAdresa(struct.delivery_place_ean)) {
            return false;
        }
        // Reached only when every lookup succeeded; APERAK errors recorded while resolving values
        // do not keep the header from being added.
        return ((ImportInvoic)parent).addFap(this);
    }
    
    /**
     * Walks the mandatory path HEADER, DELIVERY, FROM, TO, both STATE nodes, BODY, XML_DOCUMENT,
     * FORM_HEADER, SUMMARY and LINE_ITEMS, storing each in its field and stopping at the first one
     * for which isJAXBNodeEmpty returns false. Each node is read from a node checked before it, so
     * the order follows the tree. The path string names the node in the report, with the node
     * being checked written in capitals.
     */
    private boolean checkRequiredNodes()
    {
        header = biztalk1.getHeader();
        if (!isJAXBNodeEmpty(header, "biztalk_1->HEADER")) {
            return false;
        }
        delivery = header.getDelivery();
        if (!isJAXBNodeEmpty(delivery, "biztalk_1->header->DELIVERY")) {
            return false;
        }
        from = delivery.getFrom();
        if (!isJAXBNodeEmpty(from, "biztalk_1->header->delivery->FROM")) {
            return false;
        }
        to = delivery.getTo();
        if (!isJAXBNodeEmpty(to, "biztalk_1->header->delivery->TO")) {
            return false;
        }
        fromState = from.getState();
        if (!isJAXBNodeEmpty(fromState, "biztalk_1->header->delivery->from->STATE")) {
            return false;
        }
        toState = to.getState();
        if (!isJAXBNodeEmpty(toState, "biztalk_1->header->delivery->to->STATE")) {
            return false;
        }
        body = biztalk1.getBody();
        if (!isJAXBNodeEmpty(body, "biztalk_1->BODY")) {
            return false;
        }
        xmlDocument = body.getXmlDocument();
        if (!isJAXBNodeEmpty(xmlDocument, "biztalk_1->body->XML_DOCUMENT")) {
            return false;
        }
        formHeader = xmlDocument.getFormHeader();
        if (!isJAXBNodeEmpty(formHeader, "biztalk_1->body->xml_document->FORM_HEADER")) {
            return false;
        }
        summary = xmlDocument.getSummary();
        if (!isJAXBNodeEmpty(summary, "biztalk_1->body->xml_document->SUMMARY")) {
            return false;
        }
        lineItems = xmlDocument.getLineItems();
        if (!isJAXBNodeEmpty(lineItems, "biztalk_1->body->xml_document->LINE_ITEMS")) {
            return false;
        }
        return true;
    }    
    
    /**
     * Works in two passes: first every line item becomes an ItemStruct handed to the parent's
     * addDodList, then each DodListGroup is checked and written into the invoice, and last the
     * invoice total is checked. dodListGroups is replaced with an empty list here and read in the
     * second pass; this method adds nothing to it, so its groups come from the parent calls of the
     * first pass. Cancelling in either pass throws TngExceptionAbort; a false result from a parent
     * call goes to parent.tryAbort, and if that returns, the loop goes on.
     */
    private void importEdiRows() throws Exception
    {
        dodListGroups = new ArrayList<>();
        List<Item> items = lineItems.getItem();
        // The progress bar is sized per pass: by item count here, and by group count before the
        // second loop.
        parent.progress.setMax(items.size());
        for (int i=0;i<items.size();i++) {
            parent.progress.setProgress(i);
            if (parent.progress.isCanceled()) {
                throw new TngExceptionAbort("Operácia prerušená používateľom");
            }
            Item item = items.get(i);
            // Log positions are one-based; for example, the third of ten items logs 3/10.
            parent.logFile.write("Načítavam riadok EDI správy "+(i+1)+"/"+items.size()+" [ITEM_NUMBER: "+item.getItemNumber()+"]");
            ItemStruct itemStruct = importEdiRow(item);
            boolean success = ((ImportInvoic)parent).addDodList(this, itemStruct);
            if (!success) {
                parent.tryAbort();
            }
        }
        parent.progress.setMax(dodListGroups.size());
        for (int i=0;i<dodListGroups.size();i++) {
            DodListGroup g = dodListGroups.get(i);
            parent.progress.setProgress(i);
            if (parent.progress.isCanceled()) {
                throw new TngExceptionAbort("Operácia prerušená používateľom");
            }
            parent.logFile.write("Kontrolujem príjemku "+(i+1)+"/"+dodListGroups.size()+" [DODLIST: "+g.dod_list+"]");
            boolean success = ((ImportInvoic)parent).checkDodList(this, g);
            if (!success) {
                parent.tryAbort();
            }
            // When tryAbort returns after a failed check, the group is still logged and written
            // below.
            parent.logFile.write("Zapisujem príjemku "+(i+1)+"/"+dodListGroups.size()+" [DODLIST: "+g.dod_list+"] do faktúry");
            ((ImportInvoic)parent).addPrijemkaFaprozuct(this, g);
        }
        // Runs after every group is written, so the check covers all rows of the invoice.
        parent.logFile.write("Kontrolujem sumu faktúry");
        ((ImportInvoic)parent).checkFap(this);
    }
    
    /**
     * Attaches the D01B schema and the parent's event handler only when import_edi_validate is
     * set; otherwise no schema is set here before unmarshalling.
     */
    private void resolveUnmarshallerAndValidation() throws Exception
    {
        unmarshaller = parent.getUnmarshaller();
        // validáciu uskutočníme len pri nastavenom príznaku import_edi_validate
        if (AppResources.import_edi_validate) {
            unmarshaller.setSchema(parent.getSchema("xsd/D01B/invoic_xml11.xsd"));
            unmarshaller.setEventHandler(parent.eventHandler);
        }
    }    
    
    /**
     * Resolves header values into struct and the APERAK data; only a failed supplier lookup stops
     * it, and other problems are recorded as APERAK errors. The order matters: resolveUserdocid
     * sets variable_symbol before resolveSupplier may replace it, and resolveSummary needs the
     * ediFirma record that resolveSupplier loads, whose mapping settings resolveTaxDetails reads.
     */
    private boolean resolveAll() throws Exception
    {
        resolveUserdocid();
        resolveDocumentType();
        resolveMessageFunction();
        resolveDocumentDate();
        resolveDateOfTax();
        resolveDeliveryDate();
        resolveDueDate();
        resolvePaymentMeans();
        resolveReferencies();
        resolveBuyer();
        resolvePurchaser();
        resolveDeliveryPlace();
        resolveInvoicee();
        if (!resolveSupplier()) {
            return false;
        }
        resolveCurrencyCode();
        resolveFreeText();
        resolveSummary();
        return true;
    }
    
    /**
     * The document number feeds four places: the user doc id, the default variable symbol, and the
     * APERAK userdocid and reference number. It is stored even when missing, so after an error
     * under code 102 all four may be null.
     */
    private void resolveUserdocid()
    {
        JAXBElement<String> jaxbUserdocid = factory.createUserdocid(formHeader.getUserdocid());
        createEmptyAperakErrorIfNeeded(jaxbUserdocid, "102");
        struct.userdocid = jaxbUserdocid.getValue();
        struct.variable_symbol = jaxbUserdocid.getValue();
        parent.aperakData.userdocid = jaxbUserdocid.getValue();
        parent.aperakData.refNum = jaxbUserdocid.getValue();
    }
    
    /**
     * The helper's true result is treated as a missing value, so the code lookup runs only for a
     * present value. A present but unknown code gets its own error under the same code 103, with
     * #udaj# set to the received value. isDocumentType381 is set only for a present value, so a
     * missing type leaves the flag as it was.
     */
    private void resolveDocumentType()
    {
        JAXBElement<String> jaxbDocumentType = factory.createDocumentType(formHeader.getDocumentType());
        if (!createEmptyAperakErrorIfNeeded(jaxbDocumentType, "103")) {
            if (FunctionConst.getDocumentType(jaxbDocumentType.getValue()) == null) {
                aperakProps.clear();
                aperakProps.put("#udaj#", jaxbDocumentType.getValue());
                aperakProps.put("#element#", getJAXBElementNameUppercase(jaxbDocumentType));
                AperakError aperakError = createAperakError("103", "Neznámy kód: #udaj# pre Druh dokladu (#element#).", aperakProps);
                addAndShowAperakError(aperakError);
            }
            isDocumentType381 = "381".equals(jaxbDocumentType.getValue());
        }
    }
    
    /**
     * The message function is only validated, first for presence and then against the known codes;
     * its value is not stored.
     */
    private void resolveMessageFunction()
    {
        JAXBElement<String> jaxbMessageFunction = factory.createMessageFunction(formHeader.getMessageFunction());
        if (!createEmptyAperakErrorIfNeeded(jaxbMessageFunction, "104")) {
            if (FunctionConst.getMessageFunction(jaxbMessageFunction.getValue()) == null) {
                aperakProps.clear();
                aperakProps.put("#udaj#", jaxbMessageFunction.getValue());
                aperakProps.put("#element#", getJAXBElementNameUppercase(jaxbMessageFunction));
                AperakError aperakError = createAperakError("104", "Neznámy kód: #udaj# pre Funkciu správy (#element#).", aperakProps);
                addAndShowAperakError(aperakError);
            }
        }
    }
    
    /**
     * The document date goes only to the APERAK reference date, and only when it is present.
     */
    private void resolveDocumentDate()
    {
        JAXBElement<XMLGregorianCalendar> jaxbDocumentDate = factory.createDocumentDate(formHeader.getDocumentDate());
        if (!createEmptyAperakErrorIfNeeded(jaxbDocumentDate, "105")) {
            parent.aperakData.refNumDate = parent.jaxbCalendarToDate(jaxbDocumentDate);
        }
    }
    
    /**
     * Stored in struct only when present; a missing date raises code 106 and leaves date_of_tax
     * unset here.
     */
    private void resolveDateOfTax()
    {
        JAXBElement<XMLGregorianCalendar> jaxbDateOfTax = factory.createDateOfTax(formHeader.getDateOfTax());
        if (!createEmptyAperakErrorIfNeeded(jaxbDateOfTax, "106")) {
            struct.date_of_tax = parent.jaxbCalendarToDate(jaxbDateOfTax);
        }
    }
    
    private void resolveDeliveryDate()
    {
    }
    
    /**
     * Stored in struct only when present; a missing due date raises code 111.
     */
    private void resolveDueDate()
    {
        JAXBElement<XMLGregorianCalendar> jaxbDueDate = factory.createDueDate(formHeader.getDueDate());
        if (!createEmptyAperakErrorIfNeeded(jaxbDueDate, "111")) {
            struct.due_date = parent.jaxbCalendarToDate(jaxbDueDate);
        }
    }
    
    /**
     * Like the message function, the payment means is only validated and not stored.
     */
    private void resolvePaymentMeans()
    {
        JAXBElement<String> jaxbPaymentMeans = factory.createPaymentMeans(formHeader.getPaymentMeans());
        if (!createEmptyAperakErrorIfNeeded(jaxbPaymentMeans, "112")) {
            if (FunctionConst.getPaymentMeans(jaxbPaymentMeans.getValue()) == null) {
                aperakProps.clear();
                aperakProps.put("#udaj#", jaxbPaymentMeans.getValue());
                aperakProps.put("#element#", getJAXBElementNameUppercase(jaxbPaymentMeans));
                AperakError aperakError = createAperakError("112", "Neznámy kód: #udaj# pre Spôsob úhrady (#element#).", aperakProps);
                addAndShowAperakError(aperakError);
            }
        }
    }
    
    /**
     * A missing REFERENCIES node is replaced with an empty one, so all three numbers read as empty
     * instead of failing on null. Example: order number A with no delivery note number stores
     * objcis A, leaves dodlist untouched and raises no error.
     */
    private void resolveReferencies()
    {
        Referencies referencies = formHeader.getReferencies();
        if (referencies == null) {
            referencies = factory.createReferencies();
        }
        JAXBElement<String> jaxbOrderNumber = factory.createOrderNumber(referencies.getOrderNumber());
        JAXBElement<String> jaxbDeliveryNoteNumber = factory.createDeliveryNoteNumber(referencies.getDeliveryNoteNumber());
        JAXBElement<String> jaxbReferenceNumber = factory.createReferenceNumber(referencies.getReferenceNumber());
        boolean isEmptyOrderNumber = isJAXBElementEmpty(jaxbOrderNumber);
        boolean isEmptyDelNoteNumber = isJAXBElementEmpty(jaxbDeliveryNoteNumber);
        boolean isEmptyReferenceNumber = isJAXBElementEmpty(jaxbReferenceNumber);
        // An order number or a delivery note number is required, not both. Errors for both are
        // raised only when both are missing, and each value that is present is stored.
        if (isEmptyOrderNumber && isEmptyDelNoteNumber) {
            createEmptyAperakErrorIfNeeded(jaxbOrderNumber, "114");
            createEmptyAperakErrorIfNeeded(jaxbDeliveryNoteNumber, "118");
        }
        else {
            if (!isEmptyOrderNumber) {
                struct.objcis = jaxbOrderNumber.getValue();
            }
            if (!isEmptyDelNoteNumber) {
                struct.dodlist = jaxbDeliveryNoteNumber.getValue(); 
            }
        }
        // The reference number is optional and independent of the other two; it fills povodna only
        // when present.
        if (!isEmptyReferenceNumber) {
            struct.povodna = jaxbReferenceNumber.getValue();
        }
    }
    
    /**
     * An absent BUYER is replaced with an empty object, so its missing EAN is still reported under
     * code 124; the EAN is only checked for presence and is not stored.
     */
    private void resolveBuyer()
    {
        Buyer buyer = formHeader.getBuyer();
        if (buyer == null) {
            buyer = factory.createBuyer();
        }
        resolveBuyerEan(buyer);
        resolveBuyerCompanyId(buyer);
        resolveBuyerTaxId(buyer);
    }
    
    private void resolveBuyerEan(Buyer buyer)
    {
        JAXBElement<String> jaxbBuyerPartyEan = factory.createPartyEan(buyer.getPartyEan());
        createEmptyAperakErrorIfNeeded(jaxbBuyerPartyEan, "124");
    }
    
    private void resolveBuyerCompanyId(Buyer buyer)
    {
    }
    
    private void resolveBuyerTaxId(Buyer buyer)
    {
    }

    
    /**
     * Same substitution as for the buyer: an absent PURCHASER still gets its missing EAN reported
     * under code 127, and the EAN is not stored.
     */
    private void resolvePurchaser()
    {
        Purchaser purchaser = formHeader.getPurchaser();
        if (purchaser == null) {
            purchaser = factory.createPurchaser();
        }
        resolvePurchaserPartyEan(purchaser);
        resolvePurchaserPartyName(purchaser);
    }
    
    private void resolvePurchaserPartyEan(Purchaser purchaser)
    {
        JAXBElement<String> jaxbPurchaserPartyEan = factory.createPartyEan(purchaser.getPartyEan());
        createEmptyAperakErrorIfNeeded(jaxbPurchaserPartyEan, "127");
    }
    
    private void resolvePurchaserPartyName(Purchaser purchaser)
    {
    }
    
    /**
     * Unlike buyer and purchaser, an absent DELIVERY_PLACE is not replaced and raises no error;
     * delivery_place_ean is then not set here, and loadEdiAdresa takes its empty-EAN branch.
     */
    private void resolveDeliveryPlace() throws Exception
    {
        DeliveryPlace deliveryPlace = formHeader.getDeliveryPlace();
        if (deliveryPlace == null) {
            return;
        }
        resolveDeliveryPlacePartyEan(deliveryPlace);
        resolveDeliveryPlacePartyName(deliveryPlace);
    }
    
    /**
     * A present DELIVERY_PLACE with an empty EAN raises code 128 and likewise leaves
     * delivery_place_ean unset.
     */
    private void resolveDeliveryPlacePartyEan(DeliveryPlace deliveryPlace) throws Exception
    {
        JAXBElement<String> jaxbDeliveryPlacePartyEan = factory.createPartyEan(deliveryPlace.getPartyEan());
        if (!createEmptyAperakErrorIfNeeded(jaxbDeliveryPlacePartyEan, "128")) {
            struct.delivery_place_ean = jaxbDeliveryPlacePartyEan.getValue();
        }
    }
    
    private void resolveDeliveryPlacePartyName(DeliveryPlace deliveryPlace)
    {
    }
    
    /**
     * An absent INVOICEE is replaced with an empty object so its missing EAN is still reported
     * under code 129; the EAN is not stored.
     */
    private void resolveInvoicee()
    {
        Invoicee invoicee = formHeader.getInvoicee();
        if (invoicee == null) {
            invoicee = factory.createInvoicee();
        }
        resolveInvoiceePartyEan(invoicee);
        resolveInvoiceePartyName(invoicee);
    }
    
    private void resolveInvoiceePartyEan(Invoicee invoicee)
    {
        JAXBElement<String> jaxbInvoiceePartyEan = factory.createPartyEan(invoicee.getPartyEan());
        createEmptyAperakErrorIfNeeded(jaxbInvoiceePartyEan, "129");
    }
    
    private void resolveInvoiceePartyName(Invoicee invoicee)
    {
    }
    
    /**
     * Only the supplier EAN lookup can fail the import. The remaining fields are read from a
     * substituted empty SUPPLIER too, so each missing mandatory field is still reported. The
     * specific symbol is copied as received, with no check.
     */
    private boolean resolveSupplier() throws Exception
    {
        Supplier supplier = formHeader.getSupplier();
        if (supplier == null) {
            supplier = factory.createSupplier();
        }
        if (!resolveSupplierPartyEan(supplier)) {
            return false;
        }
        resolveSupplierCompanyId(supplier);
        resolveSupplierFiscalId(supplier);
        resolveSupplierTaxId(supplier);
        resolveSupplierAccountNumber(supplier);
        resolveSupplierBankCode(supplier);
        resolveSupplierIban(supplier);
        resolveSupplierConstantSymbol(supplier);
        resolveSupplierVariableSymbol(supplier);
        struct.specific_symbol = supplier.getSpecificSymbol();
        return true;
    }
    
    /**
     * A missing EAN is reported under code 130, yet it is still put into the APERAK data and the
     * lookup still runs with that value.
     */
    private boolean resolveSupplierPartyEan(Supplier supplier) throws Exception
    {
        JAXBElement<String> jaxbSupplierPartyEan = factory.createPartyEan(supplier.getPartyEan());
        createEmptyAperakErrorIfNeeded(jaxbSupplierPartyEan, "130");
        String supplierEan = jaxbSupplierPartyEan.getValue();
        parent.aperakData.supplierEan = supplierEan;
        // načítame EDI údaje pre dodávateľa
        return loadEdiFirma(supplierEan);
    }
    
    /**
     * A present company id is compared with the ico of the head-office record loaded by
     * loadFirmaPobocka, so this must run after resolveSupplierPartyEan succeeded.
     */
    private void resolveSupplierCompanyId(Supplier supplier)
    {
        JAXBElement<String> jaxbSupplierCompanyId = factory.createCompanyId(supplier.getCompanyId());
        if (!createEmptyAperakErrorIfNeeded(jaxbSupplierCompanyId, "131")) {
            createIncorrectAperakErrorIfNeeded(jaxbSupplierCompanyId, "131", firmaCentrala.ico);
        }
    }
    
    /**
     * A non-empty FISCAL_ID fills icdph first; an empty one leaves icdph to resolveSupplierTaxId.
     */
    private void resolveSupplierFiscalId(Supplier supplier)
    {
        String fiscalId = supplier.getFiscalId();
        if (TngUtilities.isEmpty(fiscalId)) {
            return;
        }
        struct.icdph = fiscalId;        
    }
    
    /**
     * When FISCAL_ID already gave icdph, TAX_ID is neither read nor required; only without it is a
     * missing TAX_ID reported under code 132. Example: FISCAL_ID SK1 with no TAX_ID gives icdph
     * SK1 and no error.
     */
    private void resolveSupplierTaxId(Supplier supplier)
    {
        if (!TngUtilities.isEmpty(struct.icdph)) {
            return;
        }
        JAXBElement<String> jaxbSupplierTaxId = factory.createTaxId(supplier.getTaxId());
        if (!createEmptyAperakErrorIfNeeded(jaxbSupplierTaxId, "132")) {
            struct.icdph = jaxbSupplierTaxId.getValue();
        }
    }
    
    /**
     * Stored only when present; otherwise code 134 is raised and account_number is not set here.
     */
    private void resolveSupplierAccountNumber(Supplier supplier)
    {
        JAXBElement<String> jaxbSupplierAccountNumber = factory.createAccountNumber(supplier.getAccountNumber());
        if (!createEmptyAperakErrorIfNeeded(jaxbSupplierAccountNumber, "134")) {
            struct.account_number = jaxbSupplierAccountNumber.getValue();
        }
    }
    
    /**
     * Stored only when present; otherwise code 135 is raised.
     */
    private void resolveSupplierBankCode(Supplier supplier)
    {
        JAXBElement<String> jaxbSupplierBankCode = factory.createBankCode(supplier.getBankCode());
        if (!createEmptyAperakErrorIfNeeded(jaxbSupplierBankCode, "135")) {
            struct.bank_code = jaxbSupplierBankCode.getValue();
        }
    }
    
    /**
     * Optional: copied as received, null included, with no error.
     */
    private void resolveSupplierIban(Supplier supplier)
    {
        JAXBElement<String> jaxbSupplierIban = factory.createIban(supplier.getIban());
        struct.iban = jaxbSupplierIban.getValue();
    }
    
    /**
     * Optional like the IBAN: copied as received, with no error.
     */
    private void resolveSupplierConstantSymbol(Supplier supplier)
    {
        JAXBElement<String> jaxbSupplierConstantSymbol = factory.createConstantSymbol(supplier.getConstantSymbol());
        struct.constant_symbol = jaxbSupplierConstantSymbol.getValue();
    }
    
    /**
     * Replaces the default that resolveUserdocid took from the document number; when the symbol is
     * missing, code 137 is raised and that default stays. Example: USERDOCID F1 with
     * VARIABLE_SYMBOL 123 gives 123, and without the symbol gives F1.
     */
    private void resolveSupplierVariableSymbol(Supplier supplier)
    {
        JAXBElement<String> jaxbSupplierVariableSymbol = factory.createVariableSymbol(supplier.getVariableSymbol());
        if (!createEmptyAperakErrorIfNeeded(jaxbSupplierVariableSymbol, "137")) {
            struct.variable_symbol = jaxbSupplierVariableSymbol.getValue();
        }
    }
    
    /**
     * The currency is stored only when present; a missing code raises code 139.
     */
    private void resolveCurrencyCode()
    {
        JAXBElement<String> jaxbCurrencyCode = factory.createCurrencyCode(formHeader.getCurrencyCode());
        if (!createEmptyAperakErrorIfNeeded(jaxbCurrencyCode, "139")) {
            struct.currency = jaxbCurrencyCode.getValue();
        }
    }
    
    /**
     * Both free texts are optional and copied as received.
     */
    private void resolveFreeText()
    {
        struct.free_text_1 = formHeader.getFreeText1();
        struct.free_text_2 = formHeader.getFreeText2();
    }
    
    /**
     * Chooses the delivery address record. An empty EAN, including one never set because
     * DELIVERY_PLACE was absent, loads the user's collection branch through loadExport, while a
     * given EAN must be found by loadImport. When either succeeds, the user's branch record is
     * loaded next by loadAdresaPobocka.
     */
    private boolean loadEdiAdresa(String deliveryEan) throws Exception
    {
        if (TngUtilities.isEmpty(deliveryEan)) {
            // bez EAN miesta dodania použijeme zbernú pobočku používateľa '0'
            if (!ediAdresa.loadExport(AppResources.conn, null)) {
                String msg = "Nenájdené EDI údaje pre zbernú pobočku používateľa '0'";
                ((ImportInvoic)parent).errorWithoutImport(msg);
                return false;
            }
        }
        else if (!ediAdresa.loadImport(AppResources.conn, deliveryEan)) {
            // The unknown EAN is wrapped in a JAXBElement only so the message can name the
            // element. The error is added without being shown, its text becomes the import error,
            // and unlike the other lookup failures aperakData.create is left as it is.
            JAXBElement<String> jaxbDeliveryPlacePartyEan = factory.createPartyEan(deliveryEan);
            aperakProps.clear();
            aperakProps.put("#udaj#", jaxbDeliveryPlacePartyEan.getValue());
            aperakProps.put("#element#", getJAXBElementNameUppercase(jaxbDeliveryPlacePartyEan));
            AperakError aperakError = createAperakError("103", "Neznámy EAN kód miesta dodania: #udaj# (#element#).", aperakProps);
            addAperakError(aperakError);
            ((ImportInvoic)parent).errorWithoutImport(aperakError.text);            
            return false;
        }
        return loadAdresaPobocka();
    }
    
    /**
     * The branch code from the loaded EDI address must exist as a branch record; otherwise APERAK
     * creation is switched off and the import stops.
     */
    private boolean loadAdresaPobocka() throws Exception
    {
        if (!adresaPobocka.loadOneByPrimaryKey(AppResources.conn, ediAdresa.pobocka)) {
            parent.aperakData.create = false;
            ((ImportInvoic)parent).errorWithoutImport("Neznámy kód pobočky používateľa programu: "+ediAdresa.pobocka);
            return false;
        }
        return true;
    }  
    
    /**
     * Loads the supplier's EDI record by EAN. On success its email goes to parent.extEmails and
     * the company records are loaded; on failure the APERAK create flag is cleared and the import
     * stops with an error.
     */
    private boolean loadEdiFirma(String supplierEan) throws Exception
    {
        // načítame EDI údaje pre dodávateľa
        if (!ediFirma.loadImportNoInvplace(AppResources.conn, supplierEan, null)) {
            parent.aperakData.create = false;
            ((ImportInvoic)parent).errorWithoutImport("Neznámy EAN kód dodávateľa: "+supplierEan+" (EANFIRMA).");
            return false;
        }
        parent.extEmails = ediFirma.email;
        // načítame pobočkový záznam firmy
        return loadFirmaPobocka();
    }
    
    /**
     * Loads two records of the same firm: the branch named in the EDI record, and the head-office
     * record with a null branch, against whose ico resolveSupplierCompanyId later checks. Both
     * failures give the same message, which leaves out the branch suffix when the EDI record has
     * none; for example, firm 10 with branch 2 prints 10/2, and without a branch prints 10.
     */
    private boolean loadFirmaPobocka() throws Exception
    {
        if (!firmaPobocka.loadOneByFirmaPobocka(AppResources.conn, ediFirma.firma, ediFirma.pobocka)) {
            parent.aperakData.create = false;
            ((ImportInvoic)parent).errorWithoutImport("Firma "+ediFirma.firma+(ediFirma.pobocka==null ? "" : "/"+ediFirma.pobocka)
                    + " nenájdená v adresári firiem");
            return false;
        }
        if (!firmaCentrala.loadOneByFirmaPobocka(AppResources.conn, ediFirma.firma, null)) {
            parent.aperakData.create = false;
            ((ImportInvoic)parent).errorWithoutImport("Firma "+ediFirma.firma+(ediFirma.pobocka==null ? "" : "/"+ediFirma.pobocka)
                    + " nenájdená v adresári firiem");
            return false;            
        }
        return true;
    }
    
    /**
     * Monetary amounts, tax details and allowances are resolved in that order; tax details need
     * ediFirma, so this runs last in resolveAll.
     */
    private void resolveSummary()
    {
        resolveMonetaryAmounts();
        resolveTaxDetails();
        resolveAllowances();
    }
    
    /**
     * An absent MONETARY_AMOUNTS node is replaced by an empty one. The paid advance and rounding
     * difference are optional and go straight through dec381, with no error raised.
     */
    private void resolveMonetaryAmounts()
    {
        MonetaryAmounts monamounts = summary.getMonetaryAmounts();
        if (monamounts == null) {
            monamounts = factory.createMonetaryAmounts();
        }
        resolveTaxableAmount(monamounts);
        resolvePriceInvoiced(monamounts);
        resolveRemainsUnsettled(monamounts);
        struct.paid_advance = dec381(monamounts.getPaidAdvancePayment());
        struct.rounding_difference = dec381(monamounts.getRoundingDifference());
    }
    
    /**
     * A missing taxable amount raises code 505, but the dec381 result is still stored.
     */
    private void resolveTaxableAmount(MonetaryAmounts monamounts)
    {
        JAXBElement<BigDecimal> jaxbTaxableAmount = factory.createTaxableAmount(monamounts.getTaxableAmount());
        createEmptyAperakErrorIfNeeded(jaxbTaxableAmount, "505");
        struct.taxable_amount = dec381(jaxbTaxableAmount);
    }
    
    /**
     * A missing invoiced price raises code 530, and the dec381 result is still stored.
     */
    private void resolvePriceInvoiced(MonetaryAmounts monamounts)
    {
        JAXBElement<BigDecimal> jaxbPriceInvoiced = factory.createPriceInvoiced(monamounts.getPriceInvoiced());
        createEmptyAperakErrorIfNeeded(jaxbPriceInvoiced, "530");
        struct.price_invoiced = dec381(jaxbPriceInvoiced);
    }
    
    /**
     * Only checked for presence under code 534; the value is not stored.
     */
    private void resolveRemainsUnsettled(MonetaryAmounts monamounts)
    {
        JAXBElement<BigDecimal> jaxbRemainsUnsettled = factory.createRemainsUnsettled(monamounts.getRemainsUnsettled());
        createEmptyAperakErrorIfNeeded(jaxbRemainsUnsettled, "534");
    }
    
    /**
     * Each rate group is resolved independently. Afterwards the supplier's mapping setting decides
     * whether the AE bases are taken from the message, and the total VAT is checked last.
     */
    private void resolveTaxDetails()
    {
        TaxDetails taxDetails = summary.getTaxDetails();
        if (taxDetails == null) {
            taxDetails = factory.createTaxDetails();
        }
        resolveTax0(taxDetails);
        resolveTax1(taxDetails);
        resolveTax1_2(taxDetails);
        resolveTax2(taxDetails);
        // ediFirma was loaded in resolveSupplier, which resolveAll runs before resolveSummary, so
        // its mapping settings are available here.
        EdimapovanieSettings ediFirmaConfig = ediFirma.mapovanieItem.nastaveniaItem;
        if (ediFirmaConfig.getBoolean("K_INV_IMP_coop_2018")) {
            // prenos nepočítame podľa obalov, základy DPH AE preberieme zo správy
            struct.vypocetPrenosuPodlaObalov = false;
            resolveBasisOfVat1AE(taxDetails);
            resolveBasisOfVat1_2AE(taxDetails);
            resolveBasisOfVat2AE(taxDetails);
        }        
        resolveTotalVat(taxDetails);
    }
    
    /**
     * The zero-rate base is optional and stored as dec381 returns it, with no error.
     */
    private void resolveTax0(TaxDetails taxDetails)
    {
        JAXBElement<BigDecimal> jaxbBdph = factory.createBasisOfVat0(taxDetails.getBasisOfVat0());
        struct.bdph0 = dec381(jaxbBdph);
    }
    
    /**
     * A rate group is optional but all-or-nothing. With no base, nothing is checked; with a base,
     * a missing VAT amount (508) or rate (506) raises an error and returns before any of base,
     * amount or rate is stored. Example: base 100, VAT 20 and rate 20 store all three, while base
     * 100 with no rate stores none. The rate is stored as received, without dec381.
     */
    private void resolveTax1(TaxDetails taxDetails)
    {
        JAXBElement<BigDecimal> jaxbBdph = factory.createBasisOfVat1(taxDetails.getBasisOfVat1());
        BigDecimal bdph = dec381(jaxbBdph);
        if (bdph == null) {
            return;
        }
        JAXBElement<BigDecimal> jaxbDan = factory.createVat1(taxDetails.getVat1());
        if (createEmptyAperakErrorIfNeeded(jaxbDan, "508")) {
            return;
        }
        BigDecimal dan = dec381(jaxbDan);
        JAXBElement<BigDecimal> jaxbSadzba = factory.createVatRate1(taxDetails.getVatRate1());
        if (createEmptyAperakErrorIfNeeded(jaxbSadzba, "506")) {
            return;
        }
        BigDecimal sadzba = jaxbSadzba.getValue();
        struct.bdph1 = bdph;
        struct.dan1 = dan;
        struct.sadzba1 = sadzba;        
    }
    
    /**
     * Follows the same all-or-nothing rule as resolveTax1 for the second group, with codes 509 and
     * 507.
     */
    private void resolveTax1_2(TaxDetails taxDetails)
    {
        JAXBElement<BigDecimal> jaxbBdph = factory.createBasisOfVat1_2(taxDetails.getBasisOfVat1_2());
        BigDecimal bdph = dec381(jaxbBdph);
        if (bdph == null) {
            return;
        }
        JAXBElement<BigDecimal> jaxbDan = factory.createVat1_2(taxDetails.getVat1_2());
        if (createEmptyAperakErrorIfNeeded(jaxbDan, "509")) {
            return;
        }
        BigDecimal dan = dec381(jaxbDan);
        JAXBElement<BigDecimal> jaxbSadzba = factory.createVatRate1_2(taxDetails.getVatRate1_2());
        if (createEmptyAperakErrorIfNeeded(jaxbSadzba, "507")) {
            return;
        }
        BigDecimal sadzba = jaxbSadzba.getValue();
        struct.bdph1_2 = bdph;
        struct.dan1_2 = dan;
        struct.sadzba1_2 = sadzba;        
    }
    
    /**
     * Follows the same rule for the third group, also with codes 509 and 507.
     */
    private void resolveTax2(TaxDetails taxDetails)
    {
        JAXBElement<BigDecimal> jaxbBdph = factory.createBasisOfVat2(taxDetails.getBasisOfVat2());
        BigDecimal bdph = dec381(jaxbBdph);
        if (bdph == null) {
            return;
        }
        JAXBElement<BigDecimal> jaxbDan = factory.createVat2(taxDetails.getVat2());
        if (createEmptyAperakErrorIfNeeded(jaxbDan, "509")) {
            return;
        }
        BigDecimal dan = dec381(jaxbDan);
        JAXBElement<BigDecimal> jaxbSadzba = factory.createVatRate2(taxDetails.getVatRate2());
        if (createEmptyAperakErrorIfNeeded(jaxbSadzba, "507")) {
            return;
        }
        BigDecimal sadzba = jaxbSadzba.getValue();
        struct.bdph2 = bdph;
        struct.dan2 = dan;
        struct.sadzba2 = sadzba;        
    }


    /**
     * Read only under the mapping setting; stored as dec381 returns it, with no error when absent.
     * The two methods below do the same for the other groups.
     */
    private void resolveBasisOfVat1AE(TaxDetails taxDetails)
    {
        JAXBElement<BigDecimal> jaxbBdph = factory.createBasisOfVat1AE(taxDetails.getBasisOfVat1AE());
        struct.prenosBdph1 = dec381(jaxbBdph);
    }
    
    private void resolveBasisOfVat1_2AE(TaxDetails taxDetails)
    {
        JAXBElement<BigDecimal> jaxbBdph = factory.createBasisOfVat1_2AE(taxDetails.getBasisOfVat1_2AE());
        struct.prenosBdph1_2 = dec381(jaxbBdph);
    }
    
    private void resolveBasisOfVat2AE(TaxDetails taxDetails)
    {
        JAXBElement<BigDecimal> jaxbBdph = factory.createBasisOfVat2AE(taxDetails.getBasisOfVat2AE());
        struct.prenosBdph2 = dec381(jaxbBdph);
    }

    /**
     * The total VAT is only checked for presence under code 510; it is not stored.
     */
    private void resolveTotalVat(TaxDetails taxDetails)
    {
        JAXBElement<BigDecimal> jaxbTotalVat = factory.createTotalVat(taxDetails.getTotalVat());
        createEmptyAperakErrorIfNeeded(jaxbTotalVat, "510");
    }
    
    /**
     * An absent ALLOWANCES_AND_CHARGES node is replaced with an empty one; both values are copied
     * as received, null when absent, with no checks.
     */
    private void resolveAllowances()
    {
        AllowancesAndCharges allowancesDetails = summary.getAllowancesAndCharges();
        if (allowancesDetails == null) {
            allowancesDetails = factory.createAllowancesAndCharges();
        }
        resolveTotalAllowance(allowancesDetails);
        resolveTotalAllowanceRate(allowancesDetails);
    }
    
    private void resolveTotalAllowance(AllowancesAndCharges allowancesDetails)
    {
        JAXBElement<BigDecimal> jaxbTotalAllowance = factory.createTotalAllowance(allowancesDetails.getTotalAllowance());
        struct.totalAllowance = jaxbTotalAllowance.getValue();
    }
    
    private void resolveTotalAllowanceRate(AllowancesAndCharges allowancesDetails)
    {
        JAXBElement<BigDecimal> jaxbTotalAllowanceRate = factory.createTotalAllowanceRate(allowancesDetails.getTotalAllowanceRate());
        struct.totalAllowanceRate = jaxbTotalAllowanceRate.getValue();
    }
    
    /**
     * Builds one ItemStruct from a line item. Mandatory fields raise line errors tagged with
     * getLineNumber(item) but are stored even when missing, so the parent gets nulls for them. The
     * item type is only validated here; its one effect on the struct is the obal flag, which is
     * true only for the exact code O.
     */
    private ItemStruct importEdiRow(Item item) throws Exception
    {
	ItemStruct itemStruct = new ItemStruct();
        resolveItemNumber(item, itemStruct);
        resolveArticleEan(item, itemStruct);
        resolveItemType(item);
        resolveQuantity(item, itemStruct);
        resolveGrossPrice(item, itemStruct);
        resolveNetPrice(item, itemStruct);
        resolveTotalPrice(item, itemStruct);
        resolveVatRate(item, itemStruct);
        resolveAllowanceRate(item, itemStruct);
        resolveAllowance(item, itemStruct);
        resolveUnit(item, itemStruct);
        resolveSpecification(item, itemStruct);
        // The delivery note date is optional; it is converted only when present, and otherwise
        // delivery_note_date is left unset.
        XMLGregorianCalendar cal = item.getDateOfDeliveryNote();
        if (cal != null) {
            itemStruct.delivery_note_date = cal.toGregorianCalendar().getTime();
        }
        itemStruct.delivery_note_number = item.getDeliveryNoteNumber();
        itemStruct.article_number = item.getArticleNumber();
        itemStruct.delivery_place_ean = item.getDeliveryPlaceEan();
        itemStruct.obal = "O".equals(item.getItemType());
        return itemStruct;
    }
    
    private void resolveItemNumber(Item item, ItemStruct itemStruct)
    {
        JAXBElement<BigInteger> jaxbItemNumber = factory.createItemNumber(item.getItemNumber());
        createEmptyLineAperakErrorIfNeeded(jaxbItemNumber, "302", getLineNumber(item));
        itemStruct.item_number = jaxbItemNumber.getValue();
    }
    
    private void resolveArticleEan(Item item, ItemStruct itemStruct)
    {
        JAXBElement<String> jaxbArticleEan = factory.createArticleEan(item.getArticleEan());
        createEmptyLineAperakErrorIfNeeded(jaxbArticleEan, "303", getLineNumber(item));
        itemStruct.article_ean = jaxbArticleEan.getValue();
    }
    
    /**
     * A missing type gets a line error, while a present but unknown type goes through
     * createAperakError, which is not given the item's line number.
     */
    private void resolveItemType(Item item)
    {
        JAXBElement<String> jaxbItemType = factory.createItemType(item.getItemType());
        if (!createEmptyLineAperakErrorIfNeeded(jaxbItemType, "305", getLineNumber(item))) {
            if (FunctionConst.getItemType(jaxbItemType.getValue()) == null) {
                aperakProps.clear();
                aperakProps.put("#udaj#", jaxbItemType.getValue());
                aperakProps.put("#element#", getJAXBElementNameUppercase(jaxbItemType));
                AperakError aperakError = createAperakError("305", "Neznámy kód: #udaj# pre Typ položky (#element#).", aperakProps);
                addAndShowAperakError(aperakError);
            }
        }
    }
    
    private void resolveQuantity(Item item, ItemStruct itemStruct)
    {
        JAXBElement<BigDecimal> jaxbQuantity = factory.createQuantity(item.getQuantity());
        createEmptyLineAperakErrorIfNeeded(jaxbQuantity, "306", getLineNumber(item));
        itemStruct.quantity = jaxbQuantity.getValue();
    }
    
    private void resolveGrossPrice(Item item, ItemStruct itemStruct)
    {
        JAXBElement<BigDecimal> jaxbGrossPrice = factory.createGrossPrice(item.getGrossPrice());
        createEmptyLineAperakErrorIfNeeded(jaxbGrossPrice, "307", getLineNumber(item));
        itemStruct.gross_price = jaxbGrossPrice.getValue();
    }
    
    private void resolveNetPrice(Item item, ItemStruct itemStruct)
    {
        JAXBElement<BigDecimal> jaxbNetPrice = factory.createNetPrice(item.getNetPrice());
        createEmptyLineAperakErrorIfNeeded(jaxbNetPrice, "310", getLineNumber(item));
        itemStruct.net_price = jaxbNetPrice.getValue();
    }
    
    private void resolveTotalPrice(Item item, ItemStruct itemStruct)
    {
        JAXBElement<BigDecimal> jaxbTotalPrice = factory.createTotalPrice(item.getTotalPrice());
        createEmptyLineAperakErrorIfNeeded(jaxbTotalPrice, "311", getLineNumber(item));
        itemStruct.total_price = jaxbTotalPrice.getValue();
    }
    
    private void resolveVatRate(Item item, ItemStruct itemStruct)
    {
        JAXBElement<BigDecimal> jaxbVatRate = factory.createVatRate(item.getVatRate());
        createEmptyLineAperakErrorIfNeeded(jaxbVatRate, "312", getLineNumber(item));
        itemStruct.vat_rate = jaxbVatRate.getValue();
    }
    
    /**
     * Optional: an empty element becomes null and no error is raised; resolveAllowance below works
     * the same way.
     */
    private void resolveAllowanceRate(Item item, ItemStruct itemStruct)
    {
        JAXBElement<BigDecimal> jaxbAllowanceRate = factory.createAllowanceRate(item.getAllowanceRate());
        itemStruct.allowance_rate = isJAXBElementEmpty(jaxbAllowanceRate) ? null : jaxbAllowanceRate.getValue();
    }
    
    private void resolveAllowance(Item item, ItemStruct itemStruct)
    {
        JAXBElement<BigDecimal> jaxbAllowance = factory.createAllowance(item.getAllowance());
        itemStruct.allowance = isJAXBElementEmpty(jaxbAllowance) ? null : jaxbAllowance.getValue();
    }
    
    private void resolveUnit(Item item, ItemStruct itemStruct)
    {
        JAXBElement<String> jaxbUnit = factory.createUnit(item.getUnit());
        createEmptyLineAperakErrorIfNeeded(jaxbUnit, "313", getLineNumber(item));
        itemStruct.unit = jaxbUnit.getValue();
    }
    
    private void resolveSpecification(Item item, ItemStruct itemStruct)
    {
        JAXBElement<String> jaxbSpecification = factory.createSpecification(item.getSpecification());
        createEmptyLineAperakErrorIfNeeded(jaxbSpecification, "334", getLineNumber(item));
        itemStruct.specification = jaxbSpecification.getValue();
    }
}
