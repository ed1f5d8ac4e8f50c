// Stand-in for the maker's tangram framework (not available).
package tangram.swing.panel;

import java.awt.BorderLayout;

public class TngPanelSqlLoginImage2 extends TngPanel {
    private final TngPanelSqlLogin2 login = new TngPanelSqlLogin2();

    public TngPanelSqlLoginImage2() {
        setLayout(new BorderLayout());
        setTitle("Prihlásenie");
        add(login, BorderLayout.CENTER);
    }

    public TngPanelSqlLogin2 getSqlLoginPanel() {
        return login;
    }

    @Override
    public boolean onOk() {
        return login.onOk();
    }
}
