package edi.buffer;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/** Order header. */
public class Obph extends TngBuffer {
    public String xx;
    public String extcis;

    @Override
    protected boolean loadOne(TngConnection conn, String where) throws Exception {
        return super.loadOne(conn, where);
    }
}
