/*
 * Order header: its external number, partner and branch, dates and warehouse. loadOne passes
 * straight to TngBuffer's loading.
 */
package edi.buffer;

import java.util.Date;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/** Order header. */
public class Obph extends TngBuffer {
    public String xx;
    public String extcis;
    public String firma;
    public String pobocka;
    public Date datum;
    public Date d_termin;
    public String sklad;

    @Override
    protected boolean loadOne(TngConnection conn, String where) throws Exception {
        return super.loadOne(conn, where);
    }
}
