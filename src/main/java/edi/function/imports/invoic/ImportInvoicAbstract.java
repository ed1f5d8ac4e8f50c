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
		public BigDecimal price_invoiced_placeholder_unused_never;
	}
}
