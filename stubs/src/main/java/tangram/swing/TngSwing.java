// Stand-in for the maker's tangram framework (not available).
package tangram.swing;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/** Message boxes; with no screen the texts go to stderr and questions are answered no. */
public class TngSwing {

    public static void exceptionShow(Throwable e) {
        exceptionShow("Chyba", e);
    }

    public static void exceptionShow(String text, Throwable e) {
        e.printStackTrace();
        show(text + "\n" + e, "Chyba", JOptionPane.ERROR_MESSAGE);
    }

    public static void msgWarning(String text) {
        show(text, "Upozornenie", JOptionPane.WARNING_MESSAGE);
    }

    public static void msgError(String text) {
        show(text, "Chyba", JOptionPane.ERROR_MESSAGE);
    }

    public static void msgInfo(String text) {
        show(text, "Informácia", JOptionPane.INFORMATION_MESSAGE);
    }

    public static boolean msgAsk(String text) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("Otázka: " + text);
            return false;
        }
        String[] options = {"Áno", "Nie"};
        return JOptionPane.showOptionDialog(null, text, "Otázka", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]) == 0;
    }

    private static void show(String text, String title, int type) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + ": " + text);
        } else {
            JOptionPane.showMessageDialog(null, text, title, type);
        }
    }
}
