package edi.function.exports;

import edi.AppResources;
import edi.buffer.Adresa;
import edi.buffer.Ediadresa;
import edi.buffer.Edifirmy;
import edi.buffer.Firmy;
import edi.buffer.Skladh;
import edi.function.FunctionAbstract;
import edi.function.exports.desadv.ExportDesadvAbstract;
import edi.function.exports.desadv.ExportDesadvD01B;
import edi.function.exports.desadv.ExportDesadvD01BSSCC;
import edi.function.exports.desadv.ExportDesadvD96A;
import edi.function.exports.desadv.ExportDesadvSPP;

import java.util.List;

import tangram.swing.TngSwing;

/** Export of delivery notes (SKLADH kategoria D) as DESADV messages in each partner's layout. */
public class ExportDesadv extends FunctionAbstract {
    public ExportDesadv() {
        setModule("DESADV");
    }

    /** Exports the delivery notes with these keys, each committed or rolled back alone; true when all were exported. */
    public boolean execute(List<String> keys) {
        int exported = 0;
        StringBuilder summary = new StringBuilder();
        for (String xx : keys) {
            resultBuilder = new StringBuilder();
            boolean ok = false;
            try {
                ok = exportOne(xx);
            } catch (Exception e) {
                error(e.getMessage() == null ? e.toString() : e.getMessage());
            }
            try {
                if (ok) {
                    AppResources.conn.commit();
                    exported++;
                } else {
                    AppResources.conn.rollback();
                }
            } catch (Exception e) {
                error(e.toString());
            }
            summary.append(xx).append(": ").append(ok ? "exportovaný" : "neexportovaný").append('\n').append(resultBuilder);
        }
        progress.close();
        String text = "Exportované dodacie listy: " + exported + " z " + keys.size() + "\n\n" + summary;
        logFile.write(text);
        if (getAutocontroller() == null) {
            TngSwing.msgInfo(text);
        }
        return exported == keys.size();
    }

    /** Loads the note's partner and our addresses, and writes the file in the partner's layout. */
    private boolean exportOne(String xx) throws Exception {
        Skladh skladh = new Skladh();
        if (!skladh.loadOneByPrimaryKey(AppResources.conn, xx)) {
            error("Dodací list [XX=" + xx + "] nebol nájdený");
            return false;
        }
        String firma = skladh.firma + (skladh.pobocka == null ? "" : "/" + skladh.pobocka);
        Edifirmy ediFirma = new Edifirmy();
        if (!ediFirma.loadExport(AppResources.conn, skladh.firma, skladh.pobocka)) {
            error("Nenájdené EDI údaje firmy " + firma);
            return false;
        }
        Firmy firmaCentrala = new Firmy();
        Firmy firmaPobocka = new Firmy();
        if (!firmaCentrala.loadOneByFirmaPobocka(AppResources.conn, skladh.firma, null)
                || !firmaPobocka.loadOneByFirmaPobocka(AppResources.conn, skladh.firma, skladh.pobocka)) {
            error("Firma " + firma + " nenájdená v adresári firiem");
            return false;
        }
        Ediadresa ediAdresa = new Ediadresa();
        if (!ediAdresa.loadExport(AppResources.conn, null)) {
            error("Nenájdené EDI údaje pre zbernú pobočku používateľa '0'");
            return false;
        }
        Adresa adresaCentrala = new Adresa();
        if (!adresaCentrala.loadOneByPrimaryKey(AppResources.conn, "0")) {
            error("Nedefinované údaje o centrále");
            return false;
        }
        Adresa adresaPobocka = new Adresa();
        if (!adresaPobocka.loadOneByPrimaryKey(AppResources.conn, ediAdresa.pobocka)) {
            error("Neznámy kód pobočky používateľa programu: " + ediAdresa.pobocka);
            return false;
        }
        ExportDesadvAbstract exp;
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
            error("Firma " + firma + " nemá zadaný formát exportu DESADV");
            return false;
        }
        setFormat(ediFirma.exp_desadv);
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
