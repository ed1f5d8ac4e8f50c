/*
 * Exports one warehouse delivery document (skladh) as a D01B DESADV XML message grouped by SSCC,
 * using the JAXB classes built by ObjectFactory. execute first builds the Biztalk1 envelope
 * header. It then builds the form header with buyer, delivery place, invoicee, supplier and
 * references, taken from firm, branch and address fields inherited from ExportDesadvAbstract. The
 * line items hold one top package item and one child item per distinct SSCC found in the
 * document's stock rows, and each child collects articles merged by line, SSCC, best-before date
 * and batch. The result is marshalled with schema validation to a provider output file and
 * recorded as an outgoing EDI message.
 */
package edi.function.exports.desadv;

import edi.AppResources;
import edi.buffer.EdimapovanieSettings;
import edi.buffer.Edimerjed;
import edi.buffer.Ediposkytovatel;
import edi.buffer.Fav;
import edi.buffer.Skladr;
import edi.buffer.Skladz;
import edi.function.FunctionPoskytovatel;
import edi.function.FunctionUtils;
import edi.struct.Kategoria;
import edi.struct.XmlCalendar;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.datatype.XMLGregorianCalendar;

import struct.D01B.desadvsscc.Article;
import struct.D01B.desadvsscc.Articles;
import struct.D01B.desadvsscc.Biztalk1;
import struct.D01B.desadvsscc.Body;
import struct.D01B.desadvsscc.Buyer;
import struct.D01B.desadvsscc.Delivery;
import struct.D01B.desadvsscc.DeliveryPlace;
import struct.D01B.desadvsscc.Document;
import struct.D01B.desadvsscc.FormHeader;
import struct.D01B.desadvsscc.From;
import struct.D01B.desadvsscc.Header;
import struct.D01B.desadvsscc.Invoicee;
import struct.D01B.desadvsscc.Item;
import struct.D01B.desadvsscc.LineItems;
import struct.D01B.desadvsscc.Manifest;
import struct.D01B.desadvsscc.Message;
import struct.D01B.desadvsscc.ObjectFactory;
import struct.D01B.desadvsscc.Referencies;
import struct.D01B.desadvsscc.State;
import struct.D01B.desadvsscc.Storehouse;
import struct.D01B.desadvsscc.Supplier;
import struct.D01B.desadvsscc.To;
import struct.D01B.desadvsscc.XmlDocument;

import tangram.exception.TngExceptionSql;
import tangram.library.TngUtilities;

public class ExportDesadvD01BSSCC extends ExportDesadvAbstract {

	@Override
	public boolean execute() throws Exception{
		// The marshaller comes from parent and is set up on every run: indented output, the firm's
		// encoding, parent's event handler and validation against the custom SSCC DESADV schema. A
		// tree that breaks the schema is reported through that handler during marshal.
		this.marshaller = parent.getMarshaller();
		this.marshaller.setProperty("jaxb.formatted.output", true);
		this.marshaller.setProperty("jaxb.encoding", ediFirma.kodovanie);
		this.marshaller.setEventHandler(parent.eventHandler);
		this.marshaller.setSchema(parent.getSchema("xsd/D01B/custom/sscc_desadv_xml11.xsd"));
		int count = 0;
		String name;
		// A missing order number is reported through parent.error; if execution goes on, the
		// references block is written without an order number.
		String orderNumber = getExtcis();
		if(orderNumber==null){
			parent.error("Číslo objednávky nebolo nájdené");
		}
		// The invoice is only looked up to confirm that a record exists under skladh.ddxx; its
		// fields are not read later in this method.
		Fav fav = new Fav();
		if(skladh.ddxx==null) parent.error("Číslo faktúry nebolo nájdené");
		else if(!fav.loadOneByPrimaryKey(AppResources.conn, skladh.ddxx)){
			parent.error("Vydaná faktúra [XX="+skladh.ddxx+"] nebola nájdená");
		}
		String skalias = null;
		// The branch's store alias is used when the document belongs to a branch, otherwise the
		// central one; it filters the lines loaded further down.
		if(skladh.pobocka==null) skalias = firmaCentrala.skalias;
		else skalias = firmaPobocka.skalias;
		GregorianCalendar cal = new GregorianCalendar();
		ObjectFactory objFactory = new ObjectFactory();

		/* "long" header */
		Biztalk1 biz = objFactory.createBiztalk1();
		Header header = objFactory.createHeader();
		Delivery delivery = objFactory.createDelivery();
		Message message =objFactory.createMessage();
		message.setMessageID("");
		message.setInterchange("");
		// cal is one shared calendar: it is set to now here, then to the due, document and
		// best-before dates further down, so each XmlCalendar is built right after its matching
		// setTime.
		cal.setTime(new Date());
		message.setInterchangeDate(new XmlCalendar(cal));
		message.setInterchangeTime(new XmlCalendar(cal));
		delivery.setMessage(message);

		To to = objFactory.createTo();
		State state = objFactory.createState();
		state.setEdiid(ediFirma.eanmsgrcv);
		// Without a valid EDI licence both the receiver and the sender id are replaced by
		// DEMO_TNG.
		if(!AppResources.licenceValidator.isEdiValid()){
			state.setEdiid("DEMO_TNG");
		}
		to.setState(state);
		delivery.setTo(to);

		From from = objFactory.createFrom();
		state = objFactory.createState();
		state.setEdiid(ediAdresa.eanbuyer);
		if(!AppResources.licenceValidator.isEdiValid()){
			state.setEdiid("DEMO_TNG");
		}
		from.setState(state);
		delivery.setFrom(from);

		header.setDelivery(delivery);

		Manifest manifest = objFactory.createManifest();
		Document document = objFactory.createDocument();
		document.setUserdocid(String.valueOf(skladh.cdok));
		document.setName("xml_document");
		manifest.setDocument(document);
		header.setManifest(manifest);

		biz.setHeader(header);

		/* "long" header end */



		Body body = objFactory.createBody();
		XmlDocument xmlDocument = objFactory.createXmlDocument();
		xmlDocument.setTypeIdentifier("DESADV");
		FormHeader formHeader = objFactory.createFormHeader();

		// Delivery date starts as the current time and is overwritten with the document date when
		// skladh.datum is set.
		formHeader.setDeliveryDate(new XmlCalendar(cal));
		formHeader.setDocumentType("351");

		Buyer buyer = objFactory.createBuyer();
		buyer.setPartyEan(ediFirma.eanfirma);
		// Name parts are joined with a space and split by FunctionUtils.getNames; each party name
		// is set only when its part is not null, so a missing second part leaves PartyName2 unset.
		name=TngUtilities.strExt(firmaCentrala.nazov1, " ", firmaCentrala.nazov2);
		String[] names = FunctionUtils.getNames(name);
		if(names[0]!=null) buyer.setPartyName1(names[0]);
		if(names[1]!=null) buyer.setPartyName2(names[1]);
		buyer.setPartyQualifier("BY");
		formHeader.setBuyer(buyer);

		DeliveryPlace deliveryPlace = new DeliveryPlace();
		deliveryPlace.setPartyEan(ediFirma.eanpobocka);
		name=TngUtilities.strExt(firmaPobocka.nazov1, " ", firmaPobocka.nazov2);
		names = FunctionUtils.getNames(name);
		if(names[0]!=null) deliveryPlace.setPartyName1(names[0]);
		if(names[1]!=null) deliveryPlace.setPartyName2(names[1]);
		deliveryPlace.setPartyQualifier("DP");
		formHeader.setDeliveryPlace(deliveryPlace);
		formHeader.setDeliveryDateFormat("102");

		// When no due date is set, departure uses the document date, and without both the current
		// time.
		Date dt = skladh.d_termin;
		if(dt==null) dt = skladh.datum;

		if(dt!=null) cal.setTime(dt);
		formHeader.setDepartureDate(new XmlCalendar(cal));
		formHeader.setDepartureDateFormat("102");

		if(skladh.datum!=null){
			cal.setTime(skladh.datum);
			formHeader.setDeliveryDate(new XmlCalendar(cal));
			formHeader.setDocumentDate(new XmlCalendar(cal));
		}
		formHeader.setDocumentDateFormat("102");
		// Free text is the document description passed through getName with 70, and it is omitted
		// when null or empty.
		String free = FunctionUtils.getName(skladh.popis, 70);
		if(free!=null && free.length()!=0){
			formHeader.setFreeText(free);
		}

		Invoicee invoicee = new Invoicee();
		invoicee.setPartyEan(ediFirma.eaninvplace);
		name=TngUtilities.strExt(firmaCentrala.nazov1, " ", firmaCentrala.nazov2);
		names = FunctionUtils.getNames(name);
		if(names[0]!=null) invoicee.setPartyName1(names[0]);
		if(names[1]!=null) invoicee.setPartyName2(names[1]);
		invoicee.setPartyQualifier("IV");
		formHeader.setInvoicee(invoicee);

		Referencies referencies = objFactory.createReferencies();
		if(orderNumber!=null) referencies.setOrderNumber(orderNumber);
		formHeader.setReferencies(referencies);

		String register = null;
		// The branch's register entry wins when non-empty; otherwise the central one is used, even
		// if that is null too.
		if(adresaPobocka.register!=null && adresaPobocka.register.length()!=0) register = adresaPobocka.register;
		else register = adresaCentrala.register;
		formHeader.setRegistration(register);

		Supplier supplier=objFactory.createSupplier();
		supplier.setPartyEan(ediFirma.eandodav);
		name=TngUtilities.strExt(adresaPobocka.nazov1, " ", adresaPobocka.nazov2);
		names = FunctionUtils.getNames(name);
		if(names[0]!=null) supplier.setPartyName1(names[0]);
		if(names[1]!=null) supplier.setPartyName2(names[1]);
		supplier.setStreet1(adresaPobocka.ulica);
		supplier.setPlace(adresaPobocka.mesto);
		supplier.setPostcode(adresaPobocka.psc);
		// Company id follows the same fallback: the branch ico unless it is empty, then the
		// central ico.
		String ico = adresaPobocka.ico;
		if(TngUtilities.isEmpty(ico)) ico = adresaCentrala.ico;
		supplier.setCompanyId(ico);
		// The tax or fiscal id is picked from the central address by the DES_EXP_tax_id setting
		// and left out when null.
		String taxId = adresaCentrala.getTaxOrFiscalId(ediFirmaConfig.getInt("DES_EXP_tax_id"));
		if(taxId != null){
			supplier.setTaxId(taxId);
		}
		supplier.setPartyQualifier("SU");
		formHeader.setSupplier(supplier);

		formHeader.setTransport("Dodavatel");
		formHeader.setUserdocid(String.valueOf(skladh.cdok));
		/* Optional */
		formHeader.setMessageFunction("9");
		// A storehouse party is added only when DES_EXP_storehouse is enabled, and it reuses the
		// buyer EAN also sent as the From id.
		if(ediFirmaConfig.getBoolean("DES_EXP_storehouse")){
			Storehouse storehouse = objFactory.createStorehouse();
			storehouse.setPartyQualifier("SF");
			storehouse.setPartyEan(ediAdresa.eanbuyer);
			formHeader.setStorehouse(storehouse);
		}

		xmlDocument.setFormHeader(formHeader);

		LineItems lineItems = objFactory.createLineItems();

		List<Skladr> riadky;
		Skladr riadok;
		int lineCount=0;
		// Lines are loaded by document key, the exptovean flag and the store alias; an empty
		// result is reported and leaves lineItems without items.
		riadky = Skladr.loadMoreByXh(AppResources.conn, skladh.xx, ediFirma.exptovean, skalias);
		if(riadky.size()==0){
			parent.error("Neboli nájdené žiadne riadky dodacích listov");
		} else {
			lineCount = riadky.size();
			// idx numbers package items across the document, starting at 1 for the top item;
			// articleIdx numbers articles across all SSCCs and is not reset per SSCC.
			int idx = 1, articleIdx = 0;

			/* Zistenie unikatnych hodnot SSCC */
			Vector ssccs = getDistinctSsccs(riadky);


			String sscc;
			Article article;
			Articles articles;
			Map<String, List<Article>> articlesMap = new HashMap<>();
			// The top item is package 1 with reference 1E; each SSCC item below points back to it
			// through parentIdx.
			Item itemGlobal = new Item();
			itemGlobal.setPackageNumber(String.valueOf(idx));
			itemGlobal.setPackageReference(idx+"E");
			// The package count is the number of distinct non-empty SSCC values returned by the
			// query, the SSCC items that the loop below writes.
			itemGlobal.setNextLowerPackageQuantity(ssccs==null?BigInteger.ZERO:BigInteger.valueOf(ssccs.stream().filter(s -> s!=null && !TngUtilities.isEmpty(s.toString())).count()));
			itemGlobal.setNextLowerPackageType("201");
			lineItems.getItem().add(itemGlobal);
			int parentIdx = idx;
			if(ssccs!=null){
				for(Object ssccObj: ssccs){
					// Null or empty SSCC values from the query are skipped and use up no package
					// number.
					if(ssccObj==null || TngUtilities.isEmpty(ssccObj.toString())) continue;
					sscc = ssccObj.toString();
					// The progress maximum is the line count, while count keeps rising over every
					// SSCC pass.
					parent.progress.setMax(lineCount);
					idx++;
					Item itemSscc = new Item();
					itemSscc.setPackageNumber(String.valueOf(idx));
					itemSscc.setPackageReference(String.valueOf(parentIdx));
					itemSscc.setPackageType("201");
					itemSscc.setSsccCode(sscc);
					itemSscc.setNextLowerPackageType("CT");
					lineItems.getItem().add(itemSscc);
					BigDecimal ssccQuantity = BigDecimal.ZERO;
					articles = new Articles();
					// Every line is scanned once per SSCC, and only stock rows whose sscc equals
					// the current value contribute, so a line split over several SSCCs yields
					// articles under each of them.
					for(int i=0; i<riadky.size();i++){
						riadok = riadky.get(i);
						parent.progress.setProgress(count++);
						parent.logFile.write(count+". načítavam doklad " + riadok.cdok +"_"+ riadok.tovar.kod + " pre SSCC "+sscc);
						Kategoria kategoria = new Kategoria(riadok.tovar.kategoria);

						// Logistic-discount lines never become articles; packaging lines become
						// articles only when the firm config enables packaging.
						if(kategoria.isZlava()){
							parent.logFile.write("Kategória 'L' (logistická zľava) ignorovaná.");
							continue;
						}

						if(kategoria.isObal()==true && ediFirmaConfig.isObalEnabled()==false){
							parent.logFile.write("Kategória 'O' (obal) ignorovaná (konfigurácia parametrov Edifirmy).");
							continue;
						}


						// Stock rows are loaded again on each SSCC pass, so rows without an SSCC
						// are logged and skipped once per pass.
						List<Skladz> skladzs = Skladz.loadMoreByXh(AppResources.conn, riadok.xx);
						for(Skladz skladz: skladzs){

							name = (riadok.tovar.nazov==null?riadok.tovar.kod:FunctionUtils.getName(riadok.tovar.nazov));
							if(TngUtilities.isEmpty(skladz.sscc)){
								parent.logFile.write("Nezadané SSCC pre tovar "+riadok.xx+"-"+name);
								continue;
							}
							if(!skladz.sscc.equals(sscc)) continue;

							BigDecimal quantity = TngUtilities.numberOrZero(skladz.mnv);
							// With an alternative packaging size the stock quantity is converted
							// to packages, for example mnv 24 with balenie 6 gives 4 at scale 10,
							// rounded half-up.
							if(riadok.tovar.balenie!=0 && riadok.tovar.balenieIsAlternative){
								quantity = quantity.divide(new BigDecimal(riadok.tovar.balenie), 10, BigDecimal.ROUND_HALF_UP);
							}
							// ssccQuantity sums the converted, unrounded quantities of all
							// matching rows.
							ssccQuantity = ssccQuantity.add(quantity);

							XmlCalendar xmlCal = null;
							if(skladz.d_spotreba!=null){
								cal.setTime(skladz.d_spotreba);
								xmlCal = new XmlCalendar(cal);
							}
							String sarza = skladz.sarza;

							// The key is line xx plus SSCC; findArticle also compares best-before
							// date and batch, so rows of one line and SSCC with equal date and
							// batch merge into one article.
							String key = riadok.xx + "-" + sscc;
							article = findArticle(articlesMap, key, xmlCal, sarza);
							if(article==null){
								articleIdx++;
								article = objFactory.createArticle();
								article.setItemNumber(BigInteger.valueOf(articleIdx));
								article.setArticleEan(riadok.tovar.ean);
								article.setArticleNumber(riadok.tovar.kod);
								article.setItemType(kategoria.getKategoria());

								String specification = null;
								int specificationMapping = ediFirmaConfig.getInt("DES_EXP_specification");
								// The line's own description is used only when
								// DES_EXP_specification selects it and the description is
								// non-empty; otherwise the goods name, or the code when the name
								// is null.
								if(specificationMapping==EdimapovanieSettings.DES_EXP_specification_skladr_popis && !TngUtilities.isEmpty(riadok.popis)){
									specification = FunctionUtils.getName(riadok.popis);
								}else{
									//nastavi popis (nazov) tovaru, to je default pre specification
									specification = name;
								}
								article.setSpecification(specification);

								/* Priradenie jednotky */
								int mjSscc = ediFirmaConfig.getInt("DES_EXP_mj_sscc");
								if(mjSscc==EdimapovanieSettings.DES_EXP_mj_sscc_mu){
									article.setUnit("MU");
								}else if(mjSscc==EdimapovanieSettings.DES_EXP_mj_sscc_skladr){
									Edimerjed	edimj = new Edimerjed();
									edimj.loadOneByPrimaryKey(AppResources.conn, riadok.tovar.mj);
									article.setUnit(edimj.edixx);
								}

								// Number of units is the packaging size and is written only when
								// non-zero.
								if(riadok.tovar.balenie!=0){
									article.setNumberOfUnits(new BigDecimal(riadok.tovar.balenie));
								}
								article.setQuantity(FunctionUtils.round(quantity,3));
								article.setBestBeforeDate(xmlCal);
								article.setBatchNumber(sarza);
								articles.getArticle().add(article);
								// The map keeps every article per key, so findArticle can tell
								// apart articles of one line and SSCC that differ in date or
								// batch.
								if(articlesMap.containsKey(key)){
									articlesMap.get(key).add(article);
								}else {
									List<Article> arts = new ArrayList<>();
									arts.add(article);
									articlesMap.put(key, arts);
								}
							}else {
								// Merging adds the newly rounded quantity to the stored one: rows
								// of 3 and 2 with equal batch B and no best-before date give one
								// article with 5.
								article.setQuantity(TngUtilities.numberOrZero(article.getQuantity()).add(TngUtilities.numberOrZero(FunctionUtils.round(quantity,3))));
							}

						}
					}

					itemSscc.setArticles(articles);
					// longValue drops any fraction of the sum, so 2.5 packages are written as 2.
					itemSscc.setNextLowerPackageQuantity(BigInteger.valueOf(ssccQuantity.longValue()));
				}
			}
		}
		xmlDocument.setLineItems(lineItems);
		body.setXmlDocument(xmlDocument);
		biz.setBody(body);

		parent.logFile.write("Vytváram výstupný súbor");
		// The output file location and prefix come from the firm provider's DESADV settings, and
		// the file name part is druhdok_cdok.
		Ediposkytovatel ediposkytovatel = ediFirma.poskytovatelItem;
		FunctionPoskytovatel data = new FunctionPoskytovatel();
		data.adr = ediposkytovatel.exp_desadvadr;
		data.prefix = ediposkytovatel.exp_desadvprefix;
		File f = FunctionUtils.createOutputFile(ediposkytovatel, data, ediFirma.export_type, firmaCentrala.nazov1, skladh.druhdok + "_"+skladh.cdok);

		// The file is marshalled first and then registered as an outgoing message whose reference
		// names xx, druhdok and cdok; true is returned once both calls return.
		parent.marshal(marshaller, biz,	f);
		String ref = "[XX="+skladh.xx+"] [DRUHDOK="+skladh.druhdok+"] [CDOK="+skladh.cdok+"]";
		parent.createEdispravaOut(skladh.xp, skladh.firma, skladh.pobocka, ediFirma.eandodav, ediFirma.eanmsgrcv, ref, f, ediFirma.kodovanie);

		return true;
	}

	/**
	 * Builds an IN list of quoted line keys. The result is sorted by sscc, so SSCC items come out
	 * in that order. A failed query stops the export with its error.
	 */
	private Vector getDistinctSsccs(List<Skladr> riadky) throws TngExceptionSql{
		Vector ssccs = null;
		String where = " WHERE ";
		String whereIn = "";
		// Each line key is wrapped in single quotes and joined by commas, so keys 5 and 9 give
		// '5','9'.
		for(int i=0; i<riadky.size();i++){
			whereIn += "'"+riadky.get(i).xx+"'";
			if(i!=riadky.size()-1){
				whereIn+=",";
			}
		}
		// With no lines the condition becomes 1=0, so the query returns no rows.
		if(TngUtilities.isEmpty(whereIn)){
			whereIn="1=0";
		} else {
			whereIn = " xh in ("+whereIn+")";
		}
		String query="select distinct(sscc) from skladz " + where + whereIn+ " order by sscc";
		try {
			ssccs = AppResources.conn.queryRows(query);
		} catch (TngExceptionSql e) {
			// The stack trace is printed and the same exception is rethrown to execute.
			e.printStackTrace();
			throw e;
		}
		return ssccs;
	}

	/**
	 * Returns the first article stored under newKey whose best-before date and batch both equal
	 * the given ones, treating two nulls as equal; only the entry with key newKey is examined, and
	 * null means a new article is needed.
	 */
	private Article findArticle(Map<String, List<Article>> articlesMap, String newKey, XMLGregorianCalendar skladzD_spotreba, String skladzSarza) {
		for (Map.Entry<String, List<Article>> entry : articlesMap.entrySet()) {
			String key = entry.getKey();
			if (!newKey.equals(key)) continue;
			List<Article> articles = entry.getValue();
			for (Article article : articles) {
				XMLGregorianCalendar bestBeforeCal = article.getBestBeforeDate();
				String batchNumber = article.getBatchNumber();

				// A date present on only one side, or a batch present on only one side, counts as
				// different.
				boolean sameBestBefore = (bestBeforeCal==null && skladzD_spotreba==null) || (bestBeforeCal!=null && bestBeforeCal.equals(skladzD_spotreba));
				boolean sameBatch = (batchNumber==null && skladzSarza==null) || (batchNumber!=null && batchNumber.equals(skladzSarza));

				if (sameBestBefore && sameBatch) {
					return article;
				}
			}
		}
		return null;
	}

}
