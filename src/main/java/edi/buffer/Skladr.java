/*
 * Represents one line of a document whose header is referenced by xh. loadOne reads a single line
 * by a WHERE clause. The static loaders fetch all lines of one header ordered by xn, then load
 * each line's product details into its nested Tovary. insert writes a new line with the audit
 * columns set to fixed values. Product code and category live in the nested tovar rather than in
 * this class. loadObph follows obpxx through OBPR to a related Obph header on the shared
 * AppResources connection.
 */
package edi.buffer;

import edi.AppResources;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;

public class Skladr extends TngBuffer {

    /**
     * Value for info_flag; not referenced elsewhere in this class.
     */
    public static final String INFO_FLAG_NEPOTVRDENY_PRIJEM = "N";

    public String xx;
    public String xh;
    /**
     * Sort key of both list loaders.
     */
    public int xn;
    public String druhdok;
    public long cdok;
    public Date datum;
    /**
     * Created with the line so loadOne can write kod and kategoria into it directly; the list
     * loaders then fill the rest of it.
     */
    public Tovary tovar = new Tovary();
    public BigDecimal nadcena;
    /**
     * nakcena and mena are written by insert but not selected by loadOne, so they stay null on
     * loaded lines.
     */
    public BigDecimal nakcena;
    public String mena;
    public BigDecimal cm_jedn;
    public BigDecimal cm_bdph;
    public BigDecimal sadzba_dph;
    public BigDecimal mnp;
    public BigDecimal mnv;
    public BigDecimal suma;
    public BigDecimal zlava;
    public BigDecimal uc_bdph;
    public String sklad;
    public String obpxx;
    public String objcis;
    public String obvxx;
    public String flgdph;
    public String info_flag;
    public String popis;

    @Override
    protected boolean loadOne(TngConnection conn, String where) throws Exception {
        // Some column names differ from the fields: cm_suma fills suma, flg_dph fills flgdph, and
        // kod and kategoria go to tovar. where must begin with WHERE or be empty, and only the
        // first row is read.
        String query = "SELECT xx,xh,xn,druhdok,cdok,datum,kod,kategoria,nadcena," + "cm_jedn,cm_bdph,sadzba_dph,mnv,cm_suma,zlava,uc_bdph,sklad,obpxx,objcis,"
                + "obvxx,mnp,popis,flg_dph,info_flag" + " FROM " + getTableName() + " " + where;

        Statement st = null;
        try {
            st = conn.execStatement(st, query);
            ResultSet rs = st.getResultSet();

            if (!rs.next()) {
                return false;
            }

            xx = rs.getString(1);
            xh = rs.getString(2);
            xn = rs.getInt(3);
            druhdok = rs.getString(4);
            cdok = rs.getLong(5);
            datum = rs.getDate(6);
            tovar.kod = rs.getString(7);
            tovar.kategoria = rs.getString(8);
            // Numeric columns pass through TngUtilities.numberOrZero, while text columns are taken
            // as returned.
            nadcena = TngUtilities.numberOrZero(rs.getBigDecimal(9));
            cm_jedn = TngUtilities.numberOrZero(rs.getBigDecimal(10));
            cm_bdph = TngUtilities.numberOrZero(rs.getBigDecimal(11));
            sadzba_dph = TngUtilities.numberOrZero(rs.getBigDecimal(12));
            mnv = TngUtilities.numberOrZero(rs.getBigDecimal(13));
            suma = TngUtilities.numberOrZero(rs.getBigDecimal(14));
            zlava = TngUtilities.numberOrZero(rs.getBigDecimal(15));
            uc_bdph = TngUtilities.numberOrZero(rs.getBigDecimal(16));
            sklad = rs.getString(17);
            obpxx = rs.getString(18);
            objcis = rs.getString(19);
            obvxx = rs.getString(20);
            mnp = TngUtilities.numberOrZero(rs.getBigDecimal(21));
            popis = rs.getString(22);
            flgdph = rs.getString(23);
            info_flag = rs.getString(24);

            return true;
        } finally {
            conn.close(st);
        }
    }

    /**
     * Returns null both when obpxx is empty and when no header matches.
     */
    public Obph loadObph() throws Exception {
        if (TngUtilities.isEmpty(obpxx)) {
            return null;
        }

        Obph obph = new Obph();
        // The subquery takes xh from the OBPR row whose xx equals obpxx, then loads the Obph whose
        // xx equals that value. If the subquery finds no row, nothing matches and null is
        // returned.
        boolean loaded = obph.loadOne(AppResources.conn, "WHERE xx=(select xh from OBPR where xx='" + sqlEscape(obpxx) + "')");
        if (loaded) {
            return obph;
        } else {
            return null;
        }

    }

    public static List<Skladr> loadMoreByXhInvoice(TngConnection conn, String xh, boolean exportTovarEan, String skalias) throws Exception {
        // Skips lines whose mnv is null or zero, so a header with only such lines yields an empty
        // list.
        List<Skladr> riadky = loadAll(conn, new Skladr(), "WHERE (xh='" + sqlEscape(xh) + "' and mnv is not null and mnv<>0)", "ORDER BY xn");
        for (Skladr riadok : riadky) {
            // Runs one product query per line, plus an alias query when skalias is set. Afterwards
            // tovar.kod may hold the alias code instead of the stored kod; the stored code stays
            // in tovar.intKod.
            riadok.tovar.loadOneExtended(conn, riadok.tovar.kod, exportTovarEan, skalias);
        }
        return riadky;
    }

    public static List<Skladr> loadMoreByXh(TngConnection conn, String xh, boolean exportTovarEan, String skalias) throws Exception {
        // Same as loadMoreByXhInvoice but keeps every line regardless of mnv.
        List<Skladr> riadky = loadAll(conn, new Skladr(), "WHERE xh='" + sqlEscape(xh) + "'", "ORDER BY xn");
        for (Skladr riadok : riadky) {
            riadok.tovar.loadOneExtended(conn, riadok.tovar.kod, exportTovarEan, skalias);
        }
        return riadky;
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String sqlEscape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public boolean insert(TngConnection conn) throws Exception {
        PreparedStatement skladrIns = null;
        try {
            // Audit columns are fixed: xc is 1, xio is 'EDI_IMPORT' and xid is the database time.
            // cdok is bound as held, so it must be set before the call.
            skladrIns = conn
                    .prepareStatement("INSERT INTO " + getTableName()
                            + " (xx,xh,xn,druhdok,cdok,datum,kod,kategoria,nadcena,nakcena,mena,"
                            + "cm_jedn,cm_bdph,sadzba_dph,mnv,cm_suma,zlava,uc_bdph,sklad,obpxx,objcis,"
                            + "obvxx,mnp,popis,flg_dph,info_flag,xc,xio,xid) " + "VALUES (?,?,?,?,?,?,?,?,?,?,?,"
                            + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1,'EDI_IMPORT',sysdate)");

            skladrIns.setString(1, xx);
            skladrIns.setString(2, xh);
            skladrIns.setInt(3, xn);
            skladrIns.setString(4, druhdok);
            skladrIns.setLong(5, cdok);
            // datum is bound as text through TngUtilities.dateToStr, as in Skladh.insert.
            skladrIns.setString(6, TngUtilities.dateToStr(datum));
            // tovar.kod and tovar.kategoria are written exactly as the nested object holds them.
            skladrIns.setString(7, tovar.kod);
            skladrIns.setString(8, tovar.kategoria);
            skladrIns.setBigDecimal(9, nadcena);
            skladrIns.setBigDecimal(10, nakcena);
            skladrIns.setString(11, mena);
            skladrIns.setBigDecimal(12, cm_jedn);
            skladrIns.setBigDecimal(13, cm_bdph);
            skladrIns.setBigDecimal(14, sadzba_dph);
            skladrIns.setBigDecimal(15, mnv);
            skladrIns.setBigDecimal(16, suma);
            skladrIns.setBigDecimal(17, zlava);
            skladrIns.setBigDecimal(18, uc_bdph);
            skladrIns.setString(19, sklad);
            skladrIns.setString(20, obpxx);
            skladrIns.setString(21, objcis);
            skladrIns.setString(22, obvxx);
            skladrIns.setBigDecimal(23, mnp);
            skladrIns.setString(24, popis);
            skladrIns.setString(25, flgdph);
            skladrIns.setString(26, info_flag);
            skladrIns.executeUpdate();

            autocommit(conn);
        } finally {
            conn.close(skladrIns);
        }
        return true;
    }

}
