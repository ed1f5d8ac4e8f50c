/*
 * Received EDI message: its type, format, file, date, state and result, with the file text in
 * obsah.
 */
package edi.buffer;

import java.sql.PreparedStatement;
import java.util.Date;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/** Received EDI message with its file text. */
public class Edispravyin extends TngBuffer {
    public String xx;
    public String typ;
    public String format;
    public String subor;
    public Date datum;
    public String stav;
    public String vysledok;
    public String obsah;
    public String firma;
    public String pobocka;

    /** Stores the state and result of a message imported again. */
    public void update(TngConnection conn) throws Exception {
        // Writes back only the state, result, firm and branch of row xx. The type, file, date and
        // text stay as stored, and nothing is committed here.
        PreparedStatement st = conn.prepareStatement("UPDATE EDISPRAVYIN SET stav = ?, vysledok = ?, firma = ?, pobocka = ? WHERE xx = ?");
        try {
            st.setString(1, stav);
            st.setString(2, vysledok);
            st.setString(3, firma);
            st.setString(4, pobocka);
            st.setString(5, xx);
            st.executeUpdate();
        } finally {
            conn.close(st);
        }
    }
}
