/*
 * Stock entries of one delivery note row, each with its SSCC package, quantity, best-before date
 * and batch. loadMoreByXh reads the four columns straight from SKLADZ, because the buffer has no
 * primary key field to load by.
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

/** Stock entry of a delivery note row (xh = SKLADR.xx) packed in an SSCC. */
public class Skladz extends TngBuffer {
    public String sscc;
    public BigDecimal mnv;
    public Date d_spotreba;
    public String sarza;

    public static List<Skladz> loadMoreByXh(TngConnection conn, String xh) throws Exception {
        List<Skladz> list = new ArrayList<>();
        // Sorting by sscc keeps the entries of one package next to each other.
        PreparedStatement st = conn.prepareStatement("SELECT sscc, mnv, d_spotreba, sarza FROM skladz WHERE xh = ? ORDER BY sscc");
        try {
            st.setString(1, xh);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                Skladz z = new Skladz();
                z.sscc = rs.getString(1);
                z.mnv = rs.getBigDecimal(2);
                // Read as a timestamp, so any time part stored in the column is kept.
                z.d_spotreba = rs.getTimestamp(3);
                z.sarza = rs.getString(4);
                list.add(z);
            }
        } finally {
            conn.close(st);
        }
        return list;
    }
}
