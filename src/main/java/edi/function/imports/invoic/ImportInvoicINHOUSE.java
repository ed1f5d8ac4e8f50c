/*
 * Imports one invoice message in the inhouse line format into a supplier invoice and saves it.
 * `execute` runs `importEdiHeader`, which reads the stored message into the `lines` field. It
 * copies system, header, text and summary values into the shared `struct` and aperak data, then
 * loads the EDI address, branch, EDI firm and firm records. Only if that succeeds does
 * `importEdiRows` parse each line record, let the parent group it by delivery note, check and
 * write each group, and check the invoice total. `importEdiHeader` must run first, because it
 * fills `lines`, which `importEdiRows` reads.
 */
package edi.function.imports.invoic;

import edi.AppResources;
import edi.function.FunctionAbstract;
import edi.function.FunctionUtils;
import edi.function.imports.ImportInvoic;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import struct.INHOUSE.RowSystem;
import struct.INHOUSE.invoic.RowHeader;
import struct.INHOUSE.invoic.RowLine;
import struct.INHOUSE.invoic.RowSummary;
import struct.INHOUSE.invoic.RowText;

import tangram.exception.TngExceptionAbort;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

public class ImportInvoicINHOUSE extends ImportInvoicAbstract {

	private List<String> lines;

	@Override
	public boolean execute() throws Exception {
		// Reset at the start of every run; `prepareAperakData` below runs whether or not the
		// import succeeded.
		parent.aperakData.create = false;

		boolean ret = false;

		// When the header fails, rows are never read and `ret` stays false, so nothing is saved,
		// but aperak data is still prepared.
		if (importEdiHeader()) {
			importEdiRows();

			ret = addFapRozuctFromStruct();
		}

		prepareAperakData();

		// ak nastala chyba, faktura sa ulozi len po potvrdeni pouzivatelom
		boolean hasErrors = parent.comdisData.hasReportsOrActionsOrItems();
		// Outcomes: `ret` false never saves; `ret` true with no errors saves; with errors on the
		// first run it does not save and does not ask; with errors on a later run it saves only if
		// the user answers yes.
		boolean save = ret && !hasErrors;
		if (ret && !parent.firstTimeRun && hasErrors
				&& TngSwing.msgAsk("Importovaná faktúra obsahuje chyby, želáte si ju napriek tomu uložiť?")) {
			save = true;
		}

		if (save)
			fap.insert(AppResources.conn);
		return save;
	}

	/**
	 * Nacita datovu strukturu EDI a na zaklade nastaveni nacita aj EDI system, EDI
	 * adresu a EDI firmu.
	 */
	public boolean importEdiHeader() throws Exception {
		// Cleared so that only this message's system and header parse errors are collected and
		// shown.
		parent.inhouseErrors.clear();

		RowSystem recordSys;
		RowHeader recordHeader;
		RowText recordText;
		RowSummary recordSummary;

		parent.logFile.write("Načítavam hlavičku EDI správy");
		StringReader inputStream = parent.createStringReader(ediSpravaIn);
		// A null reader means the message content could not be loaded; the import stops with a
		// message that includes `ediSpravaIn.xx`.
		if (inputStream == null) {
			((ImportInvoic) parent).errorWithoutImport(
					"Obsah EDI správy sa z databázy nepodarilo načítať [XX=" + ediSpravaIn.xx + "]");
			return false;
		}
		// Kept in a field because the header, text, summary and line record loaders, including
		// those in `importEdiRows`, all parse this same list.
		lines = FunctionUtils.getInputStreamAsList(inputStream);

		{
			recordSys = RowSystem.loadFileLines(lines);
			String sys2 = recordSys.getItemValueAsString(RowSystem.Items.ITEM2);

			parent.aperakData.toGln = sys2;
			// The sender GLN is explicitly set to null; only the receiver GLN comes from the
			// system record.
			parent.aperakData.fromGln = null;
		}

		recordHeader = RowHeader.loadFileLines(lines);

		String hdr2 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM2);
		String hdr3 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM3);
		Date hdr6 = recordHeader.getItemValueAsDate(RowHeader.Items.ITEM6);
		Date hdr5 = recordHeader.getItemValueAsDate(RowHeader.Items.ITEM5);
		Date hdr11 = recordHeader.getItemValueAsDate(RowHeader.Items.ITEM11);
		String hdr14 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM14);
		String hdr18 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM18);
		String hdr21 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM21);
		String hdr28 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM28);
		String hdr30 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM30);
		String hdr33 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM33);
		String hdr34 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM34);
		String hdr35 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM35);
		String hdr36 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM36);
		String hdr37 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM37);
		String hdr38 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM38);
		String hdr39 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM39);
		String hdr40 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM40);
		String hdr42 = recordHeader.getItemValueAsString(RowHeader.Items.ITEM42);

		// zobrazim nenacitane hlavicky struktur
		parent.inhouseErrors.addAll(recordSys.getErrors());
		// Errors from both records are gathered first and shown only when validation is enabled,
		// so parsing continues even with errors.
		parent.inhouseErrors.addAll(recordHeader.getErrors());

		if (AppResources.import_edi_validate)
			parent.showInhouseErrorsIfAny();

		// The header value serves as both document id and default variable symbol. Example: hdr2
		// "123" and an empty hdr37 leaves `variable_symbol` as "123"; a non-empty hdr37 replaces
		// it below.
		struct.userdocid = hdr2;
		struct.variable_symbol = hdr2;

		parent.aperakData.userdocid = hdr2;
		parent.aperakData.refNum = hdr2;

		struct.date_of_tax = hdr6;
		parent.aperakData.refNumDate = hdr5;

		struct.due_date = hdr11;
		struct.objcis = hdr14;
		struct.dodlist = hdr18;
		// True only when hdr3 is exactly "381"; a null hdr3 gives false because the constant is on
		// the left.
		struct.dodlistCheck = "381".equals(hdr3);

		struct.povodna = hdr21;
		parent.aperakData.supplierEan = hdr30;

		struct.account_number = hdr34;
		struct.bank_code = hdr35;
		struct.iban = hdr42;

		struct.constant_symbol = hdr36;
		if (!TngUtilities.isEmpty(hdr37))
			struct.variable_symbol = hdr37;
		struct.specific_symbol = hdr38;

		struct.currency = hdr39;
		struct.icdph = hdr40;

		{
			// The text record only fills the two free texts and adds nothing to `inhouseErrors`.
			recordText = RowText.loadFileLines(lines);

			String txt1 = recordText.getItemValueAsString(RowText.Items.ITEM1);
			String txt2 = recordText.getItemValueAsString(RowText.Items.ITEM2);

			struct.free_text_1 = txt1;
			struct.free_text_2 = txt2;
		}
		// The lookups run in a fixed order, each using the result of an earlier one: the address
		// by hdr28, then the branch by `ediAdresa.pobocka`, then the EDI firm by hdr30/hdr33, then
		// the firm records by `ediFirma`. The first failure reports an error and returns false.
		if (!ediAdresa.loadImport(AppResources.conn, hdr28)) {
			((ImportInvoic) parent)
					.errorWithoutImport("Nenájdené EDI údaje pre adresu používateľa: \nEANDELIVPLACE-" + hdr28);
			return false;
		}

		if (!adresaPobocka.loadOneByPrimaryKey(AppResources.conn, ediAdresa.pobocka)) {
			((ImportInvoic) parent)
					.errorWithoutImport("Nedefinované údaje o pobočke [" + ediAdresa.pobocka + "] používateľa programu");
			return false;
		}

		if (!ediFirma.loadImportNoInvplace(AppResources.conn, hdr30, hdr33)) {
			((ImportInvoic) parent).errorWithoutImport("Nenájdené EDI údaje pre firmu: \nEANFIRMA-" + hdr30 //$NON-NLS-1$
					+ "\nEANPOBOCKA-" + hdr33); //$NON-NLS-1$
			return false;
		}

		// The external e-mail addresses come from the EDI firm record just loaded.
		parent.extEmails = ediFirma.email;

		if (!firmaPobocka.loadOneByFirmaPobocka(AppResources.conn, ediFirma.firma, ediFirma.pobocka)) {
			((ImportInvoic) parent).errorWithoutImport("Firma " + ediFirma.firma
					+ (ediFirma.pobocka == null ? "" : "/" + ediFirma.pobocka) + " nenájdená v adresári firiem");
			return false;
		}

		// Loads the head-office record by passing a null branch; a failure is reported with the
		// same message text as the branch lookup above.
		if (!firmaCentrala.loadOneByFirmaPobocka(AppResources.conn, ediFirma.firma, null)) {
			((ImportInvoic) parent).errorWithoutImport("Firma " + ediFirma.firma
					+ (ediFirma.pobocka == null ? "" : "/" + ediFirma.pobocka) + " nenájdená v adresári firiem");
			return false;
		}

		{
			recordSummary = RowSummary.loadFileLines(lines);

			BigDecimal sum02 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM2);
			BigDecimal sum03 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM3);
			BigDecimal sum04 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM4);
			BigDecimal sum05 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM5);
			BigDecimal sum06 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM6);
			BigDecimal sum07 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM7);
			BigDecimal sum08 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM8);
			BigDecimal sum09 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM9);
			BigDecimal sum20 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM20);
			BigDecimal sum21 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM21);
			BigDecimal sum30 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM30);
			BigDecimal sum33 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM33);
			BigDecimal sum35 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM35);
			BigDecimal sum37 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM37);
			BigDecimal sum38 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM38);
			BigDecimal sum39 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM39);
			BigDecimal sum44 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM44);
			BigDecimal sum46 = recordSummary.getItemValueAsDecimal(RowSummary.Items.ITEM46);

			// Summary amounts map to the invoice fields by item position, not in item order. For
			// example, ITEM2 fills `bdph0`, ITEM3 and ITEM4 fill `bdph1` and `bdph2`, and ITEM8
			// and ITEM9 fill the matching tax amounts.
			struct.taxable_amount = sum05;
			struct.price_invoiced = sum30;
			struct.paid_advance = sum33;
			struct.rounding_difference = sum35;
			struct.bdph0 = sum02;
			struct.bdph1 = sum03;
			struct.dan1 = sum08;
			struct.sadzba1 = sum06;
			struct.bdph1_2 = sum37;
			struct.dan1_2 = sum39;
			struct.sadzba1_2 = sum38;
			struct.bdph2 = sum04;
			struct.dan2 = sum09;
			struct.sadzba2 = sum07;
			struct.prenosBdph1 = sum44;
			struct.prenosBdph2 = sum46;
			// Set to false here rather than derived from the message.
			struct.vypocetPrenosuPodlaObalov = false;

			struct.totalAllowance = sum21;
			struct.totalAllowanceRate = sum20;
		}

		// The header's result is `addFap`'s result, so `struct` must be fully filled before this
		// call.
		return ((ImportInvoic) parent).addFap(this);
	}

	private void importEdiRows() throws Exception {
		// A fresh list on each run; `addDodList` fills it through `this` while the lines are read.
		dodListGroups = new ArrayList<>();

		List<RowLine> items = RowLine.loadFileLines(lines);

		// The first pass counts progress per line record; the second pass resets the maximum to
		// the number of groups.
		parent.progress.setMax(items.size());
		for (int i = 0; i < items.size(); i++) {
			// Cleared per line so that validation shows only the current line's errors.
			parent.inhouseErrors.clear();

			parent.progress.setProgress(i);

			// Cancelling throws `TngExceptionAbort`, which leaves `execute` before any save.
			if (parent.progress.isCanceled())
				throw new TngExceptionAbort("Operácia prerušená používateľom");

			parent.logFile.write("Načítavam riadok EDI správy " + (i + 1) + "/" + items.size());
			RowLine item = items.get(i);

			ImportInvoicAbstract.ItemStruct itemStruct = importEdiRow(item);

			// On failure `tryAbort` is called; the next line is processed only if that call
			// returns.
			boolean success = ((ImportInvoic) parent).addDodList(this, itemStruct);
			if (!success)
				parent.tryAbort();
		}

		// mam zoznam dodlistov zoskupeny podla dodListu
		// kontrola dodlistov a zapis do faprozuctov
		parent.progress.setMax(dodListGroups.size());
		// Runs after all lines are read, so each group holds every line of its delivery note
		// before it is checked.
		for (int i = 0; i < dodListGroups.size(); i++) {
			ImportInvoicAbstract.DodListGroup g = dodListGroups.get(i);

			parent.progress.setProgress(i);

			if (parent.progress.isCanceled())
				throw new TngExceptionAbort("Operácia prerušená používateľom");

			parent.logFile.write("Kontrolujem príjemku " + (i + 1) + "/" + dodListGroups.size() + " [DODLIST: "
					+ g.dod_list + "]");
			// Each group is checked before it is written; `addPrijemkaFaprozuct` is reached after
			// a failed check only if `tryAbort` returns.
			boolean success = ((ImportInvoic) parent).checkDodList(this, g);
			if (!success)
				parent.tryAbort();

			parent.logFile.write("Zapisujem príjemku " + (i + 1) + "/" + dodListGroups.size() + " [DODLIST: "
					+ g.dod_list + "] do faktúry");
			((ImportInvoic) parent).addPrijemkaFaprozuct(this, g);
		}

		// kontrola celkovej sumy
		parent.logFile.write("Kontrolujem sumu faktúry");
		((ImportInvoic) parent).checkFap(this);
	}

	/**
	 * Metoda priradi hodnoty z riadku EDI k strukture polozky. Pri zapnutej
	 * validacii zobrazi chyby nacitania riadku.
	 */
	private ImportInvoicAbstract.ItemStruct importEdiRow(RowLine item) throws Exception {
		ImportInvoicAbstract.ItemStruct itemStruct = new ImportInvoicAbstract.ItemStruct();

		// The item number is read as an integer and is also passed along with this line's errors.
		BigInteger lin2 = item.getItemValueAsInteger(RowLine.Items.ITEM2);
		String lin3 = item.getItemValueAsString(RowLine.Items.ITEM3);
		String lin4 = item.getItemValueAsString(RowLine.Items.ITEM4);
		String lin5 = item.getItemValueAsString(RowLine.Items.ITEM5);
		BigDecimal lin6 = item.getItemValueAsDecimal(RowLine.Items.ITEM6);
		BigDecimal lin7 = item.getItemValueAsDecimal(RowLine.Items.ITEM7);
		BigDecimal lin8 = item.getItemValueAsDecimal(RowLine.Items.ITEM8);
		BigDecimal lin9 = item.getItemValueAsDecimal(RowLine.Items.ITEM9);
		BigDecimal lin10 = item.getItemValueAsDecimal(RowLine.Items.ITEM10);
		BigDecimal lin11 = item.getItemValueAsDecimal(RowLine.Items.ITEM11);
		BigDecimal lin12 = item.getItemValueAsDecimal(RowLine.Items.ITEM12);
		String lin13 = item.getItemValueAsString(RowLine.Items.ITEM13);
		String lin19 = item.getItemValueAsString(RowLine.Items.ITEM19);
		String lin34 = item.getItemValueAsString(RowLine.Items.ITEM34);
		String lin25 = item.getItemValueAsString(RowLine.Items.ITEM25);
		Date lin26 = item.getItemValueAsDate(RowLine.Items.ITEM26);

		// Errors from parsing this single line, added before validation can display them.
		parent.inhouseErrors.addAll(item.getErrors());

		FunctionAbstract.extendInhouseLineErrors(parent.inhouseErrors, lin2);

		if (AppResources.import_edi_validate)
			parent.showInhouseErrorsIfAny();

		itemStruct.item_number = lin2;
		itemStruct.article_ean = lin3;
		itemStruct.article_number = lin4;
		// True only for exactly "O"; null, empty or lowercase values give false.
		itemStruct.obal = "O".equals(lin5);
		itemStruct.quantity = lin6;
		itemStruct.gross_price = lin7;
		itemStruct.net_price = lin10;
		itemStruct.total_price = lin11;
		itemStruct.vat_rate = lin12;
		// Items 8 and 9 are the allowance rate and amount, and they sit between the gross price
		// (7) and net price (10) in the line.
		itemStruct.allowance_rate = lin8;
		itemStruct.allowance = lin9;
		itemStruct.unit = lin13;
		itemStruct.specification = lin34;
		itemStruct.delivery_place_ean = lin19;
		itemStruct.delivery_note_number = lin25;
		itemStruct.delivery_note_date = lin26;

		return itemStruct;
	}

}
