/*
 * Base of the message imports: each chosen file is read into a new received-message row, imported
 * by the subclass's executeOne in its own transaction, and the outcome is stored on that row.
 * importMessage resets the shared per-message state (APERAK and COMDIS data, error list, result
 * text) before each call. Subclasses fill that state while importing, and the base writes the
 * replies afterwards. read gives subclasses a JAXB unmarshaller for their package, optionally
 * schema-validated. executeAgain reruns an already stored row and updates it instead of inserting
 * one.
 */
package edi.function.imports;

import edi.AppResources;
import edi.buffer.Ediposkytovatel;
import edi.buffer.Edispravyin;
import edi.function.FunctionAbstract;
import edi.function.FunctionMail;
import edi.struct.AperakData;
import edi.struct.AperakError;
import edi.struct.ComdisData;
import edi.struct.XmlCalendar;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.Unmarshaller;

import struct.D01B.aperak.ApplicationError;
import struct.D01B.aperak.Biztalk1;
import struct.D01B.aperak.Body;
import struct.D01B.aperak.Delivery;
import struct.D01B.aperak.Document;
import struct.D01B.aperak.FormHeader;
import struct.D01B.aperak.From;
import struct.D01B.aperak.Header;
import struct.D01B.aperak.Manifest;
import struct.D01B.aperak.ObjectFactory;
import struct.D01B.aperak.State;
import struct.D01B.aperak.To;
import struct.D01B.aperak.XmlDocument;

import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

/** Base of the imports: each file becomes an EDISPRAVYIN row and is imported by executeOne. */
public abstract class ImportAbstract extends FunctionAbstract {
    /**
     * Captures the value of an XML declaration's encoding attribute, in single or double quotes.
     */
    private static final Pattern ENCODING = Pattern.compile("encoding=[\"']([^\"']+)");
    /**
     * Must be set before execute runs, which iterates it directly.
     */
    private File[] files;

    public void setFiles(File[] files) {
        this.files = files;
    }

    /** Imports one stored message; true when it was imported. */
    public abstract boolean executeOne(Edispravyin ediSpravaIn) throws Exception;

    /**
     * Reads the stored message with the JAXB classes of the package, validated against the schema
     * when import_edi_validate is on; null, with an error, when the message has no text.
     */
    protected Object read(Edispravyin in, String pkg, String schema) throws Exception {
        // setPackagePath runs before getUnmarshaller so the unmarshaller is made for this package.
        setPackagePath(pkg);
        Unmarshaller unmarshaller = getUnmarshaller();
        // Without import_edi_validate no schema is attached and the message is read unchecked.
        if (AppResources.import_edi_validate) {
            unmarshaller.setSchema(getSchema(schema));
            unmarshaller.setEventHandler(eventHandler);
        }
        StringReader reader = createStringReader(in);
        // A null reader is reported with the row's xx and ends the read with null.
        if (reader == null) {
            error("Obsah EDI správy sa z databázy nepodarilo načítať [XX=" + in.xx + "]");
            return null;
        }
        return unmarshaller.unmarshal(reader);
    }

    /** Imports the files one by one, each committed or rolled back alone; true when all were imported. */
    public boolean execute() {
        int imported = 0;
        StringBuilder summary = new StringBuilder();
        for (File f : files) {
            Edispravyin in = new Edispravyin();
            // Each file gets a new key, so importing the same file twice yields two rows.
            in.xx = TngConnection.getNewXx();
            in.typ = module;
            in.format = format;
            in.subor = f.getName();
            in.datum = new Date();
            try {
                byte[] bytes = Files.readAllBytes(f.toPath());
                // Only the first 100 bytes are decoded as ISO-8859-1, one character per byte, to
                // find the declared encoding; without one the text is decoded as UTF-8. For a file
                // starting with <?xml version="1.0" encoding="windows-1250"?> the group is
                // windows-1250.
                Matcher m = ENCODING.matcher(new String(bytes, 0, Math.min(bytes.length, 100), StandardCharsets.ISO_8859_1));
                in.obsah = new String(bytes, m.find() ? m.group(1) : "UTF-8");
            } catch (Exception e) {
                // An unreadable file or an unknown charset name leaves obsah null, and the message
                // still goes through importMessage.
                in.obsah = null;
            }
            if (importMessage(in, false)) {
                imported++;
            }
            // vysledok is read after importMessage has set it.
            summary.append(f.getName()).append(": ").append(in.vysledok).append('\n');
        }
        showSummary("Importované správy: " + imported + " z " + files.length + "\n\n" + summary);
        // True only when every file was imported; an empty array gives true.
        return imported == files.length;
    }

    /** Imports a received message again, as the received-messages window does; true when imported. */
    public boolean executeAgain(Edispravyin in) {
        firstTimeRun = false;
        boolean ok = importMessage(in, true);
        showSummary(in.subor + ": " + in.vysledok);
        return ok;
    }

    /** Imports one message, commits or rolls back, and records the result on its EDISPRAVYIN row. */
    private boolean importMessage(Edispravyin in, boolean stored) {
        // Per-message state is recreated here because one importer instance handles many files in
        // a row.
        aperakData = new AperakData();
        comdisData = new ComdisData();
        errors.clear();
        resultText = null;
        resultBuilder = new StringBuilder();
        boolean ok = false;
        try {
            ok = executeOne(in);
        } catch (Exception e) {
            // An exception counts as a failed import; its message, or its toString when it has
            // none, is reported through error.
            error(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        try {
            if (ok) {
                // executeOne's work is committed or rolled back before the replies and the status
                // row are written, so a failed import keeps only what is written after this point.
                AppResources.conn.commit();
            } else {
                AppResources.conn.rollback();
            }
            if (aperakData.create) writeAperak();
            if (comdisData.create && comdisData.hasReportsOrActionsOrItems()) writeComdis();
            in.stav = ok ? "A" : "N";
            // The result is cut to 4000 characters; a failure prefixes neimportovaný to the
            // collected messages.
            in.vysledok = TngUtilities.strLeft(ok ? resultText : "neimportovaný\n" + resultBuilder, 4000);
            // Firm and branch are recorded only when executeOne identified the partner.
            if (aperakData.ediFirma != null) {
                in.firma = aperakData.ediFirma.firma;
                in.pobocka = aperakData.ediFirma.pobocka;
            }
            // A rerun updates the existing row, a new file inserts one.
            if (stored) {
                in.update(AppResources.conn);
            } else {
                in.insert(AppResources.conn);
            }
            AppResources.conn.commit();
        } catch (Exception e) {
            // A failure while storing the result is only logged; the import's outcome is still
            // returned.
            TngUtilities.exceptionLog(e);
        }
        FunctionMail.sendErrors(this, in.subor);
        return ok;
    }

    /**
     * Writes the APERAK (D01B) of the imported message, with the errors met, into the provider's
     * APERAK folder and records it in EDISPRAVYOUT.
     */
    public void writeAperak() {
        try {
            // Without an identified partner a new Ediposkytovatel is checked instead.
            Ediposkytovatel provider = aperakData.ediFirma == null ? new Ediposkytovatel() : aperakData.ediFirma.poskytovatelItem;
            if (TngUtilities.isEmpty(provider.exp_aperakadr)) {
                logFile.write("APERAK nebol vytvorený: poskytovateľ nemá zadaný adresár pre APERAK");
                return;
            }
            ObjectFactory of = new ObjectFactory();
            To to = of.createTo();
            to.setState(aperakState(of, aperakData.toGln));
            From from = of.createFrom();
            from.setState(aperakState(of, aperakData.fromGln));
            Delivery delivery = of.createDelivery();
            delivery.setTo(to);
            delivery.setFrom(from);
            Document document = of.createDocument();
            document.setUserdocid(aperakData.userdocid);
            Manifest manifest = of.createManifest();
            manifest.setDocument(document);
            Header header = of.createHeader();
            header.setDelivery(delivery);
            header.setManifest(manifest);

            FormHeader formHeader = of.createFormHeader();
            formHeader.setReferenceNumber(aperakData.refNum);
            // The reference date is written only when known.
            if (aperakData.refNumDate != null) {
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(aperakData.refNumDate);
                formHeader.setReferenceDate(new XmlCalendar(cal));
            }
            formHeader.setReferenceMeaning(aperakData.refNumMeaning);
            formHeader.setBuyerEan(aperakData.buyerEan);
            formHeader.setBuyerName1(aperakData.buyerName1);
            formHeader.setBuyerName2(aperakData.buyerName2);
            formHeader.setSupplierEan(aperakData.supplierEan);
            formHeader.setSupplierName1(aperakData.supplierName1);
            formHeader.setSupplierName2(aperakData.supplierName2);
            XmlDocument xmlDocument = of.createXmlDocument();
            xmlDocument.setTypeIdentifier("APERAK");
            xmlDocument.setFormHeader(formHeader);
            for (AperakError e : aperakData.errors) {
                xmlDocument.getApplicationError().add(aperakError(of, e.code, e.text));
            }
            // General errors are added without a code, skipping any whose text already appears
            // among the coded APERAK errors, so a coded error is not repeated uncoded.
            for (String text : errors) {
                if (aperakData.errors.stream().noneMatch(e -> text.equals(e.text))) {
                    xmlDocument.getApplicationError().add(aperakError(of, null, text));
                }
            }
            Body body = of.createBody();
            body.setXmlDocument(xmlDocument);
            Biztalk1 biz = of.createBiztalk1();
            biz.setHeader(header);
            biz.setBody(body);

            writeResponse(biz, "APERAK", "xsd/D01B/aperak_xml11.xsd", provider.exp_aperakadr, provider.exp_aperakprefix);
        } catch (Exception e) {
            // A failure here is only reported; the import itself has already been committed or
            // rolled back.
            error("APERAK sa nepodarilo vytvoriť: " + e);
        }
    }

    private static State aperakState(ObjectFactory of, String ediid) {
        State state = of.createState();
        // Without a valid EDI licence the reply carries DEMO_TNG instead of the id.
        state.setEdiid(AppResources.licenceValidator.isEdiValid() ? ediid : "DEMO_TNG");
        return state;
    }

    private static ApplicationError aperakError(ObjectFactory of, String code, String text) {
        ApplicationError error = of.createApplicationError();
        error.setErrorCode(code);
        error.setErrorText(text);
        return error;
    }

    private void showSummary(String text) {
        // Closes the progress display and logs the text; the message box appears only when no
        // autocontroller runs the import.
        progress.close();
        logFile.write(text);
        if (getAutocontroller() == null) {
            TngSwing.msgInfo(text);
        }
    }
}
