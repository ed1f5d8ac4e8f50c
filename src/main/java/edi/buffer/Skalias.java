package edi.buffer;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/** A partner's alias (code, name, unit, EAN, package) of a goods item. */
public class Skalias extends TngBuffer {
    public String akod;
    public String anazov;
    public String amj;
    public String aean;
    public int abalenie;

    public boolean loadByKodAndAlias(TngConnection conn, String kod, String alias) throws Exception {
        return loadOneBound(conn, "WHERE kod = ? AND alias = ?", kod, alias);
    }
}
