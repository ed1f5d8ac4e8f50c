/*
 * Exports each selected delivery note (SKLADH) as a DESADV message in the layout named by the
 * partner's exp_desadv setting. exportOne loads the note, then the partner's and our records
 * through loadAddresses. It picks one of four writer classes together with its JAXB package path,
 * hands the writer the loaded records, and returns the writer's result. ExportAbstract.execute
 * uses that result to commit or roll back the note.
 */
package edi.function.exports;

import edi.AppResources;
import edi.buffer.Skladh;
import edi.function.exports.desadv.ExportDesadvAbstract;
import edi.function.exports.desadv.ExportDesadvD01B;
import edi.function.exports.desadv.ExportDesadvD01BSSCC;
import edi.function.exports.desadv.ExportDesadvD96A;
import edi.function.exports.desadv.ExportDesadvSPP;

/** Export of delivery notes (SKLADH kategoria D) as DESADV messages in each partner's layout. */
public class ExportDesadv extends ExportAbstract {
    public ExportDesadv() {
        setModule("DESADV");
        documents = "dodacie listy";
    }

    /** Loads the note's partner and our addresses, and writes the file in the partner's layout. */
    @Override
    protected boolean exportOne(String xx) throws Exception {
        Skladh skladh = new Skladh();
        if (!skladh.loadOneByPrimaryKey(AppResources.conn, xx)) {
            error("Dodací list [XX=" + xx + "] nebol nájdený");
            return false;
        }
        // The partner as "firma" or "firma/pobocka", used only in the error text for a missing
        // layout.
        String firma = skladh.firma + (skladh.pobocka == null ? "" : "/" + skladh.pobocka);
        if (!loadAddresses(skladh.firma, skladh.pobocka, null)) {
            return false;
        }
        ExportDesadvAbstract exp;
        // Each layout sets its own package path, so the path always matches the writer class
        // chosen for this note.
        if ("D01B".equals(ediFirma.exp_desadv)) {
            exp = new ExportDesadvD01B();
            setPackagePath("struct.D01B.desadv");
        } else if ("D01BSSCC".equals(ediFirma.exp_desadv)) {
            exp = new ExportDesadvD01BSSCC();
            setPackagePath("struct.D01B.desadvsscc");
        } else if ("D96A".equals(ediFirma.exp_desadv)) {
            exp = new ExportDesadvD96A();
            setPackagePath("struct.D96A.desadv");
        } else if ("SPP".equals(ediFirma.exp_desadv)) {
            exp = new ExportDesadvSPP();
            setPackagePath("struct.SPP.desadv");
        } else {
            // An empty or unknown layout fails only this note. execute then rolls it back and
            // moves on to the next key.
            error("Firma " + firma + " nemá zadaný formát exportu DESADV");
            return false;
        }
        // The format is the layout code itself, for example D01BSSCC.
        setFormat(ediFirma.exp_desadv);
        // parent gives the writer this function. The remaining assignments hand it the records
        // loadAddresses filled in and the partner's mapping settings.
        exp.parent = this;
        exp.skladh = skladh;
        exp.ediFirma = ediFirma;
        exp.ediFirmaConfig = ediFirma.mapovanieItem.nastaveniaItem;
        exp.firmaCentrala = firmaCentrala;
        exp.firmaPobocka = firmaPobocka;
        exp.ediAdresa = ediAdresa;
        exp.adresaCentrala = adresaCentrala;
        exp.adresaPobocka = adresaPobocka;
        logFile.write("Export DESADV " + ediFirma.exp_desadv + " dodacieho listu " + skladh.druhdok + "_" + skladh.cdok);
        return exp.execute();
    }
}
