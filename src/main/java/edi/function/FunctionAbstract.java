package edi.function;

import edi.AppResources;
import edi.LogFile;
import edi.buffer.Edispravyin;
import edi.buffer.Edispravyout;
import edi.function.auto.AutoController;
import edi.struct.AperakData;
import edi.struct.ComdisData;

import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import tangram.exception.TngExceptionAbort;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;

/**
 * Base of the import and export functions: the log, the errors, the progress and the data
 * collected for the APERAK and COMDIS responses.
 */
public abstract class FunctionAbstract {
    public LogFile logFile = AppResources.logFile;
    public AperakData aperakData = new AperakData();
    public ComdisData comdisData = new ComdisData();
    public FunctionProgress progress = new FunctionProgress(this);
    /** False when a stored message is imported again. */
    public boolean firstTimeRun = true;
    /** The partner's e-mail addresses. */
    public String extEmails;
    public List<String> inhouseErrors = new ArrayList<String>();
    public List<String> errors = new ArrayList<String>();
    public String resultText;
    public StringBuilder resultBuilder = new StringBuilder();
    /** The auto mode running this function; null when the user runs it. */
    public AutoController autoController;
    /** Message type, e.g. "INVOIC". */
    protected String module;
    protected String format;
    /** Package of the JAXB classes of the message layout. */
    protected String packagePath;

    /** Records a validation event as an error and stops. */
    public ValidationEventHandler eventHandler = event -> {
        error(event.getMessage());
        return false;
    };

    public AutoController getAutocontroller() {
        return autoController;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    /** Records an error; processing goes on. */
    public void error(String text) {
        error(text, false);
    }

    /** Writes the error to the log and, unless onlyLog, records it in the result. */
    public void error(String text, boolean onlyLog) {
        logFile.write(text);
        if (!onlyLog) {
            errors.add(text);
            resultBuilder.append(text).append('\n');
        }
    }

    /** Asks whether to go on after an error; auto mode goes on. */
    public void tryAbort() throws TngExceptionAbort {
        if (autoController == null && !TngSwing.msgAsk("Pokračovať?")) {
            throw new TngExceptionAbort("Operácia prerušená používateľom");
        }
    }

    public Marshaller getMarshaller() throws Exception {
        return JAXBContext.newInstance(packagePath, FunctionAbstract.class.getClassLoader()).createMarshaller();
    }

    public Unmarshaller getUnmarshaller() throws Exception {
        return JAXBContext.newInstance(packagePath, FunctionAbstract.class.getClassLoader()).createUnmarshaller();
    }

    /** Loads a schema from the class path. */
    public Schema getSchema(String path) throws Exception {
        return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(FunctionAbstract.class.getClassLoader().getResource(path));
    }

    public void marshal(Marshaller marshaller, Object root, File file) throws Exception {
        marshaller.marshal(root, file);
    }

    /** Records a written message file as an EDISPRAVYOUT row. */
    public void createEdispravaOut(String xp, String firma, String pobocka, String eanSender, String eanReceiver, String ref, File f, String kodovanie) throws Exception {
        Edispravyout out = new Edispravyout();
        out.xx = TngConnection.getNewXx();
        out.typ = module;
        out.format = format;
        out.subor = f.getPath();
        out.datum = new Date();
        out.firma = firma;
        out.pobocka = pobocka;
        out.eansender = eanSender;
        out.eanreceiver = eanReceiver;
        out.ref = ref;
        out.kodovanie = kodovanie;
        out.obsah = new String(Files.readAllBytes(f.toPath()), kodovanie == null ? "UTF-8" : kodovanie);
        out.insert(AppResources.conn);
    }

    /** A reader over the message text; null when the message has none. */
    public StringReader createStringReader(Edispravyin ediSpravaIn) {
        return ediSpravaIn.obsah == null ? null : new StringReader(ediSpravaIn.obsah);
    }

    public Date jaxbCalendarToDate(JAXBElement<XMLGregorianCalendar> element) {
        return element.getValue() == null ? null : element.getValue().toGregorianCalendar().getTime();
    }

    /** Records and shows the errors of the INHOUSE records. */
    public void showInhouseErrorsIfAny() {
        if (inhouseErrors.isEmpty()) {
            return;
        }
        String text = String.join("\n", inhouseErrors);
        error(text);
        if (autoController == null) {
            TngSwing.msgWarning(text);
        }
    }

    /** Prefixes the errors of one INHOUSE line with its number. */
    public static void extendInhouseLineErrors(List<String> errors, BigInteger lineNo) {
        errors.replaceAll(e -> "Riadok " + lineNo + ": " + e);
    }
}
