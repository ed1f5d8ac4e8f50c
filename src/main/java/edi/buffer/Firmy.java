package edi.buffer;

import java.math.BigDecimal;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/** Partner from the ERP's address book; pobocka null = head office. */
public class Firmy extends TngBuffer {
    /**
     * firma together with pobocka identifies the partner, and null pobocka means head office.
     */
    public String firma;
    public String pobocka;
    public String nazov1;
    public String nazov2;
    public String ico;
    public String skalias;
    public BigDecimal rozdiel_max_pr;
    public BigDecimal rozdiel_max_fap;
    public String ulica;
    public String mesto;
    public String psc;
    public String icdph;
    public String stat;

    public boolean loadOneByFirmaPobocka(TngConnection conn, String firma, String pobocka) throws Exception {
        // A null branch is matched with IS NULL, because "pobocka = ?" bound to null would match
        // no row in SQL.
        if (pobocka == null) {
            return loadOneBound(conn, "WHERE firma = ? AND pobocka IS NULL", firma);
        }
        return loadOneBound(conn, "WHERE firma = ? AND pobocka = ?", firma, pobocka);
    }
}
