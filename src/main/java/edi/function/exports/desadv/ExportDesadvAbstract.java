package edi.function.exports.desadv;

import edi.AppResources;
import edi.buffer.Adresa;
import edi.buffer.Ediadresa;
import edi.buffer.Edifirmy;
import edi.buffer.EdimapovanieSettings;
import edi.buffer.Firmy;
import edi.buffer.Obph;
import edi.buffer.Skladh;
import edi.buffer.Skladr;
import edi.function.FunctionAbstract;

import javax.xml.bind.Marshaller;

/** Base of the DESADV layouts: the caller fills the fields, execute writes the file. */
public abstract class ExportDesadvAbstract {
    public FunctionAbstract parent;
    public Marshaller marshaller;
    public Edifirmy ediFirma;
    public EdimapovanieSettings ediFirmaConfig;
    /** The delivery note exported. */
    public Skladh skladh;
    public Firmy firmaCentrala;
    public Firmy firmaPobocka;
    public Ediadresa ediAdresa;
    public Adresa adresaCentrala;
    public Adresa adresaPobocka;

    public abstract boolean execute() throws Exception;

    /** The order number of the first row from an order; null when none is. */
    public String getExtcis() throws Exception {
        for (Skladr r : Skladr.loadMoreByXh(AppResources.conn, skladh.xx, ediFirma.exptovean, null)) {
            Obph obph = r.loadObph();
            if (obph != null) {
                return obph.extcis;
            }
        }
        return null;
    }
}
