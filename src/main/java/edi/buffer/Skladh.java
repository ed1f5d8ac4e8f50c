/*
 * Maps one row of the table named by getTableName() onto public fields. loadOne reads a header by
 * a caller-supplied WHERE clause. insert writes a new header, then reads back the document number
 * the database assigned. changeRsstavAndCommit moves the row between the RSSTAV_* states. Document
 * kinds and state flags are single-character codes kept as constants. Text spliced into SQL goes
 * through sqlEscape, while insert binds its fields as parameters. changeRsstavAndCommit commits
 * explicitly, and insert hands the connection to the inherited autocommit.
 */
package edi.buffer;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;

public class Skladh extends TngBuffer {

    /**
     * Single-character codes; this class never compares against them itself.
     */
    public static final String SKL_DOKLAD_PRIJEM = "A";
    public static final String SKL_DOKLAD_VYDAJ = "B";
    public static final String SKL_DOKLAD_PREVOD = "C";
    public static final String SKL_DOKLAD_PREDAJ = "D";
    public static final String SKL_DOKLAD_ZAMENA = "E";
    public static final String SKL_DOKLAD_INVENTURA = "F";
    public static final String SKL_DOKLAD_VYROBA = "G";
    public static final String SKL_DOKLAD_MAJETOK = "H";
    public static final String SKL_DOKLAD_RS_MIESTO = "I";
    public static final String SKL_DOKLAD_RS_STAV = "J";

    public static final String SKL_DOKLAD_POCSTAV = "X";
    public static final String SKL_DOKLAD_POCRS = "Y";

    // RS STAV flagy
    public static final String RSSTAV_OPEN = "0";
    /**
     * Stored in the rsstav column. loadOne maps an empty value to RSSTAV_OPEN and insert always
     * writes RSSTAV_OPEN, so a header that was just read or inserted always has a state.
     */
    public static final String RSSTAV_CLOSED = "1";
    public static final String RSSTAV_PROCESSING = "2";
    public static final String RSSTAV_PROCESSED = "3";
    public static final String RSSTAV_PROCESS_WAIT = "4";

    public String xx;
    public String kategoria;
    public String druhdok;
    public long cdok;
    public Date datum;
    public Date d_termin;
    public String firma;
    public String pobocka;
    public String popis;
    public String ddtyp;
    public String ddxx;
    public String trasa;
    /**
     * Defaults to zero so insert binds a number even when the caller never sets it.
     */
    public BigDecimal zl_f = BigDecimal.ZERO;
    public String dodlist;
    public String xp;
    public String vs;
    /**
     * Only RSSTAV_CLOSED makes isRsstavClosed true; the processing and wait states count as not
     * closed.
     */
    public String rsstav;

    @Override
    protected boolean loadOne(TngConnection conn, String where) throws Exception {
        // where must be a complete clause starting with WHERE, or empty, and only the first
        // matching row is used. trasa and zl_f are not selected, so they keep whatever this object
        // already held.
        String query = "SELECT xx,kategoria,druhdok,cdok,datum,d_termin,firma,pobocka,popis,ddtyp,ddxx,dodlist,xp,vs,rsstav FROM " + getTableName()
                + " " + where;

        Statement st = null;
        try {
            st = conn.execStatement(st, query);
            ResultSet rs = st.getResultSet();

            if (!rs.next()) {
                return false;
            }

            xx = rs.getString(1);
            kategoria = rs.getString(2);
            druhdok = rs.getString(3);
            cdok = rs.getLong(4);
            datum = rs.getDate(5);
            d_termin = rs.getDate(6);
            firma = rs.getString(7);
            pobocka = rs.getString(8);
            popis = rs.getString(9);
            ddtyp = rs.getString(10);
            ddxx = rs.getString(11);
            dodlist = rs.getString(12);
            xp = rs.getString(13);
            vs = rs.getString(14);
            rsstav = rs.getString(15);
            // A null or empty stored state is read as open, so callers can compare against the
            // constants without null checks.
            if (TngUtilities.isEmpty(rsstav)) {
                rsstav = RSSTAV_OPEN;
            }

            return true;
        } finally {
            conn.close(st);
        }
    }

    public boolean insert(TngConnection conn) throws Exception {
        PreparedStatement skladhIns = null;
        try {
            // Looked up from C_SKDOK by druhdok and copied into the new row; the cast requires the
            // column to come back as a String.
            String f_prijemmn = (String) conn.queryObject("SELECT f_prijemmn FROM C_SKDOK WHERE xx='" + sqlEscape(druhdok) + "'");
            // cdok is computed inside the INSERT. It is one more than the highest cdok of the same
            // druhdok whose datum falls in the calendar year of this datum, from the year start
            // through twelve months later minus one day. If that year already holds numbers up to
            // 41, the row gets 42; an empty year gives NVL(null,0)+1 = 1.
            skladhIns = conn.prepareStatement("INSERT INTO " + getTableName()
                    + " (xx,kategoria,druhdok,datum,d_termin,firma,pobocka,popis,ddtyp,ddxx,"
                    + "zl_f,trasa,dodlist,xp,vs,rsstav,f_prijemmn,xc,xio,xid,cdok)" + "VALUES "
                    + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1,'EDI_IMPORT',sysdate,"
                    + "NVL((select max(cdok) from skladh where datum " + "between trunc(?,'y') and (add_months(trunc(?,'y'),12)-1) and druhdok=?),0)+1)");

            skladhIns.setString(1, xx);
            skladhIns.setString(2, kategoria);
            skladhIns.setString(3, druhdok);
            // datum is bound as text for the stored column but as SQL dates at positions 18 and
            // 19, which set the year bounds of the numbering subquery.
            skladhIns.setString(4, TngUtilities.dateToStr(datum));
            skladhIns.setString(5, TngUtilities.dateToStr(d_termin));
            skladhIns.setString(6, firma);
            skladhIns.setString(7, pobocka);
            skladhIns.setString(8, popis);
            skladhIns.setString(9, ddtyp);
            skladhIns.setString(10, ddxx);
            skladhIns.setBigDecimal(11, zl_f);
            skladhIns.setString(12, trasa);
            skladhIns.setString(13, dodlist);
            skladhIns.setString(14, xp);
            skladhIns.setString(15, vs);
            // The rsstav field is not used here; every new header starts open.
            skladhIns.setString(16, RSSTAV_OPEN);
            skladhIns.setString(17, f_prijemmn);
            skladhIns.setDate(18, conn.getSqlDate(datum));
            skladhIns.setDate(19, conn.getSqlDate(datum));
            skladhIns.setString(20, druhdok);
            skladhIns.executeUpdate();
            // Reads back the number the database chose, keyed by xx, so xx must be set and
            // identify only this row before insert.
            cdok = ((BigDecimal) conn.queryObject("SELECT cdok FROM " + getTableName() + " WHERE xx='" + sqlEscape(xx) + "'")).longValue();

            autocommit(conn);
        } finally {
            conn.close(skladhIns);
        }

        return true;
    }

    public static List<Skladh> loadMore(TngConnection conn, String where, String orderby) throws Exception {
        return loadAll(conn, new Skladh(), where, orderby);
    }

    public boolean isRsstavClosed() {
        return RSSTAV_CLOSED.equals(rsstav);
    }

    /**
     * Updates the row whose primary key equals xx, increments xc and commits. The in-memory rsstav
     * changes only after the commit returns, so an exception leaves the object's old state.
     * Returns true whenever no exception is raised.
     */
    public boolean changeRsstavAndCommit(TngConnection conn, String rsstav) throws Exception {
        conn.exec("UPDATE " + getTableName() + " SET rsstav='" + sqlEscape(rsstav) + "',xc=xc+1 WHERE " + getPrimaryKeyName() + "='" + sqlEscape(xx) + "'");
        conn.commit();
        this.rsstav = rsstav;
        return true;
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String sqlEscape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
