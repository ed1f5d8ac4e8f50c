/*
 * Issued order row: its order (xh), row number xn, goods code, quantity and price. loadByXh
 * returns the rows of one order.
 */
package edi.buffer;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/** Issued order row. */
public class Obvr extends TngBuffer {
    public String xx;
    public String xh;
    public int xn;
    public String kod;
    public BigDecimal mn;
    public BigDecimal cena;

    /** The rows of the order xh by their number. */
    public static List<Obvr> loadByXh(TngConnection conn, String xh) throws Exception {
        // Empty when the order has no rows.
        List<Obvr> rows = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement("SELECT xx FROM OBVR WHERE xh = ? ORDER BY xn");
        try {
            ps.setString(1, xh);
            ResultSet rs = ps.executeQuery();
            // Keys are read first, then each row is loaded in full by its primary key, which costs
            // one extra query per row.
            while (rs.next()) {
                Obvr r = new Obvr();
                r.loadOneByPrimaryKey(conn, rs.getString(1));
                rows.add(r);
            }
        } finally {
            conn.close(ps);
        }
        return rows;
    }
}
