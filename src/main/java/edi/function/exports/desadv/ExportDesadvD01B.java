/*
 * Builds a DESADV dispatch-advice XML document for one delivery note (the inherited skladh) and
 * writes it to an output file. execute first sets up the JAXB marshaller. It then reads the order
 * number and the invoice, fills the header with the receiver and sender EDI ids and fills the form
 * header with parties, dates and references. Next it turns each qualifying row of the delivery
 * note into an Item, and hands the list to cumulateAndAddItems, which may merge packaging items
 * through cumulateItems, renumbers them and attaches them. Finally the tree is marshalled and an
 * outgoing message record is created, all from inherited partner, firm and address fields.
 */
package edi.function.exports.desadv;

import edi.AppResources;
import edi.buffer.EdimapovanieSettings;
import edi.buffer.Edimerjed;
import edi.buffer.Ediposkytovatel;
import edi.buffer.Fav;
import edi.buffer.Skladr;
import edi.function.FunctionPoskytovatel;
import edi.function.FunctionUtils;
import edi.struct.Kategoria;
import edi.struct.XmlCalendar;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import struct.D01B.desadv.Biztalk1;
import struct.D01B.desadv.Body;
import struct.D01B.desadv.Buyer;
import struct.D01B.desadv.Delivery;
import struct.D01B.desadv.DeliveryPlace;
import struct.D01B.desadv.Document;
import struct.D01B.desadv.FormHeader;
import struct.D01B.desadv.From;
import struct.D01B.desadv.Header;
import struct.D01B.desadv.Invoicee;
import struct.D01B.desadv.Item;
import struct.D01B.desadv.LineItems;
import struct.D01B.desadv.Manifest;
import struct.D01B.desadv.Message;
import struct.D01B.desadv.ObjectFactory;
import struct.D01B.desadv.Referencies;
import struct.D01B.desadv.State;
import struct.D01B.desadv.Storehouse;
import struct.D01B.desadv.Supplier;
import struct.D01B.desadv.To;
import struct.D01B.desadv.XmlDocument;

import tangram.library.TngUtilities;

/**
 * Tato trieda sluzi na vytvarenie desadv exportu pre firmu
 */
public class ExportDesadvD01B extends ExportDesadvAbstract {

  public ExportDesadvD01B() { }
  
  @Override
  public boolean execute() throws Exception {
    // The marshaller gets formatted output, the partner's encoding, the parent's error handler and
    // the D01B DESADV schema, so the later parent.marshal call validates the finished tree against
    // that schema.
    marshaller = parent.getMarshaller();
    marshaller.setProperty("jaxb.formatted.output", true);
    marshaller.setProperty("jaxb.encoding", ediFirma.kodovanie);
    marshaller.setEventHandler(parent.eventHandler); // set error event handler
    marshaller.setSchema(parent.getSchema("xsd/D01B/desadv_xml11.xsd"));
    
    String objxx = getExtcis();
    // A null order number is reported through parent.error; the references block below sets the
    // order number only when it is not null.
    if (objxx == null) parent.error("Číslo objednávky nebolo nájdené");
    //get fakturu
    Fav fav = new Fav();
    // The invoice is looked up by skladh.ddxx; the invoice number reference is written later only
    // when fav.xx is not null.
    if (skladh.ddxx == null) parent.error("Číslo faktúry nebolo nájdené");
    else if (!fav.loadOneByPrimaryKey(AppResources.conn, skladh.ddxx)) parent.error("Vydaná faktúra [XX=" + skladh.ddxx + "] nebola nájdená");
    String skalias = null;
    // Row lookup uses the branch alias when the delivery note has a branch, otherwise the
    // headquarters alias.
    if (skladh.pobocka == null) skalias = firmaCentrala.skalias; else skalias = firmaPobocka.skalias;

    ObjectFactory objFactory = new ObjectFactory();
    Biztalk1 biz = objFactory.createBiztalk1();

      Header header = objFactory.createHeader();

        Delivery delivery = objFactory.createDelivery();
        Message message = objFactory.createMessage();
        
        // Both fields are required by the schema but are filled with empty strings here.
        message.setMessageID("");      //Povinne
        message.setInterchange("");    //Povinne
        delivery.setMessage(message);  
        
        To to = objFactory.createTo();
        State state = objFactory.createState();
        // Receiver id is the partner's message-receiver EAN and sender id is the address's buyer
        // EAN; without a valid EDI licence both become "DEMO_TNG".
        state.setEdiid(ediFirma.eanmsgrcv);
        if (!AppResources.licenceValidator.isEdiValid()) state.setEdiid("DEMO_TNG");
        to.setState(state);
      delivery.setTo(to);
        From from = objFactory.createFrom();
        state = objFactory.createState();
        state.setEdiid(ediAdresa.eanbuyer);
        if (!AppResources.licenceValidator.isEdiValid()) state.setEdiid("DEMO_TNG");
        from.setState(state);
      delivery.setFrom(from);
    header.setDelivery(delivery);

      Manifest manifest = objFactory.createManifest();
        Document document = objFactory.createDocument();
        // The delivery-note number cdok serves as document id here, as form-header userdocid and
        // in the output file name.
        document.setUserdocid(String.valueOf(skladh.cdok));
        document.setName("xml_document");
      manifest.setDocument(document);
    header.setManifest(manifest);
  biz.setHeader(header);

    Body body = objFactory.createBody();
      XmlDocument xmlDocument = objFactory.createXmlDocument();
      xmlDocument.setTypeIdentifier("DESADV");
        FormHeader formHeader = objFactory.createFormHeader();
        // cal starts at the current time and is reused: delivery date is first set from it, then
        // setTime moves it to the departure date and, when present, to the document date.
        GregorianCalendar cal = new GregorianCalendar();
        formHeader.setDeliveryDate(new XmlCalendar(cal));
        Buyer buyer = objFactory.createBuyer();
        buyer.setPartyEan(ediFirma.eanfirma);
        // getNames splits the joined name lines into two parts, and each part is set only when it
        // is not null; buyer and invoicee use the headquarters firm names, the delivery place uses
        // the branch firm names.
        String[] names = FunctionUtils.getNames(TngUtilities.strExt(firmaCentrala.nazov1, " ", firmaCentrala.nazov2));
        if (names[0] != null) buyer.setPartyName1(names[0]);
        if (names[1] != null) buyer.setPartyName2(names[1]);
        buyer.setPartyQualifier("BY");
      formHeader.setBuyer(buyer);
        DeliveryPlace deliveryPlace = new DeliveryPlace();
        deliveryPlace.setPartyEan(ediFirma.eanpobocka); 
        names = FunctionUtils.getNames(TngUtilities.strExt(firmaPobocka.nazov1, " ", firmaPobocka.nazov2));
        if (names[0] != null) deliveryPlace.setPartyName1(names[0]);
        if (names[1] != null) deliveryPlace.setPartyName2(names[1]);
        deliveryPlace.setPartyQualifier("DP");
      formHeader.setDeliveryPlace(deliveryPlace);
      formHeader.setDeliveryDateFormat("102");                     // Povinne
        // Departure date falls back to the document date when there is no due date, and to the
        // current time when there is neither.
        Date dt = skladh.d_termin; if (dt == null) dt = skladh.datum;
        if (dt != null) cal.setTime(dt); 
      formHeader.setDepartureDate(new XmlCalendar(cal));
      formHeader.setDepartureDateFormat("102");                    // Povinne
      // When skladh.datum is null the document date stays unset and the delivery date keeps the
      // current time set above.
      if (skladh.datum != null) {
              cal.setTime(skladh.datum);
        formHeader.setDeliveryDate(new XmlCalendar(cal));          //Povinne
        formHeader.setDocumentDate(new XmlCalendar(cal));          //Povinne
      }
      formHeader.setDocumentDateFormat("102");
      // The note description passed through getName with limit 70 becomes free text; a null or
      // empty result leaves free text out.
      String free = FunctionUtils.getName(skladh.popis, 70);
      if (free != null && free.length() != 0) formHeader.setFreeText(free);
        Invoicee invoicee = new Invoicee();
        invoicee.setPartyEan(ediFirma.eaninvplace);
        names = FunctionUtils.getNames(TngUtilities.strExt(firmaCentrala.nazov1, " ", firmaCentrala.nazov2));
        if (names[0] != null) invoicee.setPartyName1(names[0]);
        if (names[1] != null) invoicee.setPartyName2(names[1]);
        invoicee.setPartyQualifier("IV");
      formHeader.setInvoicee(invoicee);                            // Povinne
        Referencies referencies = objFactory.createReferencies();
        if (objxx != null)     referencies.setOrderNumber(objxx);
        if (fav.xx != null) referencies.setInvoiceNumber(FunctionUtils.getDfFaktc(fav));                 
      formHeader.setReferencies(referencies);                      // Povinne
      // Registration comes from the branch address, falling back to the headquarters address when
      // the branch value is null or empty; the company id below uses the same fallback through
      // TngUtilities.isEmpty.
      String register = ((adresaPobocka.register == null || adresaPobocka.register.length() == 0) ? adresaCentrala.register:adresaPobocka.register);
      formHeader.setRegistration(register);
        Supplier supplier = objFactory.createSupplier();
        supplier.setPartyEan(ediFirma.eandodav);
        names = FunctionUtils.getNames(TngUtilities.strExt(adresaPobocka.nazov1, " ", adresaPobocka.nazov2));
        if (names[0] != null) supplier.setPartyName1(names[0]);
        if (names[1] != null) supplier.setPartyName2(names[1]);
        supplier.setStreet1(adresaPobocka.ulica);
        supplier.setPlace(adresaPobocka.mesto);
          String ico = (TngUtilities.isEmpty(adresaPobocka.ico)) ? adresaCentrala.ico : adresaPobocka.ico;
        supplier.setCompanyId(ico);
          // The setting DES_EXP_tax_id picks which id the headquarters address returns; a null
          // result leaves the tax id out.
          String taxId = adresaCentrala.getTaxOrFiscalId(this.ediFirmaConfig.getInt("DES_EXP_tax_id"));
        if (taxId != null) {
          supplier.setTaxId(taxId);
        }
        supplier.setPartyQualifier("SU");
      formHeader.setSupplier(supplier);
        supplier.setPostcode(adresaPobocka.psc);
      formHeader.setTransport("Dodavatel");
      formHeader.setUserdocid(String.valueOf(skladh.cdok));
      // The storehouse party is added only when DES_EXP_storehouse is on, with qualifier SF and
      // the buyer EAN.
      if (this.ediFirmaConfig.getBoolean("DES_EXP_storehouse")) {
        Storehouse storehouse = objFactory.createStorehouse();
        storehouse.setPartyQualifier("SF");
        storehouse.setPartyEan(ediAdresa.eanbuyer);
        formHeader.setStorehouse(storehouse);
      }
    xmlDocument.setFormHeader(formHeader);
      LineItems lineItems = objFactory.createLineItems();
          //Item
          List<Skladr> riadky = Skladr.loadMoreByXh(AppResources.conn, skladh.xx, ediFirma.exptovean, skalias);
          int count = 0;

          // With no rows an error is reported and the document keeps an empty LineItems block.
          if (riadky.size() == 0) {
            parent.error("Neboli nájdené žiadne riadky dodacích listov");
          }
          else {
            
            int lineCount = riadky.size();

            parent.progress.setMax(lineCount);
	    ArrayList<Item> rowItems = new ArrayList<Item>(riadky.size());

            for (Skladr riadok : riadky) {
              // Progress receives count before the increment (0 to n-1), while the log line
              // numbers rows from 1.
              parent.progress.setProgress(count++);
              parent.logFile.write(count + ". načítavam doklad " + riadok.druhdok + "_" + riadok.tovar.kod);

              Kategoria kategoria = new Kategoria(riadok.tovar.kategoria);
              // Logistic-discount rows are always skipped; packaging rows are skipped unless
              // packaging transfer is enabled in the partner configuration.
              if (kategoria.isZlava()) {
                parent.logFile.write("Kategória 'L' (logistická zľava) ignorovaná.");
                continue;
              }
                // ak je vypnuty prenos obalov a tovar je obal, tak ignorujem
              if (kategoria.isObal() && !this.ediFirmaConfig.isObalEnabled()) {
                parent.logFile.write("Kategória 'O' (obal) ignorovaná (konfigurácia parametrov Edifirmy).");
                continue;
              }
                  Item item = objFactory.createItem();
                  // The row number xn is only provisional; cumulateAndAddItems overwrites every
                  // item number.
                  item.setItemNumber(new BigInteger(String.valueOf(riadok.xn)));   //Povinne
                  item.setArticleEan(riadok.tovar.ean);                            //Povinne
                  item.setItemType(kategoria.getKategoria());
                  item.setArticleNumber(riadok.tovar.kod); 
                  
                String specification = null;
                // Specification is the row description when the mapping selects it and the
                // description is not empty; otherwise it is the goods name, or the goods code when
                // the name is null.
                int specificationMapping = this.ediFirmaConfig.getInt("DES_EXP_specification");

                if (specificationMapping == EdimapovanieSettings.DES_EXP_specification_skladr_popis && !TngUtilities.isEmpty(riadok.popis)) {
                  specification = FunctionUtils.getName(riadok.popis);
                }
                else {
                  specification = (riadok.tovar.nazov == null) ? riadok.tovar.kod : FunctionUtils.getName(riadok.tovar.nazov);
                }

                  item.setSpecification(specification);
                // For goods whose package is an alternative unit, quantity is converted to
                // packages and both prices to per-package prices, changing the row object itself;
                // e.g. balenie 6, mnv 12 and cm_jedn 1.50 give mnv 2.0000000000 and cm_jedn 9.00.
                if (riadok.tovar.balenie != 0 && riadok.tovar.balenieIsAlternative) {
                  riadok.mnv = riadok.mnv.divide(new BigDecimal(riadok.tovar.balenie), 10, BigDecimal.ROUND_HALF_UP);
                  riadok.cm_jedn = riadok.cm_jedn.multiply(new BigDecimal(riadok.tovar.balenie));
                  riadok.cm_bdph = riadok.cm_bdph.multiply(new BigDecimal(riadok.tovar.balenie));
                }
                  BigDecimal nou = null;
                // Number of units carries the package size only when DES_EXP_number_of_units is
                // on; otherwise it is null.
                if (this.ediFirmaConfig.getBoolean("DES_EXP_number_of_units")) nou = new BigDecimal(riadok.tovar.balenie);
                  item.setNumberOfUnits(nou);
                  /*Storehouse sa tu nevypisuje*/
                if (this.ediFirmaConfig.getBoolean("DES_EXP_ceny")) {
                  item.setConsumerUnitPrice(FunctionUtils.round(riadok.cm_jedn, this.ediFirmaConfig.getDecimalPlaces("DES_EXP_consumer_unit_price", 2))); 
                  item.setGrossPrice(FunctionUtils.round(riadok.cm_jedn, this.ediFirmaConfig.getDecimalPlaces("DES_EXP_gross_price", 2)));
                  item.setVatRate(FunctionUtils.round(riadok.sadzba_dph));
                } else {
                  item.setConsumerUnitPrice(BigDecimal.ZERO); 
                  item.setGrossPrice(BigDecimal.ZERO);
                  item.setVatRate(BigDecimal.ZERO);
                }
                  // Quantity is rounded to 3 places; the unit code comes from the Edimerjed record
                  // keyed by the goods unit, and the load result is not checked.
                  item.setQuantity(FunctionUtils.round(riadok.mnv, 3));
                  Edimerjed edimj = new Edimerjed();
                  edimj.loadOneByPrimaryKey(AppResources.conn, riadok.tovar.mj);
                  item.setUnit(edimj.edixx);                                    
                  // add item
                
                rowItems.add(item);
            }

            // scumulujem obaly a pridam do lineitems
            this.cumulateAndAddItems(lineItems, rowItems);
          }
      xmlDocument.setLineItems(lineItems); 
    body.setXmlDocument(xmlDocument);
  biz.setBody(body);

  parent.logFile.write("Vytváram výstupný súbor");

      Ediposkytovatel ediposkytovatel = ediFirma.poskytovatelItem;
      FunctionPoskytovatel data = new FunctionPoskytovatel();
      data.adr = ediposkytovatel.exp_desadvadr;
      data.prefix = ediposkytovatel.exp_desadvprefix;
    // The file location and prefix come from the provider's DESADV export settings; the name uses
    // the headquarters name and druhdok_cdok.
    File f = FunctionUtils.createOutputFile(ediposkytovatel, data, ediFirma.export_type, firmaCentrala.nazov1, skladh.druhdok+"_"+skladh.cdok);
  parent.marshal(marshaller, biz, f);
      // ref identifies the source delivery note in the outgoing message record, stored with the
      // sender and receiver EANs, the file and the encoding.
      String ref = "[XX=" + skladh.xx + "] [DRUHDOK=" + skladh.druhdok + "] [CDOK=" + skladh.cdok + "]";
  parent.createEdispravaOut(skladh.xp, skladh.firma, skladh.pobocka, ediFirma.eandodav, ediFirma.eanmsgrcv, ref, f, ediFirma.kodovanie);
    
    // true is returned on every path that reaches the end; failures surface through parent.error
    // or exceptions.
    return true;
  }

  /**
   *  ak je zapnute kumulovanie, scitam obaly s rovnakym kodom a cenou;
   *  potom precislujem polozky a pridam ich do lineitems
   */
  private void cumulateAndAddItems(LineItems lineItems, ArrayList<Item> rowItems) {
    // Merging runs only when packaging cumulation is configured; renumbering always follows, so
    // numbers stay contiguous, e.g. four items with one merged away become 1, 2, 3.
    boolean cumulate = this.ediFirmaConfig.isObalCumulate();
    if (cumulate) {
      cumulateItems(rowItems);
    }
    // prepocitanie itemnumber a pridanie do lineitems
    for (int i=0; i<rowItems.size(); i++) {
      rowItems.get(i).setItemNumber(new BigInteger(""+(i+1)));
    }

    for (Item item : rowItems) {
      lineItems.getItem().add(item);
    }
  }


  /**
   * Merges each packaging item with code and gross price into the first earlier match with the
   * same code and a gross price equal by compareTo, so 0.5 and 0.50 match; e.g. quantities 2 and 3
   * become one item of 5, and the second is marked for removal.
   */
  private void cumulateItems(ArrayList<Item> rowItems) {
    ArrayList<Integer> rowsToRemove = new ArrayList<Integer>();
    Item item, item2;
    String code, code2;
    BigDecimal quantity, quantity2, grossPrice, grossPrice2;
    Kategoria category, category2;
    for (int i=0; i<rowItems.size(); i++) {
      item = rowItems.get(i);
      code = item.getArticleNumber();
      quantity = item.getQuantity();
      grossPrice = item.getGrossPrice();
      category = new Kategoria(item.getItemType());
      // obal ak nema kod, cenu alebo ma kateg <> 'O' ignorujem
      if (code != null && grossPrice != null && category.isObal()) {
        // A null quantity counts as zero, so such an item can still collect quantities from its
        // matches.
        if (quantity == null) quantity = BigDecimal.ZERO;
        for (int j=i+1; j<rowItems.size(); j++) {
          // Rows already merged into an earlier item are not added a second time.
          if (!rowsToRemove.contains(j)) {
            item2 = rowItems.get(j);
            code2 = item2.getArticleNumber();
            quantity2 = item2.getQuantity();
            grossPrice2 = item2.getGrossPrice();
            category2 = new Kategoria(item2.getItemType());
            // obal ak nema kod, cenu alebo ma kateg <> 'O' ignorujem
            if (code2 != null && grossPrice2 != null && category2.isObal()) {
              if (quantity2 == null) quantity2 = BigDecimal.ZERO;
              // ci sa kody a ceny rovnaju
              if (code.equals(code2) && grossPrice.compareTo(grossPrice2) == 0) {
                quantity = quantity.add(quantity2);
                rowsToRemove.add(j);
              }
            }
          }
        }
        // nastavime scitane mnozstvo
        item.setQuantity(quantity);
      }
    }
    // rowsToRemove musia byt zostupne zoradene, aby sme mohli bezpecne mazat
    Collections.sort(rowsToRemove);
    Collections.reverse(rowsToRemove);

    // odmazanie duplicitnych obalov
    for (int i=0; i<rowsToRemove.size(); i++) {
      // intValue makes this the index-based remove(int); passing the Integer would call
      // remove(Object) instead.
      rowItems.remove(rowsToRemove.get(i).intValue());
    }
    // pre istotu vymazem vsetky polozky, ktore maju quantity == null alebo == 0
    BigDecimal q;
    // The backward loop keeps unvisited indices stable during removal; it drops any item with null
    // or zero quantity, not only packaging items.
    for (int i=rowItems.size()-1; i>=0; i--) {
      q = rowItems.get(i).getQuantity();
      if (q == null || q.signum() == 0)
        rowItems.remove(i);
    }
  }

}
