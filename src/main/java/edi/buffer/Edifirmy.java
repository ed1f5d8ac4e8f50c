/*
 * Loads a partner's EDI settings by EAN for imports or by firm and branch for exports. Each load
 * then fills the linked mapping and provider rows, and loaded records whether a row was found.
 */
package edi.buffer;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/** A partner's EDI settings, with its mapping and provider. */
public class Edifirmy extends TngBuffer {
    public String xx;
    public String firma;
    public String pobocka;
    public String email;
    public String kodovanie;
    public String mapovanie;
    public String poskytovatel;
    public String fapuctkod;
    public String eanmsgrcv;
    public String eanfirma;
    public String eanpobocka;
    public String eaninvplace;
    public String eandodav;
    public boolean exptovean;
    public String export_type;
    public String exp_desadv;
    public boolean loaded;
    public Edimapovanie mapovanieItem = new Edimapovanie();
    public Ediposkytovatel poskytovatelItem = new Ediposkytovatel();

    public boolean loadImportDesadv(TngConnection conn, String eanFirma) throws Exception {
        return loadImportNoInvplace(conn, eanFirma, null);
    }

    /** By the partner's EAN and, unless null, its branch EAN. */
    public boolean loadImportNoInvplace(TngConnection conn, String eanFirma, String eanPobocka) throws Exception {
        // A null branch EAN matches by the partner EAN alone.
        if (eanPobocka == null) {
            return loadItems(conn, loadOneBound(conn, "WHERE eanfirma = ?", eanFirma));
        }
        return loadItems(conn, loadOneBound(conn, "WHERE eanfirma = ? AND eanpobocka = ?", eanFirma, eanPobocka));
    }

    /** By the partner's firm and branch (null = head office), for exports. */
    public boolean loadExport(TngConnection conn, String firma, String pobocka) throws Exception {
        // A null branch is matched with IS NULL, because "pobocka = ?" bound to null would match
        // no row in SQL.
        if (pobocka == null) {
            return loadItems(conn, loadOneBound(conn, "WHERE firma = ? AND pobocka IS NULL", firma));
        }
        return loadItems(conn, loadOneBound(conn, "WHERE firma = ? AND pobocka = ?", firma, pobocka));
    }

    /**
     * The mapping and provider are loaded only when the partner row was found.
     */
    private boolean loadItems(TngConnection conn, boolean found) throws Exception {
        loaded = found;
        if (found) {
            mapovanieItem.loadOneByPrimaryKey(conn, mapovanie);
            poskytovatelItem.loadOneByPrimaryKey(conn, poskytovatel);
        }
        // Runs whether or not a row was found, on whatever nastavenia the mapping holds at that
        // moment.
        mapovanieItem.nastaveniaItem.resolve(mapovanieItem.nastavenia);
        return found;
    }
}
