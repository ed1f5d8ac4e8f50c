package edi.function.exports;

import edi.AppResources;
import edi.buffer.Adresa;
import edi.buffer.Ediadresa;
import edi.buffer.Edifirmy;
import edi.buffer.Firmy;
import edi.function.FunctionAbstract;
import edi.function.FunctionPoskytovatel;
import edi.function.FunctionUtils;
import edi.struct.XmlCalendar;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.Marshaller;

import tangram.swing.TngSwing;

/**
 * Base of the exports: each selected document is exported, committed or rolled back alone, with
 * the partner's EDI settings and our addresses loaded in one place; a summary ends the run.
 */
public abstract class ExportAbstract extends FunctionAbstract {
    public Edifirmy ediFirma;
    public Firmy firmaCentrala;
    public Firmy firmaPobocka;
    public Ediadresa ediAdresa;
    public Adresa adresaCentrala;
    public Adresa adresaPobocka;
    /** The documents exported, as the summary names them. */
    protected String documents;

    /** Exports the documents with these keys, each committed or rolled back alone; true when all were exported. */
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
        String text = "Exportované " + documents + ": " + exported + " z " + keys.size() + "\n\n" + summary;
        logFile.write(text);
        if (getAutocontroller() == null) {
            TngSwing.msgInfo(text);
        }
        return exported == keys.size();
    }

    /** Exports the document with key xx; false with the errors recorded when it was not exported. */
    protected abstract boolean exportOne(String xx) throws Exception;

    /**
     * Loads the EDI settings and addresses of the partner firma/pobocka, our EDI address of branch
     * ourPobocka (null = the collective branch "0") and our head office and branch addresses.
     */
    protected boolean loadAddresses(String firma, String pobocka, String ourPobocka) throws Exception {
        String name = firma + (pobocka == null ? "" : "/" + pobocka);
        ediFirma = new Edifirmy();
        if (!ediFirma.loadExport(AppResources.conn, firma, pobocka)) {
            error("Nenájdené EDI údaje firmy " + name);
            return false;
        }
        firmaCentrala = new Firmy();
        firmaPobocka = new Firmy();
        if (!firmaCentrala.loadOneByFirmaPobocka(AppResources.conn, firma, null)
                || !firmaPobocka.loadOneByFirmaPobocka(AppResources.conn, firma, pobocka)) {
            error("Firma " + name + " nenájdená v adresári firiem");
            return false;
        }
        ediAdresa = new Ediadresa();
        if (!ediAdresa.loadExport(AppResources.conn, ourPobocka)) {
            error("Nenájdené EDI údaje pre " + (ourPobocka == null ? "zbernú pobočku používateľa '0'" : "pobočku používateľa '" + ourPobocka + "'"));
            return false;
        }
        adresaCentrala = new Adresa();
        if (!adresaCentrala.loadOneByPrimaryKey(AppResources.conn, "0")) {
            error("Nedefinované údaje o centrále");
            return false;
        }
        adresaPobocka = new Adresa();
        if (!adresaPobocka.loadOneByPrimaryKey(AppResources.conn, ediAdresa.pobocka)) {
            error("Neznámy kód pobočky používateľa programu: " + ediAdresa.pobocka);
            return false;
        }
        return true;
    }

    /** The date as an XML date without a time zone; null when null. */
    protected static XmlCalendar date(Date d) throws Exception {
        if (d == null) {
            return null;
        }
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(d);
        return new XmlCalendar(cal);
    }

    /**
     * Writes the message root, validated against the schema, as prefix + docId + ".xml" in the
     * partner's provider folder adr and records it in EDISPRAVYOUT with ref docId.
     */
    protected void writeMessage(Object root, String schema, String adr, String prefix, String docId, String xp, String firma, String pobocka,
            String eanSender, String eanReceiver) throws Exception {
        Marshaller marshaller = getMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, ediFirma.kodovanie);
        marshaller.setEventHandler(eventHandler);
        marshaller.setSchema(getSchema(schema));
        FunctionPoskytovatel data = new FunctionPoskytovatel();
        data.adr = adr;
        data.prefix = prefix;
        File f = FunctionUtils.createOutputFile(ediFirma.poskytovatelItem, data, ediFirma.export_type, firmaCentrala.nazov1, docId);
        marshal(marshaller, root, f);
        createEdispravaOut(xp, firma, pobocka, eanSender, eanReceiver, docId, f, ediFirma.kodovanie);
    }
}
