package edi;

import edi.function.auto.AutoController;

import java.awt.Dimension;

import javax.swing.SwingUtilities;

/**
 * Starts the program: the main window opens and asks for a login when it is first shown.
 * The start argument "autoexecute" starts the auto mode after the first login.
 */
public class App {
    private static final App app = new App();
    public static AutoController autoController = new AutoController();

    private final AppResources resources = new AppResources();
    private final AppInfo info = new AppInfo();

    public static App getApp() {
        return app;
    }

    public AppResources getResources() {
        return resources;
    }

    public AppInfo getInfo() {
        return info;
    }

    public static void main(String[] args) {
        for (String arg : args) {
            if ("autoexecute".equalsIgnoreCase(arg)) {
                AutoController.autoexecute = true;
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                AppMdi mdi = AppMdi.getInstance();
                mdi.setSize(new Dimension(1024, 768));
                mdi.setLocationRelativeTo(null);
                mdi.setVisible(true);
            }
        });
    }
}
