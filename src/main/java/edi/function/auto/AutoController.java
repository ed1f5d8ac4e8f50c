package edi.function.auto;

import edi.AppMdi;
import edi.AppParams;
import edi.AppResources;
import edi.function.imports.ImportAbstract;
import edi.function.imports.ImportDesadv;
import edi.function.imports.ImportInvoic;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

import tangram.library.TngUtilities;
import tangram.swing.panel.TngPanel;

/**
 * The auto mode window with its log. While it is shown, a timer imports at the interval of the
 * "Auto rezim" section the files waiting in the folders of the enabled message types.
 */
public class AutoController extends TngPanel {
    /** Start the auto mode after the login ("autoexecute" start argument). */
    public static boolean autoexecute;
    private boolean autominimized;
    private final JTextArea log = new JTextArea(20, 60);
    private Timer timer;

    public AutoController() {
        setTitle("Automatický režim");
        setLayout(new BorderLayout());
        log.setEditable(false);
        add(new JScrollPane(log), BorderLayout.CENTER);
    }

    /** Whether the window starts minimized. */
    public void setAutominimized(boolean autominimized) {
        this.autominimized = autominimized;
    }

    /** Starts the timer when the window opens. */
    @Override
    public void addNotify() {
        super.addNotify();
        int interval = Math.max(1, AppResources.getParams().getSubParams("Auto rezim").getInt("interval", 1));
        timer = new Timer(interval * 60000, e -> runImports());
        timer.start();
        write("Automatický režim spustený, interval " + interval + " min.");
        if (autominimized) {
            AppMdi.getInstance().setExtendedState(Frame.ICONIFIED);
        }
    }

    /** Stops the timer when the window closes. */
    @Override
    public void removeNotify() {
        timer.stop();
        write("Automatický režim zastavený");
        super.removeNotify();
    }

    /** One run of the timer: the imports the "Auto rezim" section enables. */
    public void runImports() {
        AppParams.Section auto = AppResources.getParams().getSubParams("Auto rezim");
        if (auto.getInt("desadv", 0) == 1) {
            runImport(new ImportDesadv(), "DESADV", auto.get("desadv_format"));
        }
        if (auto.getInt("invoic", 0) == 1) {
            runImport(new ImportInvoic(), "INVOIC", auto.get("invoic_format"));
        }
    }

    /** Imports the files in the message type's import folder and moves them to its sub-folder "archiv". */
    private void runImport(ImportAbstract imp, String msgType, String format) {
        String folder = AppResources.getParams().getSubParams("Import EDI").get(msgType);
        File[] files = TngUtilities.isEmpty(folder) ? null : new File(folder).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return;
        }
        imp.autoController = this;
        imp.setFiles(files);
        imp.setFormat(TngUtilities.isEmpty(format) ? "D01B" : format);
        boolean ok = imp.execute();
        write(msgType + ": " + files.length + " súborov, " + (ok ? "všetky importované" : "niektoré neimportované (pozri Prijaté správy)"));
        File archiv = new File(folder, "archiv");
        archiv.mkdirs();
        for (File f : files) {
            try {
                Files.move(f.toPath(), archiv.toPath().resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                write("Súbor " + f + " sa nepodarilo presunúť do " + archiv + ": " + e.getMessage());
            }
        }
    }

    private void write(String text) {
        AppResources.logFile.write(text);
        log.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text + "\n");
    }
}
