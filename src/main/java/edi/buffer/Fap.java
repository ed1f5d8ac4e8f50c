/*
 * Received invoice header. It numbers itself within its kind and year, and checks whether a
 * supplier's invoice number is already stored. Allocation rows and settled receipts are first
 * collected through addFaprozuc and addDlXx. insert then stores the header, the rows and the links
 * of the receipts to this invoice.
 */
package edi.buffer;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/** Received invoice header; insert also stores its allocation rows and links its receipts. */
public class Fap extends TngBuffer {
    public String xx;
    public String df;
    public BigDecimal faktc;
    public String faktdod;
    public String uctkod;
    public String uctflg;
    public String uo;
    public String firma;
    public String pobocka;
    public String icdph;
    public String uicdph;
    public String vs;
    public String ks;
    public String ss;
    public String popis;
    public String sp_uhrady;
    public String c_kodbuctu;
    public String bankucet;
    public Date d_zdanpl;
    public Date kvdatum;
    public Date d_origdod;
    public Date d_prij;
    public Date d_splatn;
    public Date d_zauct;
    public Date d_kurzdph;
    public Date d_uhrad;
    public String str;
    public String zak;
    public String kp;
    public String objcis;
    public String povodna;
    public String c;
    public String xp;
    public BigDecimal sumuhr;
    public BigDecimal sumbd;
    public BigDecimal sumdan;
    public BigDecimal sumzal;
    public BigDecimal sumzao;
    public BigDecimal scmuhr;
    public BigDecimal scmbd;
    public BigDecimal scmdan;
    public BigDecimal scmzal;
    public BigDecimal scmzao;
    public BigDecimal kurz;
    public BigDecimal kurzdph;
    private final List<Faprozuct> rozuct = new ArrayList<>();
    private final List<String> dlXx = new ArrayList<>();

    /** Next number of the kind in the year of d: two digits of the year and vdigits of sequence. */
    public boolean createFaktc(TngConnection conn, C_dfp dfp, Date d) throws Exception {
        // Example with vdigits 4 and a year whose last two digits are 24: size is 10000 and from
        // is 240000. The search covers 240001 to 249999. When nothing is stored yet the number is
        // 240001. When 249999 is stored, next is 250000 and the method returns false.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        BigDecimal size = BigDecimal.TEN.pow(dfp.vdigits);
        BigDecimal from = size.multiply(BigDecimal.valueOf(c.get(Calendar.YEAR) % 100));
        PreparedStatement st = conn.prepareStatement("SELECT MAX(faktc) FROM fap WHERE df = ? AND faktc > ? AND faktc < ?");
        try {
            st.setString(1, dfp.xx);
            st.setBigDecimal(2, from);
            st.setBigDecimal(3, from.add(size));
            ResultSet rs = st.executeQuery();
            // An aggregate query always returns one row; MAX is null when the kind has no number
            // in that range yet.
            rs.next();
            BigDecimal last = rs.getBigDecimal(1);
            BigDecimal next = (last == null ? from : last).add(BigDecimal.ONE);
            if (next.compareTo(from.add(size)) >= 0) {
                return false;
            }
            // faktc is set only on success. When the range is full it keeps its old value.
            faktc = next;
            return true;
        } finally {
            conn.close(st);
        }
    }

    /**
     * True when the partner already has a received invoice with this supplier invoice number.
     */
    public static boolean checkFaktdod(TngConnection conn, String firma, String faktdod) throws Exception {
        PreparedStatement st = conn.prepareStatement("SELECT COUNT(*) FROM fap WHERE firma = ? AND faktdod = ?");
        try {
            st.setString(1, firma);
            st.setString(2, faktdod);
            ResultSet rs = st.executeQuery();
            rs.next();
            return rs.getInt(1) > 0;
        } finally {
            conn.close(st);
        }
    }

    /** Accounting period of the date, yyyyMM. */
    public static String generateUo(Date d) {
        // E.g. a date in March gives the year followed by "03".
        return new SimpleDateFormat("yyyyMM").format(d);
    }

    public void addFaprozuc(Faprozuct f) {
        rozuct.add(f);
    }

    /** A receipt (SKLADH.xx) this invoice settles. */
    public void addDlXx(String skladhxx) {
        dlXx.add(skladhxx);
    }

    @Override
    public boolean insert(TngConnection conn) throws Exception {
        // The header is stored first, so that its xx can be written into SKLADH. Each allocation
        // row gets a fresh key just before its own insert.
        super.insert(conn);
        for (Faprozuct f : rozuct) {
            f.xx = TngConnection.getNewXx();
            f.insert(conn);
        }
        // One prepared statement is reused for every receipt. Each one is marked as billed by this
        // invoice through ddtyp 'FAP' and ddxx.
        PreparedStatement st = conn.prepareStatement("UPDATE skladh SET ddtyp = 'FAP', ddxx = ? WHERE xx = ?");
        try {
            for (String skladhxx : dlXx) {
                st.setString(1, xx);
                st.setString(2, skladhxx);
                st.executeUpdate();
            }
        } finally {
            conn.close(st);
        }
        return true;
    }
}
