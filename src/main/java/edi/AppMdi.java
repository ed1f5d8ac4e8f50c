/*
 * Builds and runs the main MDI window of the EDI application as a single, lazily created instance
 * whose constructor assembles the whole menu bar and wires each item to a private handler. The
 * first time the window is shown, it runs the database login. The login stores the new connection
 * in the shared AppResources, loads the parameters and, when AutoController.autoexecute is set,
 * starts the automatic mode once. Configuration items open modal panels over named subsections of
 * the shared parameters. Table and export items open table panels as child windows through
 * addTableWindow. Import items collect files and a format in a dialog and then run the matching
 * importer.
 */
package edi;

import edi.function.auto.AutoController;
import edi.function.imports.ImportAperak;
import edi.function.imports.ImportComdis;
import edi.function.imports.ImportDesadv;
import edi.function.imports.ImportInvoic;
import edi.function.imports.ImportOrders;
import edi.function.imports.ImportRecadvRetann;
import edi.function.imports.ImportRemadv;
import edi.panel.PanelAbout;
import edi.panel.PanelLicence2;
import edi.panel.config.PanelConfigApp;
import edi.panel.config.PanelConfigAutoMode;
import edi.panel.config.PanelConfigSmtp;
import edi.panel.config.PanelConfigVatRate;
import edi.panel.config.exports.PanelConfigExportInvoic;
import edi.panel.config.exports.PanelConfigExportRemadv;
import edi.panel.config.imports.PanelConfigImport;
import edi.panel.config.imports.PanelConfigImportInvoic;
import edi.panel.config.imports.PanelConfigImportSpp;
import edi.table.TableEdiadresa;
import edi.table.TableEdidfv;
import edi.table.TableEdifirmy;
import edi.table.TableEdimapovanie;
import edi.table.TableEdimerjed;
import edi.table.TableEdiposkytovatel;
import edi.table.TableEdispravyin;
import edi.table.TableEdispravyout;
import edi.table.TableFap;
import edi.table.TableFav;
import edi.table.TableFinpph;
import edi.table.TableObvh;
import edi.table.TableSkladhA;
import edi.table.TableSkladhD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import tangram.library.Nat;
import tangram.library.TngConfigAbstract;
import tangram.library.TngPdfManual;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.container.TngMenu;
import tangram.swing.container.TngMenuBar;
import tangram.swing.container.TngMenuItem;
import tangram.swing.mdi.TngMdiChild;
import tangram.swing.mdi.TngMdiMain;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanelSqlLogin2;
import tangram.swing.panel.TngPanelSqlLoginImage2;
import tangram.swing.table.component.TngTablePanel;

/**
 * Extends TngMdiMain, which supplies the Windows menu, the child-window operations used below
 * (addChild, setActiveChild, canCloseChildren, closeAllChildren) and the exit-confirmation
 * setting.
 */
public class AppMdi extends TngMdiMain {
    /**
     * Both statics are resolved when the class is initialised, so App.getApp() must already be
     * able to supply the application and its resources before getInstance() is first called.
     */
    protected static final App app = App.getApp();
    protected static final AppResources appResources = app.getResources();

    /**
     * Menu components are created by field initialisers, which run before the constructor calls
     * jbInit, so jbInit can set their text and listeners directly.
     */
    private TngMenuBar menuBar = new TngMenuBar();
    private TngMenu menuSystem = new TngMenu();
    private TngMenuItem menuExit = new TngMenuItem();
    private TngMenuItem menuLogout = new TngMenuItem();
    private TngMenu menuConfig = new TngMenu();
    private TngMenuItem menuConfigProgram = new TngMenuItem();
    private TngMenuItem menuConfigDph = new TngMenuItem();
    private TngMenuItem menuConfigSmtp = new TngMenuItem();
    private TngMenu menuConfigExport = new TngMenu();
    private TngMenuItem menuConfigExportInvoic = new TngMenuItem();
    private TngMenuItem menuConfigExportRemadv = new TngMenuItem();
    private TngMenu menuConfigImport = new TngMenu();
    private TngMenuItem menuConfigImportInvoic = new TngMenuItem();
    private TngMenuItem menuLicence = new TngMenuItem();
    private TngMenu menuHelp = new TngMenu();
    private TngMenuItem menuHelpAbout = new TngMenuItem();
    private TngMenuItem menuHelpManual = new TngMenuItem();
    private TngMenu menuTables = new TngMenu();
    private TngMenuItem menuTableEdiMapovanie = new TngMenuItem();
    private TngMenuItem menuTableEdiProvider = new TngMenuItem();
    private TngMenuItem menuTableEdiFirmy = new TngMenuItem();
    private TngMenuItem menuTableEdiAdresa = new TngMenuItem();
    private TngMenuItem menuTableEdiMj = new TngMenuItem();
    private TngMenuItem menuTableEdiDfv = new TngMenuItem();
    private TngMenu menuMessages = new TngMenu();
    private TngMenuItem menuMessageIn = new TngMenuItem();
    private TngMenuItem menuMessageOut = new TngMenuItem();
    private TngMenu menuFunctions = new TngMenu();
    private TngMenu menuFunctionsExports = new TngMenu();
    private TngMenu menuFunctionsImports = new TngMenu();
    private TngMenuItem menuFunctionExpInvoic = new TngMenuItem();
    private TngMenuItem menuFunctionExpDesadv = new TngMenuItem();
    private TngMenuItem menuFunctionExpOrders = new TngMenuItem();
    private TngMenuItem menuFunctionExpRecadvRetann = new TngMenuItem();
    private TngMenuItem menuFunctionExpRemadv = new TngMenuItem();
    private TngMenuItem menuFunctionExpComdis = new TngMenuItem();
    private TngMenuItem menuFunctionImpInvoic = new TngMenuItem();
    private TngMenuItem menuFunctionImpDesadv = new TngMenuItem();
    private TngMenuItem menuFunctionImpOrders = new TngMenuItem();
    private TngMenuItem menuFunctionImpRecadvRetann = new TngMenuItem();
    private TngMenuItem menuFunctionImpRemadv = new TngMenuItem();
    private TngMenuItem menuFunctionImpAperak = new TngMenuItem();
    private TngMenuItem menuFunctionImpComdis = new TngMenuItem();
    private TngMenu menuAuto = new TngMenu();
    private TngMenuItem menuAutoConfig = new TngMenuItem();
    private TngMenuItem menuAutoStart = new TngMenuItem();

    /**
     * Returns the instance held by SingletonHolder. It is created on the first call, and JVM class
     * initialisation ensures that happens once even with concurrent callers.
     */
    public static AppMdi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final AppMdi INSTANCE = new AppMdi();
    }

    /**
     * Private, so getInstance is the only way to obtain the window. An exception from jbInit is
     * shown to the user instead of propagating, so the instance is still created, possibly with a
     * partly built menu.
     */
    private AppMdi() {
        try {
            jbInit();
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    private void jbInit() throws Exception {
        // Login is deferred until the window is displayed. The isShownOnce check keeps later shown
        // events, after the window has been hidden and shown again, from asking for a login a
        // second time.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                if (!isShownOnce) {
                    isShownOnce = true;
                    login();
                }
            }
        });

        // Builds the menu tree. Each item gets its label and a listener that only forwards to a
        // private handler, then it is added to its parent menu; the top-level menus are attached
        // to the bar at the end.
        setJMenuBar(menuBar);
        menuSystem.setText("&Systém");
        menuConfig.setText("Konfi&gurácia");
        menuSystem.add(menuConfig);
        menuConfigProgram.setText("Konfigurácia &programu");
        menuConfigProgram.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuConfigProgram_actionPerformed();
            }
        });
        menuConfig.add(menuConfigProgram);
        menuConfigDph.setText("Konfigurácia &typov DPH");
        menuConfigDph.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuConfigDph_actionPerformed();
            }
        });
        menuConfig.add(menuConfigDph);
        menuConfigSmtp.setText("Konfigurácia e&mailovej komunikácie");
        menuConfigSmtp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuConfigSmtp_actionPerformed();
            }
        });
        menuConfig.add(menuConfigSmtp);

        menuConfigExport.setText("Konfigurácia &exportov");

        menuConfigExportInvoic.setText("Z &vydaných faktúr (INVOIC)");
        menuConfigExportInvoic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuConfigExportInvoic_actionPerformed();
            }
        });
        menuConfigExport.add(menuConfigExportInvoic);

        menuConfigExportRemadv.setText("Z &prevodných príkazov (REMADV)");
        menuConfigExportRemadv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuConfigExportRemadv_actionPerformed();
            }
        });
        menuConfigExport.add(menuConfigExportRemadv);

        menuConfig.add(menuConfigExport);

        menuConfigImport.setText("Konfigurácia &importov");
        menuConfigImportInvoic.setText("Do &prijatých faktúr (INVOIC)");
        menuConfigImportInvoic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuConfigImportInvoic_actionPerformed();
            }
        });
        menuConfigImport.add(menuConfigImportInvoic);
        menuConfig.add(menuConfigImport);

        menuLogout.setText("&Odhlásenie");
        menuLogout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                logout();
            }
        });
        menuSystem.add(menuLogout);
        menuLicence.setText("&Licencia");
        menuLicence.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionLicence_actionPerformed();
            }
        });
        menuSystem.add(menuLicence);
        menuSystem.addSeparator();
        menuExit.setText("&Koniec");
        // Ctrl+Q reaches the same exit() as choosing the item.
        menuExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
        menuExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        });
        menuSystem.add(menuExit);
        menuHelp.setText("&Pomoc");
        menuHelpManual.setText("&Nápoveda");
        // Opens the PDF manual from the application resources in the system's default viewer. A
        // missing file produces a warning naming the expected path rather than an error, and any
        // Throwable from opening it is caught and shown instead of escaping the listener.
        menuHelpManual.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    TngPdfManual manual = appResources.pdfManualM;
                    if (!manual.exists()) {
                        TngSwing.msgWarning(Nat.x("Súbor s nápovedou '%1' nebol nájdený",
                                new Object[]{manual.getPath()}));
                        return;
                    }
                    manual.openInDefaultApplication();
                } catch (Throwable f) {
                    TngSwing.exceptionShow("Chyba pri otváraní súboru s nápovedou", f);
                }
            }
        });
        menuHelpAbout.setText("O &programe");
        menuHelpAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TngDlg.runModal(new PanelAbout(), 22);
            }
        });
        menuHelp.add(menuHelpAbout);
        menuTables.setText("Čís&elníky");

        menuTableEdiProvider.setText("EDI &poskytovatelia");
        menuTableEdiProvider.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuTableEdiProvider_actionPerformed();
            }
        });
        menuTables.add(menuTableEdiProvider);

        menuTableEdiMapovanie.setText("EDI &mapovanie údajov");
        menuTableEdiMapovanie.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuTableEdiMapovanie_actionPerformed();
            }
        });
        menuTables.add(menuTableEdiMapovanie);

        menuTableEdiFirmy.setText("EDI údaje pre &firmy");
        menuTableEdiFirmy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuTablesEdiFirmy_actionPerformed();
            }
        });
        menuTables.add(menuTableEdiFirmy);

        menuTableEdiAdresa.setText("EDI údaje p&oužívateľa");
        menuTableEdiAdresa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuTableEdiAdresa_actionPerformed();
            }
        });
        menuTables.add(menuTableEdiAdresa);

        menuTableEdiMj.setText("EDI merné &jednotky");
        menuTableEdiMj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuTableEdiMj_actionPerformed();
            }
        });
        menuTables.add(menuTableEdiMj);

        menuTableEdiDfv.setText("EDI druhy &vydaných faktúr");
        menuTableEdiDfv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuTableEdiDfv_actionPerformed();
            }
        });
        menuTables.add(menuTableEdiDfv);

        menuMessages.setText("Pre&hľad správ");

        menuMessageIn.setText("&Prijaté správy");
        menuMessageIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuMessageIn_actionPerformed();
            }
        });
        menuMessages.add(menuMessageIn);

        menuMessageOut.setText("&Odoslané správy");
        menuMessageOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuMessageOut_actionPerformed();
            }
        });
        menuMessages.add(menuMessageOut);

        menuFunctions.setText("Ope&rácie");

        menuFunctionsExports.setText("&Export");
        menuFunctionsImports.setText("&Import");
        menuFunctions.add(menuFunctionsExports);
        menuFunctions.add(menuFunctionsImports);

        menuFunctionExpInvoic.setText("Z vydaných &faktúr (INVOICE)");
        menuFunctionExpInvoic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionExpInvoice_actionPerformed();
            }
        });
        menuFunctionsExports.add(menuFunctionExpInvoic);

        menuFunctionExpDesadv.setText("Z dodacích &listov (DESADV)");
        menuFunctionExpDesadv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionExpDesadv_actionPerformed();
            }
        });
        menuFunctionsExports.add(menuFunctionExpDesadv);

        menuFunctionExpOrders.setText("Z vydaných &objednávok (ORDERS)");
        menuFunctionExpOrders.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionExpOrders_actionPerformed();
            }
        });
        menuFunctionsExports.add(menuFunctionExpOrders);

        menuFunctionExpRecadvRetann.setText("Z &príjemok (RECADV,RETANN)");
        menuFunctionExpRecadvRetann.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionExpRecadvRetann_actionPerformed();
            }
        });
        menuFunctionsExports.add(menuFunctionExpRecadvRetann);

        menuFunctionExpRemadv.setText("Z p&revodných príkazov (REMADV)");
        menuFunctionExpRemadv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionExpRemadv_actionPerformed();
            }
        });
        menuFunctionsExports.add(menuFunctionExpRemadv);

        menuFunctionExpComdis.setText("O&bchodné potvrdenie faktúry (COMDIS)");
        menuFunctionExpComdis.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionExpComdis_actionPerformed();
            }
        });
        menuFunctionsExports.add(menuFunctionExpComdis);

        menuFunctionImpInvoic.setText("Do prijatých &faktúr (INVOIC)");
        menuFunctionImpInvoic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionImpInvoic_actionPerformed();
            }
        });
        menuFunctionsImports.add(menuFunctionImpInvoic);

        menuFunctionImpDesadv.setText("Do &príjemok (DESADV)");
        menuFunctionImpDesadv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionImpDesadv_actionPerformed();
            }
        });
        menuFunctionsImports.add(menuFunctionImpDesadv);

        menuFunctionImpOrders.setText("Do prijatých &objednávok (ORDERS)");
        menuFunctionImpOrders.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionImpOrders_actionPerformed();
            }
        });
        menuFunctionsImports.add(menuFunctionImpOrders);
        menuFunctionsImports.addSeparator();

        menuFunctionImpRecadvRetann.setText("Do p&ríjemok (RECADV,RETANN)");
        menuFunctionImpRecadvRetann.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionImpRecadvRetann_actionPerformed();
            }
        });
        menuFunctionsImports.add(menuFunctionImpRecadvRetann);

        menuFunctionImpRemadv.setText("Do uhradených p&latieb (REMADV)");
        menuFunctionImpRemadv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionImpRemadv_actionPerformed();
            }
        });
        menuFunctionsImports.add(menuFunctionImpRemadv);

        menuFunctionImpAperak.setText("&Aplikačné potvrdenie správy (APERAK)");
        menuFunctionImpAperak.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionImpAperak_actionPerformed();
            }
        });
        menuFunctionsImports.add(menuFunctionImpAperak);

        menuFunctionImpComdis.setText("O&bchodné potvrdenie faktúry (COMDIS)");
        menuFunctionImpComdis.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuFunctionImpComdis_actionPerformed();
            }
        });
        menuFunctionsImports.add(menuFunctionImpComdis);

        menuAuto.setText("&Automatický režim");

        menuAutoConfig.setText("Konfi&gurácia");
        menuAutoConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuAutoConfig_actionPerformed();
            }
        });

        menuAutoStart.setText("Š&tart");
        menuAutoStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Started from the menu, the automatic mode runs not minimised; login passes true
                // instead.
                menuAutoStart_actionPerformed(false);
            }
        });
        menuAuto.add(menuAutoConfig);
        menuAuto.add(menuAutoStart);

        // Top-level order on the bar: System, Tables, Messages, Operations, Automatic mode, the
        // Windows menu inherited from TngMdiMain, then Help.
        menuBar.add(menuSystem);
        menuBar.add(menuTables);
        menuBar.add(menuMessages);
        menuBar.add(menuFunctions);
        menuBar.add(menuAuto);
        menuBar.add(super.menuWindows);
        menuBar.add(menuHelp);
        // Asking before exit is switched on here, but getShowExitAsk suppresses the question while
        // no database connection exists.
        setShowExitAsk(true);
        setShowToolbar(true);
    }

    /**
     * With AppResources.conn null, for example before the first login has been confirmed, the
     * window closes without the question; otherwise the inherited setting decides.
     */
    public boolean getShowExitAsk() {
        if (AppResources.conn == null) {
            return false;
        }
        return super.getShowExitAsk();
    }

    /**
     * Shows the modal SQL login dialog and, when it is confirmed, replaces the current connection,
     * updates the title and reloads the parameters. It runs on the first show and again after each
     * logout.
     */
    private void login() {
        final AppInfo appInfo = app.getInfo();
        setTitle(appInfo.getAppInfo());

        TngPanelSqlLoginImage2 loginWrapper = new TngPanelSqlLoginImage2();
        TngPanelSqlLogin2 loginPanel = loginWrapper.getSqlLoginPanel();
        // Schema selection is offered and logging in as SYSDBA is not. Auto-save in the panel is
        // on only while AutoController.autoexecute is set, which after the first login is no
        // longer the case.
        loginPanel.setSchemaEnabled(true);
        loginPanel.setLogInAsSysdbaEnabled(false);
        loginPanel.setAutoSave(AutoController.autoexecute);
        // Login defaults come from the global TngConfigAbstract configuration together with the
        // licence project from AppInfo.
        final TngConfigAbstract config = TngConfigAbstract.getConfig();
        loginPanel.setData(config, appInfo.getLicenceProject());

        // Cancelling the dialog calls exit(); the steps below rely on the dialog having been
        // confirmed so that the panel holds a connection.
        if (!TngDlg.runModal(loginWrapper, 19)) {
            exit();
        }
        // The previous connection, if any, is closed first and then replaced, so a login after
        // logout works on the newly chosen connection.
        appResources.closeConn();
        appResources.setConn(loginPanel.getConnection());
        // Title example: database DB1, schema SCH and user USR give the application info followed
        // by " [DB1.SCH/USR]". Schema and user are read from the connection just stored, not from
        // the panel.
        setTitle(appInfo.getAppInfo() + " [" + loginPanel.getDatabaseName() + "."
                + appResources.getConn().getSchema() + "/" + appResources.getConn().getUser() + "]");
        // Runs after the new connection is stored, so the parameters the handlers below read
        // through AppResources.getParams() are loaded with that connection in place.
        appResources.loadParams();

        // Automatic mode starts minimised only on the login that sees the flag set. The flag is
        // then cleared, so a logout and new login in the same session shows the normal window
        // without starting automatic mode again.
        if (AutoController.autoexecute) {
            menuAutoStart_actionPerformed(true/*minimized*/);
            AutoController.autoexecute = false;
        }
    }

    /**
     * Logout is abandoned if any child window refuses to close. Otherwise the children are closed
     * before the connection, so no open table is left on a closed connection, and then the login
     * dialog is shown again.
     */
    private void logout() {
        if (!canCloseChildren()) {
            return;
        }
        closeAllChildren();
        appResources.closeConn();
        login();
    }

    /**
     * The log file is closed only when the inherited close actually closes the window; a refused
     * close keeps logging available.
     */
    public boolean close() {
        if (super.close()) {
            AppResources.logFile.close();
            return true;
        }
        return false;
    }

    /**
     * Closes the database connection before the frame itself is released.
     */
    public void dispose() {
        appResources.closeConn();
        super.dispose();
    }

    /**
     * Field initialisers run before the constructor body, so this is already false when jbInit
     * registers the listener, even though it is declared down here.
     */
    private boolean isShownOnce = false;

    /**
     * Each configuration handler passes one named subsection of the shared parameters to a modal
     * panel. The keys are "Program" here, "Dph" for VAT types and "Smtp" for e-mail, with the
     * export, import and auto-mode keys further down. What happens to edits on confirmation is
     * decided by the panel.
     */
    private void menuConfigProgram_actionPerformed() {
        PanelConfigApp p = new PanelConfigApp();
        p.setData(AppResources.getParams().getSubParams("Program"));
        TngDlg.runModal(p);
    }

    private void menuConfigDph_actionPerformed() {
        PanelConfigVatRate p = new PanelConfigVatRate();
        p.setData(AppResources.getParams().getSubParams("Dph"));
        TngDlg.runModal(p);
    }

    private void menuConfigSmtp_actionPerformed() {
        PanelConfigSmtp.runModal(AppResources.getParams().getSubParams("Smtp"));
    }

    /**
     * Table handlers build a new panel each time, but addTableWindow drops it and activates the
     * existing window when a child with the same title is already open.
     */
    private void menuTablesEdiFirmy_actionPerformed() {
        final TableEdifirmy tablePanel = new TableEdifirmy();
        addTableWindow(tablePanel);
    }

    private void menuTableEdiAdresa_actionPerformed() {
        final TableEdiadresa tablePanel = new TableEdiadresa();
        addTableWindow(tablePanel);
    }

    private void menuTableEdiMj_actionPerformed() {
        final TableEdimerjed tablePanel = new TableEdimerjed();
        addTableWindow(tablePanel);
    }

    private void menuTableEdiDfv_actionPerformed() {
        final TableEdidfv tablePanel = new TableEdidfv();
        addTableWindow(tablePanel);
    }

    private void menuTableEdiProvider_actionPerformed() {
        final TableEdiposkytovatel tablePanel = new TableEdiposkytovatel();
        addTableWindow(tablePanel);
    }

    private void menuTableEdiMapovanie_actionPerformed() {
        final TableEdimapovanie tablePanel = new TableEdimapovanie();
        addTableWindow(tablePanel);
    }

    private void menuMessageIn_actionPerformed() {
        final TableEdispravyin tablePanel = new TableEdispravyin();
        addTableWindow(tablePanel);
    }

    private void menuMessageOut_actionPerformed() {
        final TableEdispravyout tablePanel = new TableEdispravyout();
        addTableWindow(tablePanel);
    }

    /**
     * Every import handler follows one pattern. PanelConfigImport is built from the "Import EDI"
     * parameters with the message type as a string. Only when that dialog is confirmed does the
     * importer receive the chosen files and format and run; cancelling does nothing.
     */
    private void menuFunctionImpInvoic_actionPerformed() {
        PanelConfigImport importC = new PanelConfigImport(AppResources.getParams().getSubParams("Import EDI"), "INVOIC");
        if (TngDlg.runModal(importC)) {
            ImportInvoic imp = new ImportInvoic();
            imp.setFiles(importC.getFiles());
            imp.setFormat(importC.getImportType());
            imp.execute();
        }
    }

    private void menuFunctionImpDesadv_actionPerformed() {
        PanelConfigImport importC = new PanelConfigImport(AppResources.getParams().getSubParams("Import EDI"), "DESADV");
        if (TngDlg.runModal(importC)) {
            ImportDesadv imp = new ImportDesadv();
            imp.setFiles(importC.getFiles());
            imp.setFormat(importC.getImportType());
            imp.execute();
        }
    }

    /**
     * ORDERS needs extra settings when the chosen format is "SPP". A second dialog over "Import
     * EDI SPP" supplies them, and cancelling it aborts the whole import. For any other format,
     * sppImpOrdersParams stays null when it is handed to the importer.
     */
    private void menuFunctionImpOrders_actionPerformed() {
        PanelConfigImport importC = new PanelConfigImport(AppResources.getParams().getSubParams("Import EDI"), "ORDERS");
        if (TngDlg.runModal(importC)) {
            String[] sppImpOrdersParams = null;
            if (importC.getImportType().equals("SPP")) {
                PanelConfigImportSpp sppParams = new PanelConfigImportSpp();
                sppParams.setData(AppResources.getParams().getSubParams("Import EDI SPP"));
                if (!TngDlg.runModal(sppParams)) {
                    return;
                } else {
                    sppImpOrdersParams = sppParams.getParams();
                }
            }
            ImportOrders imp = new ImportOrders();
            imp.setFiles(importC.getFiles());
            imp.setFormat(importC.getImportType());
            // Set directly on the importer field before execute, so the importer has the SPP
            // settings when it runs.
            imp.sppImpOrdersParams = sppImpOrdersParams;
            imp.execute();
        }
    }

    private void menuFunctionImpRecadvRetann_actionPerformed() {
        // RECADV and RETANN share one import type key and one importer class.
        PanelConfigImport importC = new PanelConfigImport(AppResources.getParams().getSubParams("Import EDI"), "RECADV_RETANN");
        if (TngDlg.runModal(importC)) {
            ImportRecadvRetann imp = new ImportRecadvRetann();
            imp.setFiles(importC.getFiles());
            imp.setFormat(importC.getImportType());
            imp.execute();
        }
    }

    private void menuFunctionImpRemadv_actionPerformed() {
        PanelConfigImport importC = new PanelConfigImport(AppResources.getParams().getSubParams("Import EDI"), "REMADV");
        if (TngDlg.runModal(importC)) {
            ImportRemadv imp = new ImportRemadv();
            imp.setFiles(importC.getFiles());
            imp.setFormat(importC.getImportType());
            imp.execute();
        }
    }

    private void menuFunctionImpAperak_actionPerformed() {
        PanelConfigImport importC = new PanelConfigImport(AppResources.getParams().getSubParams("Import EDI"), "APERAK");
        if (TngDlg.runModal(importC)) {
            ImportAperak imp = new ImportAperak();
            imp.setFiles(importC.getFiles());
            imp.setFormat(importC.getImportType());
            imp.execute();
        }
    }

    private void menuFunctionImpComdis_actionPerformed() {
        PanelConfigImport importC = new PanelConfigImport(AppResources.getParams().getSubParams("Import EDI"), "COMDIS");
        if (TngDlg.runModal(importC)) {
            ImportComdis imp = new ImportComdis();
            imp.setFiles(importC.getFiles());
            imp.setFormat(importC.getImportType());
            imp.execute();
        }
    }

    /**
     * Export items only open a table window over the source documents, here the TableFav panel; no
     * export is started from this class.
     */
    private void menuFunctionExpInvoice_actionPerformed() {
        final TableFav tablePanel = new TableFav();
        addTableWindow(tablePanel);
    }

    private void menuFunctionExpDesadv_actionPerformed() {
        final TableSkladhD tablePanel = new TableSkladhD();
        addTableWindow(tablePanel);
    }

    private void menuFunctionExpOrders_actionPerformed() {
        final TableObvh tablePanel = new TableObvh();
        addTableWindow(tablePanel);
    }

    private void menuFunctionExpRecadvRetann_actionPerformed() {
        final TableSkladhA tablePanel = new TableSkladhA();
        addTableWindow(tablePanel);
    }

    private void menuFunctionExpRemadv_actionPerformed() {
        final TableFinpph tablePanel = new TableFinpph();
        addTableWindow(tablePanel);
    }

    private void menuFunctionExpComdis_actionPerformed() {
        final TableFap tablePanel = new TableFap();
        addTableWindow(tablePanel);
    }

    /**
     * The licence panel receives the static connection field and the licence currently held by the
     * shared licence validator.
     */
    private void menuFunctionLicence_actionPerformed() {
        PanelLicence2 lic = new PanelLicence2();
        lic.setData(AppResources.conn, AppResources.licenceValidator.getLicence());
        TngDlg.runModal(lic, 1);
    }

    /**
     * "Export EDI FAV" is the parameter subsection edited for the INVOIC export.
     */
    private void menuConfigExportInvoic_actionPerformed() {
        PanelConfigExportInvoic p = new PanelConfigExportInvoic();
        p.setData(AppResources.getParams().getSubParams("Export EDI FAV"));
        TngDlg.runModal(p);
    }

    /**
     * Uses the "Export EDI REMADV" subsection; the panel is adjusted after setData and before it
     * is shown.
     */
    private void menuConfigExportRemadv_actionPerformed() {
        PanelConfigExportRemadv p = new PanelConfigExportRemadv();
        p.setData(AppResources.getParams().getSubParams("Export EDI REMADV"));
        p.disablePobocka();  // pobocka sa stane neaktívnou
        TngDlg.runModal(p);
    }

    /**
     * Edits the "Import EDI INVOIC" subsection, which is separate from the "Import EDI" section
     * used by the import dialogs.
     */
    private void menuConfigImportInvoic_actionPerformed() {
        PanelConfigImportInvoic p = new PanelConfigImportInvoic();
        p.setData(AppResources.getParams().getSubParams("Import EDI INVOIC"));
        TngDlg.runModal(p);
    }

    /**
     * Edits the "Auto rezim" subsection that configures the automatic mode started through
     * menuAutoStart_actionPerformed.
     */
    private void menuAutoConfig_actionPerformed() {
        PanelConfigAutoMode p = new PanelConfigAutoMode();
        p.setData(AppResources.getParams().getSubParams("Auto rezim"));
        TngDlg.runModal(p, 1);
    }

    /**
     * Public so other code can open table panels as MDI children. The panel title is the window's
     * identity: if setActiveChild finds a child with that title, that child is brought forward and
     * the new panel is discarded, so opening the same table twice activates the first window.
     */
    public void addTableWindow(final TngTablePanel tablePanel) {
        String tablePanelTitle = tablePanel.getTitle();
        if (setActiveChild(tablePanelTitle)) {
            return;
        }
        TngMdiChild child = new TngMdiChild();
        child.getContentPane().add(tablePanel, BorderLayout.CENTER);
        child.setTitle(tablePanelTitle);
        child.setName(tablePanelTitle);
        addChild(child);
        // explode() runs after the child has been added. The refresh is queued with invokeLater,
        // so it runs on the event thread once the current event, including explode, has finished,
        // rather than inside this call.
        tablePanel.explode();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tablePanel.tableRefresh();  // after explode
            }
        });
    }

    /**
     * Runs the shared App.autoController as a modal dialog after telling it whether to start
     * minimised; autoMin is true only when login starts automatic mode. Any Throwable is written
     * to the log rather than shown, so no error dialog appears here.
     */
    private void menuAutoStart_actionPerformed(final boolean autoMin) {
        try {
            App.autoController.setAutominimized(autoMin);
            TngDlg.runModal(App.autoController, 2);
        } catch (Throwable e) {
            TngUtilities.exceptionLog(e);
        }
    }
}
