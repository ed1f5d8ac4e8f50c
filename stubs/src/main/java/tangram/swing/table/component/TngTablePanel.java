// Stand-in for the maker's tangram framework (not available).
package tangram.swing.table.component;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;

/** The rows of one table (key xx) with a toolbar; every change is committed. */
public class TngTablePanel extends TngPanel {
    protected final TngConnection conn;
    protected final String tableName;
    protected final String[] columns;
    /** Optional SQL condition for the rows shown. */
    protected String where;
    /** Hides Nový, Opraviť and Zmazať. */
    protected boolean readOnly;
    private final DefaultTableModel model = new DefaultTableModel();
    private final JTable table = new JTable(model);
    private final JToolBar toolBar = new JToolBar();
    private final List<String> keys = new ArrayList<>();

    public TngTablePanel(TngConnection conn, String title, String tableName, String[] columns) {
        setLayout(new BorderLayout());
        this.conn = conn;
        this.tableName = tableName;
        this.columns = columns;
        setTitle(title);
        model.setColumnIdentifiers(columns);
        table.setDefaultEditor(Object.class, null);
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        addAction("Nový", e -> edit(-1));
        addAction("Opraviť", e -> {
            if (table.getSelectedRow() >= 0) {
                edit(table.getSelectedRow());
            }
        });
        addAction("Zmazať", e -> delete());
        addAction("Obnoviť", e -> tableRefresh());
    }

    protected void addAction(String text, ActionListener l) {
        JButton b = new JButton(text);
        b.addActionListener(l);
        toolBar.add(b);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        for (int i = 0; i < 3; i++) {
            toolBar.getComponent(i).setVisible(!readOnly);
        }
    }

    /** Maximizes the child window holding this panel. */
    public void explode() {
        JInternalFrame f = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
        try {
            if (f != null) {
                f.setMaximum(true);
            }
        } catch (PropertyVetoException e) {
        }
    }

    public void tableRefresh() {
        model.setRowCount(0);
        keys.clear();
        try {
            Statement st = conn.execStatement(null, "SELECT xx," + String.join(",", columns) + " FROM " + tableName
                    + (where == null ? "" : " WHERE " + where) + " ORDER BY 2");
            ResultSet rs = st.getResultSet();
            while (rs.next()) {
                keys.add(rs.getString(1));
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getString(i + 2);
                }
                model.addRow(row);
            }
            conn.close(st);
        } catch (SQLException e) {
            TngSwing.exceptionShow(e);
        }
    }

    /** The xx values of the selected rows. */
    public List<String> getSelectedKeys() {
        List<String> list = new ArrayList<>();
        for (int r : table.getSelectedRows()) {
            list.add(keys.get(r));
        }
        return list;
    }

    /** Called with a row's values just before they are saved; storedKey is the row's key before the edit, null for a new row. */
    protected void beforeSave(Map<String, Object> row, String storedKey) {
    }

    /** Edits row r, or a new row when r is -1. */
    private void edit(int r) {
        TngPanel form = new TngPanel();
        form.setLayout(new GridLayout(0, 2, 5, 5));
        form.setTitle(getTitle());
        JTextField[] fields = new JTextField[columns.length];
        for (int i = 0; i < columns.length; i++) {
            fields[i] = new JTextField(r < 0 ? null : (String) model.getValueAt(r, i), 30);
            form.add(new JLabel(columns[i]));
            form.add(fields[i]);
        }
        if (!TngDlg.runModal(form)) {
            return;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < columns.length; i++) {
            row.put(columns[i], fields[i].getText().isEmpty() ? null : fields[i].getText());
        }
        if (r < 0 && row.get("xx") == null) {
            row.put("xx", TngConnection.getNewXx());
        }
        try {
            beforeSave(row, r < 0 ? null : keys.get(r));
            List<Object> values = new ArrayList<>(row.values());
            String names = String.join(",", row.keySet());
            if (r < 0) {
                execute("INSERT INTO " + tableName + " (" + names + ") VALUES (" + names.replaceAll("[^,]+", "?") + ")", values);
            } else {
                values.add(keys.get(r));
                execute("UPDATE " + tableName + " SET " + String.join(" = ?,", row.keySet()) + " = ? WHERE xx = ?", values);
            }
        } catch (Exception e) {
            fail(e);
        }
        tableRefresh();
    }

    private void delete() {
        List<String> selected = getSelectedKeys();
        if (selected.isEmpty() || !TngSwing.msgAsk("Zmazať označené záznamy (" + selected.size() + ")?")) {
            return;
        }
        try {
            for (String key : selected) {
                execute("DELETE FROM " + tableName + " WHERE xx = ?", Arrays.asList(key));
            }
        } catch (Exception e) {
            fail(e);
        }
        tableRefresh();
    }

    private void execute(String sql, List<?> values) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, values.get(i));
            }
            ps.executeUpdate();
        } finally {
            conn.close(ps);
        }
        conn.commit();
    }

    private void fail(Exception e) {
        TngSwing.exceptionShow(e);
        try {
            conn.rollback();
        } catch (SQLException f) {
            TngSwing.exceptionShow(f);
        }
    }
}
