/*
 * Imports one incoming INVOIC message into a received-invoice record (parent.fap) with accounting
 * rows (Faprozuct). executeOne checks the message format and the central address, picks a handler
 * for the D01B, D96A or INHOUSE format, gives it the message, this importer and the central
 * address, and runs it. The handler calls back into this class: addFap fills the invoice header,
 * addDodList groups line items by delivery note, and checkDodList and checkFap compare those
 * groups with stored goods receipts and the invoice totals. Accounting rows copy parent.fap.xx as
 * their xh, and addFap is where that value is set.
 */
package edi.function.imports;

import edi.AppResources;
import edi.buffer.Adresa;
import edi.buffer.C_dfp;
import edi.buffer.Ediadresa;
import edi.buffer.EdimapovanieSettings;
import edi.buffer.Edispravyin;
import edi.buffer.Fap;
import edi.buffer.Faprozuct;
import edi.buffer.Skladh;
import edi.buffer.Tovary;
import edi.buffer.Zamky;
import edi.function.FunctionUtils;
import edi.function.imports.invoic.ImportInvoicAbstract;
import edi.function.imports.invoic.ImportInvoicD01B;
import edi.function.imports.invoic.ImportInvoicD96A;
import edi.function.imports.invoic.ImportInvoicINHOUSE;
import edi.panel.PanelDatum;
import edi.struct.AperakError;
import edi.struct.Kategoria;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tangram.library.TngConnection;
import tangram.library.TngSettingsController;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngDlg;

/**
 * Members such as aperakData, logFile, resultBuilder, resultText, error, tryAbort and getFormat
 * are used here but are not declared in this class.
 */
public class ImportInvoic extends ImportAbstract {
    
    public ImportInvoic() {
        super();
        // The module name "INVOIC" is set once, when the importer is constructed.
        setModule("INVOIC");
    }

    /**
     * Generate (insert) FAKTC for EDISPRAVYIN
     *
     * @param ediSpravaIn
     * @return
     * @throws Exception
     */
    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) throws Exception {
        // 0. kontrola na format
        String chkMsgType = FunctionUtils.checkMsgType(getFormat());
        // checkMsgType returns an error text when the format is not accepted and null when it is.
        // On a text, the message is rejected before any handler is built, and unlike the branches
        // below, aperakData.create is left as it is.
        if (chkMsgType != null) {
            errorWithoutImport(chkMsgType);
            return false;
        }
        
        // 0. kontrola centrala
        Adresa adresaCentrala = new Adresa();
        // The address row with key "0" is the user's central office. It is handed to the handler,
        // and addFap uses its icdph when the branch has none.
        if (!adresaCentrala.loadOneByPrimaryKey(AppResources.conn, "0")) {
            errorWithoutImport("Nedefinované údaje o centrále používateľa programu");
            aperakData.create = false;
            return false;
        }
        
        // Only D01B and D96A set a package path. INHOUSE leaves the path untouched, and any other
        // format ends the import with aperakData.create cleared.
        ImportInvoicAbstract abstr = null;
        String format = getFormat();
        if ("D01B".equals(format)) {
            abstr = new ImportInvoicD01B();
            setPackagePath("struct.D01B.invoic");
        } else if ("D96A".equals(format)) {
            abstr = new ImportInvoicD96A();
            setPackagePath("struct.D96A.invoic");
        } else if ("INHOUSE".equals(format)) {
            abstr = new ImportInvoicINHOUSE();
        } else {
            errorWithoutImport("Import Invoic " + format + " nie je implementovaný");
            aperakData.create = false;
            return false;
        }
        
        // All three setters run before execute, because the handler calls back into this importer
        // (addFap, addDodList and the rest) through the parent reference.
        abstr.setEdiSpravaIn(ediSpravaIn);
        abstr.setParent(this);
        abstr.setAdresaCentrala(adresaCentrala);
        // resultText is copied from the handler only on success. On failure the handler's own
        // reporting is all that is left.
        if (abstr.execute()) {
            resultText = abstr.getResultText();
            return true;
        } else {
            return false;
        }
        
    }

    /**
     * Chyba a bez vytvorenia faktúry
     *
     * @param error
     */
    public void errorWithoutImport(String error) {
        // The warning dialog appears only when showing errors is enabled and no autocontroller is
        // set, that is, in an interactive run. The log line and the result text are written in
        // every case. insert(0, ...) puts each new error at the front, so the result lists the
        // latest error first.
        if (AppResources.exp_imp_edi_show_error && getAutocontroller() == null) {
            TngSwing.msgWarning(error + "\nFaktúra nebude importovaná");
        }
        logFile.write(error + ".\nFaktúra nebude importovaná");
        resultBuilder.insert(0, error + "\n");
    }
    
    /**
     * Pridaj hlavičku pre faktúru
     *
     * @param parent
     * @throws Exception
     */
    public boolean addFap(ImportInvoicAbstract parent) throws Exception {
        // 0. celý import do Fap
        if (TngUtilities.isEmpty(parent.ediAdresa.dfp)) {
            // addFap checks the invoice kind, the posting date and the supplier number, in that
            // order, then copies the header fields into parent.fap. Each failure goes through
            // errorWithoutImport, clears aperakData.create and returns false at once, so later
            // steps never run. First, the branch's EDI address must name an invoice kind (dfp).
            errorWithoutImport("Pobočka používateľa programu " + parent.ediAdresa.pobocka + " nema definovaný druh prijatej faktúry.");
            aperakData.create = false;
            return false;
        }
        // 1. získaj údaje o druhu faktúry
        C_dfp c_dfp = new C_dfp();
        // The invoice kind must exist in C_dfp and have a positive vdigits. createFaktc below
        // depends on that digit count and fails when the sequence number no longer fits.
        if (!c_dfp.loadOneByPrimaryKey(AppResources.conn, parent.ediAdresa.dfp)) {
            errorWithoutImport("Druh prijatej faktúry [XX=" + parent.ediAdresa.dfp + "] nie je v číselníku definovaný.");
            aperakData.create = false;
            return false;
        } else {
            if (c_dfp.vdigits <= 0) {
                errorWithoutImport("Druh prijatej faktúry [" + c_dfp.xx + "-" + c_dfp.nazov + "] nemá definovaný počet číslic poradového čísla.");
                aperakData.create = false;
                return false;
            }
        }
        // d_prij is the receipt moment (now), while d becomes the posting date. The two can
        // differ.
        Date d_prij = new Date();
        Date d = null;
        
        TngSettingsController tsc = new TngSettingsController();
        tsc.load(AppResources.conn, "select hodnota from tn_cfg where kluc='CFG_EKO'"); // FAP_UCTZP
        // With FAP_UCTZP = 1 in the CFG_EKO settings, the posting date is the tax date from the
        // message. Any other value, or no value (default 0), uses today. A missing tax date in the
        // first case ends the import just below.
        if (tsc.getInt("FAP_UCTZP", 0) == 1) {
            d = parent.struct.date_of_tax;
        } else {
            d = d_prij;
        }
        if (d == null) {
            errorWithoutImport("Nie je definovaný dátum zaúčtovania.");
            aperakData.create = false;
            return false;
        }
        Zamky zamky = new Zamky();
        // The lock check runs only when a "FAP" row exists in Zamky. When d falls in a locked
        // period, an interactive user may type a new date, which is prefilled with
        // zamky.getNextDate(d). A headless run, or a user who declines or cancels the dialog,
        // keeps cancelImport true and the import stops.
        if (zamky.loadOneByPrimaryKey(AppResources.conn, "FAP")) {
            if (zamky.isLocked(d)) {
                String msg = "Dátum zaúčtovania '" + TngUtilities.dateToStr(d) + "' je v uzamknutom období.";
                boolean cancelImport = true;
                if (getAutocontroller() == null) {
                    String ask = msg + "\n\nŽeláte si ručne zadať dátum zaúčtovania?";
                    if (TngSwing.msgAsk(ask)) {
                        PanelDatum p = new PanelDatum();
                        p.setData("Dátum zaúčtovania", zamky.getNextDate(d));
                        if (TngDlg.runModal(p)) {
                            d = p.getDate();
                            cancelImport = false;
                        }
                    }
                }
                if (cancelImport) {
                    errorWithoutImport(msg);
                    aperakData.create = false;
                    return false;
                }
            }
        }
        // 2. dolej údaje do fap
        parent.fap.xx = TngConnection.getNewXx();
        parent.fap.df = c_dfp.xx;
        if (!parent.fap.createFaktc(AppResources.conn, c_dfp, d)) {
            errorWithoutImport("Poradové číslo faktúry prekročilo max. počet číslic.");
            aperakData.create = false;
            return false;
        }
        // 2. kontrola FAKTDOD
        boolean faktdodExists = Fap.checkFaktdod(AppResources.conn, parent.ediFirma.firma, parent.struct.userdocid);
        // checkFaktdod reports whether this supplier firm already has a received invoice with the
        // same supplier number (userdocid). Automated runs always stop here. An interactive user
        // may confirm and continue, which is what the empty branch does.
        if (faktdodExists) {
            String msg = "Pre dodávateľa [" + parent.ediFirma.firma + "-" + parent.firmaPobocka.nazov1 + "] už evidujeme prijatú faktúru s dodávateľským číslom [FAKTDOD=" + parent.struct.userdocid + "]";
            if (getAutocontroller() == null && TngSwing.msgAsk(msg + "\n\nŽeláte si pokračovať v importe do prijatých faktúr?")) {
                // pouzivatel potvrdil pokracovanie
            } else {
                errorWithoutImport(msg);
                aperakData.create = false;
                return false;
            }
        }
        // 3. dolej ostatne udaje
        parent.fap.faktdod = parent.struct.userdocid;
        parent.fap.uctkod = parent.ediFirma.fapuctkod;
        // uctflg is fixed to "R", and uo is derived from the posting date d, not from the receipt
        // date.
        parent.fap.uctflg = "R";
        parent.fap.uo = Fap.generateUo(d);
        parent.fap.firma = parent.ediFirma.firma;
        parent.fap.pobocka = parent.ediFirma.pobocka;
        parent.fap.icdph = parent.struct.icdph;
        // The buyer VAT id comes from the branch, or from the central office when the branch has
        // none. When it holds several comma-separated ids, the last trimmed one starting with "SK"
        // wins, for example "CZ1, SK2, SK3" gives "SK3". With no such id it becomes null. A single
        // id is kept unchanged even without the prefix, so "DE1" stays "DE1".
        String uicdph = TngUtilities.isEmpty(parent.adresaPobocka.icdph) ? parent.adresaCentrala.icdph : parent.adresaPobocka.icdph;
        if (!TngUtilities.isEmpty(uicdph)) {
            String[] uics = TngUtilities.strTokenizeNotNull(uicdph, ',');
            if (uics.length > 1) {
                uicdph = null;
                for (String uic : uics) {
                    uic = uic.trim();
                    if (uic.startsWith("SK")) {
                        uicdph = uic;
                    }
                }
            }
        }
        parent.fap.uicdph = uicdph;
        parent.fap.vs = parent.struct.variable_symbol;
        // The constant symbol from the message wins when it is non-empty. Otherwise the invoice
        // kind's default is used.
        parent.fap.ks = (parent.struct.constant_symbol != null && parent.struct.constant_symbol.length() != 0) ? parent.struct.constant_symbol : c_dfp.ks;
        parent.fap.ss = parent.struct.specific_symbol;
        // The description joins both free texts with ";" and is cut to 60 characters. Texts "A"
        // and empty give "A;", and empty and "B" give "B".
        parent.fap.popis = TngUtilities.strLeft(((parent.struct.free_text_1 != null && parent.struct.free_text_1.length() != 0)
                ? parent.struct.free_text_1 + ";" : "") + ((parent.struct.free_text_2 != null && parent.struct.free_text_2.length() != 0) ? parent.struct.free_text_2 : ""), 60);
        // The payment method comes from the invoice kind, and falls back to "P" when that is null
        // or empty.
        parent.fap.sp_uhrady = (c_dfp.sp_uhrady != null && c_dfp.sp_uhrady.length() != 0) ? c_dfp.sp_uhrady : "P";
        parent.fap.c_kodbuctu = c_dfp.c_kodbuctu;
        // An IBAN is preferred. Without one, the account is built as number "/" bank code, so
        // "123" and "0900" give "123/0900" and "123" alone gives "123/". Only when both parts are
        // missing does the lone "/" turn into null.
        String bankucet = parent.struct.iban;
        if (!TngUtilities.isEmpty(bankucet)) {
            // ponechaj
        } else {
            bankucet = (parent.struct.account_number != null) ? parent.struct.account_number : "";
            bankucet += '/';
            bankucet += (parent.struct.bank_code != null) ? parent.struct.bank_code : "";
            if ("/".equals(bankucet)) {
                bankucet = null;
            }
        }
        parent.fap.bankucet = bankucet;
        // The message's tax date fills the tax, VAT-report, original and rate dates, the due date
        // comes straight from the message, and the payment date is cleared.
        parent.fap.d_zdanpl = parent.struct.date_of_tax;
        parent.fap.kvdatum = parent.struct.date_of_tax;
        parent.fap.d_origdod = parent.struct.date_of_tax;
        parent.fap.d_prij = d_prij;
        parent.fap.d_splatn = parent.struct.due_date;
        parent.fap.d_zauct = d;
        parent.fap.d_kurzdph = parent.struct.date_of_tax;
        parent.fap.d_uhrad = null;
        parent.fap.str = c_dfp.str;
        parent.fap.zak = c_dfp.zak;
        parent.fap.kp = c_dfp.kp;
        // Order number and original document are cut to 20 and 30 characters to fit the record.
        parent.fap.objcis = TngUtilities.strLeft(parent.struct.objcis, 20);
        parent.fap.povodna = TngUtilities.strLeft(parent.struct.povodna, 30);
        parent.fap.c = parent.struct.currency;
        parent.fap.xp = FunctionUtils.getDefaultXpValue();
        // Both totals are turned from null into zero before the subtraction, so the VAT sum can
        // always be computed. For example, 121.00 - 100.00 gives 21.00. paid_advance and
        // rounding_difference are copied without this step.
        parent.struct.price_invoiced = TngUtilities.numberOrZero(parent.struct.price_invoiced);
        parent.struct.taxable_amount = TngUtilities.numberOrZero(parent.struct.taxable_amount);
        parent.fap.sumuhr = parent.struct.price_invoiced; // suma celkom s DPH
        parent.fap.sumbd = parent.struct.taxable_amount; // suma zakladu dane
        parent.fap.sumdan = parent.struct.price_invoiced.subtract(parent.struct.taxable_amount);
        parent.fap.sumzal = parent.struct.paid_advance;
        parent.fap.sumzao = parent.struct.rounding_difference;
        // The scm* amounts repeat the sum* amounts, and both exchange rates are set to 1.
        parent.fap.scmuhr = parent.struct.price_invoiced; // suma celkom s DPH
        parent.fap.scmbd = parent.struct.taxable_amount; // suma zakladu dane
        parent.fap.scmdan = parent.struct.price_invoiced.subtract(parent.struct.taxable_amount);
        parent.fap.scmzal = parent.struct.paid_advance;
        parent.fap.scmzao = parent.struct.rounding_difference;
        parent.fap.kurz = BigDecimal.ONE;
        parent.fap.kurzdph = BigDecimal.ONE;
        return true;
    }
    
    /**
     * Pridaj na zoskupenie prijemkaItem
     *
     * @param parent
     * @param itemStruct
     * @return
     * @throws Exception
     */
    public boolean addDodList(ImportInvoicAbstract parent, ImportInvoicAbstract.ItemStruct itemStruct) throws Exception {
        // addDodList works from the per-firm mapping settings. The item's own delivery note number
        // overrides the document-level one. When both are empty, the item is reported, left out of
        // any group, and false is returned.
        EdimapovanieSettings ediFirmaConfig = parent.ediFirma.mapovanieItem.nastaveniaItem;
        String dl = null;
        String documentDodList = parent.struct.dodlist;
        if (!TngUtilities.isEmpty(documentDodList)) {
            dl = documentDodList;
        }
        if (!TngUtilities.isEmpty(itemStruct.delivery_note_number)) {
            dl = itemStruct.delivery_note_number;
        }
        if (dl == null) {
            error("Nezadané číslo dodacieho listu v XML súbore.");
            return false;
        }
        boolean isError = false;
        // "NF#" plus the EAN marks an article that could not be resolved, and checkDodList later
        // skips codes with that prefix. An unknown article is reported as an APERAK error, but it
        // is still added to its group under the NF# code, and the method returns false.
        String kodTovaru = "NF#" + itemStruct.article_ean;
        Tovary tovar = new Tovary();
        // tovar.mn is set to the item quantity before resolution. The value it holds after
        // resolution is what gets grouped, together with tovar.eanBal.
        tovar.mn = itemStruct.quantity;
        int tovarIdent = ediFirmaConfig.getInt("DES_IMP_identifikacia_tovaru");
        boolean altBalenie = ediFirmaConfig.getBoolean("ALL_import_alt_balenie");
        // Resolution uses the EAN, the supplier's article number, the firm, the branch's skalias,
        // the identification mode (DES_IMP_identifikacia_tovaru) and the alternative-packaging
        // flag (ALL_import_alt_balenie).
        if (!tovar.resolveItemAsTovarForDesadv(itemStruct.article_ean, itemStruct.article_number, parent.ediFirma.firma, parent.firmaPobocka.skalias, tovarIdent, altBalenie)) {
            AperakError aperakError = new AperakError();
            aperakError.code = "303";
            aperakError.text = "Na riadkovej položke číslo " + itemStruct.item_number + " sa nachádza neznámy EAN tovaru: " + itemStruct.article_ean + " (ARTICLE_NUMBER=" + itemStruct.article_number + ").";
            parent.addAndShowAperakError(aperakError);
            isError = true;
        } else {
            kodTovaru = tovar.kod;
        }
        parent.addDodListGroupItem(dl, itemStruct, kodTovaru, tovar.mn, tovar.eanBal);
        return !isError;
    }
    
    /**
     * Skontroluj na dodacom liste
     *
     * @param parent
     * @param g
     * @return
     * @throws Exception
     */
    public boolean checkDodList(ImportInvoicAbstract parent, ImportInvoicAbstract.DodListGroup g) throws Exception {
        EdimapovanieSettings ediFirmaConfig = parent.ediFirma.mapovanieItem.nastaveniaItem;
        // The receipt is matched on dodlist by default. With dodlistCheck on and INV_IMP_dodlist
        // set, the nas mode matches the text after the last "_" as cdok together with druhdok =
        // ediAdresa.skdok (a value such as "ABC" with no "_" is used whole). The dodavatel mode
        // keeps the default match, and the vs mode matches on vs. Any other value keeps the
        // default. Values pass through sqlQuote before they go into the SQL text.
        boolean dodListCheck = parent.struct.dodlistCheck; // ak je nastavene 'dodListCheck', dodaci list sa hlada podla konfiguracie INV_IMP_dodlist
        String dodlistWhere = "dodlist='" + sqlQuote(g.dod_list) + "'";
        if (dodListCheck) {
            Integer dodlistConfig = ediFirmaConfig.getInt("INV_IMP_dodlist");
            if (dodlistConfig != null) {
                int c = dodlistConfig;
                if (c == EdimapovanieSettings.INV_IMP_dodlist_nas) {
                    // cislo dokladu za poslednym "_" - napr. Výdajka_109_29900100 -> 29900100
                    String dodListCdok = g.dod_list;
                    int lastIdxOf = dodListCdok.lastIndexOf("_");
                    if (lastIdxOf != -1) {
                        dodListCdok = dodListCdok.substring(lastIdxOf + 1);
                        dodListCdok = dodListCdok.trim();
                    }
                    dodlistWhere = "cdok='" + sqlQuote(dodListCdok) + "' AND druhdok='" + parent.ediAdresa.skdok + "'";
                } else if (c == EdimapovanieSettings.INV_IMP_dodlist_dodavatel) {
                    // dodlist z 'DocumentNumber'
                    dodlistWhere = "dodlist='" + sqlQuote(g.dod_list) + "'";
                } else if (c == EdimapovanieSettings.INV_IMP_dodlist_vs) {
                    // podla VS
                    dodlistWhere = "vs='" + sqlQuote(g.dod_list) + "'";
                }
            }
        }
        BigDecimal ONE_HUNDRED = new BigDecimal(100);
        // hladaj prijemky len za poslednych X dni
        int period = AppResources.importInvoiceDodlistPeriod; // X
        // A negative period is treated as 0, so the search window never starts after the current
        // database time.
        if (period < 0) {
            // zaporne obdobie nahrad nulou
            period = 0;
        }
        // Candidates are receipts of this firm and branch (a null branch becomes "pobocka is
        // null"), with kategoria 'A', no ddxx, and dated within the period, ordered by xid, oldest
        // first.
        String where = "WHERE firma='" + parent.ediFirma.firma + "' and " + (parent.ediFirma.pobocka == null ? "pobocka is null" : ("pobocka='" + parent.ediFirma.pobocka + "'"));
        where += " AND " + dodlistWhere + " AND kategoria='A' AND ddxx IS NULL AND datum>=sysdate-" + period;
        String order = "ORDER BY xid"; // najstarsiu vyhovujucu
        List<Skladh> skladhs = Skladh.loadMore(AppResources.conn, where, order);
        // No candidate clears g.skladhxx, records error report 118 with a required action, and
        // returns false.
        if (skladhs.size() == 0) {
            g.skladhxx = null;
            String errText = "Pre dodací list číslo: " + g.dod_list + " neevidujeme príjemku tovaru.";
            parent.parent.comdisData.addErrorReport("ZZZ", "118", "Neevidujeme príjemku tovaru", 0, errText);
            parent.parent.comdisData.addRequiredAction("AG", "100", "Opravte prosím chyby v sekcii Hlavička a zašlite faktúru znovu na kontrolu");
            error(errText);
            return false;
        }
        Skladh skladh = null;
        if (skladhs.size() == 1) {
            // len jedna prijemka
            skladh = skladhs.get(0);
        }
        
        // With several candidates, the first one in xid order whose skladr row count and sum(mnp)
        // both equal the group's item count and total quantity is taken. For example, a group of 3
        // items totalling 10, with candidates A (3 rows, 12) and B (3 rows, 10), picks B.
        if (skladhs.size() > 1) {
            // viacero prijemok - skus najst prijemku co sedi v pocte poloziek a mnozstve
            // pocet polozok z dodacieho listu
            int dodListCount = g.tovary.size();
            // suma z dodacieho listu
            BigDecimal dodListMn = g.getSumMn();
            
            for (int i = 0; i < skladhs.size() && skladh == null; i++) {
                Skladh skladhHelp = skladhs.get(i);
                String querySkladr = "select count(*),sum(mnp) from skladr where xh='" + skladhHelp.xx + "'";
                Object[] datas = AppResources.conn.queryObjectsWet(querySkladr);
                if (datas != null && datas.length == 2) {
                    // An unreadable count becomes -1 and so never equals a group size. A null
                    // quantity sum never matches.
                    int prijemkaCount = TngUtilities.strToInt(datas[0], -1);
                    BigDecimal prijemkaMn = TngUtilities.stringToNumber(datas[1] == null ? null : (datas[1].toString()));
                    
                    if (dodListCount == prijemkaCount && (dodListMn != null && prijemkaMn != null && dodListMn.compareTo(prijemkaMn) == 0)) {
                        skladh = skladhHelp;
                    }
                }
            }
        }
        // skladh can still be null only when several candidates existed and none matched, so this
        // is reported as "several receipts" (119) and false is returned.
        if (skladh == null) {
            String errText = "Pre dodací list číslo: " + g.dod_list + " evidujeme viacero (" + skladhs.size() + ") príjemok.";
            parent.parent.comdisData.addErrorReport("ZZZ", "119", "Evidujeme viacero príjemok", 0, errText);
            parent.parent.comdisData.addRequiredAction("AG", "100", "Opravte prosím chyby v sekcii Hlavička a zašlite faktúru znovu na kontrolu");
            error(errText);
            return false;
        }
        // The chosen receipt is stored on the group, where addPrijemkaFaprozuct later links it to
        // the invoice.
        g.skladhxx = skladh.xx;
        // kontrola na dodacom liste
        boolean comdisErrorLines = false;
        for (Iterator<ImportInvoicAbstract.DodListGroupItem> it2 = g.tovary.iterator(); it2.hasNext();) {
            ImportInvoicAbstract.DodListGroupItem item = it2.next();
            // Only resolved articles are checked. Packaging items are skipped when
            // K_INV_IMP_ignore_obaly is set, and items with a zero price are skipped when
            // K_INV_IMP_ignore_zero_price is set. Which price is checked (net or gross) depends on
            // K_INV_IMP_check_net_price.
            if (item.kod_tovaru != null && !item.kod_tovaru.startsWith("NF#")) {
                // kontroluj len najdeny tovar
                boolean ignoreObaly = ediFirmaConfig.getBoolean("K_INV_IMP_ignore_obaly");
                if (ignoreObaly) {
                    Object kateg = AppResources.conn.queryObjectWet("select kategoria from tovary where xx='" + item.kod_tovaru + "'");
                    Kategoria kategoria = new Kategoria(kateg == null ? null : kateg.toString());
                    if (kategoria.isObal()) {
                        // nastavene na ignorovanie obalov
                        continue;
                    }
                }
                boolean ignoreZeroPrice = ediFirmaConfig.getBoolean("K_INV_IMP_ignore_zero_price");
                boolean checkNetPrice = ediFirmaConfig.getBoolean("K_INV_IMP_check_net_price"); // kontroluj netto cenu
                BigDecimal checkPrice = TngUtilities.numberOrZero(checkNetPrice ? item.netPrice : item.grossPrice);
                if (ignoreZeroPrice && (checkPrice == null || checkPrice.signum() == 0)) {
                    // nastavene na ignorovanie nulovej ceny
                    continue;
                }
                // For this article on the chosen receipt, the query sums the quantity and the
                // quantity times nadcena, and the second sum is rounded. With no row, error 120 is
                // recorded, tryAbort runs, and continue skips the remaining checks for this item.
                // The finally block still closes the statement.
                String query = "SELECT sum(nvl(mnp,0)), sum(nvl(mnp,0)*nvl(nadcena,0)) FROM SKLADR WHERE xh='" + skladh.xx + "' and KOD='" + item.kod_tovaru + "' GROUP BY xh,kod";
                BigDecimal sumMnp = BigDecimal.ZERO;
                BigDecimal sumCena = BigDecimal.ZERO;
                Statement st = null;
                try {
                    st = AppResources.conn.execStatement(st, query);
                    ResultSet rs = st.getResultSet();
                    if (rs.next()) {
                        sumMnp = TngUtilities.numberOrZero(rs.getBigDecimal(1)); // suma mnozstvo
                        sumCena = FunctionUtils.round(TngUtilities.numberOrZero(rs.getBigDecimal(2))); // suma cena, zaokruhlena
                    } else {
                        // tovar sa na prijemke nenachadza
                        String ean = item.kod_tovaru;
                        ean = TngUtilities.strExt(ean, ",", item.articleEan);
                        ean = TngUtilities.strExt(ean, ",", item.articleNumber);
                        int riadok = item.rowNumber.intValue();
                        String errText = "Tovar s uvedeným EAN kódom: " + ean + " sa nenachádza na príjemke číslo: " + skladh.druhdok + "_" + skladh.cdok + " na riadku " + riadok + ".";
                        parent.parent.comdisData.addErrorReport("ZZZ", "120", "Tovar s uvedeným EAN kódom sa nenachádza na príjemke", riadok, errText);
                        parent.parent.comdisData.addRequiredAction("AG", "300", "Opravte prosím chyby v sekcii Riadkové položky a zašlite faktúru znovu na kontrolu");
                        error(errText);
                        tryAbort();
                        continue;
                    }
                } finally {
                    AppResources.conn.close(st);
                }
                
                // kontrola mnozstva
                if (item.mnozstvo.compareTo(sumMnp) != 0) {
                    int riadok = item.rowNumber.intValue();
                    String errText = "Uvedené množstvo nezodpovedá množstvu uvedenému na príjemke číslo: " + skladh.druhdok + "_" + skladh.cdok + ". Uvedená hodnota: " + item.mnozstvo + ", očakávaná hodnota: " + sumMnp + " (QUANTITY) na riadku " + riadok + ".";
                    parent.parent.comdisData.addErrorReport("ZZZ", "306", "Uvedené množstvo nezodpovedá množstvu uvedenému na príjemke", riadok, errText);
                    error(errText);
                    tryAbort();
                    comdisErrorLines = true;
                }
                // kontrola cena
                BigDecimal dodlistRiadokOdchylka = TngUtilities.numberOrZero(AppResources.dodlistRiadokOdchylka); // import faktur - odchylka v cene na riadku
                // A price difference within dodlistRiadokOdchylka is only logged. For example,
                // with a tolerance of 0.05, a price of 10.03 against 10.00 (difference 0.03) is
                // logged only. A larger difference records error 307, calls tryAbort and marks the
                // line error.
                if (checkPrice.compareTo(sumCena) != 0) {
                    boolean onlyLog = checkPrice.subtract(sumCena).abs().compareTo(dodlistRiadokOdchylka) <= 0; // pokiaľ je rozdiel v rozpätí odchylky, tak iba logni
                    int riadok = item.rowNumber.intValue();
                    String errText = "Uvedená cena za jednotku pred odpočítaním zliav nezodpovedá zmluvne dohodnutej cene. Uvedená cena: " + checkPrice + ", očakávaná hodnota: " + sumCena + " (GROSS_PRICE) na riadku " + riadok + ".";
                    error(errText, onlyLog);
                    if (!onlyLog) {
                        parent.parent.comdisData.addErrorReport("ZZZ", "307", "Uvedená cena za jednotku pred odpočítaním zliav nezodpovedá zmluvne dohodnutej cene", riadok, errText);
                        tryAbort();
                        comdisErrorLines = true;
                    }
                }
                // kontrola nettoprice v zavislosti od ALLOWANCE_RATE
                BigDecimal itemNetPrice = TngUtilities.numberOrZero(item.netPrice);
                BigDecimal itemAllowanceRate = item.allowanceRate;
                BigDecimal itemNetPriceMem = null;
                // With an allowance rate, the expected net price is the checked price times (100 -
                // rate) / 100, so 20.00 at 10 % gives 18.0000. Dividing by 100 always terminates,
                // so the divide without a scale is exact. A difference of 0.01 or more is only
                // logged. Without a rate, no net check runs and itemNetPriceMem stays null.
                if (itemAllowanceRate != null) {
                    BigDecimal zlava1 = ONE_HUNDRED.subtract(itemAllowanceRate);
                    BigDecimal zlava2 = zlava1.divide(ONE_HUNDRED);
                    itemNetPriceMem = TngUtilities.numberOrZero(checkPrice).multiply(zlava2);
                    BigDecimal netPriceDelta = itemNetPriceMem.subtract(itemNetPrice).abs();
                    if (netPriceDelta.compareTo(new BigDecimal("0.01")) >= 0) { // rozdiel aspon 0.01 sa iba loguje
                        String errText = "Uvedená cena za jednotku po odpočítaní zliav nezodpovedá cene pred odpočítaním zliav vynásobenej percentom zľavy. Uvedená cena: " + itemNetPrice + ", očakávaná hodnota: " + itemNetPriceMem + " (GROSS_PRICE*ALLOWANCE_RATE) na riadku " + item.rowNumber.intValue();
                        error(errText, true);
                    }
                }
                // kontrola celkovej ceny za polozku
                BigDecimal totalPriceComputedMem = itemNetPriceMem; // vypocitana cena
                BigDecimal totalPriceComputedXml = itemNetPrice;
                BigDecimal totalPrice = TngUtilities.numberOrZero(item.totalPrice);
                BigDecimal totalPriceDelta1 = itemNetPriceMem == null ? null : totalPrice.subtract(totalPriceComputedMem).abs(); // rozdiel vzhladom na vypocitanu cenu
                BigDecimal totalPriceDelta2 = totalPrice.subtract(totalPriceComputedXml).abs(); // rozdiel vzhladom netto z xml
                
                BigDecimal totalPriceDelta = totalPriceDelta2; // defaultne je rozdiel vzhladom netto z xml
                BigDecimal totalPriceComputed = totalPriceComputedXml;
                // The item total is compared with both the computed net price and the message net
                // price, and the closer one is used. For example, a total of 18.00 with a computed
                // value of 18.00 and a message value of 17.50 uses the computed value, with a
                // delta of 0.
                if (totalPriceDelta1 != null && totalPriceDelta1.compareTo(totalPriceDelta2) < 0) {
                    // blizsia je vypocitana cena
                    totalPriceComputed = totalPriceComputedMem;
                    totalPriceDelta = totalPriceDelta1;
                }
                
                BigDecimal dodlistRiadokGrossPriceOdchylka = TngUtilities.numberOrZero(AppResources.dodlistRiadokNetPriceOdchylka); // import faktur - povolena odchylka v procentach celkove ceny na riadku
                // A zero total skips this check, which also avoids dividing by zero. The deviation
                // is delta / total * 100 at scale 10, so a delta of 0.5 on 100 is 0.5 %. It is
                // only logged when strictly below the allowed percentage, while the unit price
                // check above uses <=.
                if (totalPrice.signum() != 0) {
                    BigDecimal deltaPriceOdchylka = totalPriceDelta.divide(totalPrice, 10, RoundingMode.HALF_UP).multiply(ONE_HUNDRED).abs();
                    if (deltaPriceOdchylka.signum() != 0) {
                        boolean onlyLog = deltaPriceOdchylka.compareTo(dodlistRiadokGrossPriceOdchylka) < 0; // v rozpati povolenej odchylky iba logni
                        int riadok = item.rowNumber.intValue();
                        String errText = "Uvedená celková cena za položku je nesprávna. Uvedená hodnota: " + FunctionUtils.round(totalPrice, 4) + ", očakávaná hodnota : " + FunctionUtils.round(totalPriceComputed, 4) + " (TOTAL_PRICE) na riadku " + riadok + ".";
                        error(errText, onlyLog);
                        if (!onlyLog) {
                            parent.parent.comdisData.addErrorReport("ZZZ", "311", "Uvedená celková cena za položku je nesprávna", riadok, errText);
                            tryAbort();
                            comdisErrorLines = true;
                        }
                    }
                }
            }
        }
        
        // suma celkom
        String query = "SELECT sum(nvl(mnp,0)), sum(nvl(mnp,0)*nvl(nadcena,0)) FROM SKLADR WHERE xh='" + skladh.xx + "' GROUP BY xh";
        BigDecimal sumSumMnp = BigDecimal.ZERO;
        BigDecimal sumSumCena = BigDecimal.ZERO;
        Statement st = null;
        try {
            st = AppResources.conn.execStatement(st, query);
            ResultSet rs = st.getResultSet();
            if (rs.next()) {
                sumSumMnp = TngUtilities.numberOrZero(rs.getBigDecimal(1)); // suma mnozstvo
                sumSumCena = FunctionUtils.round(TngUtilities.numberOrZero(rs.getBigDecimal(2))); // suma cena
            }
        } finally {
            AppResources.conn.close(st);
        }
        String deliveryPlaceStr = getStrByDeliveryPlaceEan(parent, g.dod_list_place_ean);
        BigDecimal rozdielMaxPr = parent.firmaPobocka.rozdiel_max_pr;
        // The allowed total difference comes from the branch, and from the central office when the
        // branch value is null, with null there meaning 0.
        if (rozdielMaxPr == null) {
            rozdielMaxPr = TngUtilities.numberOrZero(parent.firmaCentrala.rozdiel_max_pr);
        }
        BigDecimal grossPriceSum = FunctionUtils.round(g.getSumGrossPrice());
        // Within tolerance the mismatch is only logged. Beyond it, a custom error is recorded and
        // tryAbort runs. In both cases a rounding row books the difference. For example, 100.02
        // against 100.00 with a tolerance of 0.05 is logged and books +0.02.
        if (grossPriceSum.compareTo(sumSumCena) != 0) {
            boolean onlyLog = grossPriceSum.subtract(sumSumCena).abs().compareTo(rozdielMaxPr) <= 0;
            String errText = "Uvedená celková suma za dodací list je nesprávna. Uvedená hodnota: " + grossPriceSum + ", očakávaná hodnota podľa príjemky: " + sumSumCena;
            error(errText, onlyLog);
            if (!onlyLog) {
                parent.parent.comdisData.addCustomError(errText);
                tryAbort();
            }
            addDlPrZaokrFaprozuct(parent, grossPriceSum, sumSumCena, deliveryPlaceStr, skladh, g);
        }
        // firemnu zlavu (rozdiel netto a brutto sumy) zaknihuj bez ohladu na odchylky
        BigDecimal netPriceSum = g.getSumNetPrice();
        // The net minus gross difference of the group is booked as a company discount even when
        // other checks failed.
        addZlavaFaprozuct(parent, grossPriceSum, FunctionUtils.round(netPriceSum), deliveryPlaceStr);
        
        if (comdisErrorLines) {
            parent.parent.comdisData.addRequiredAction("AG", "310", "Opravte prosím chyby v cene, množstve alebo zľave v sekcii Riadkové položky, prepočítajte údaje v sumarizácii a zašlite faktúru znovu na kontrolu");
        }
        // The result is true even when line or total errors were recorded. Only a missing or
        // ambiguous receipt returns false.
        return true;
    }
    
    /**
     * Skontroluj na sumarizacnom riadku
     *
     * @param parent
     * @throws Exception
     */
    public void checkFap(ImportInvoicAbstract parent) throws Exception {
        // checkFap adds up the net prices of every group, subtracts the invoice allowance, rounds
        // the result, and compares it with the stated taxable amount. The tolerance comes from
        // rozdiel_max_fap of the branch, then of the central office, with null meaning 0. Beyond
        // it, a custom error is recorded and tryAbort runs. Either way the difference is booked as
        // invoice rounding. For example, items of 99.98 against a taxable amount of 100.00 book
        // +0.02.
        BigDecimal netPriceSum = BigDecimal.ZERO;
        for (int i = 0; i < parent.dodListGroups.size(); i++) {
            ImportInvoicAbstract.DodListGroup g = parent.dodListGroups.get(i);
            netPriceSum = netPriceSum.add(g.getSumNetPrice());
        }
        BigDecimal rozdielMaxFap = parent.firmaPobocka.rozdiel_max_fap;
        if (rozdielMaxFap == null) {
            rozdielMaxFap = TngUtilities.numberOrZero(parent.firmaCentrala.rozdiel_max_fap);
        }
        BigDecimal totalAllowance = TngUtilities.numberOrZero(parent.struct.totalAllowance);
        BigDecimal netPriceWithoutAllowance = FunctionUtils.round(netPriceSum.subtract(totalAllowance));
        BigDecimal taxableAmount = TngUtilities.numberOrZero(parent.struct.taxable_amount);
        if (netPriceWithoutAllowance.compareTo(taxableAmount) != 0) {
            boolean onlyLog = netPriceWithoutAllowance.subtract(taxableAmount).abs().compareTo(rozdielMaxFap) <= 0;
            String errText = "Uvedená celková suma za faktúru je nesprávna. Uvedená hodnota: " + taxableAmount + ", očakávaná hodnota podľa sumy riadkov faktúry: " + netPriceWithoutAllowance;
            error(errText, onlyLog);
            if (!onlyLog) {
                parent.parent.comdisData.addCustomError(errText);
                tryAbort();
            }
            addFapZaokrFaprozuct(parent, netPriceWithoutAllowance, taxableAmount);
        }
    }
    
    /**
     * Pridaj riadok do FaprozuzctItem podla DL/x
     *
     * @param parent
     * @param g
     */
    public void addPrijemkaFaprozuct(ImportInvoicAbstract parent, ImportInvoicAbstract.DodListGroup g) throws Exception {
        // The type "X" row ties a delivery-note group to the invoice. Its description lists the
        // note, date, quantity, total, row and cost centre, cut to 60 characters. The receipt is
        // registered through addDlXx only when the group found one, since g.skladhxx is null
        // otherwise.
        Faprozuct f = new Faprozuct();
        f.xh = parent.fap.xx;
        f.typ = "X";
        f.skladhxx = g.skladhxx;
        
        String deliveryPlaceStr = getStrByDeliveryPlaceEan(parent, g.dod_list_place_ean);
        f.popis = TngUtilities.strLeft("<EDI>DL=" + g.dod_list + " " + TngUtilities.dateToStr(g.dod_list_date) + " MN=" + TngUtilities.numberToString(g.getSumMn(), 2) + " SUMA=" + TngUtilities.numberToString(g.getSumTotalPrice(), 2) + " R=" + g.row + " STR=" + deliveryPlaceStr, 60);
        parent.fap.addFaprozuc(f);
        if (!TngUtilities.isEmpty(g.skladhxx)) {
            parent.fap.addDlXx(g.skladhxx);
        }
    }
    
    /**
     * Rozdiel medzi sumou DL a sumou prijemky zaknihuj ako riadok zaokruhlenia
     *
     * @param parent
     * @param xmlDlSum
     * @param dbPrijemkaSum
     * @param deliveryPlaceStr
     */
    public void addDlPrZaokrFaprozuct(ImportInvoicAbstract parent, BigDecimal xmlDlSum, BigDecimal dbPrijemkaSum, String deliveryPlaceStr, Skladh skladh, ImportInvoicAbstract.DodListGroup dodListGroup) {
        // Nulls count as zero, and the booked amount is message sum minus receipt sum, so 100.02 -
        // 100.00 gives +0.02. A zero difference adds no row. The row goes to the delivery-note
        // rounding account under the delivery place's cost centre. Its description joins druhdok
        // and cdok with "/".
        xmlDlSum = TngUtilities.numberOrZero(xmlDlSum);
        dbPrijemkaSum = TngUtilities.numberOrZero(dbPrijemkaSum);
        BigDecimal zaokr = xmlDlSum.subtract(dbPrijemkaSum);
        if (zaokr.signum() == 0) {
            return;
        }
        Faprozuct f = new Faprozuct();
        f.xh = parent.fap.xx;
        f.typ = "B";
        f.scmbd = zaokr;
        f.sumbd = zaokr;
        f.mena = parent.fap.c;
        f.ucet = AppResources.ucetZaokrDodlist;
        f.str = deliveryPlaceStr;
        f.popis = "Zaokr. DL " + TngUtilities.strExt(skladh.druhdok, "/", String.valueOf(skladh.cdok)) + " " + TngUtilities.dateToStr(skladh.datum) + " " + dodListGroup.dod_list;
        parent.fap.addFaprozuc(f);
    }
    
    /**
     * Ak je rozdiel medzi netto a brutto sumou, zaknihuj ho ako firemnu zlavu
     *
     * @param parent
     * @param xmlGrossPriceSum
     * @param xmlNetPriceSum
     * @param deliveryPlaceStr
     */
    private void addZlavaFaprozuct(ImportInvoicAbstract parent, BigDecimal xmlGrossPriceSum, BigDecimal xmlNetPriceSum, String deliveryPlaceStr) {
        // The discount is net minus gross, so a gross of 100.00 with a net of 95.00 books -5.00 on
        // the company discount account. Equal sums add nothing.
        xmlGrossPriceSum = TngUtilities.numberOrZero(xmlGrossPriceSum);
        xmlNetPriceSum = TngUtilities.numberOrZero(xmlNetPriceSum);
        BigDecimal zlava = xmlNetPriceSum.subtract(xmlGrossPriceSum);
        if (zlava.signum() == 0) {
            return;
        }
        Faprozuct f = new Faprozuct();
        f.xh = parent.fap.xx;
        f.typ = "B";
        f.scmbd = zlava;
        f.sumbd = zlava;
        f.mena = parent.fap.c;
        f.ucet = AppResources.ucetFiremnaZlava;
        f.str = deliveryPlaceStr;
        f.popis = "Firemná zľava";
        parent.fap.addFaprozuc(f);
    }
    
    /**
     * Rozdiel medzi sumou riadkov a celkovou sumou faktury zaknihuj ako riadok
     * zaokruhlenia
     *
     * @param parent
     * @param itemsSum
     * @param totalSum
     */
    public void addFapZaokrFaprozuct(ImportInvoicAbstract parent, BigDecimal itemsSum, BigDecimal totalSum) {
        // The sign here is invoice total minus items, the reverse order of the delivery-note
        // rounding helper's arguments. The cost centre is the fixed invoice one, not a delivery
        // place.
        itemsSum = TngUtilities.numberOrZero(itemsSum);
        totalSum = TngUtilities.numberOrZero(totalSum);
        BigDecimal zaokr = totalSum.subtract(itemsSum);
        if (zaokr.signum() == 0) {
            return;
        }
        Faprozuct f = new Faprozuct();
        f.xh = parent.fap.xx;
        f.typ = "B";
        f.scmbd = zaokr;
        f.sumbd = zaokr;
        f.mena = parent.fap.c;
        f.ucet = AppResources.ucetZaokrFaktura;
        f.str = AppResources.strFaktura;
        f.popis = "Zaokrúhlenie faktúry";
        parent.fap.addFaprozuc(f);
    }
    
    /**
     * Pre zaokruhlenia naplnaj strediskom
     *
     * @param parent
     * @param deliveryPlaceEan
     * @return
     */
    private String getStrByDeliveryPlaceEan(ImportInvoicAbstract parent, String deliveryPlaceEan) {
        // The default cost centre is that of the branch's warehouse. A delivery-place EAN that
        // loads as an EDI address replaces it with that address's warehouse centre. An exception
        // during the lookup is logged and the default is kept.
        String invoiceStr = parent.ediAdresa.sklad.str;
        if (TngUtilities.isEmpty(deliveryPlaceEan)) {
            return invoiceStr;
        }
        Ediadresa ediAdresa = new Ediadresa();
        try {
            if (ediAdresa.loadImport(AppResources.conn, deliveryPlaceEan)) {
                invoiceStr = ediAdresa.sklad.str;
            }
        } catch (Exception e) {
            TngUtilities.exceptionLog(e);
        }
        return invoiceStr;
    }

    /**
     * Zdvoj apostrofy pre pouzitie hodnoty v SQL retazci
     *
     * @param value
     * @return
     */
    private static String sqlQuote(String value) {
        // Each apostrophe is doubled so the value stays inside a quoted SQL literal. For example,
        // a'b becomes a''b. A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
