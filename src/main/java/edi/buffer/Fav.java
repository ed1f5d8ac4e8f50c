/*
 * Issued invoice header with its dates, payment symbols and bank details. loadSkladh collects the
 * delivery notes that SKLADH links to it through ddxx.
 */
package edi.buffer;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/** Issued invoice. */
public class Fav extends TngBuffer {
    public String xx;
    public String df;
    public BigDecimal faktc;
    public String firma;
    public String pobocka;
    public Date datum;
    public Date d_zdanpl;
    public Date d_splatn;
    public String vs;
    public String ks;
    public String ss;
    public String mena;
    public String ucet;
    public String kodbanky;
    public String iban;
    public String swift;
    /** Number of the invoice a credit note corrects. */
    public String povodna;

    /** The delivery notes this invoice bills (SKLADH.ddxx), by date and number. */
    public List<Skladh> loadSkladh(TngConnection conn) throws Exception {
        // Empty when no delivery note points to this invoice.
        List<Skladh> list = new ArrayList<>();
        PreparedStatement st = conn.prepareStatement("SELECT xx FROM SKLADH WHERE ddxx = ? ORDER BY datum, cdok");
        try {
            st.setString(1, xx);
            ResultSet rs = st.executeQuery();
            // Only the keys are read here. Each Skladh is then loaded in full by its primary key,
            // one query per note.
            while (rs.next()) {
                Skladh skladh = new Skladh();
                skladh.loadOneByPrimaryKey(conn, rs.getString(1));
                list.add(skladh);
            }
        } finally {
            conn.close(st);
        }
        return list;
    }
}
