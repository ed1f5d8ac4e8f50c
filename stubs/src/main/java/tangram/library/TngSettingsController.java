// Stand-in for the maker's tangram framework (not available).
package tangram.library;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class TngSettingsController {
    public static String TNGVAR_VALUE;

    /** Sets TNGVAR_VALUE to the first column of the first row. */
    public void load(TngConnection conn, String sql) throws SQLException {
        Statement st = conn.execStatement(null, sql);
        try {
            ResultSet rs = st.getResultSet();
            TNGVAR_VALUE = rs.next() ? rs.getString(1) : null;
        } finally {
            conn.close(st);
        }
    }

    public static String getString(String key, String def) {
        if (TNGVAR_VALUE != null) {
            for (String line : TNGVAR_VALUE.split("\\R")) {
                int i = line.indexOf('=');
                if (i > 0 && line.substring(0, i).trim().equals(key)) {
                    return line.substring(i + 1);
                }
            }
        }
        return def;
    }

    public static int getInt(String key, int def) {
        return TngUtilities.strToInt(getString(key, null), def);
    }

    /** The map as key=value lines (null as empty). */
    public static String getSettingsFromMap(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
