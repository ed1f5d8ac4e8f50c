/*
 * Reads a D96A INVOIC into the shared invoice struct and the supplier invoice fap, with parent as
 * the running ImportInvoic. execute reads the header, then the rows, then the cost split. The rows
 * and split run only when the header succeeds, and the header itself needs the supplier, the
 * delivery address and addFap. A missing mandatory value is recorded as an APERAK error with its
 * code, and in most places reading goes on. The fap is inserted only when every step succeeded and
 * the COMDIS data is empty, or the user agrees to save despite the errors.
 */
package edi.function.imports.invoic;

import edi.AppResources;
import edi.function.FunctionConst;
import edi.function.imports.ImportInvoic;
import edi.struct.AperakError;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;

import struct.D96A.invoic.Biztalk1;
import struct.D96A.invoic.FormHeader;
import struct.D96A.invoic.Item;
import struct.D96A.invoic.ObjectFactory;
import struct.D96A.invoic.Summary;
import struct.D96A.invoic.XmlDocument;

import tangram.exception.TngExceptionAbort;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

/**
 * Import of INVOIC messages in the D96A layout, where the parties are flat EAN fields of the form
 * header; it fills the same struct and item structs as the D01B import.
 */
public class ImportInvoicD96A extends ImportInvoicAbstract {
    /**
     * Wrapping each value with the factory gives it its XML element name, which
     * getJAXBElementNameUppercase puts into error texts.
     */
    private final ObjectFactory factory = new ObjectFactory();
    /**
     * Set by importEdiHeader and read by importEdiRows, so the header must be read first.
     */
    private XmlDocument xmlDocument;

    @Override
    public boolean execute() throws Exception {
        boolean ret = false;
        if (importEdiHeader()) {
            importEdiRows();
            ret = addFapRozuctFromStruct();
        }
        // The COMDIS check runs even when reading failed, and the APERAK and COMDIS data are
        // prepared on every path that returns normally.
        boolean hasErrors = parent.comdisData.hasReportsOrActionsOrItems();
        boolean save = ret && !hasErrors;
        // The question is asked only when this is not the first run. On the first run, an invoice
        // with COMDIS reports, actions or items is never saved.
        if (ret && !parent.firstTimeRun && hasErrors
                && TngSwing.msgAsk("Importovaná faktúra obsahuje chyby, želáte si ju napriek tomu uložiť?")) {
            save = true;
        }
        prepareAperakData();
        prepareComdisData();
        if (save) {
            fap.insert(AppResources.conn);
        }
        return save;
    }

    private boolean importEdiHeader() throws Exception {
        // The XSD is applied only when import_edi_validate is set, and the parent's eventHandler
        // then receives the validation events.
        unmarshaller = parent.getUnmarshaller();
        if (AppResources.import_edi_validate) {
            unmarshaller.setSchema(parent.getSchema("xsd/D96A/invoic_xml11.xsd"));
            unmarshaller.setEventHandler(parent.eventHandler);
        }
        parent.logFile.write("Načítavam hlavičku EDI správy");
        StringReader inputStream = parent.createStringReader(ediSpravaIn);
        // A message whose content cannot be read is not imported and gets no APERAK.
        if (inputStream == null) {
            ((ImportInvoic) parent).errorWithoutImport("Obsah EDI správy sa z databázy nepodarilo načítať [XX=" + ediSpravaIn.xx + "]");
            parent.aperakData.create = false;
            return false;
        }
        Biztalk1 biztalk = (Biztalk1) unmarshaller.unmarshal(inputStream);
        // A false result from any node check ends the header read with false.
        if (!isJAXBNodeEmpty(biztalk.getHeader(), "biztalk_1->HEADER") || !isJAXBNodeEmpty(biztalk.getBody(), "biztalk_1->BODY")) {
            return false;
        }
        xmlDocument = biztalk.getBody().getXmlDocument();
        if (!isJAXBNodeEmpty(xmlDocument, "biztalk_1->body->XML_DOCUMENT")
                || !isJAXBNodeEmpty(xmlDocument.getFormHeader(), "biztalk_1->body->xml_document->FORM_HEADER")
                || !isJAXBNodeEmpty(xmlDocument.getLineItems(), "biztalk_1->body->xml_document->LINE_ITEMS")
                || !isJAXBNodeEmpty(xmlDocument.getSummary(), "biztalk_1->body->xml_document->SUMMARY")) {
            return false;
        }
        // The APERAK is addressed back to the message's sender.
        parent.aperakData.toGln = biztalk.getHeader().getDelivery().getFrom().getState().getEdiid();
        parent.aperakData.fromGln = biztalk.getHeader().getDelivery().getTo().getState().getEdiid();
        FormHeader h = xmlDocument.getFormHeader();

        // userdocid (code 102) is the invoice number and the APERAK reference. It also becomes the
        // variable symbol when the message gives none.
        JAXBElement<String> userdocid = factory.createUserdocid(h.getUserdocid());
        createEmptyAperakErrorIfNeeded(userdocid, "102");
        struct.userdocid = userdocid.getValue();
        struct.variable_symbol = TngUtilities.isEmpty(h.getVariableSymbol()) ? userdocid.getValue() : h.getVariableSymbol();
        parent.aperakData.userdocid = userdocid.getValue();
        parent.aperakData.refNum = userdocid.getValue();
        JAXBElement<String> documentType = factory.createDocumentType(h.getDocumentType());
        // A present but unknown document type adds error 103 with the value and the element's
        // name. isDocumentType381 is set only when a type is present.
        if (!createEmptyAperakErrorIfNeeded(documentType, "103")) {
            if (FunctionConst.getDocumentType(documentType.getValue()) == null) {
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("#udaj#", documentType.getValue());
                props.put("#element#", getJAXBElementNameUppercase(documentType));
                addAndShowAperakError(createAperakError("103", "Neznámy kód: #udaj# pre Druh dokladu (#element#).", props));
            }
            isDocumentType381 = "381".equals(documentType.getValue());
        }
        // The document date only feeds the APERAK reference date. The tax and due dates go to the
        // struct, and each is null, with its error, when missing.
        parent.aperakData.refNumDate = date(factory.createDocumentDate(h.getDocumentDate()), "105");
        struct.date_of_tax = date(factory.createDateOfTax(h.getDateOfTax()), "106");
        struct.due_date = date(factory.createDueDate(h.getDueDate()), "111");
        // The order number and the delivery note number are alternatives: errors 114 and 118 are
        // added only when both are empty, and then both are added.
        if (TngUtilities.isEmpty(h.getOrderNumber()) && TngUtilities.isEmpty(h.getDeliveryNoteNumber())) {
            createEmptyAperakErrorIfNeeded(factory.createOrderNumber(h.getOrderNumber()), "114");
            createEmptyAperakErrorIfNeeded(factory.createDeliveryNoteNumber(h.getDeliveryNoteNumber()), "118");
        }
        struct.objcis = h.getOrderNumber();
        struct.dodlist = h.getDeliveryNoteNumber();
        struct.povodna = h.getReferenceNumber();
        // The buyer and invoicee EANs are only checked for presence; they are not stored.
        createEmptyAperakErrorIfNeeded(factory.createBuyerEan(h.getBuyerEan()), "124");
        createEmptyAperakErrorIfNeeded(factory.createInvoiceeEan(h.getInvoiceeEan()), "129");
        struct.delivery_place_ean = h.getDeliveryPlaceEan();

        JAXBElement<String> supplierEan = factory.createSupplierEan(h.getSupplierEan());
        createEmptyAperakErrorIfNeeded(supplierEan, "130");
        parent.aperakData.supplierEan = supplierEan.getValue();
        // An unknown supplier ends the header read; loadFirma has already reported it.
        if (!loadFirma(supplierEan.getValue())) {
            return false;
        }
        // The tax id, account number and currency enter the struct only when present. A missing
        // one leaves its field unchanged and adds its error.
        if (!createEmptyAperakErrorIfNeeded(factory.createSupplierTaxId(h.getSupplierTaxId()), "132")) {
            struct.icdph = h.getSupplierTaxId();
        }
        if (!createEmptyAperakErrorIfNeeded(factory.createAccountNumber(h.getAccountNumber()), "134")) {
            struct.account_number = h.getAccountNumber();
        }
        struct.iban = h.getIban();
        if (!createEmptyAperakErrorIfNeeded(factory.createCurrencyCode(h.getCurrencyCode()), "139")) {
            struct.currency = h.getCurrencyCode();
        }
        struct.free_text_1 = h.getFreeText();
        resolveSummary(xmlDocument.getSummary());
        // The header succeeds only if the delivery address loads and addFap accepts the head.
        return loadAdresa(struct.delivery_place_ean) && ((ImportInvoic) parent).addFap(this);
    }

    /** The date of the element; null with an APERAK error when it is missing. */
    private Date date(JAXBElement<XMLGregorianCalendar> element, String code) {
        return createEmptyAperakErrorIfNeeded(element, code) ? null : parent.jaxbCalendarToDate(element);
    }

    /** Loads the supplier's EDI settings and its branch and head office records. */
    private boolean loadFirma(String supplierEan) throws Exception {
        String error = null;
        // Both an unknown supplier EAN and a firm missing from the directory disable the APERAK
        // and stop the import. The branch and the head office (null branch) must both exist.
        if (!ediFirma.loadImportNoInvplace(AppResources.conn, supplierEan, null)) {
            error = "Neznámy EAN kód dodávateľa: " + supplierEan + " (SUPPLIER_EAN).";
        } else {
            // extEmails is set as soon as the EDI record is found, even if the firm lookup then
            // fails.
            parent.extEmails = ediFirma.email;
            if (!firmaPobocka.loadOneByFirmaPobocka(AppResources.conn, ediFirma.firma, ediFirma.pobocka)
                    || !firmaCentrala.loadOneByFirmaPobocka(AppResources.conn, ediFirma.firma, null)) {
                error = "Firma " + ediFirma.firma + (ediFirma.pobocka == null ? "" : "/" + ediFirma.pobocka) + " nenájdená v adresári firiem";
            }
        }
        if (error != null) {
            parent.aperakData.create = false;
            ((ImportInvoic) parent).errorWithoutImport(error);
        }
        return error == null;
    }

    /** Loads the user's EDI address of the delivery place (none: the collective branch '0') and its branch. */
    private boolean loadAdresa(String deliveryEan) throws Exception {
        if (TngUtilities.isEmpty(deliveryEan)) {
            if (!ediAdresa.loadExport(AppResources.conn, null)) {
                ((ImportInvoic) parent).errorWithoutImport("Nenájdené EDI údaje pre zbernú pobočku používateľa '0'");
                return false;
            }
        } else if (!ediAdresa.loadImport(AppResources.conn, deliveryEan)) {
            // Unlike the other failures here, an unknown delivery EAN leaves the APERAK enabled
            // and adds error 103 for it.
            AperakError error = new AperakError();
            error.code = "103";
            error.text = "Neznámy EAN kód miesta dodania: " + deliveryEan + " (DELIVERY_PLACE_EAN).";
            addAperakError(error);
            ((ImportInvoic) parent).errorWithoutImport(error.text);
            return false;
        }
        // The branch loaded is the one of our EDI address, not the supplier's.
        if (!adresaPobocka.loadOneByPrimaryKey(AppResources.conn, ediAdresa.pobocka)) {
            parent.aperakData.create = false;
            ((ImportInvoic) parent).errorWithoutImport("Neznámy kód pobočky používateľa programu: " + ediAdresa.pobocka);
            return false;
        }
        return true;
    }

    private void resolveSummary(Summary s) {
        JAXBElement<BigDecimal> taxableAmount = factory.createTaxableAmount(s.getTaxableAmount());
        createEmptyAperakErrorIfNeeded(taxableAmount, "505");
        struct.taxable_amount = dec381(taxableAmount);
        JAXBElement<BigDecimal> priceInvoiced = factory.createPriceInvoiced(s.getPriceInvoiced());
        createEmptyAperakErrorIfNeeded(priceInvoiced, "530");
        struct.price_invoiced = dec381(priceInvoiced);
        // The total VAT is only checked for presence; it is not stored.
        createEmptyAperakErrorIfNeeded(factory.createTotalVat(s.getTotalVat()), "510");
        // The zero-rate base has no VAT or rate to check.
        struct.bdph0 = dec381(s.getBasisOfVat0());
        BigDecimal[] tax = resolveTax(s.getBasisOfVat1(), factory.createVat1(s.getVat1()), "508", factory.createVatRate1(s.getVatRate1()), "506");
        struct.bdph1 = tax[0];
        struct.dan1 = tax[1];
        struct.sadzba1 = tax[2];
        // The 12 and 2 groups report a missing VAT or rate with the same codes, 509 and 507.
        tax = resolveTax(s.getBasisOfVat12(), factory.createVat12(s.getVat12()), "509", factory.createVatRate12(s.getVatRate12()), "507");
        struct.bdph1_2 = tax[0];
        struct.dan1_2 = tax[1];
        struct.sadzba1_2 = tax[2];
        tax = resolveTax(s.getBasisOfVat2(), factory.createVat2(s.getVat2()), "509", factory.createVatRate2(s.getVatRate2()), "507");
        struct.bdph2 = tax[0];
        struct.dan2 = tax[1];
        struct.sadzba2 = tax[2];
    }

    /** Base, VAT and rate of one rate, all or none: a base without its VAT or rate is an APERAK error. */
    private BigDecimal[] resolveTax(BigDecimal bdph, JAXBElement<BigDecimal> dan, String danCode, JAXBElement<BigDecimal> sadzba, String sadzbaCode) {
        // A missing base gives three nulls with no error. With a base, a missing VAT stops before
        // the rate is checked, so each group adds at most one error.
        if (bdph == null || createEmptyAperakErrorIfNeeded(dan, danCode) || createEmptyAperakErrorIfNeeded(sadzba, sadzbaCode)) {
            return new BigDecimal[3];
        }
        // The rate is kept as given; the base and VAT go through dec381.
        return new BigDecimal[] { dec381(bdph), dec381(dan), sadzba.getValue() };
    }

    private void importEdiRows() throws Exception {
        // The list starts empty for each message. The second loop reads it only after every row
        // has been passed to addDodList.
        dodListGroups = new ArrayList<>();
        List<Item> items = xmlDocument.getLineItems().getItem();
        // Progress runs over the items, then restarts over the groups. Cancelling in either stage
        // throws TngExceptionAbort.
        parent.progress.setMax(items.size());
        for (int i = 0; i < items.size(); i++) {
            parent.progress.setProgress(i);
            if (parent.progress.isCanceled()) {
                throw new TngExceptionAbort("Operácia prerušená používateľom");
            }
            Item item = items.get(i);
            parent.logFile.write("Načítavam riadok EDI správy " + (i + 1) + "/" + items.size() + " [ITEM_NUMBER: " + item.getItemNumber() + "]");
            // A rejected row calls tryAbort; if that returns, the loop continues with the next
            // row.
            if (!((ImportInvoic) parent).addDodList(this, importEdiRow(item))) {
                parent.tryAbort();
            }
        }
        parent.progress.setMax(dodListGroups.size());
        for (int i = 0; i < dodListGroups.size(); i++) {
            DodListGroup g = dodListGroups.get(i);
            parent.progress.setProgress(i);
            if (parent.progress.isCanceled()) {
                throw new TngExceptionAbort("Operácia prerušená používateľom");
            }
            parent.logFile.write("Kontrolujem príjemku " + (i + 1) + "/" + dodListGroups.size() + " [DODLIST: " + g.dod_list + "]");
            // When tryAbort returns after a failed check, the group is still written into the
            // invoice by the next call.
            if (!((ImportInvoic) parent).checkDodList(this, g)) {
                parent.tryAbort();
            }
            parent.logFile.write("Zapisujem príjemku " + (i + 1) + "/" + dodListGroups.size() + " [DODLIST: " + g.dod_list + "] do faktúry");
            ((ImportInvoic) parent).addPrijemkaFaprozuct(this, g);
        }
        parent.logFile.write("Kontrolujem sumu faktúry");
        ((ImportInvoic) parent).checkFap(this);
    }

    private ItemStruct importEdiRow(Item item) {
        // Each missing field adds a line error with the item number, yet every value is still
        // copied, nulls included.
        ItemStruct s = new ItemStruct();
        s.item_number = item.getItemNumber();
        createEmptyLineAperakErrorIfNeeded(factory.createArticleEan(item.getArticleEan()), "303", s.item_number);
        createEmptyLineAperakErrorIfNeeded(factory.createQuantity(item.getQuantity()), "306", s.item_number);
        createEmptyLineAperakErrorIfNeeded(factory.createGrossPrice(item.getGrossPrice()), "307", s.item_number);
        createEmptyLineAperakErrorIfNeeded(factory.createNetPrice(item.getNetPrice()), "310", s.item_number);
        createEmptyLineAperakErrorIfNeeded(factory.createTotalPrice(item.getTotalPrice()), "311", s.item_number);
        createEmptyLineAperakErrorIfNeeded(factory.createVatRate(item.getVatRate()), "312", s.item_number);
        createEmptyLineAperakErrorIfNeeded(factory.createUnit(item.getUnit()), "313", s.item_number);
        s.article_ean = item.getArticleEan();
        s.article_number = item.getArticleNumber();
        s.quantity = item.getQuantity();
        s.gross_price = item.getGrossPrice();
        s.net_price = item.getNetPrice();
        s.total_price = item.getTotalPrice();
        s.vat_rate = item.getVatRate();
        s.unit = item.getUnit();
        s.delivery_note_number = item.getDeliveryNoteNumber();
        // The delivery note date is converted only when present; otherwise it stays as a new
        // ItemStruct has it.
        if (item.getDateOfDeliveryNote() != null) {
            s.delivery_note_date = item.getDateOfDeliveryNote().toGregorianCalendar().getTime();
        }
        return s;
    }
}
