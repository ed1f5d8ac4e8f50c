package edi.buffer;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/** The user's EDI address of a branch. */
public class Ediadresa extends TngBuffer {
    public String xx;
    public String pobocka;
    public String eanbuyer;
    public String dfp;
    public String skdok;
    public String skladxx;
    public C_sklady sklad = new C_sklady();

    /** By the branch's EAN (the message's delivery place). */
    public boolean loadImport(TngConnection conn, String ean) throws Exception {
        return loadSklad(conn, loadOneBound(conn, "WHERE eanbuyer = ?", ean));
    }

    /** By branch; null = the collective branch "0". */
    public boolean loadExport(TngConnection conn, String pobocka) throws Exception {
        return loadSklad(conn, loadOneBound(conn, "WHERE pobocka = ?", pobocka == null ? "0" : pobocka));
    }

    private boolean loadSklad(TngConnection conn, boolean found) throws Exception {
        if (found) {
            sklad.loadOneByPrimaryKey(conn, skladxx);
        }
        return found;
    }
}
