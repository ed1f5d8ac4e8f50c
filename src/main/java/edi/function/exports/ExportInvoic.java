/*
 * Builds an INVOIC D01B document for each selected issued invoice and writes it to the EDI
 * provider's INVOIC folder. exportOne loads the invoice, the addresses and the folder, then walks
 * the invoice's delivery notes. Their rows become line items, and their net amounts are summed per
 * VAT rate in a map ordered from the highest rate down. The sign of the total base decides between
 * invoice 380 and credit note 381, and a sign factor then makes a credit note's amounts positive.
 * Header, parties and items follow the partner's mapping settings in cfg, which exportOne sets
 * before noteNumber and item read it. The finished envelope goes to writeResponse.
 */
package edi.function.exports;

import static edi.buffer.EdimapovanieSettings.*;

import edi.AppResources;
import edi.buffer.EdimapovanieSettings;
import edi.buffer.Edimerjed;
import edi.buffer.Fav;
import edi.buffer.Obph;
import edi.buffer.Skladh;
import edi.buffer.Skladr;
import edi.function.FunctionUtils;
import edi.struct.Kategoria;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import struct.D01B.invoic.Biztalk1;
import struct.D01B.invoic.Buyer;
import struct.D01B.invoic.DeliveryPlace;
import struct.D01B.invoic.FormHeader;
import struct.D01B.invoic.Invoicee;
import struct.D01B.invoic.Item;
import struct.D01B.invoic.MonetaryAmounts;
import struct.D01B.invoic.ObjectFactory;
import struct.D01B.invoic.Referencies;
import struct.D01B.invoic.State;
import struct.D01B.invoic.Supplier;
import struct.D01B.invoic.TaxDetails;
import struct.D01B.invoic.XmlDocument;

import tangram.library.TngUtilities;

/**
 * Export of issued invoices (FAV) as INVOIC D01B messages: the goods rows of the delivery notes the
 * invoice bills, the summary per VAT rate, per the partner's INV_EXP_* mapping; an invoice with a
 * negative total is sent as a credit note (381).
 */
public class ExportInvoic extends ExportAbstract {
    /**
     * One JAXB factory creates every element of the document.
     */
    private final ObjectFactory of = new ObjectFactory();
    /**
     * The current partner's mapping settings, replaced for each invoice in exportOne.
     */
    private EdimapovanieSettings cfg;

    /**
     * Module and format are fixed; documents names the invoices in the run summary.
     */
    public ExportInvoic() {
        setModule("INVOIC");
        setFormat("D01B");
        documents = "faktúry";
    }

    /** Loads the invoice, its partner, our addresses (branch of "Export EDI FAV") and its delivery notes, and writes the file. */
    @Override
    protected boolean exportOne(String xx) throws Exception {
        Fav fav = new Fav();
        if (!fav.loadOneByPrimaryKey(AppResources.conn, xx)) {
            error("Vydaná faktúra [XX=" + xx + "] nebola nájdená");
            return false;
        }
        // An empty setting becomes null, which loadAddresses treats as the collective branch "0".
        String pobocka = AppResources.getParams().getSubParams("Export EDI FAV").get("pobocka");
        if (!loadAddresses(fav.firma, fav.pobocka, TngUtilities.isEmpty(pobocka) ? null : pobocka)) {
            return false;
        }
        // The folder is checked before any rows are loaded, so a partner without one fails early.
        String adr = ediFirma.poskytovatelItem.exp_invoicadr;
        if (TngUtilities.isEmpty(adr)) {
            error("Poskytovateľ EDI nemá zadaný adresár pre INVOIC");
            return false;
        }
        cfg = ediFirma.mapovanieItem.nastaveniaItem;
        // The invoice number is df followed by faktc. For example, df "FA" and faktc 123 give
        // "FA123"; a missing part adds nothing.
        String number = FunctionUtils.getDfFaktc(fav);
        logFile.write("Export INVOIC D01B faktúry " + number);

        // the rows of each delivery note; the VAT bases per rate (highest first) and the first order number
        Map<Skladh, List<Skladr>> notes = new LinkedHashMap<>();
        // reverseOrder makes iteration run from the highest rate down, which taxDetails relies on
        // to assign rate groups.
        TreeMap<BigDecimal, BigDecimal> bases = new TreeMap<>(Comparator.reverseOrder());
        String order = null;
        for (Skladh skladh : fav.loadSkladh(AppResources.conn)) {
            // The rows are loaded with the partner's exptovean setting and the stock alias of the
            // branch firm when the note has a branch, otherwise of the head office.
            List<Skladr> rows = Skladr.loadMoreByXhInvoice(AppResources.conn, skladh.xx, ediFirma.exptovean,
                    skladh.pobocka == null ? firmaCentrala.skalias : firmaPobocka.skalias);
            for (Skladr r : rows) {
                // Each row adds price times quantity, rounded to 2 places, to its rate's base. For
                // example, rows 10 × 2.50 and 4 × 1.25 at 20 % put 30.00 under 20.00. TreeMap
                // compares keys numerically, so 20 and 20.00 share one entry.
                bases.merge(FunctionUtils.round(r.sadzba_dph), FunctionUtils.round(r.cm_bdph.multiply(r.mnv)), BigDecimal::add);
                // Once an order number is found, later rows skip the Obph load. A found order
                // whose extcis is null leaves order null, so loading continues.
                Obph obph = order == null ? r.loadObph() : null;
                if (obph != null) {
                    order = obph.extcis;
                }
            }
            // The LinkedHashMap keeps the notes in load order, so "first" below is the first note
            // loaded.
            notes.put(skladh, rows);
        }
        // An invoice without delivery note rows fails, and execute rolls it back.
        if (bases.isEmpty()) {
            error("Neboli nájdené žiadne riadky dodacích listov faktúry " + number);
            return false;
        }
        BigDecimal taxable = bases.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        // For example, bases 30.00 and -50.00 sum to -20.00, so the document becomes a credit note
        // with sign -1.
        boolean credit = taxable.signum() < 0;
        // a credit note states its amounts as positive
        BigDecimal sign = BigDecimal.valueOf(credit ? -1 : 1);
        // The first note supplies the header's delivery note number, despatch advice number and
        // possibly the order number.
        Skladh first = notes.keySet().iterator().next();

        FormHeader header = of.createFormHeader();
        header.setUserdocid(number);
        header.setDocumentType(credit ? "381" : "380");
        // The codes match FunctionConst: 9 is an original message and 42 is payment to a bank
        // account.
        header.setMessageFunction("9");
        header.setDocumentDate(date(fav.datum));
        header.setDateOfTax(date(fav.d_zdanpl));
        header.setDueDate(date(fav.d_splatn));
        header.setPaymentMeans("42");
        header.setCurrencyCode(fav.mena);
        // Both register settings put our branch's register in free text 1, falling back to the
        // head office's register when the branch has none.
        int freeText1 = cfg.getInt(K_INV_EXP_free_text_1_desc);
        if (freeText1 == INV_EXP_freetext1_register || freeText1 == INV_EXP_freetext1_register_lieh) {
            header.setFreeText1(TngUtilities.isEmpty(adresaPobocka.register) ? adresaCentrala.register : adresaPobocka.register);
        }

        Referencies referencies = of.createReferencies();
        // An invoice always uses the normal order number. A credit note follows its own setting:
        // normal gives the first order's extcis, dod_list gives the first note's dodlist, and any
        // other value gives none.
        int orderNumber = credit ? cfg.getInt(K_INV_EXP_dobropis_order_number) : INV_EXP_dobropis_normal;
        referencies.setOrderNumber(orderNumber == INV_EXP_dobropis_normal ? order : orderNumber == INV_EXP_dobropis_dod_list ? first.dodlist : null);
        referencies.setDeliveryNoteNumber(noteNumber(first));
        int despatch = cfg.getInt(K_INV_EXP_despatch_advice_number);
        // The despatch advice number is the first note's cdok, its dodlist, or the order number,
        // according to the setting; any other value leaves it empty.
        referencies.setDespatchAdviceNumber(despatch == INV_EXP_despatch_advice_cdok ? String.valueOf(first.cdok)
                : despatch == INV_EXP_despatch_advice_dodlist ? first.dodlist : despatch == INV_EXP_despatch_advice_obj ? order : null);
        // Only a credit note carries a reference number, taken from fav.povodna.
        if (credit) {
            referencies.setReferenceNumber(fav.povodna);
        }
        header.setReferencies(referencies);

        // This one setting switches the country codes on for both buyer and supplier.
        boolean country = cfg.getBoolean(K_INV_EXP_country_code);
        Buyer buyer = of.createBuyer();
        buyer.setPartyEan(ediFirma.eanfirma);
        // The two name fields are joined with a space, then getNames splits the result into two
        // parts of up to 35 characters.
        String[] names = FunctionUtils.getNames(TngUtilities.strExt(firmaCentrala.nazov1, " ", firmaCentrala.nazov2));
        buyer.setPartyName1(names[0]);
        buyer.setPartyName2(names[1]);
        buyer.setStreet1(firmaCentrala.ulica);
        buyer.setPlace(firmaCentrala.mesto);
        buyer.setPostcode(firmaCentrala.psc);
        buyer.setCountryCode(country ? firmaCentrala.stat : null);
        buyer.setCompanyId(firmaCentrala.ico);
        buyer.setTaxId(FunctionUtils.getIcDph(firmaCentrala.icdph));
        header.setBuyer(buyer);
        header.setPurchaser(of.createPurchaser());
        // The purchaser gets only an EAN, the same one as the buyer.
        header.getPurchaser().setPartyEan(ediFirma.eanfirma);
        DeliveryPlace deliveryPlace = of.createDeliveryPlace();
        deliveryPlace.setPartyEan(ediFirma.eanpobocka);
        names = FunctionUtils.getNames(TngUtilities.strExt(firmaPobocka.nazov1, " ", firmaPobocka.nazov2));
        deliveryPlace.setPartyName1(names[0]);
        deliveryPlace.setPartyName2(names[1]);
        header.setDeliveryPlace(deliveryPlace);
        Invoicee invoicee = of.createInvoicee();
        invoicee.setPartyEan(ediFirma.eaninvplace);
        // The invoicee reuses the buyer's name lines but has its own EAN.
        invoicee.setPartyName1(buyer.getPartyName1());
        invoicee.setPartyName2(buyer.getPartyName2());
        header.setInvoicee(invoicee);

        Supplier supplier = of.createSupplier();
        supplier.setPartyEan(ediFirma.eandodav);
        // The supplier is our branch address, with the head office supplying the ICO when the
        // branch has none.
        names = FunctionUtils.getNames(TngUtilities.strExt(adresaPobocka.nazov1, " ", adresaPobocka.nazov2));
        supplier.setPartyName1(names[0]);
        supplier.setPartyName2(names[1]);
        supplier.setStreet1(adresaPobocka.ulica);
        supplier.setPlace(adresaPobocka.mesto);
        supplier.setPostcode(adresaPobocka.psc);
        supplier.setCountryCode(country ? adresaPobocka.stat : null);
        supplier.setCompanyId(TngUtilities.isEmpty(adresaPobocka.ico) ? adresaCentrala.ico : adresaPobocka.ico);
        // Fiscal and tax identifiers both come from the head office address, each selected by its
        // own setting.
        supplier.setFiscalId(adresaCentrala.getTaxOrFiscalId(cfg.getInt(K_INV_EXP_fiscal_id)));
        supplier.setTaxId(adresaCentrala.getTaxOrFiscalId(cfg.getInt(K_INV_EXP_tax_id)));
        supplier.setAccountNumber(fav.ucet);
        supplier.setBankCode(fav.kodbanky);
        // IBAN and SWIFT are sent only when the partner's setting enables them; the account number
        // and bank code are always sent.
        if (cfg.getBoolean(K_INV_EXP_iban_swift)) {
            supplier.setIban(fav.iban);
            supplier.setSwift(fav.swift);
        }
        supplier.setConstantSymbol(fav.ks);
        supplier.setVariableSymbol(fav.vs);
        supplier.setSpecificSymbol(fav.ss);
        header.setSupplier(supplier);

        XmlDocument document = of.createXmlDocument();
        document.setFormHeader(header);
        document.setSummary(of.createSummary());
        // The VAT details must be set before the price invoiced below, which adds their total VAT.
        document.getSummary().setTaxDetails(taxDetails(bases, sign));
        MonetaryAmounts amounts = of.createMonetaryAmounts();
        amounts.setTaxableAmount(taxable.multiply(sign));
        // Price invoiced is the taxable amount plus VAT. For example, 30.00 at 20 % gives 6.00 VAT
        // and 36.00 invoiced, all of it still unsettled.
        amounts.setPriceInvoiced(amounts.getTaxableAmount().add(document.getSummary().getTaxDetails().getTotalVat()));
        amounts.setRemainsUnsettled(amounts.getPriceInvoiced());
        document.getSummary().setMonetaryAmounts(amounts);
        document.setLineItems(of.createLineItems());
        for (Map.Entry<Skladh, List<Skladr>> note : notes.entrySet()) {
            List<Skladr> rows = note.getValue();
            // packaging rows as the DESADV export treats them: left out, or those of the same goods and price summed
            rows.removeIf(r -> new Kategoria(r.tovar.kategoria).isObal() && !cfg.isObalEnabled());
            // Packaging rows are removed or merged only after the bases were summed, so the
            // summary amounts still include them.
            if (cfg.isObalCumulate()) {
                cumulateObaly(rows);
            }
            for (Skladr r : rows) {
                // With rows_counting, items are numbered 1, 2, 3 … across all notes; otherwise
                // each item keeps its row number xn.
                int itemNumber = cfg.getBoolean(K_INV_EXP_rows_counting) ? document.getLineItems().getItem().size() + 1 : r.xn;
                document.getLineItems().getItem().add(item(r, note.getKey(), itemNumber, sign));
            }
        }

        Biztalk1 biz = of.createBiztalk1();
        biz.setHeader(of.createHeader());
        biz.getHeader().setDelivery(of.createDelivery());
        biz.getHeader().getDelivery().setFrom(of.createFrom());
        // The envelope runs from our EAN to the partner's message receiver EAN; without a licence,
        // state substitutes the demo identifier.
        biz.getHeader().getDelivery().getFrom().setState(state(ediAdresa.eanbuyer));
        biz.getHeader().getDelivery().setTo(of.createTo());
        biz.getHeader().getDelivery().getTo().setState(state(ediFirma.eanmsgrcv));
        biz.setBody(of.createBody());
        biz.getBody().setXmlDocument(document);

        // This is the response data for the message: our supplier EAN as sender, the partner's
        // receiver EAN, and the invoice number as reference. All of it is set before
        // writeResponse.
        aperakData.ediFirma = ediFirma;
        aperakData.kodovanie = ediFirma.kodovanie;
        aperakData.expDir = firmaCentrala.nazov1;
        aperakData.refNum = number;
        aperakData.fromGln = ediFirma.eandodav;
        aperakData.toGln = ediFirma.eanmsgrcv;
        // The message is validated against the INVOIC schema and written with the provider's
        // prefix. An exception here propagates, so execute records it and rolls back.
        writeResponse(biz, module, "xsd/D01B/invoic_xml11.xsd", adr, ediFirma.poskytovatelItem.exp_invoicprefix);
        return true;
    }

    /** The delivery note's number as the partner's INV_EXP_delivery_note_number asks. */
    private String noteNumber(Skladh skladh) {
        // The setting's cdok value gives the note's number; any other value gives dodlist.
        return cfg.getInt(K_INV_EXP_delivery_note_number) == INV_EXP_delivery_note_cdok ? String.valueOf(skladh.cdok) : skladh.dodlist;
    }

    /** The row of a delivery note as an item; sign -1 turns a credit note's quantities and totals positive. */
    private Item item(Skladr r, Skladh skladh, int itemNumber, BigDecimal sign) throws Exception {
        Item item = of.createItem();
        item.setItemNumber(BigInteger.valueOf(itemNumber));
        item.setArticleEan(r.tovar.ean);
        item.setArticleNumber(r.tovar.kod);
        item.setItemType(r.tovar.kategoria);
        item.setSpecification(FunctionUtils.getName(r.tovar.nazov == null ? r.tovar.kod : r.tovar.nazov));
        // The total is computed before the pack conversion below overwrites the row's quantity and
        // prices, so it stays pieces times piece price.
        BigDecimal total = r.cm_bdph.multiply(r.mnv);
        // A customer's code for a pack turns pieces into packs and unit prices into pack prices, as the DESADV export does.
        if (r.tovar.balenie != 0 && r.tovar.balenieIsAlternative) {
            r.mnv = r.mnv.divide(BigDecimal.valueOf(r.tovar.balenie), 10, RoundingMode.HALF_UP);
            r.cm_jedn = r.cm_jedn.multiply(BigDecimal.valueOf(r.tovar.balenie));
            r.cm_bdph = r.cm_bdph.multiply(BigDecimal.valueOf(r.tovar.balenie));
        }
        // The quantity is rounded to 3 places after applying the sign, so a credit note shows
        // positive quantities.
        item.setQuantity(FunctionUtils.round(r.mnv.multiply(sign), 3));
        if (cfg.getBoolean(K_INV_EXP_number_of_units)) {
            item.setNumberOfUnits(new BigDecimal(r.tovar.balenie));
        }
        Edimerjed edimj = new Edimerjed();
        // The EDI unit code comes from Edimerjed, keyed by the goods' unit.
        edimj.loadOneByPrimaryKey(AppResources.conn, r.tovar.mj);
        item.setUnit(edimj.edixx);
        // The decimal places of each price come from the partner's settings, with 2 as the
        // default.
        item.setGrossPrice(FunctionUtils.round(r.cm_jedn, cfg.getDecimalPlaces(K_INV_EXP_gross_price, 2)));
        item.setNetPrice(FunctionUtils.round(r.cm_bdph, cfg.getDecimalPlaces(K_INV_EXP_net_price, 2)));
        item.setTotalPrice(FunctionUtils.round(total.multiply(sign), cfg.getDecimalPlaces(K_INV_EXP_total_price, 2)));
        item.setVatRate(FunctionUtils.round(r.sadzba_dph));
        item.setDeliveryNoteNumber(noteNumber(skladh));
        item.setDateOfDeliveryNote(date(skladh.datum));
        return item;
    }

    /**
     * The VAT of each rate: 0 %, then the highest (základná) in group 1, the next (znížená) in group 2
     * and the lowest (druhá znížená) in group 1_2.
     */
    private TaxDetails taxDetails(TreeMap<BigDecimal, BigDecimal> bases, BigDecimal sign) {
        TaxDetails tax = of.createTaxDetails();
        BigDecimal total = BigDecimal.ZERO;
        int group = 0;
        for (Map.Entry<BigDecimal, BigDecimal> e : bases.entrySet()) {
            BigDecimal rate = e.getKey();
            BigDecimal base = e.getValue().multiply(sign);
            // VAT is base × rate / 100, rounded half up to 2 places; for example, 30.00 at 20.00
            // gives 6.00. The total VAT is the sum of these rounded amounts.
            BigDecimal vat = FunctionUtils.round(base.multiply(rate).movePointLeft(2));
            total = total.add(vat);
            if (rate.signum() == 0) {
                tax.setBasisOfVat0(base);
            } else if (group++ == 0) {
                tax.setBasisOfVat1(base);
                tax.setVat1(vat);
                tax.setVatRate1(rate);
            } else if (group == 2) {
                tax.setBasisOfVat2(base);
                tax.setVat2(vat);
                tax.setVatRate2(rate);
            } else {
                tax.setBasisOfVat1_2(base);
                tax.setVat1_2(vat);
                tax.setVatRate1_2(rate);
            }
        }
        tax.setTotalVat(total);
        return tax;
    }

    /** Adds each packaging row to an earlier packaging row of the same goods and unit price. */
    private static void cumulateObaly(List<Skladr> rows) {
        // Walking from the end means removing index i leaves the earlier indices still to be
        // visited unchanged.
        for (int i = rows.size() - 1; i > 0; i--) {
            Skladr r = rows.get(i);
            // Each row merges into the first earlier match in list order. For example, same-priced
            // rows A(2), B, A(3), A(1) end as A(6), B.
            for (Skladr s : rows.subList(0, i)) {
                if (new Kategoria(r.tovar.kategoria).isObal() && new Kategoria(s.tovar.kategoria).isObal() && r.tovar.kod.equals(s.tovar.kod)
                        && r.cm_jedn.compareTo(s.cm_jedn) == 0) {
                    s.mnv = s.mnv.add(r.mnv);
                    rows.remove(i);
                    // Breaking right after the removal leaves the subList loop before the change
                    // to the list can disturb it.
                    break;
                }
            }
        }
    }

    /** Our or the partner's EDI identifier; DEMO_TNG without a valid licence. */
    private State state(String ediid) {
        State state = of.createState();
        // Without a valid EDI licence, both ends of the envelope get the fixed identifier DEMO_TNG
        // instead of the real EAN.
        state.setEdiid(AppResources.licenceValidator.isEdiValid() ? ediid : "DEMO_TNG");
        return state;
    }
}
