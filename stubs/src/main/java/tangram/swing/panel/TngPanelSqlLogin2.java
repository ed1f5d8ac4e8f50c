// Stand-in for the maker's tangram framework (not available).
package tangram.swing.panel;

import java.awt.GridLayout;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import tangram.library.TngConfigAbstract;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;

public class TngPanelSqlLogin2 extends TngPanel {
    private final JTextField database = new JTextField(25);
    private final JTextField user = new JTextField();
    private final JPasswordField password = new JPasswordField();
    private final JTextField schema = new JTextField();
    private TngConfigAbstract config;
    private boolean autoSave;
    private TngConnection connection;

    public TngPanelSqlLogin2() {
        setLayout(new GridLayout(0, 2, 5, 5));
        add(new JLabel("Databáza:"));
        add(database);
        add(new JLabel("Používateľ:"));
        add(user);
        add(new JLabel("Heslo:"));
        add(password);
        add(new JLabel("Schéma:"));
        add(schema);
    }

    /** The password only with auto save; project is not used. */
    public void setData(TngConfigAbstract config, String project) {
        this.config = config;
        database.setText(config.get("login.database"));
        user.setText(config.get("login.user"));
        schema.setText(config.get("login.schema"));
        if (autoSave) {
            password.setText(config.get("login.password"));
        }
    }

    @Override
    public boolean onOk() {
        String pass = new String(password.getPassword());
        try {
            connection = TngConnection.connect(database.getText(), user.getText(), pass);
            if (!schema.getText().isEmpty()) {
                connection.exec("SET SCHEMA \"" + schema.getText().toUpperCase().replace("\"", "\"\"") + "\"");
            }
        } catch (SQLException e) {
            if (connection != null) {
                connection.closeConnection();
                connection = null;
            }
            TngSwing.msgError("Prihlásenie sa nepodarilo:\n" + e.getMessage());
            return false;
        }
        config.set("login.database", database.getText());
        config.set("login.user", user.getText());
        config.set("login.schema", schema.getText());
        config.set("login.password", autoSave ? pass : null);
        config.save();
        return true;
    }

    public TngConnection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return database.getText();
    }

    public void setSchemaEnabled(boolean enabled) {
        schema.setEnabled(enabled);
    }

    public void setLogInAsSysdbaEnabled(boolean enabled) {
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }
}
