/*
 * Holds settings as a key-to-value map. resolve parses a settings string into it and fills each
 * known key with a default. normalize rewrites the map so every flag is exactly 0 or 1 and no
 * choice value is null. Callers read values through getInt, getString, getBoolean and the two obal
 * helpers, override single entries with setObject, and turn the map back into text with
 * getSettingsAsString. resolve or setObject must run before any read, since a fresh instance has
 * an empty map where every getter yields null or false.
 */
package edi.buffer;

import java.util.LinkedHashMap;

import tangram.library.TngSettingsController;
import tangram.library.TngUtilities;

public class EdimapovanieSettings {
	/**
	 * Each constant's string value, not its Java name, is the key looked up in the settings text
	 * and stored in the map, so editing a string changes which stored entry is read and written.
	 */
	public static final String K_ORD_EXP_distribucny_sklad = "ORD_EXP_distribucny_sklad";
	public static final String K_ORD_EXP_tax_id = "ORD_EXP_tax_id";
	public static final String K_ORD_EXP_state_to_ediid = "ORD_EXP_state_to_ediid";
	public static final String K_ORD_EXP_number_of_units = "ORD_EXP_number_of_units";
	public static final String K_ORD_EXP_ceny = "ORD_EXP_ceny";
	public static final String K_ORD_IMP_identifikacia_tovaru = "ORD_IMP_identifikacia_tovaru";
	public static final String K_ORD_IMP_header_sklad = "ORD_IMP_header_sklad";
	public static final String K_ORD_IMP_ceny = "ORD_IMP_ceny";
	// ALL
	public static final String K_ALL_export_kategoria_obal = "ALL_export_kategoria_obal";
	/**
	 * The stored key text is ALL_export_kumulacia_obal, which differs from this constant's name,
	 * so settings text must use that spelling.
	 */
	public static final String K_ALL_export_cumulate_obal = "ALL_export_kumulacia_obal";
	public static final String K_ALL_import_alt_balenie = "ALL_import_alt_balenie";
	// INV
	public static final String K_INV_EXP_gross_price = "INV_EXP_gross_price";
	public static final String K_INV_EXP_net_price = "INV_EXP_net_price";
	public static final String K_INV_EXP_total_price = "INV_EXP_total_price";
	public static final String K_INV_EXP_tax_id = "INV_EXP_tax_id";
	public static final String K_INV_EXP_fiscal_id = "INV_EXP_fiscal_id";
	public static final String K_INV_EXP_despatch_advice_number = "INV_EXP_dobropis_despath_advice_number";
	public static final String K_INV_EXP_delivery_note_number = "INV_EXP_dobropis_delivery_note_number";
	public static final String K_INV_EXP_dobropis_order_number = "INV_EXP_dobropis_order_number";
	public static final String K_INV_EXP_rows_counting = "INV_EXP_rows_counting";
	public static final String K_INV_EXP_iban_swift = "INV_EXP_iban_swift";
	/**
	 * Unlike the INV keys above, this key and most below keep a K_ prefix inside the stored key
	 * text, and entries saved under it depend on that exact text.
	 */
	public static final String K_INV_EXP_free_text_1_desc = "K_INV_EXP_free_text_1_desc";
	public static final String K_INV_EXP_free_text_2_desc = "K_INV_EXP_free_text_2_desc";
	public static final String K_INV_EXP_country_code = "K_INV_EXP_country_code";
	public static final String K_INV_EXP_Polsko = "K_INV_EXP_polsko";
	public static final String K_INV_EXP_prenos_dph = "K_INV_EXP_prenosDPH";
	public static final String K_INV_EXP_excise_duty_dan = "K_INV_EXP_excise_duty_dan";
	public static final String K_INV_EXP_delivery_druh_dokladu = "K_INV_EXP_delivery_druh_dokladu";
	public static final String K_INV_EXP_number_of_units = "K_INV_EXP_number_of_units";
	public static final String K_INV_IMP_ean_balenie = "K_INV_IMP_ean_balenie";
	public static final String K_INV_IMP_dodlist = "INV_IMP_dodlist";
	public static final String K_INV_IMP_ignore_obaly = "K_INV_IMP_ignore_obaly";
	public static final String K_INV_IMP_ignore_zero_price = "K_INV_IMP_ignore_zero_price";
	public static final String K_INV_IMP_check_net_price = "K_INV_IMP_check_net_price";
	public static final String K_INV_IMP_coop_2018 = "K_INV_IMP_coop_2018";
	// DES
	public static final String K_DES_EXP_gross_price = "DES_EXP_gross_price";
	public static final String K_DES_EXP_consumer_unit_price = "DES_EXP_consumer_unit_price";
	public static final String K_DES_EXP_specification = "DES_EXP_specification";
	public static final String K_DES_EXP_mj_sscc = "DES_EXP_mj_sscc";
	public static final String K_DES_EXP_tax_id = "DES_EXP_tax_id";
	public static final String K_DES_EXP_storehouse = "DES_EXP_storehouse";
	public static final String K_DES_EXP_ceny = "DES_EXP_ceny";
	public static final String K_DES_EXP_number_of_units = "DES_EXP_number_of_units";
	public static final String K_DES_IMP_identifikacia_tovaru = "DES_IMP_identifikacia_tovaru";
	public static final String K_DES_IMP_aperak = "DES_IMP_aperak";
	public static final String K_DES_IMP_recadv = "DES_IMP_recadv";
	public static final String K_RET_EXP_mn_negate = "RET_EXP_mn_negate";

	// ORD_EXP_distribucny_sklad
	public static final int ORD_EXP_distribucny_sklad_prazdne = 0;
	/**
	 * Allowed values for K_ORD_EXP_distribucny_sklad; the value 0 declared above is the default in
	 * resolve and the fallback in normalize when the value is missing or not a number.
	 */
	public static final int ORD_EXP_distribucny_sklad_dodavatel = 1;
	public static final int ORD_EXP_distribucny_sklad_pobocka = 2;
	// ORD_EXP_state_to_ediid
	public static final int ORD_EXP_state_to_ediid_ean_dodavatel = 0;
	public static final int ORD_EXP_state_to_ediid_ean_firma = 1;

	/**
	 * Allowed values shared by K_INV_EXP_tax_id and K_INV_EXP_fiscal_id. resolve defaults the tax
	 * id to 1 and the fiscal id to 0, and normalize falls back to 0 for both.
	 */
	public static final int INV_EXP_tax_fiscal_id_prazdne = 0;
	public static final int INV_EXP_tax_fiscal_id_icdph = 1;
	public static final int INV_EXP_tax_fiscal_id_dicdu = 2;
	/**
	 * Allowed values for K_INV_EXP_despatch_advice_number; 3 is both the resolve default and the
	 * normalize fallback.
	 */
	public static final int INV_EXP_despatch_advice_cdok = 0;
	public static final int INV_EXP_despatch_advice_dodlist = 1;
	public static final int INV_EXP_despatch_advice_obj = 2;
	public static final int INV_EXP_despatch_advice_empty = 3;
	/**
	 * Allowed values for K_INV_EXP_delivery_note_number; 0 is the default and the fallback.
	 */
	public static final int INV_EXP_delivery_note_dodlist = 0;
	public static final int INV_EXP_delivery_note_cdok = 1;

	/**
	 * Allowed values for K_INV_EXP_dobropis_order_number; 0 is the default and the fallback.
	 */
	public static final int INV_EXP_dobropis_normal = 0;
	public static final int INV_EXP_dobropis_dod_list = 1;
	public static final int INV_EXP_dobropis_empty = 2;

	/**
	 * Allowed values for K_INV_IMP_dodlist; 1 is the default and the fallback.
	 */
	public static final int INV_IMP_dodlist_nas = 0;
	public static final int INV_IMP_dodlist_dodavatel = 1;
	public static final int INV_IMP_dodlist_vs = 2;

	// freetext 1
	public static final int INV_EXP_freetext1_prazdne = 0;
	/**
	 * Allowed values for K_INV_EXP_free_text_1_desc; 2 is the default and the fallback.
	 */
	public static final int INV_EXP_freetext1_register = 1;
	public static final int INV_EXP_freetext1_lieh = 2;
	public static final int INV_EXP_freetext1_register_lieh = 3;

	/**
	 * Allowed values for K_ORD_IMP_identifikacia_tovaru, whose default is 0.
	 * K_DES_IMP_identifikacia_tovaru defaults to the literal 0, the same number. Neither resolve
	 * nor normalize checks that a stored number is in this range.
	 */
	public static final int TOVAR_IDENT_INT = 0;
	public static final int TOVAR_IDENT_ALT = 1;
	public static final int TOVAR_IDENT_EAN = 2;
	public static final int TOVAR_IDENT_INT_ALT_EAN = 3;
	public static final int TOVAR_IDENT_INT_EAN_ALT = 4;
	public static final int TOVAR_IDENT_ALT_INT_EAN = 5;
	public static final int TOVAR_IDENT_ALT_EAN_INT = 6;
	public static final int TOVAR_IDENT_EAN_INT_ALT = 7;
	public static final int TOVAR_IDENT_EAN_ALT_INT = 8;

	/**
	 * Values are stored as plain ints in the settings text, so any new option needs a number not
	 * already taken, here continuing after 8.
	 */
	public static final int TOVAR_IDENT_EAN_ALT_PARTNO_INT = 9;
	public static final int TOVAR_IDENT_ALT_EAN_PARTNO_INT = 10;
	public static final int TOVAR_IDENT_EAN_INT = 11;

	// SPECIFICATION
	public static final int DES_EXP_specification_tovar_nazov = 0;
	/**
	 * Allowed values for K_DES_EXP_specification; 0 is the default and the fallback.
	 */
	public static final int DES_EXP_specification_skladr_popis = 1;

	// SSCC
	public static final int DES_EXP_mj_sscc_mu = 0;
	/**
	 * Allowed values for K_DES_EXP_mj_sscc; 0 is the default and the fallback.
	 */
	public static final int DES_EXP_mj_sscc_skladr = 1;

	/**
	 * Values are Integers after resolve, Strings or null for the price keys, and whatever
	 * setObject stored, with "" in place of null. LinkedHashMap keeps insertion order, so
	 * iteration follows the order in which resolve or normalize put the keys.
	 */
	private LinkedHashMap<String, Object> settingsMap = new LinkedHashMap<>();

	public EdimapovanieSettings() {

	}

	/**
	 * Leaves the map empty, so every getter returns null or false until resolve or setObject
	 * refills it.
	 */
	public void clear() {
		settingsMap.clear();
	}

	/**
	 * Clearing first keeps keys from an earlier call from surviving. A null input is read as empty
	 * text, so every key falls back to the default given next to it.
	 */
	public void resolve(String settings) {
		clear();
		if (settings == null) {
			settings = "";
		}
		// The reads below get only a key and a default, so the input string reaches them only
		// through this static field. It is shared by every instance and must be set before the
		// reads.
		TngSettingsController.TNGVAR_VALUE = settings;
		settingsMap.put(K_ORD_EXP_distribucny_sklad,
				TngSettingsController.getInt(K_ORD_EXP_distribucny_sklad, ORD_EXP_distribucny_sklad_prazdne));
		settingsMap.put(K_ORD_EXP_tax_id,
				TngSettingsController.getInt(K_ORD_EXP_tax_id, 1));
		settingsMap.put(K_ORD_EXP_state_to_ediid,
				TngSettingsController.getInt(K_ORD_EXP_state_to_ediid, ORD_EXP_state_to_ediid_ean_dodavatel));
		settingsMap.put(K_ORD_EXP_number_of_units,
				TngSettingsController.getInt(K_ORD_EXP_number_of_units, 1));
		settingsMap.put(K_ORD_EXP_ceny,
				TngSettingsController.getInt(K_ORD_EXP_ceny, 1));
		settingsMap.put(K_ORD_IMP_identifikacia_tovaru,
				TngSettingsController.getInt(K_ORD_IMP_identifikacia_tovaru,
						TOVAR_IDENT_INT));
		settingsMap.put(K_ORD_IMP_header_sklad,
				TngSettingsController.getInt(K_ORD_IMP_header_sklad, 0));
		settingsMap.put(K_ORD_IMP_ceny,
				TngSettingsController.getInt(K_ORD_IMP_ceny, 0));

		settingsMap.put(K_ALL_export_kategoria_obal,
				TngSettingsController.getInt(K_ALL_export_kategoria_obal, 1));
		settingsMap.put(K_ALL_export_cumulate_obal,
				TngSettingsController.getInt(K_ALL_export_cumulate_obal, 0));
		settingsMap.put(K_ALL_import_alt_balenie,
				TngSettingsController.getInt(K_ALL_import_alt_balenie, 0));

		// Price entries are read as strings with a null default, so a missing entry is stored as
		// null. getInt later gives a number only when the text parses, for example "2" gives 2.
		settingsMap.put(K_INV_EXP_gross_price,
				TngSettingsController.getString(K_INV_EXP_gross_price, null));
		settingsMap.put(K_INV_EXP_net_price,
				TngSettingsController.getString(K_INV_EXP_net_price, null));
		settingsMap.put(K_INV_EXP_total_price,
				TngSettingsController.getString(K_INV_EXP_total_price, null));

		settingsMap.put(K_INV_EXP_tax_id,
				TngSettingsController.getInt(K_INV_EXP_tax_id, INV_EXP_tax_fiscal_id_icdph));

		settingsMap.put(K_INV_EXP_fiscal_id,
				TngSettingsController.getInt(K_INV_EXP_fiscal_id, INV_EXP_tax_fiscal_id_prazdne));

		settingsMap
				.put(K_INV_EXP_despatch_advice_number,
						TngSettingsController.getInt(
								K_INV_EXP_despatch_advice_number, INV_EXP_despatch_advice_empty));
		settingsMap.put(K_INV_EXP_delivery_note_number, TngSettingsController
				.getInt(K_INV_EXP_delivery_note_number, INV_EXP_delivery_note_dodlist));
		settingsMap.put(K_INV_EXP_dobropis_order_number, TngSettingsController
				.getInt(K_INV_EXP_dobropis_order_number, INV_EXP_dobropis_normal));
		settingsMap.put(K_INV_EXP_rows_counting,
				TngSettingsController.getInt(K_INV_EXP_rows_counting, 0));
		settingsMap.put(K_INV_EXP_iban_swift,
				TngSettingsController.getInt(K_INV_EXP_iban_swift, 1));
		settingsMap.put(K_INV_EXP_free_text_1_desc,
				TngSettingsController.getInt(K_INV_EXP_free_text_1_desc, INV_EXP_freetext1_lieh));
		settingsMap.put(K_INV_EXP_free_text_2_desc,
				TngSettingsController.getInt(K_INV_EXP_free_text_2_desc, 1));
		settingsMap.put(K_INV_EXP_country_code,
				TngSettingsController.getInt(K_INV_EXP_country_code, 0));
		settingsMap.put(K_INV_EXP_Polsko,
				TngSettingsController.getInt(K_INV_EXP_Polsko, 0));
		settingsMap.put(K_INV_EXP_prenos_dph,
				TngSettingsController.getInt(K_INV_EXP_prenos_dph, 0));
		settingsMap.put(K_INV_EXP_excise_duty_dan,
				TngSettingsController.getInt(K_INV_EXP_excise_duty_dan, 0));
		settingsMap.put(K_INV_EXP_delivery_druh_dokladu,
				TngSettingsController.getInt(K_INV_EXP_delivery_druh_dokladu,
						0));
		settingsMap.put(K_INV_EXP_number_of_units,
				TngSettingsController.getInt(K_INV_EXP_number_of_units, 0));
		settingsMap.put(K_INV_IMP_ean_balenie,
				TngSettingsController.getInt(K_INV_IMP_ean_balenie, 0));
		settingsMap.put(K_INV_IMP_ignore_obaly,
				TngSettingsController.getInt(K_INV_IMP_ignore_obaly, 0));
		settingsMap.put(K_INV_IMP_ignore_zero_price,
				TngSettingsController.getInt(K_INV_IMP_ignore_zero_price, 0));
		settingsMap.put(K_INV_IMP_check_net_price,
				TngSettingsController.getInt(K_INV_IMP_check_net_price, 0));
		settingsMap.put(K_INV_IMP_coop_2018,
				TngSettingsController.getInt(K_INV_IMP_coop_2018, 0));
		settingsMap.put(K_INV_IMP_dodlist,
				TngSettingsController.getInt(K_INV_IMP_dodlist, INV_IMP_dodlist_dodavatel));
		// DES
		settingsMap.put(K_DES_EXP_gross_price,
				TngSettingsController.getString(K_DES_EXP_gross_price, null));
		settingsMap
				.put(K_DES_EXP_consumer_unit_price,
						TngSettingsController.getString(
								K_DES_EXP_consumer_unit_price, null));
		settingsMap
				.put(K_DES_EXP_specification,
						TngSettingsController.getInt(K_DES_EXP_specification,
								DES_EXP_specification_tovar_nazov));
		settingsMap.put(K_DES_EXP_mj_sscc,
				TngSettingsController.getInt(K_DES_EXP_mj_sscc, DES_EXP_mj_sscc_mu));
		settingsMap.put(K_DES_EXP_storehouse,
				TngSettingsController.getInt(K_DES_EXP_storehouse, 0));
		settingsMap.put(K_DES_EXP_ceny,
				TngSettingsController.getInt(K_DES_EXP_ceny, 1));
		settingsMap.put(K_DES_EXP_number_of_units,
				TngSettingsController.getInt(K_DES_EXP_number_of_units, 0));
		settingsMap.put(K_DES_IMP_identifikacia_tovaru,
				TngSettingsController.getInt(K_DES_IMP_identifikacia_tovaru,
						0));
		settingsMap
				.put(K_DES_IMP_aperak, TngSettingsController.getInt(
						K_DES_IMP_aperak, 1));
		settingsMap.put(K_DES_IMP_recadv,
				TngSettingsController.getInt(K_DES_IMP_recadv, 1));

		settingsMap.put(K_DES_EXP_tax_id,
				TngSettingsController.getInt(K_DES_EXP_tax_id, 1));
		settingsMap.put(K_RET_EXP_mn_negate,
				TngSettingsController.getInt(K_RET_EXP_mn_negate, 0));

	}

	/**
	 * Parses the stored value's text, so Integer 3 and String "3" both give 3. A missing key, "",
	 * "x" or a number beyond int range gives null instead of throwing.
	 */
	public Integer getInt(final String key) {
		Object value = settingsMap.get(key);
		if (value == null) {
			return null;
		}
		try {
			return Integer.parseInt(value.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the stored value's text, or null only when the key is absent or mapped to null; an
	 * entry cleared with setObject returns "".
	 */
	public String getString(String key) {
		Object value = settingsMap.get(key);
		if (value == null) {
			return null;
		}
		return value.toString();
	}

	/**
	 * Only a value that parses to exactly 1 counts as true. For example "1" gives true, while 2,
	 * 0, "", a non-number or a missing key give false.
	 */
	public boolean getBoolean(final String key) {
		Integer val = getInt(key);
		if (val == null) {
			return false;
		}
		return val == 1;
	}

	/**
	 * Null is stored as "", so the key stays present: getInt and getBoolean then see null and
	 * false, and getString sees "".
	 */
	public void setObject(final String key, final Object value) {
		settingsMap.put(key, value == null ? "" : value);
	}

	/**
	 * Turning the map into text is handed to the settings controller, which receives the map in
	 * its current insertion order.
	 */
	public String getSettingsAsString() {
		return TngSettingsController.getSettingsFromMap(settingsMap);
	}

	/**
	 * True only when K_ALL_export_kategoria_obal holds 1; resolve defaults it to 1.
	 */
	public boolean isObalEnabled() {
		return getBoolean(K_ALL_export_kategoria_obal);
	}

	/**
	 * True only when K_ALL_export_cumulate_obal holds 1; resolve defaults it to 0.
	 */
	public boolean isObalCumulate() {
		return getBoolean(K_ALL_export_cumulate_obal);
	}

	/**
	 * Reads the value as text so both Integer and String entries work; conversion and the choice
	 * of defaultValue are left to TngUtilities.strToInt.
	 */
	public int getDecimalPlaces(String key, int defaultValue) {
		final String value = getString(key);
		return TngUtilities.strToInt(value, defaultValue);
	}

	/**
	 * Every known key is read into locals before the map is cleared, because clear drops the
	 * values these reads need. Keys not read here, such as ones added only through setObject, are
	 * gone afterwards, and the map is rebuilt in the order of the setObject calls below.
	 */
	public void normalize() {
		Integer jOrdExpDistribucnySklad = getInt(K_ORD_EXP_distribucny_sklad);
		Integer jOrdTaxId = getInt(K_ORD_EXP_tax_id);

		Integer jOrdExpStateToEdiid = getInt(K_ORD_EXP_state_to_ediid);

		// Flags go through getBoolean, so anything other than 1 becomes false: a stored 2 is later
		// written back as 0.
		boolean jOrdExpNumberOfUnits = getBoolean(K_ORD_EXP_number_of_units);
		boolean jOrdExpCeny = getBoolean(K_ORD_EXP_ceny);
		boolean jAllExportKategoriaObal = getBoolean(
				EdimapovanieSettings.K_ALL_export_kategoria_obal);
		boolean jAllExportCumulateObal = getBoolean(K_ALL_export_cumulate_obal);
		boolean jAllImportAltBalenie = getBoolean(K_ALL_import_alt_balenie);

		// Price values go through getInt, so "2" stays 2, while a missing or non-numeric entry
		// becomes null and is later stored as "".
		Integer jDesExpGrossPrice = getInt(K_DES_EXP_gross_price);
		Integer jDesExpConsumerUnitPrice = getInt(K_DES_EXP_consumer_unit_price);

		Integer jDesExpSpecification = getInt(K_DES_EXP_specification);
		Integer jDesExpMjSscc = getInt(K_DES_EXP_mj_sscc);
		boolean jDesExpStorehouse = getBoolean(K_DES_EXP_storehouse);
		boolean jDesExpCeny = getBoolean(K_DES_EXP_ceny);
		boolean jDesExpNumberOfUnits = getBoolean(K_DES_EXP_number_of_units);

		Integer jInvExpGrossPrice = getInt(K_INV_EXP_gross_price);
		Integer jInvExpNetPrice = getInt(K_INV_EXP_net_price);
		Integer jInvExpTotalPrice = getInt(K_INV_EXP_total_price);
		boolean jInvExpRowsCounting = getBoolean(K_INV_EXP_rows_counting);

		boolean jInvExpIbanSwift = getBoolean(K_INV_EXP_iban_swift);
		boolean jInvExpFreeText2Desc = getBoolean(K_INV_EXP_free_text_2_desc);
		boolean jInvExpCountryCode = getBoolean(K_INV_EXP_country_code);
		boolean jInvExpPolsko = getBoolean(K_INV_EXP_Polsko);
		boolean jInvExpPrenosDPH = getBoolean(K_INV_EXP_prenos_dph);
		boolean jInvExpExciseDutyDan = getBoolean(K_INV_EXP_excise_duty_dan);
		boolean jInvExpDeliveryDruhDokladu = getBoolean(
				K_INV_EXP_delivery_druh_dokladu);
		boolean jInvExpNumberOfUnits = getBoolean(K_INV_EXP_number_of_units);
		boolean jInvImportEanBalenie = getBoolean(K_INV_IMP_ean_balenie);
		boolean jInvImportIgnoreObaly = getBoolean(K_INV_IMP_ignore_obaly);
		boolean jInvImportIgnoreZeroPrice = getBoolean(
				K_INV_IMP_ignore_zero_price);
		boolean jInvImportCheckNetPrice = getBoolean(K_INV_IMP_check_net_price);
		boolean jInvImportCoop2018 = getBoolean(K_INV_IMP_coop_2018);

		Integer jOrdImpIdentifikaciaTovaru = getInt(
				K_ORD_IMP_identifikacia_tovaru);
		boolean jOrdImpHeaderSklad = getBoolean(K_ORD_IMP_header_sklad);
		boolean jOrdImpCeny = getBoolean(K_ORD_IMP_ceny);
		Integer jDesImpIdentifikaciaTovaru = getInt(
				K_DES_IMP_identifikacia_tovaru);
		boolean jDesImpAperak = getBoolean(K_DES_IMP_aperak);
		boolean jDesImpRecadv = getBoolean(K_DES_IMP_recadv);

		Integer jInvTaxId = getInt(K_INV_EXP_tax_id);
		Integer jInvFiscalId = getInt(K_INV_EXP_fiscal_id);
		Integer jInvExpDobropisDespatch = getInt(
				EdimapovanieSettings.K_INV_EXP_despatch_advice_number);
		Integer jInvExpDeliveryNoteNumber = getInt(
				EdimapovanieSettings.K_INV_EXP_delivery_note_number);
		Integer jInvExpDobropisOrderNumber = getInt(
				EdimapovanieSettings.K_INV_EXP_dobropis_order_number);
		Integer jInvImpDodlist = getInt(K_INV_IMP_dodlist);
		Integer jInvExpFreeText1 = getInt(K_INV_EXP_free_text_1_desc);

		Integer jDesadvTaxId = getInt(K_DES_EXP_tax_id);
		boolean jRetExpMnNegate = getBoolean(K_RET_EXP_mn_negate);
		// From here the map is empty until the setObject calls below fill it again.
		clear();

		// For choice keys a null value takes the named fallback, and any other int is kept
		// unchecked; for example 7 stays 7.
		setObject(K_ORD_EXP_distribucny_sklad,
				(jOrdExpDistribucnySklad == null ? ORD_EXP_distribucny_sklad_prazdne
						: jOrdExpDistribucnySklad.intValue()));
		// A missing or non-numeric K_ORD_EXP_tax_id becomes 0.
		setObject(K_ORD_EXP_tax_id,
				(jOrdTaxId == null ? 0 : jOrdTaxId.intValue()));
		setObject(K_ORD_EXP_state_to_ediid,
				(jOrdExpStateToEdiid == null ? ORD_EXP_state_to_ediid_ean_dodavatel
						: jOrdExpStateToEdiid.intValue()));
		setObject(K_ORD_EXP_number_of_units, jOrdExpNumberOfUnits ? 1 : 0);
		setObject(K_ORD_EXP_ceny, jOrdExpCeny ? 1 : 0);
		setObject(K_ALL_export_kategoria_obal, jAllExportKategoriaObal ? 1 : 0);
		setObject(K_ALL_export_cumulate_obal, jAllExportCumulateObal ? 1 : 0);
		setObject(K_ALL_import_alt_balenie, jAllImportAltBalenie ? 1 : 0);
		// Null price values are passed as they are, and setObject turns them into "".
		setObject(K_DES_EXP_gross_price, jDesExpGrossPrice);
		setObject(K_DES_EXP_consumer_unit_price, jDesExpConsumerUnitPrice);
		setObject(K_DES_EXP_specification,
				(jDesExpSpecification == null ? DES_EXP_specification_tovar_nazov
						: jDesExpSpecification.intValue()));
		setObject(K_DES_EXP_mj_sscc,
				(jDesExpMjSscc == null ? DES_EXP_mj_sscc_mu : jDesExpMjSscc.intValue()));
		setObject(K_DES_EXP_storehouse, jDesExpStorehouse ? 1 : 0);
		setObject(K_DES_EXP_ceny, jDesExpCeny ? 1 : 0);
		setObject(K_DES_EXP_number_of_units, jDesExpNumberOfUnits ? 1 : 0);
		setObject(K_INV_EXP_gross_price, jInvExpGrossPrice);
		setObject(K_INV_EXP_net_price, jInvExpNetPrice);
		setObject(K_INV_EXP_total_price, jInvExpTotalPrice);
		// Both ids fall back to 0 when missing or not a number.
		setObject(EdimapovanieSettings.K_INV_EXP_tax_id,
				(jInvTaxId == null ? INV_EXP_tax_fiscal_id_prazdne : jInvTaxId.intValue()));
		setObject(EdimapovanieSettings.K_INV_EXP_fiscal_id,
				(jInvFiscalId == null ? INV_EXP_tax_fiscal_id_prazdne : jInvFiscalId.intValue()));
		setObject(EdimapovanieSettings.K_INV_EXP_despatch_advice_number,
				(jInvExpDobropisDespatch == null ? INV_EXP_despatch_advice_empty
						: jInvExpDobropisDespatch.intValue()));
		setObject(EdimapovanieSettings.K_INV_EXP_delivery_note_number,
				(jInvExpDeliveryNoteNumber == null ? INV_EXP_delivery_note_dodlist
						: jInvExpDeliveryNoteNumber.intValue()));
		setObject(K_INV_EXP_dobropis_order_number,
				(jInvExpDobropisOrderNumber == null ? INV_EXP_dobropis_normal
						: jInvExpDobropisOrderNumber.intValue()));
		// Each boolean is written back as 1 for true and 0 for false, so getBoolean on the rebuilt
		// map returns the same result.
		setObject(K_INV_EXP_rows_counting, jInvExpRowsCounting ? 1 : 0);
		setObject(K_INV_EXP_iban_swift, jInvExpIbanSwift ? 1 : 0);
		setObject(EdimapovanieSettings.K_INV_EXP_free_text_1_desc,
				(jInvExpFreeText1 == null ? INV_EXP_freetext1_lieh : jInvExpFreeText1.intValue()));
		setObject(K_INV_EXP_free_text_2_desc, jInvExpFreeText2Desc ? 1 : 0);
		setObject(K_INV_EXP_country_code, jInvExpCountryCode ? 1 : 0);
		setObject(K_INV_EXP_Polsko, jInvExpPolsko ? 1 : 0);
		setObject(K_INV_EXP_prenos_dph, jInvExpPrenosDPH ? 1 : 0);
		setObject(K_INV_EXP_excise_duty_dan, jInvExpExciseDutyDan ? 1 : 0);
		setObject(K_INV_EXP_delivery_druh_dokladu,
				jInvExpDeliveryDruhDokladu ? 1 : 0);
		setObject(K_INV_EXP_number_of_units, jInvExpNumberOfUnits ? 1 : 0);
		setObject(K_INV_IMP_ean_balenie, jInvImportEanBalenie ? 1 : 0);
		setObject(K_INV_IMP_ignore_obaly, jInvImportIgnoreObaly ? 1 : 0);
		setObject(K_INV_IMP_ignore_zero_price,
				jInvImportIgnoreZeroPrice ? 1 : 0);
		setObject(K_INV_IMP_check_net_price, jInvImportCheckNetPrice ? 1 : 0);
		setObject(K_INV_IMP_coop_2018, jInvImportCoop2018 ? 1 : 0);
		// A missing or non-numeric value becomes 0 here and at the DES key below.
		setObject(K_ORD_IMP_identifikacia_tovaru,
				jOrdImpIdentifikaciaTovaru == null ? TOVAR_IDENT_INT
						: jOrdImpIdentifikaciaTovaru.intValue());
		setObject(K_ORD_IMP_header_sklad, jOrdImpHeaderSklad ? 1 : 0);
		setObject(K_ORD_IMP_ceny, jOrdImpCeny ? 1 : 0);
		setObject(K_DES_IMP_identifikacia_tovaru,
				jDesImpIdentifikaciaTovaru == null ? 0
						: jDesImpIdentifikaciaTovaru.intValue());
		setObject(K_DES_IMP_aperak, jDesImpAperak ? 1 : 0);
		setObject(K_DES_IMP_recadv, jDesImpRecadv ? 1 : 0);
		setObject(K_INV_IMP_dodlist,
				(jInvImpDodlist == null ? INV_IMP_dodlist_dodavatel : jInvImpDodlist.intValue()));

		// A missing or non-numeric K_DES_EXP_tax_id becomes 0.
		setObject(K_DES_EXP_tax_id,
				(jDesadvTaxId == null ? 0 : jDesadvTaxId.intValue()));
		// Being the last put, this key comes last in the rebuilt map's order.
		setObject(K_RET_EXP_mn_negate, jRetExpMnNegate ? 1 : 0);
	}

}
