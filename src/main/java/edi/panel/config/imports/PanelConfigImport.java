/*
 * Collects the files and layout for one import: the chooser opens in the folder remembered for the
 * message type, the chosen files are listed in a read-only field, and onOk rejects an empty choice
 * and stores the first file's folder back under the message type. Callers then read getFiles and
 * getImportType.
 */
package edi.panel.config.imports;

import edi.AppParams;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import tangram.swing.TngSwing;
import tangram.swing.panel.TngPanel;

/**
 * The import dialog of every message type: the files to import and their layout. The folder
 * last used for the type is kept in the "Import EDI" section.
 */
public class PanelConfigImport extends TngPanel {
    private final AppParams.Section section;
    private final String msgType;
    private final JTextField filesField = new JTextField(40);
    private final JComboBox<String> typeBox;
    /**
     * Starts empty, so OK is refused until files are chosen.
     */
    private File[] files = new File[0];

    public PanelConfigImport(AppParams.Section section, String msgType) {
        this.section = section;
        this.msgType = msgType;
        setTitle("Import " + msgType);
        typeBox = new JComboBox<String>(getImportTypes(msgType));
        // Read-only: files come only through the chooser or setFiles.
        filesField.setEditable(false);
        JButton choose = new JButton("Vybrať súbory...");
        choose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // If no folder is stored and get yields null, JFileChooser opens in the user's
                // default directory.
                JFileChooser chooser = new JFileChooser(getFolder());
                chooser.setMultiSelectionEnabled(true);
                if (chooser.showOpenDialog(PanelConfigImport.this) == JFileChooser.APPROVE_OPTION) {
                    setFiles(chooser.getSelectedFiles());
                }
            }
        });
        setLayout(new GridLayout(0, 2, 5, 5));
        add(new JLabel("Súbory"));
        add(filesField);
        add(new JLabel());
        add(choose);
        add(new JLabel("Formát"));
        add(typeBox);
    }

    /** The layouts that can be imported for the message type. */
    public static String[] getImportTypes(String msgType) {
        if ("INVOIC".equals(msgType)) {
            return new String[] {"D01B", "D96A", "INHOUSE"};
        } else if ("DESADV".equals(msgType)) {
            return new String[] {"D01B", "D96A"};
        } else if ("ORDERS".equals(msgType)) {
            return new String[] {"D01B", "SPP"};
        }
        // Any other type, null included, gets D01B only; ORDERS, for example, offers D01B and SPP.
        return new String[] {"D01B"};
    }

    /** The folder last used for this message type. */
    public String getFolder() {
        // The message type itself is the key, so each type keeps its own folder.
        return section.get(msgType);
    }

    public void setFiles(File[] files) {
        this.files = files;
        StringBuilder names = new StringBuilder();
        for (File f : files) {
            // Separator only between names: a.edi and b.edi give "a.edi; b.edi".
            names.append(names.length() == 0 ? "" : "; ").append(f.getName());
        }
        filesField.setText(names.toString());
    }

    public File[] getFiles() {
        return files;
    }

    public String getImportType() {
        return (String) typeBox.getSelectedItem();
    }

    public boolean onOk() {
        if (files.length == 0) {
            TngSwing.msgWarning("Nie sú vybrané žiadne súbory");
            return false;
        }
        // Only the first file's folder is stored.
        section.set(msgType, files[0].getParent());
        try {
            section.save();
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
        }
        return true;
    }
}
