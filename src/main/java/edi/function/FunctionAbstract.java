package edi.function;

import edi.AppResources;
import edi.LogFile;
import edi.buffer.Ediposkytovatel;
import edi.buffer.Edispravyin;
import edi.buffer.Edispravyout;
import edi.function.auto.AutoController;
import edi.struct.AperakData;
import edi.struct.ComdisData;
import edi.struct.XmlCalendar;

import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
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
import tangram.library.TngUtilities;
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

    /**
     * Writes the COMDIS response (D01B) with the disputes of comdisData into the provider's COMDIS
     * folder, validated, and records it as a sent message; a failure is only recorded as an error.
     */
    protected void writeComdis() {
        try {
            Ediposkytovatel provider = aperakData.ediFirma.poskytovatelItem;
            FunctionPoskytovatel data = new FunctionPoskytovatel();
            data.adr = provider.exp_comdisadr;
            data.prefix = provider.exp_comdisprefix;
            if (TngUtilities.isEmpty(data.adr)) {
                error("Poskytovateľ EDI nemá zadaný adresár pre COMDIS, odpoveď COMDIS nebola vytvorená");
                return;
            }
            struct.D01B.comdis.ObjectFactory of = new struct.D01B.comdis.ObjectFactory();
            var delivery = of.createDelivery();
            delivery.setTo(of.createTo());
            delivery.getTo().setState(comdisState(of, aperakData.toGln));
            delivery.setFrom(of.createFrom());
            delivery.getFrom().setState(comdisState(of, aperakData.fromGln));
            var manifest = of.createManifest();
            manifest.setDocument(of.createDocument());
            manifest.getDocument().setUserdocid(aperakData.refNum);
            var header = of.createHeader();
            header.setDelivery(delivery);
            header.setManifest(manifest);
            var formHeader = of.createFormHeader();
            formHeader.setReferenceNumber(aperakData.refNum);
            if (aperakData.refNumDate != null) {
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(aperakData.refNumDate);
                formHeader.setReferenceDate(new XmlCalendar(cal));
            }
            formHeader.setBuyerEan(aperakData.buyerEan);
            formHeader.setSupplierEan(aperakData.supplierEan);
            var document = of.createXmlDocument();
            document.setTypeIdentifier("COMDIS");
            document.setFormHeader(formHeader);
            for (ComdisData.Entry e : comdisData.errorReports) {
                var report = of.createErrorReport();
                report.setErrorCode(e.code);
                report.setErrorTitle(e.title);
                report.setRowNumber(e.row == 0 ? null : BigInteger.valueOf(e.row));
                report.setErrorText(e.text);
                document.getErrorReport().add(report);
            }
            for (ComdisData.Entry e : comdisData.requiredActions) {
                var action = of.createRequiredAction();
                action.setActionCode(e.code);
                action.setActionText(e.text);
                document.getRequiredAction().add(action);
            }
            document.getCustomError().addAll(comdisData.customErrors);
            var biz = of.createBiztalk1();
            biz.setHeader(header);
            biz.setBody(of.createBody());
            biz.getBody().setXmlDocument(document);
            writeResponse(biz, "COMDIS", "xsd/D01B/comdis_xml11.xsd", data.adr, data.prefix);
        } catch (Exception e) {
            error("Odpoveď COMDIS nebola vytvorená: " + e);
        }
    }

    /**
     * Writes a D01B message of aperakData's partner, validated against its schema, into the
     * provider's folder of the type and records it in EDISPRAVYOUT.
     */
    protected void writeResponse(Object root, String type, String schema, String adr, String prefix) throws Exception {
        String kodovanie = TngUtilities.isEmpty(aperakData.kodovanie) ? "UTF-8" : aperakData.kodovanie;
        Marshaller marshaller = JAXBContext.newInstance(root.getClass()).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, kodovanie);
        marshaller.setEventHandler(eventHandler);
        marshaller.setSchema(getSchema(schema));
        FunctionPoskytovatel data = new FunctionPoskytovatel();
        data.adr = adr;
        data.prefix = prefix;
        File f = FunctionUtils.createOutputFile(aperakData.ediFirma.poskytovatelItem, data, aperakData.ediFirma.export_type, aperakData.expDir,
                aperakData.refNum);
        marshal(marshaller, root, f);
        String msgModule = module;
        String msgFormat = format;
        module = type;
        format = "D01B";
        try {
            createEdispravaOut(null, aperakData.ediFirma.firma, aperakData.ediFirma.pobocka, aperakData.fromGln, aperakData.toGln, aperakData.refNum, f,
                    kodovanie);
        } finally {
            module = msgModule;
            format = msgFormat;
        }
    }

    private static struct.D01B.comdis.State comdisState(struct.D01B.comdis.ObjectFactory of, String gln) {
        struct.D01B.comdis.State state = of.createState();
        state.setEdiid(AppResources.licenceValidator.isEdiValid() ? gln : "DEMO_TNG");
        return state;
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
