/*
 * Holds one product and works out which product an incoming article line refers to.
 * loadOneExtended reads a product by code, then readAlternate overlays alias values from Skalias.
 * The two resolve entry points try barcode, internal code, alias and supplier part-number lookups
 * in an order chosen by tovarIdent. They stop at the first lookup that settles on a product and
 * leave its code in kod. multipleXXs links the steps: a barcode lookup that matches several
 * products stores their codes, and later lookups are restricted to those codes. Lookups that match
 * a pack barcode or an alias pack scale mn, which the caller must set first.
 */
package edi.buffer;

import edi.AppResources;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;

public class Tovary extends TngBuffer {

    public String kod;
    public String kategoria;
    /**
     * Keeps the code loadOneExtended was called with, even after readAlternate swaps kod for the
     * alias code.
     */
    public String intKod;
    public String ean;
    public String nazov;
    public String mj;
    /**
     * Pack size from the product row, or from the alias row when its abalenie is nonzero, in which
     * case balenieIsAlternative is set.
     */
    public int balenie = 0;
    public boolean balenieIsAlternative = false;
    public String part_no;
    public boolean isAlt = false;
    /**
     * Stays -1 until a pack-scaled match sets it to the pack size used.
     */
    public int eanBal = -1;
    /**
     * Quantity to scale; must be non-null before any lookup with pack scaling, which multiplies it
     * in place.
     */
    public BigDecimal mn;
    public BigDecimal sadzbaDph;

    /**
     * Candidate product codes from an ambiguous barcode match. Null disables collecting, which is
     * the order path; an empty list enables it, which is the desadv path.
     */
    private List<String> multipleXXs = new ArrayList<>();

    /**
     * kod and intKod are set before the load, so intKod holds the requested code even if loadOne
     * finds nothing. When exportTovarEan is false, ean is replaced by the product code. An alias
     * aean can still override it, because readAlternate runs afterwards.
     */
    public boolean loadOneExtended(TngConnection conn, String xx, boolean exportTovarEan, String skalias) throws Exception {
        this.kod = xx;
        this.intKod = xx;
        String where = "WHERE xx='" + sqlEscape(xx) + "'";
        if (loadOne(conn, where)) {
            if (!exportTovarEan) {
                this.ean = this.kod;
            }
            readAlternate(conn, skalias);
            return true;
        }
        return false;
    }

    @Override
    protected boolean loadOne(TngConnection conn, String where) throws Exception {
        Statement st = null;
        try {
            // ean comes from the tovbarcode row marked hlavny for this product; when there is no
            // such row, ean is null.
            String query = "SELECT xx,kategoria,nazov,(select barcode from tovbarcode where kod=tovary.xx and hlavny is not null) barcode,"
                    + "mj,part_no,sadzba_dph,balenie FROM " + getTableName() + " " + where;
            st = conn.execStatement(st, query);
            ResultSet rs = st.getResultSet();

            if (!rs.next()) {
                return false;
            }

            this.kod = rs.getString(1);
            this.kategoria = rs.getString(2);
            this.nazov = rs.getString(3);
            this.ean = rs.getString(4);
            this.mj = rs.getString(5);
            this.part_no = rs.getString(6);
            this.sadzbaDph = rs.getBigDecimal(7);
            this.balenie = rs.getInt(8);
            // Reset so an alias pack from an earlier load does not carry over.
            this.balenieIsAlternative = false;

            return true;
        } finally {
            conn.close(st);
        }
    }

    /**
     * Does nothing when skalias is null. Each alias value replaces the product value only when
     * set, and a zero abalenie keeps the product pack size. isAlt becomes true whenever an alias
     * row exists, even if it changes nothing.
     */
    private void readAlternate(TngConnection conn, String skalias) throws Exception {
        if (skalias == null) {
            return;
        }

        Statement st = null;
        try {
            Skalias skaliasItem = new Skalias();
            if (skaliasItem.loadByKodAndAlias(conn, kod, skalias)) {
                if (skaliasItem.akod != null) {
                    kod = skaliasItem.akod;
                }
                if (skaliasItem.anazov != null) {
                    nazov = skaliasItem.anazov;
                }
                if (skaliasItem.amj != null) {
                    mj = skaliasItem.amj;
                }
                if (skaliasItem.aean != null) {
                    ean = skaliasItem.aean;
                }
                if (skaliasItem.abalenie != 0) {
                    balenie = skaliasItem.abalenie;
                    balenieIsAlternative = true;
                }
                isAlt = true;
            }
        } finally {
            conn.close(st);
        }
    }

    /**
     * Sets multipleXXs to null so ambiguous barcodes are not collected. loadSingleItemTB then
     * takes the first product by code, and later steps run without a candidate filter. Each case
     * tries its lookups one after another and stops at the first success; an unmatched tovarIdent
     * uses the internal code only.
     */
    public boolean resolveItemAsTovarForOrders(String articleEan, String articleNumber, String skalias, int tovarIdent, boolean altBalenie) throws Exception {
        boolean found = false;
        multipleXXs = null;

        switch (tovarIdent) {
            case EdimapovanieSettings.TOVAR_IDENT_ALT:
                found = resolveItemAsTovarAlt(articleEan, articleNumber, skalias, altBalenie);
                break;

            case EdimapovanieSettings.TOVAR_IDENT_EAN:
                found = resolveItemAsTovarEan(articleEan);
                break;

            case EdimapovanieSettings.TOVAR_IDENT_INT_ALT_EAN:
                found = resolveItemAsTovarInt(articleNumber);
                if (!found) {
                    found = resolveItemAsTovarAlt(articleEan, articleNumber, skalias, altBalenie);
                    if (!found) {
                        found = resolveItemAsTovarEan(articleEan);
                    }
                }
                break;
            case EdimapovanieSettings.TOVAR_IDENT_INT_EAN_ALT:
                found = resolveItemAsTovarInt(articleNumber);
                if (!found) {
                    found = resolveItemAsTovarEan(articleEan);
                    if (!found) {
                        found = resolveItemAsTovarAlt(articleEan, articleNumber, skalias, altBalenie);
                    }
                }
                break;
            case EdimapovanieSettings.TOVAR_IDENT_ALT_INT_EAN:
                found = resolveItemAsTovarAlt(articleEan, articleNumber, skalias, altBalenie);
                if (!found) {
                    found = resolveItemAsTovarInt(articleNumber);
                    if (!found) {
                        found = resolveItemAsTovarEan(articleEan);
                    }
                }
                break;
            case EdimapovanieSettings.TOVAR_IDENT_ALT_EAN_INT:
                found = resolveItemAsTovarAlt(articleEan, articleNumber, skalias, altBalenie);
                if (!found) {
                    found = resolveItemAsTovarEan(articleEan);
                    if (!found) {
                        found = resolveItemAsTovarInt(articleNumber);
                    }
                }
                break;
            case EdimapovanieSettings.TOVAR_IDENT_EAN_INT_ALT:
                found = resolveItemAsTovarEan(articleEan);
                if (!found) {
                    found = resolveItemAsTovarInt(articleNumber);
                    if (!found) {
                        found = resolveItemAsTovarAlt(articleEan, articleNumber, skalias, altBalenie);
                    }
                }
                break;
            case EdimapovanieSettings.TOVAR_IDENT_EAN_ALT_INT:
                found = resolveItemAsTovarEan(articleEan);
                if (!found) {
                    found = resolveItemAsTovarAlt(articleEan, articleNumber, skalias, altBalenie);
                    if (!found) {
                        found = resolveItemAsTovarInt(articleNumber);
                    }
                }
                break;
            default:
                found = resolveItemAsTovarInt(articleNumber);
                break;
        }

        return found;
    }

    public boolean resolveItemAsTovarForDesadv(String articleEan, String articleNumber, String kodFirmy, String skalias, int tovarIdent, boolean altBalenie)
            throws Exception {
        boolean found = false;
        // Calls clear, so multipleXXs must not be null here; resolveItemAsTovarForOrders leaves it
        // null. With an empty list, an ambiguous barcode is recorded rather than settled by code
        // order, and the recorded codes restrict the later lookups.
        multipleXXs.clear();

        // The switch key is tovarIdent offset by TOVAR_IDENT_EAN_ALT_PARTNO_INT, so each case
        // label is compared against that sum, not against tovarIdent alone. Any other key falls to
        // the default chain: barcode, alias, part number, then internal code.
        switch (tovarIdent + EdimapovanieSettings.TOVAR_IDENT_EAN_ALT_PARTNO_INT) {
            case EdimapovanieSettings.TOVAR_IDENT_ALT_EAN_PARTNO_INT:
                found = resolveItemAsTovarAlt(articleEan, articleNumber, skalias, altBalenie);
                if (!found) {
                    found = resolveItemAsTovarEan(articleEan);
                    if (!found) {
                        found = resolveItemAsPartNo(articleNumber, kodFirmy);
                        if (!found) {
                            found = resolveItemAsTovarInt(articleNumber);
                        }
                    }
                }
                break;

            case EdimapovanieSettings.TOVAR_IDENT_EAN_INT:
                found = resolveItemAsTovarEan(articleEan);
                if (!found) {
                    found = resolveItemAsTovarInt(articleNumber);
                }
                break;

            default:
                found = resolveItemAsTovarEan(articleEan);
                if (!found) {
                    found = resolveItemAsTovarAlt(articleEan, articleNumber, skalias, altBalenie);
                    if (!found) {
                        found = resolveItemAsPartNo(articleNumber, kodFirmy);
                        if (!found) {
                            found = resolveItemAsTovarInt(articleNumber);
                        }
                    }
                }
                break;
        }

        return found;
    }

    private boolean isMultipleXXs() {
        return multipleXXs != null && !multipleXXs.isEmpty();
    }

    /**
     * Returns an empty string for an empty filter, so the query keeps only the neaktivna
     * condition.
     */
    private String createWhereAnd(String where) {
        String andWhere = "";
        if (!TngUtilities.isEmpty(where)) {
            andWhere = "AND " + where;
        }
        return andWhere;
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String sqlEscape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private boolean loadSingleItemTBNoBal(String where) throws Exception {
        return loadSingleItemTB(where, false);
    }

    /**
     * Searches products with T.neaktivna IS NULL, joined to their barcodes, under the extra
     * condition in where. The analytic count gives the number of distinct products across all
     * result rows and is the same in every row. With exactly one product, that product becomes kod
     * and kategoria. With several products and collecting enabled, every row's code goes to
     * multipleXXs (a product with two matching barcode rows goes in twice) and false is returned.
     * With several products and collecting disabled, the first row by T.xx wins.
     */
    private boolean loadSingleItemTB(String where, boolean useBal) throws Exception {
        Statement st = null;
        try {
            String andWhere = createWhereAnd(where);
            String query = "SELECT count(DISTINCT T.xx) over(),T.xx,B.balenie,T.kategoria"
                    + " FROM tovary T LEFT OUTER JOIN tovbarcode B ON B.kod=T.xx WHERE T.neaktivna IS NULL " + andWhere + " ORDER BY T.xx";
            st = AppResources.conn.execStatement(st, query);
            ResultSet rs = st.getResultSet();

            boolean readed = rs.next();
            if (!readed) {
                return false;
            }
            int count = rs.getInt(1);
            while (readed) {
                String xx = rs.getString(2);
                int balenie = rs.getInt(3);
                String kategoria = rs.getString(4);

                // For a barcode shared by products A and B the count is 2, so A and B are stored
                // and the loop ends with false after the last row.
                if (multipleXXs != null && count != 1) {
                    multipleXXs.add(xx);
                    readed = rs.next();
                    continue;
                }

                this.kod = xx;
                this.kategoria = kategoria;

                // useBal scales the quantity by the pack size of the matched barcode row: mn 3
                // with balenie 12 becomes 36, and eanBal becomes 12. A null balenie reads as 0 and
                // leaves mn unchanged.
                if (useBal && balenie != 0) {
                    this.mn = mn.multiply(new BigDecimal(balenie));
                    this.eanBal = balenie;
                }

                return true;
            }

            return false;
        } finally {
            AppResources.conn.close(st);
        }
    }

    /**
     * filter must be a full condition on skalias. Unlike loadSingleItemTB, any count other than
     * one means no match, and nothing is collected. count(*) counts rows, so two alias rows for
     * the same product also fail.
     */
    private boolean loadSingleItemAlias(String filter, boolean useBal) throws Exception {
        Statement st = null;
        try {
            String query = "SELECT count(*) over(),kod,abalenie FROM skalias" + " WHERE " + filter + " ORDER BY kod";
            st = AppResources.conn.execStatement(st, query);
            ResultSet rs = st.getResultSet();

            if (!rs.next()) {
                return false;
            }

            int count = rs.getInt(1);

            if (count != 1) {
                return false;
            }

            String xx = rs.getString(2);
            int balenie = rs.getInt(3);

            // Only kod is set; kategoria keeps its previous value.
            this.kod = xx;

            if (useBal && balenie != 0) {
                this.mn = mn.multiply(new BigDecimal(balenie));
                this.eanBal = balenie;
            }

            return true;
        } finally {
            AppResources.conn.close(st);
        }
    }

    /**
     * Runs up to three passes, each only when the previous one found nothing and recorded no
     * candidates. The passes are: main barcode without a pack, then any pack barcode with mn
     * scaled, then a non-main barcode without a pack. Ambiguity in a pass stops the search, so
     * later lookups can narrow by the stored codes.
     */
    private boolean resolveItemAsTovarEan(String articleEan) throws Exception {
        if (TngUtilities.isEmpty(articleEan)) {
            return false;
        }

        if (loadSingleItemTBNoBal("B.barcode='" + sqlEscape(articleEan) + "' and B.hlavny IS NOT NULL and B.balenie IS NULL")) {
            return true;
        }
        if (isMultipleXXs()) {
            return false;
        }

        if (loadSingleItemTB("B.barcode='" + sqlEscape(articleEan) + "' and B.balenie IS NOT NULL", true)) {
            return true;
        }
        if (isMultipleXXs()) {
            return false;
        }

        if (loadSingleItemTBNoBal("B.barcode='" + sqlEscape(articleEan) + "' and B.hlavny IS NULL and B.balenie IS NULL")) {
            return true;
        }

        return false;
    }

    private boolean resolveItemAsTovarInt(String articleNumber) throws Exception {
        // An empty article number or "0" is treated as absent.
        if (TngUtilities.isEmpty(articleNumber) || articleNumber.equals("0")) {
            return false;
        }

        // When candidates exist, the match must also be one of them; for example, article number B
        // with candidates A and B adds AND T.xx IN ('A','B').
        String xxFilter = listAsSqlIn(multipleXXs);
        if (!TngUtilities.isEmpty(xxFilter)) {
            xxFilter = "AND T.xx IN " + xxFilter;
        }

        return loadSingleItemTBNoBal("T.xx='" + sqlEscape(articleNumber) + "' " + xxFilter);
    }

    /**
     * Needs an alias name. Tries the alias code first, then the alias barcode, both limited to
     * candidate codes when any exist. altBalenie decides whether the alias pack scales mn.
     */
    private boolean resolveItemAsTovarAlt(String articleEan, String articleNumber, String skalias, boolean altBalenie) throws Exception {
        if (TngUtilities.isEmpty(skalias)) {
            return false;
        }

        String xxFilter = listAsSqlIn(multipleXXs);
        if (!TngUtilities.isEmpty(xxFilter)) {
            xxFilter = "AND kod IN " + xxFilter;
        }

        if (!TngUtilities.isEmpty(articleNumber)
                && loadSingleItemAlias("akod='" + sqlEscape(articleNumber) + "' AND alias='" + sqlEscape(skalias) + "' " + xxFilter, altBalenie)) {
            return true;
        }
        if (!TngUtilities.isEmpty(articleEan)
                && loadSingleItemAlias("aean='" + sqlEscape(articleEan) + "' AND alias='" + sqlEscape(skalias) + "' " + xxFilter, altBalenie)) {
            return true;
        }

        return false;
    }

    private boolean resolveItemAsPartNo(String articleNumber, String kodFirmy) throws Exception {
        if (TngUtilities.isEmpty(articleNumber)) {
            return false;
        }

        String xxFilter = listAsSqlIn(multipleXXs);
        if (!TngUtilities.isEmpty(xxFilter)) {
            xxFilter = "AND T.xx IN " + xxFilter;
        }

        // Matches the part number only among products whose dodavatel equals kodFirmy.
        return loadSingleItemTBNoBal("T.part_no='" + sqlEscape(articleNumber) + "' AND T.dodavatel='" + sqlEscape(kodFirmy) + "' " + xxFilter);
    }

    /**
     * Builds a quoted, comma-separated list in parentheses with a trailing space, or an empty
     * string when there is nothing to filter by.
     */
    private String listAsSqlIn(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        String sqlIn = "(";
        for (int i = 0; i < list.size(); i++) {
            sqlIn += "'" + sqlEscape(list.get(i)) + "'";
            if (i != list.size() - 1) {
                sqlIn += ",";
            }
        }
        sqlIn += ") ";
        return sqlIn;
    }

}
