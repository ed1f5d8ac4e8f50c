/*
 * Builds a dispatch advice in the D96A DESADV layout for one warehouse document, writes it to a
 * file checked against an XSD, and records the outgoing message. execute sets up the marshaller,
 * looks up the order number and the invoice, and fills the header with sender and receiver IDs and
 * a manifest. It then builds the form header and turns each kept document row into an item.
 * cumulateAndAddItems can merge packaging items through cumulateItems, then renumbers the items
 * and attaches them. All inputs come from inherited fields: skladh, ediFirma, ediFirmaConfig and
 * the firm and address records.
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
import java.util.HashMap;
import java.util.List;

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
import struct.D96A.desadv.Message;
import struct.D96A.desadv.ObjectFactory;
import struct.D96A.desadv.State;
import struct.D96A.desadv.To;
import struct.D96A.desadv.XmlDocument;

import tangram.library.TngUtilities;

public class ExportDesadvD96A extends ExportDesadvAbstract {

	@Override
	public boolean execute() throws Exception {
	    // Marshalling =================================================================================================
		marshaller = parent.getMarshaller();
		// Output is indented and uses the partner's configured encoding, and parent's event
		// handler reports any breach of the D96A DESADV schema set next.
		marshaller.setProperty("jaxb.formatted.output", true);
		marshaller.setProperty("jaxb.encoding", ediFirma.kodovanie);
		marshaller.setEventHandler(parent.eventHandler);
		marshaller.setSchema(parent.getSchema("xsd/D96A/desadv_xml11.xsd"));

		// Cislo objednavky ============================================================================================
		String objxx = getExtcis();
		// When getExtcis finds nothing an error is reported; if processing goes on, the order
		// number is left out of the form header.
		if (objxx == null) {
			parent.error("Číslo objednávky nebolo nájdené");
		}
		
		// Cislo faktury ===============================================================================================
		Fav fav = new Fav();
		// The invoice number is written below only when fav.xx is set, so a missing key or a
		// failed lookup leaves it out.
		if (skladh.ddxx == null) {
			parent.error("Číslo faktúry nebolo nájdené");
		} else if (!fav.loadOneByPrimaryKey(AppResources.conn, skladh.ddxx)) {
			parent.error("Vydaná faktúra [XX="+skladh.ddxx+"] nebola nájdená");
		}

		// Alias skladu z centraly alebo z pobocky
		String skalias = null;
		// A document with no branch reads rows with the headquarters' warehouse alias; otherwise
		// the branch's alias is used.
		if (skladh.pobocka == null) {
			skalias = firmaCentrala.skalias;
		} else {
			skalias = firmaPobocka.skalias;
		}

		ObjectFactory objFactory = new ObjectFactory();

		Biztalk1 biz = objFactory.createBiztalk1();
		
		// Hlavicka ========================================================================================================
		Header header = objFactory.createHeader();
		// Delivery ========================================================================================================
		Delivery delivery = objFactory.createDelivery();
		// Message
		Message message = objFactory.createMessage();
		message.setMessageID("");
		message.setInterchange("");
		delivery.setMessage(message);
		// To
		To to = objFactory.createTo();
		State state = objFactory.createState();
		state.setEdiid(ediFirma.eanmsgrcv);
		// Without a valid EDI licence the receiver ID (the partner's message receiver EAN) is
		// replaced by a fixed demo value; the sender ID below gets the same treatment.
		if (!AppResources.licenceValidator.isEdiValid())
			state.setEdiid("DEMO_TNG");
		to.setState(state);
		delivery.setTo(to);
		// From
		From from = objFactory.createFrom();
		state = objFactory.createState();
		state.setEdiid(ediAdresa.eanbuyer);
		if (!AppResources.licenceValidator.isEdiValid())
			state.setEdiid("DEMO_TNG");
		from.setState(state);
		delivery.setFrom(from);
		// Delivery kompletna =============================================================
		header.setDelivery(delivery);

		// Manifest ========================================================================================================
		Manifest manifest = objFactory.createManifest();
		Document document = objFactory.createDocument();
		// The manifest and the form header both use the document number as the user document ID,
		// which ties the two parts of the message together.
		document.setUserdocid(String.valueOf(skladh.cdok));   // Specificke ID pouzivatela pre dokument
		document.setName("xml_document"); // Nazov dokumentu v manifeste
		manifest.setDocument(document);
		// Manifest kompletny =============================================================
		header.setManifest(manifest);
		// Hlavicka kompletna =============================================================
		biz.setHeader(header);

		// DESADV (Body) ===================================================================================================
		Body body = objFactory.createBody();
		XmlDocument xmlDocument = objFactory.createXmlDocument();
		xmlDocument.setTypeIdentifier("DESADV"); 
		// FormHeader ======================================================================================================
		FormHeader formHeader = objFactory.createFormHeader();
		formHeader.setUserdocid(String.valueOf(skladh.cdok));   // Specificke ID pouzivatela pre dokument        
		GregorianCalendar cal = new GregorianCalendar();
		// Delivery term, otherwise document date. The same calendar supplies both document date
		// and delivery date, which stay the current time if both dates are null.
		Date dt = skladh.d_termin;
		if (dt == null)
			dt = skladh.datum;
		if (dt != null)
			cal.setTime(dt);
		formHeader.setDocumentDate(new XmlCalendar(cal));
		formHeader.setTransport("Dodavatel");
		formHeader.setDateOfDelivery(new XmlCalendar(cal));
		if (objxx != null) {
			formHeader.setOrderNumber(objxx);
		}
		if (fav.xx != null) {
			formHeader.setInvoiceNumber(FunctionUtils.getDfFaktc(fav));
		}
		formHeader.setBuyerEan(ediFirma.eanfirma);
		// The buyer name is the headquarters' two name lines joined with a space, and it is
		// omitted when the result is empty.
		String fullName = TngUtilities.strExt(firmaCentrala.nazov1, " ", firmaCentrala.nazov2);
		if (!TngUtilities.isEmpty(fullName))
		    formHeader.setBuyerName(FunctionUtils.getName(fullName));

		formHeader.setDeliveryPlaceEan(ediFirma.eanpobocka);
        // The delivery place name comes from the branch firm, while the supplier name below comes
        // from the branch address record.
        fullName = TngUtilities.strExt(firmaPobocka.nazov1, " ", firmaPobocka.nazov2);
        if (!TngUtilities.isEmpty(fullName))
            formHeader.setDeliveryPlaceName(FunctionUtils.getName(fullName));
		formHeader.setSupplierEan(ediFirma.eandodav);
        fullName = TngUtilities.strExt(adresaPobocka.nazov1, " ", adresaPobocka.nazov2);
        if (!TngUtilities.isEmpty(fullName))
            formHeader.setSupplierName(FunctionUtils.getName(fullName));

        // The free text is the document description passed through getName with a limit of 70, and
        // it is sent only when non-empty.
        String free = FunctionUtils.getName(skladh.popis, 70);
		if (free != null && free.length() != 0) {
		    formHeader.setFreeText(free);
		}

		// Vlozenie headra do XML dokumentu ================================================
		xmlDocument.setFormHeader(formHeader);

		// LineItems =======================================================================================================
		LineItems lineItems = objFactory.createLineItems();
		// Rows are loaded by the document key, using the partner's EAN export setting and the
		// warehouse alias chosen above.
		List<Skladr> riadky = Skladr.loadMoreByXh(AppResources.conn, skladh.xx, ediFirma.exptovean, skalias);
		int count = 0;
        // With no rows an error is reported, and the line-items element stays empty.
        if (riadky.size() == 0) {
            parent.error("Neboli nájdené žiadne riadky dodacích listov");
           
        } else {
            int lineCount = riadky.size();
            parent.progress.setMax(lineCount);
            
            ArrayList<Item> rowItems = new ArrayList<Item>(riadky.size());
            HashMap<String, String> codeToItemType = new HashMap<>();            
            
            for (Skladr riadok : riadky) {
                // Progress is set before the increment, so the first row reports 0, while the log
                // line uses the new value and numbers rows from 1.
                parent.progress.setProgress(count++);
                parent.logFile.write(count+". načítavam doklad "+riadok.druhdok+"_"+riadok.tovar.kod);
            
                // Kategoria L (logisticke zlavy) sa nevysiela, obaly len ak su povolene
                Kategoria kategoria = new Kategoria(riadok.tovar.kategoria);
                // Skipped rows never reach rowItems or codeToItemType, so they cannot be merged or
                // counted when items are renumbered.
                if (kategoria.isZlava()) {
                    parent.logFile.write("Kategória 'L' (logistická zľava) ignorovaná.");
                    continue;                
                    
                } else if (kategoria.isObal() && !ediFirmaConfig.isObalEnabled()) {
                    parent.logFile.write("Kategória 'O' (obal) ignorovaná (konfigurácia parametrov Edifirmy).");
                    continue;                
                }
            
                Item item = objFactory.createItem();
                
                // Quantities of alternative-pack products are converted to packs, and the prices
                // become per-pack prices; the row object itself is modified. Example: balenie 6,
                // mnv 24 and cm_bdph 1.50 give 4 packs at 9.00. The division keeps 10 decimal
                // places.
                if (riadok.tovar.balenie != 0 && riadok.tovar.balenieIsAlternative) {
                    riadok.mnv = riadok.mnv.divide(new BigDecimal(riadok.tovar.balenie), 10, BigDecimal.ROUND_HALF_UP);
                    riadok.cm_jedn = riadok.cm_jedn.multiply(new BigDecimal(riadok.tovar.balenie));
                    riadok.cm_bdph = riadok.cm_bdph.multiply(new BigDecimal(riadok.tovar.balenie));
                }
                
                // This row number is temporary, because cumulateAndAddItems overwrites it with a
                // sequential number.
                item.setItemNumber(new BigInteger(String.valueOf(riadok.xn)));
                item.setArticleEan(riadok.tovar.ean);
                
                item.setArticleName(FunctionUtils.getName(riadok.tovar.nazov));
                
                String specification = null;
                int specificationMapping = ediFirmaConfig.getInt("DES_EXP_specification");
                // The row description is used only when the configuration selects it and the
                // description is non-empty. Otherwise the product name is used, or the product
                // code if the name is null.
                if (specificationMapping == EdimapovanieSettings.DES_EXP_specification_skladr_popis && !TngUtilities.isEmpty(riadok.popis))
                    specification = FunctionUtils.getName(riadok.popis);
                else 
                    specification = riadok.tovar.nazov == null ? riadok.tovar.kod : FunctionUtils.getName(riadok.tovar.nazov);
                item.setSpecification(specification); // specifikacia tovaru
                
                item.setArticleNumber(riadok.tovar.kod);
                // The gross price is rounded to the configured number of decimals (2 by default),
                // and the quantity to 3.
                item.setPrice(FunctionUtils.round(riadok.cm_bdph, ediFirmaConfig.getDecimalPlaces("DES_EXP_gross_price", 2)));
                item.setVat(FunctionUtils.round(riadok.sadzba_dph));
                item.setQuantity(FunctionUtils.round(riadok.mnv, 3));             

                Edimerjed edimj = new Edimerjed();
                // The EDI unit code is taken from the unit-mapping record looked up by the
                // product's unit key.
                edimj.loadOneByPrimaryKey(AppResources.conn, riadok.tovar.mj);
                item.setUnit(edimj.edixx);

                // The map is keyed by product code, and later rows with the same code overwrite
                // the entry. cumulateItems reads it to tell packaging items apart.
                codeToItemType.put(riadok.tovar.kod, riadok.tovar.kategoria);
                rowItems.add(item);                
            }
            
            cumulateAndAddItems(lineItems, rowItems, codeToItemType);
        }

        xmlDocument.setLineItems(lineItems);
        body.setXmlDocument(xmlDocument);
        biz.setBody(body);

		// Zapis do suboru ================================================================
		parent.logFile.write("Vytváram výstupný súbor");
		Ediposkytovatel ediposkytovatel = ediFirma.poskytovatelItem;
		FunctionPoskytovatel data = new FunctionPoskytovatel();
		data.adr = ediposkytovatel.exp_desadvadr;
		data.prefix = ediposkytovatel.exp_desadvprefix;

		// The output location and file prefix come from the provider's DESADV settings, and the
		// file name includes the document type and number.
		File f = FunctionUtils.createOutputFile(ediposkytovatel, data, ediFirma.export_type, firmaCentrala.nazov1, skladh.druhdok+"_"+skladh.cdok);

		parent.marshal(marshaller, biz, f);

		String ref = "[XX="+skladh.xx+"] [DRUHDOK="+skladh.druhdok+"] [CDOK="+skladh.cdok+"]";

		// The outgoing message is recorded with the sender and receiver EANs, a reference text
		// built from the document key, type and number, and the written file.
		parent.createEdispravaOut(skladh.xp, skladh.firma, skladh.pobocka,
				ediFirma.eandodav, ediFirma.eanmsgrcv, ref, f, ediFirma.kodovanie);

		return true;
	}
	
	/**
	 * Merging runs only when the partner configuration enables packaging cumulation. Renumbering
	 * always runs, closing the gaps left by skipped or merged rows.
	 */
	private void cumulateAndAddItems(LineItems lineItems, ArrayList<Item> rowItems, HashMap<String, String> codeToItemType) {
	    boolean cumulate = ediFirmaConfig.isObalCumulate();
	    if (cumulate) 
	        cumulateItems(rowItems, codeToItemType);

	    // prenumerovat od 1
        for (int i = 0; i < rowItems.size(); i++) {
            rowItems.get(i).setItemNumber(new BigInteger("" + (i + 1)));
        }
        
	    for (Item item : rowItems)
	        lineItems.getItem().add(item);	    
	}

    /**
     * For each packaging item that has a code and a price, the quantities of later packaging items
     * with the same code and an equal price are added in, and those later indexes are marked for
     * removal. Example: three packaging rows with code X at price 0.50 and quantities 2, 3 and 5
     * become one row with quantity 10. compareTo makes 0.5 and 0.50 count as equal.
     */
    private void cumulateItems(ArrayList<Item> rowItems, HashMap<String, String> codeToItemType) {
        ArrayList<Integer> rowsToRemove = new ArrayList<Integer>();         
        
        for (int i = 0; i < rowItems.size(); i++) {
            Item item = rowItems.get(i);
            String code = item.getArticleNumber();
            BigDecimal quantity = item.getQuantity();
            BigDecimal grossPrice = item.getPrice();          
            
            Kategoria category = new Kategoria(codeToItemType.get(code));

            if (code != null && grossPrice != null && category.isObal()) {
                if (quantity == null)
                    quantity = BigDecimal.ZERO;
                
                // vyhladat obaly s rovnakym kodom a cenou a scitat ich mnozstva
                for (int j = i + 1; j < rowItems.size(); j++) {
                    // An item already merged into an earlier one is skipped, so its quantity is
                    // never added twice.
                    if (rowsToRemove.contains(j))
                        continue;
                    
                    Item item2 = rowItems.get(j);
                    
                    String code2 = item2.getArticleNumber();
                    BigDecimal quantity2 = item2.getQuantity();
                    BigDecimal grossPrice2 = item2.getPrice();
                    
                    Kategoria category2 = new Kategoria(codeToItemType.get(code2));
                    
                    if (code2 != null && grossPrice2 != null && category2.isObal()) {
                        if (quantity2 == null)
                            quantity2 = BigDecimal.ZERO;
                        
                        if (code.equals(code2) && grossPrice.compareTo(grossPrice2) == 0) {
                            quantity = quantity.add(quantity2);
                            rowsToRemove.add(j);
                        }
                    }
                }   
                
                item.setQuantity(quantity);
            }
        }
        
        // Indexes are removed from highest to lowest so that earlier removals do not shift the
        // positions still pending. The int cast selects remove(int index) rather than
        // remove(Object).
        Collections.sort(rowsToRemove);
        Collections.reverse(rowsToRemove);
        
        for (int i = 0; i < rowsToRemove.size(); i++) {
            rowItems.remove((int)rowsToRemove.get(i));
        }
        
        // After merging, every item whose quantity is null or zero is dropped, whatever its
        // category. For example, a quantity of 0.000 has signum 0 and is removed.
        for (int i = rowItems.size() - 1; i >= 0; i--) {
            BigDecimal q = rowItems.get(i).getQuantity();
            if (q == null || q.signum() == 0) {
                rowItems.remove(i);
            }
        }
        
    }

}
