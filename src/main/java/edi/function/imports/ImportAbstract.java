package edi.function.imports;

import edi.AppResources;
import edi.buffer.Edispravyin;
import edi.function.FunctionAbstract;
import edi.function.FunctionMail;
import edi.struct.AperakData;
import edi.struct.ComdisData;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

/** Base of the imports: each file becomes an EDISPRAVYIN row and is imported by executeOne. */
public abstract class ImportAbstract extends FunctionAbstract {
    private static final Pattern ENCODING = Pattern.compile("encoding=[\"']([^\"']+)");
    private File[] files;

    public void setFiles(File[] files) {
        this.files = files;
    }

    /** Imports one stored message; true when it was imported. */
    public abstract boolean executeOne(Edispravyin ediSpravaIn) throws Exception;

    /** Imports the files one by one, each committed or rolled back alone; true when all were imported. */
    public boolean execute() {
        int imported = 0;
        StringBuilder summary = new StringBuilder();
        for (File f : files) {
            Edispravyin in = new Edispravyin();
            in.xx = TngConnection.getNewXx();
            in.typ = module;
            in.format = format;
            in.subor = f.getName();
            in.datum = new Date();
            try {
                byte[] bytes = Files.readAllBytes(f.toPath());
                Matcher m = ENCODING.matcher(new String(bytes, 0, Math.min(bytes.length, 100), StandardCharsets.ISO_8859_1));
                in.obsah = new String(bytes, m.find() ? m.group(1) : "UTF-8");
            } catch (Exception e) {
                in.obsah = null;
            }
            if (importMessage(in, false)) {
                imported++;
            }
            summary.append(f.getName()).append(": ").append(in.vysledok).append('\n');
        }
        showSummary("Importované správy: " + imported + " z " + files.length + "\n\n" + summary);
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
        aperakData = new AperakData();
        comdisData = new ComdisData();
        errors.clear();
        resultText = null;
        resultBuilder = new StringBuilder();
        boolean ok = false;
        try {
            ok = executeOne(in);
        } catch (Exception e) {
            error(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        try {
            if (ok) {
                AppResources.conn.commit();
            } else {
                AppResources.conn.rollback();
            }
            in.stav = ok ? "A" : "N";
            in.vysledok = TngUtilities.strLeft(ok ? resultText : "neimportovaný\n" + resultBuilder, 4000);
            if (aperakData.ediFirma != null) {
                in.firma = aperakData.ediFirma.firma;
                in.pobocka = aperakData.ediFirma.pobocka;
            }
            if (stored) {
                in.update(AppResources.conn);
            } else {
                in.insert(AppResources.conn);
            }
            AppResources.conn.commit();
        } catch (Exception e) {
            TngUtilities.exceptionLog(e);
        }
        FunctionMail.sendErrors(this, in.subor);
        return ok;
    }

    private void showSummary(String text) {
        progress.close();
        logFile.write(text);
        if (getAutocontroller() == null) {
            TngSwing.msgInfo(text);
        }
    }
}
