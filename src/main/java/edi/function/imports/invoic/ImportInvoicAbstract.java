package edi.function.imports.invoic;

import edi.AppResources;
import edi.buffer.Adresa;
import edi.buffer.C_typdph;
import edi.buffer.Ediadresa;
import edi.buffer.Edifirmy;
import edi.buffer.EdimapovanieSettings;
import edi.buffer.Edispravyin;
import edi.buffer.Fap;
import edi.buffer.Faprozuct;
import edi.buffer.Firmy;
import edi.function.FunctionAbstract;
import edi.function.FunctionUtils;
import edi.function.imports.ImportInvoic;
import edi.struct.AperakData;
import edi.struct.AperakError;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;

import struct.D01B.invoic.Item;

import tangram.library.TngUtilities;

/**
 * Holds the state of one INVOIC import. The final buffers stay fixed for the instance and can only
 * be filled, while adresaCentrala can be replaced.
 */
public abstract class ImportInvoicAbstract {

	
	public FunctionAbstract parent;
	
	/** Unmarshaller pre INVOIC */
	protected Unmarshaller unmarshaller;
	
	/** Prijatá správa */
	protected Edispravyin ediSpravaIn;
	
	/** Informácia, či INVOIC typ 381 */
	protected boolean isDocumentType381;

	
	/** EDI adresa správy */
	public final Ediadresa ediAdresa = new Ediadresa();
	
	/** Adresa centrály */
	public Adresa adresaCentrala = new Adresa();
	
	/** Adresa pobočky */
	public final Adresa adresaPobocka = new Adresa();
	
	/** EDI firma dodávateľa */
	public final Edifirmy ediFirma = new Edifirmy();
	
	/** Firma centrály dodávateľa pre export APERAKu */
	public final Firmy firmaCentrala = new Firmy();
	
	/** Firma pobočky dodávateľa pre export APERAKu */
	public final Firmy firmaPobocka = new Firmy();

	/** Vytvorená faktúra (FAP) */
	public final Fap fap = new Fap();

	/** Štruktúra s údajmi načítanými z Invoic správy pre faktúru alebo dobropis */
	public final Struct struct = new Struct();

	/** Skupiny položiek faktúry podľa čísla dodacieho listu */
	public ArrayList<DodListGroup> dodListGroups;
	
	
	
	/* --- Globálne konštanty --- */
	
	public static final String ERR_MSG_EMPTY = "Nebol uvedený povinný údaj: #name# (#element#).";
	/**
	 * Like ERR_MSG_EMPTY, but #line# names the line item that lacks the value.
	 */
	public static final String ERR_MSG_EMPTY_LINE = "Na riadkovej položke číslo #line# nebol uvedený povinný údaj: #name# (#element#).";
	/**
	 * Template with four tokens in # marks: the field name, the element, the value found in the
	 * INVOIC message and the expected value. Nothing here replaces them.
	 */
	public static final String ERR_MSG_INCORRECT = "Nesprávne uvedený údaj: #udaj# (#element#). Hodnota uvedená v správe INVOIC: #hodnota_na_fakture#, očakávaná hodnota: #hodnota_podla_is#.";
	
	
	
	/**
	 * Builds the result summary from the invoice number, e.g. faktc 123 gives "prijatá faktúra
	 * FAKTC=123". It never fails when the invoice number is not yet set, and falls back to "???"
	 * instead.
	 */
	public String getResultText() {
		String result = "???";
		// Only a non-null faktc is shown, so an import that stops before the invoice is numbered
		// still yields readable text.
		if (fap.faktc != null) {
			result = "FAKTC=" + fap.faktc;
		}
		return "prijatá faktúra " + result;
	}

	public void setEdiSpravaIn(Edispravyin ediSpravaIn) {
		this.ediSpravaIn = ediSpravaIn;
	}

	public void setParent(FunctionAbstract parent) {
		this.parent = parent;
	}

	public void setAdresaCentrala(Adresa adresaCentrala) {
		this.adresaCentrala = adresaCentrala;
	}

	/** Imports the message; true when the invoice was saved. */
	public abstract boolean execute() throws Exception;

	/** True when the required node is present; a missing one stops the import. */
	protected boolean isJAXBNodeEmpty(Object node, String path) {
		if (node == null) {
			((ImportInvoic) parent).errorWithoutImport("V EDI správe chýba povinný uzol " + path);
		}
		return node != null;
	}

	protected boolean isJAXBElementEmpty(JAXBElement<?> element) {
		return element.getValue() == null || element.getValue().toString().trim().isEmpty();
	}

	protected String getJAXBElementNameUppercase(JAXBElement<?> element) {
		return element.getName().getLocalPart().toUpperCase();
	}

	protected BigInteger getLineNumber(Item item) {
		return item.getItemNumber();
	}

	/** The error with the #tokens# of the template replaced by the values of props. */
	protected AperakError createAperakError(String code, String template, HashMap<String, Object> props) {
		AperakError error = new AperakError();
		error.code = code;
		error.text = template;
		for (String key : props.keySet()) {
			error.text = error.text.replace(key, String.valueOf(props.get(key)));
		}
		return error;
	}

	/** Records an APERAK error when the element is empty; true when it was. */
	protected boolean createEmptyAperakErrorIfNeeded(JAXBElement<?> element, String code) {
		return createEmptyLineAperakErrorIfNeeded(element, code, null);
	}

	/** Like createEmptyAperakErrorIfNeeded, for a line of the invoice (null = the header). */
	protected boolean createEmptyLineAperakErrorIfNeeded(JAXBElement<?> element, String code, BigInteger line) {
		if (!isJAXBElementEmpty(element)) {
			return false;
		}
		HashMap<String, Object> props = props(element, "#name#");
		props.put("#line#", line);
		addAndShowAperakError(createAperakError(code, line == null ? ERR_MSG_EMPTY : ERR_MSG_EMPTY_LINE, props));
		return true;
	}

	/** Records an APERAK error when the value differs from the expected one; true when it does. */
	protected boolean createIncorrectAperakErrorIfNeeded(JAXBElement<String> element, String code, String expected) {
		if (element.getValue().equals(expected)) {
			return false;
		}
		HashMap<String, Object> props = props(element, "#udaj#");
		props.put("#hodnota_na_fakture#", element.getValue());
		props.put("#hodnota_podla_is#", expected);
		addAndShowAperakError(createAperakError(code, ERR_MSG_INCORRECT, props));
		return true;
	}

	private HashMap<String, Object> props(JAXBElement<?> element, String nameToken) {
		HashMap<String, Object> props = new HashMap<String, Object>();
		props.put(nameToken, element.getName().getLocalPart());
		props.put("#element#", getJAXBElementNameUppercase(element));
		return props;
	}

	protected void addAperakError(AperakError error) {
		parent.aperakData.errors.add(error);
	}

	public void addAndShowAperakError(AperakError error) {
		addAperakError(error);
		parent.error(error.text);
	}

	/** An amount of the message, with the sign turned for a credit note (381). */
	protected BigDecimal dec381(JAXBElement<BigDecimal> element) {
		return dec381(element.getValue());
	}

	protected BigDecimal dec381(BigDecimal value) {
		return value == null || !isDocumentType381 ? value : value.negate();
	}

	/** Fills the APERAK data from the branch address, falling back to the head office one. */
	protected void prepareAperakData() {
		AperakData a = parent.aperakData;
		a.refNumMeaning = "IV";
		a.buyerEan = ediAdresa.eanbuyer;
		a.registration = TngUtilities.isEmpty(adresaPobocka.register) ? adresaCentrala.register : adresaPobocka.register;
		a.buyerName1 = adresaPobocka.nazov1;
		a.buyerName2 = adresaPobocka.nazov2;
		a.buyerStreet = TngUtilities.isEmpty(adresaPobocka.ulica) ? adresaCentrala.ulica : adresaPobocka.ulica;
		a.buyerPlace = TngUtilities.isEmpty(adresaPobocka.mesto) ? adresaCentrala.mesto : adresaPobocka.mesto;
		a.buyerPostcode = TngUtilities.isEmpty(adresaPobocka.psc) ? adresaCentrala.psc : adresaPobocka.psc;
		a.buyerCompanyId = TngUtilities.isEmpty(adresaPobocka.ico) ? adresaCentrala.ico : adresaPobocka.ico;
		a.buyerTaxId = FunctionUtils.getIcDph(TngUtilities.isEmpty(adresaPobocka.icdph) ? adresaCentrala.icdph : adresaPobocka.icdph);
		a.supplierName1 = firmaPobocka.nazov1;
		a.supplierName2 = firmaPobocka.nazov2;
		a.kodovanie = ediFirma.kodovanie;
		if (!TngUtilities.isEmpty(firmaPobocka.nazov1)) {
			a.expDir = firmaPobocka.nazov1;
		}
		a.ediFirma = ediFirma;
	}

	/** The COMDIS response (of the checks of ImportInvoic) goes only to a known supplier. */
	protected void prepareComdisData() {
		parent.comdisData.create = ediFirma.loaded;
	}

	/**
	 * Adds an allocation row (typ "D") for each VAT rate of the summary with a base, with its VAT type
	 * from the "Dph" parameters; false when that type is not in C_typdph.
	 */
	protected boolean addFapRozuctFromStruct() throws Exception {
		return addFapRozuctDph("typdph0", struct.bdph0, BigDecimal.ZERO, BigDecimal.ZERO)
				&& addFapRozuctDph("typdph1", struct.bdph1, struct.dan1, struct.sadzba1)
				&& addFapRozuctDph("typdph1_2", struct.bdph1_2, struct.dan1_2, struct.sadzba1_2)
				&& addFapRozuctDph("typdph2", struct.bdph2, struct.dan2, struct.sadzba2);
	}

	private boolean addFapRozuctDph(String key, BigDecimal bdph, BigDecimal dan, BigDecimal sadzba) throws Exception {
		if (bdph == null || bdph.signum() == 0) {
			return true;
		}
		C_typdph typdph = new C_typdph();
		if (!typdph.loadOneByPrimaryKey(AppResources.conn, AppResources.getParams().getSubParams("Dph").get(key))) {
			((ImportInvoic) parent).errorWithoutImport("Nie je definovaný typ DPH pre sadzbu " + sadzba + " % (" + key + ")");
			return false;
		}
		Faprozuct f = new Faprozuct();
		f.xh = fap.xx;
		f.typ = "D";
		f.typdph = typdph.xx;
		f.scmbd = bdph;
		f.sumbd = bdph;
		f.scmdan = dan;
		f.sumdan = dan;
		f.mena = fap.c;
		f.popis = "DPH " + sadzba + " %";
		fap.addFaprozuc(f);
		return true;
	}

	/** Adds the line to the group of delivery note dl, its prices as line totals. */
	public void addDodListGroupItem(String dl, ItemStruct itemStruct, String kodTovaru, BigDecimal mn, int eanBal) {
		DodListGroup g = null;
		for (DodListGroup d : dodListGroups) {
			if (d.dod_list.equals(dl)) {
				g = d;
			}
		}
		if (g == null) {
			g = new DodListGroup();
			g.dod_list = dl;
			g.dod_list_date = itemStruct.delivery_note_date;
			g.dod_list_place_ean = TngUtilities.isEmpty(itemStruct.delivery_place_ean) ? struct.delivery_place_ean : itemStruct.delivery_place_ean;
			dodListGroups.add(g);
		}
		BigDecimal quantity = TngUtilities.numberOrZero(itemStruct.quantity);
		DodListGroupItem item = new DodListGroupItem();
		item.kod_tovaru = kodTovaru;
		item.articleEan = itemStruct.article_ean;
		item.articleNumber = itemStruct.article_number;
		item.rowNumber = itemStruct.item_number;
		item.mnozstvo = mn;
		item.grossPrice = itemStruct.gross_price == null ? null : itemStruct.gross_price.multiply(quantity);
		item.netPrice = itemStruct.net_price == null ? null : itemStruct.net_price.multiply(quantity);
		item.totalPrice = itemStruct.total_price;
		item.allowanceRate = itemStruct.allowance_rate;
		g.tovary.add(item);
		g.row = g.tovary.size();
	}
	

	/**
	 * Štruktúra s údajmi načítanými z Invoic správy pre faktúru alebo dobropis
	 */
	public static class Struct {

		/** referenčné číslo správy */
		public String userdocid;

		/** variabilný symbol */
		public String variable_symbol;

		/** konštantný symbol */
		public String constant_symbol;

		/** špecifický symbol */
		public String specific_symbol;

		/** číslo bankového účtu */
		public String account_number;

		/** kód banky */
		public String bank_code;

		/** IBAN */
		public String iban;

		/** IČ DPH dodávateľa */
		public String icdph;

		/** dátum vzniku daňovej povinnosti */
		public Date date_of_tax;

		/** dátum splatnosti */
		public Date due_date;

		/** kód meny */
		public String currency;

		/** voľný text 1 */
		public String free_text_1;

		/** voľný text 2 */
		public String free_text_2;

		/** číslo objednávky */
		public String objcis;

		/** číslo dodacieho listu */
		public String dodlist;
		
		/** príznak kontroly dodacieho listu */
		public boolean dodlistCheck;

		/** číslo pôvodného dokumentu */
		public String povodna;

		/** EAN miesta dodania */
		public String delivery_place_ean;

		/** sumy faktúry */
		public BigDecimal taxable_amount, price_invoiced, paid_advance, rounding_difference;

		/** základy, dane a sadzby DPH */
		public BigDecimal bdph0, bdph1, dan1, sadzba1, bdph1_2, dan1_2, sadzba1_2, bdph2, dan2, sadzba2;

		/** základy DPH prenosu daňovej povinnosti */
		public BigDecimal prenosBdph1, prenosBdph1_2, prenosBdph2;

		/** prenos počítame podľa obalov */
		public boolean vypocetPrenosuPodlaObalov = true;

		/** celková zľava a jej percento */
		public BigDecimal totalAllowance, totalAllowanceRate;
	}

	/** One line of the invoice as read from the message. */
	public static class ItemStruct {
		public BigInteger item_number;
		public String article_ean;
		public String article_number;
		public boolean obal;
		public BigDecimal quantity;
		public BigDecimal gross_price;
		public BigDecimal net_price;
		public BigDecimal total_price;
		public BigDecimal vat_rate;
		public BigDecimal allowance_rate;
		public BigDecimal allowance;
		public String unit;
		public String specification;
		public String delivery_place_ean;
		public String delivery_note_number;
		public Date delivery_note_date;
	}

	/** The invoice lines of one delivery note; skladhxx is the matched receipt (null = none). */
	public static class DodListGroup {
		public String dod_list;
		public Date dod_list_date;
		public String dod_list_place_ean;
		public int row;
		public String skladhxx;
		public List<DodListGroupItem> tovary = new ArrayList<DodListGroupItem>();

		public BigDecimal getSumMn() {
			return sum(i -> i.mnozstvo);
		}

		public BigDecimal getSumGrossPrice() {
			return sum(i -> i.grossPrice);
		}

		public BigDecimal getSumNetPrice() {
			return sum(i -> i.netPrice);
		}

		public BigDecimal getSumTotalPrice() {
			return sum(i -> i.totalPrice);
		}

		private BigDecimal sum(Function<DodListGroupItem, BigDecimal> value) {
			BigDecimal s = BigDecimal.ZERO;
			for (DodListGroupItem i : tovary) {
				s = s.add(TngUtilities.numberOrZero(value.apply(i)));
			}
			return s;
		}
	}

	/** One invoice line of a delivery note; the prices are for the whole line. */
	public static class DodListGroupItem {
		/** kód tovaru, "NF#" + EAN pre nenájdený tovar */
		public String kod_tovaru;
		public String articleEan;
		public String articleNumber;
		public BigInteger rowNumber;
		public BigDecimal mnozstvo;
		public BigDecimal grossPrice;
		public BigDecimal netPrice;
		public BigDecimal totalPrice;
		public BigDecimal allowanceRate;
	}
}
