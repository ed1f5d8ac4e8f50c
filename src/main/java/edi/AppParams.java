/*
 * Stores the program's parameters as one EDIPARAMS row per section name, whose text holds
 * key=value lines. getSubParams parses a row into a Section. The Section reads and changes its
 * values, then save writes them back over the same connection, updating the row or inserting it
 * when missing, and commits.
 */
package edi;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;

import tangram.library.TngConnection;
import tangram.library.TngSettingsController;
import tangram.library.TngUtilities;

/**
 * The program's parameters, one section a row of EDIPARAMS whose text holds key=value lines.
 */
public class AppParams {
    private final TngConnection conn;

    public AppParams(TngConnection conn) {
        this.conn = conn;
    }

    /** Reads the section as it is stored now; an unknown section is empty. */
    public Section getSubParams(String name) {
        Section section = new Section(name);
        try (PreparedStatement st = conn.prepareStatement("SELECT nastavenia FROM EDIPARAMS WHERE sekcia = ?")) {
            st.setString(1, name);
            ResultSet rs = st.executeQuery();
            // A missing row or a null text leaves the section empty, so every get falls back to
            // its default.
            if (rs.next() && rs.getString(1) != null) {
                for (String line : rs.getString(1).split("\\r?\\n")) {
                    int i = line.indexOf('=');
                    // i > 0 skips lines without '=' and lines that start with it. The key is
                    // trimmed and the value kept as is. A repeated key keeps its last value, e.g.
                    // "a=1" then "a=2" gives a → "2".
                    if (i > 0) {
                        section.values.put(line.substring(0, i).trim(), line.substring(i + 1));
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only logged, and the caller gets whatever was parsed before it,
            // possibly an empty section.
            TngUtilities.exceptionLog(e);
        }
        return section;
    }

    /** One section of the parameters. */
    public class Section {
        private final String name;
        private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

        Section(String name) {
            this.name = name;
        }

        public String get(String key) {
            return get(key, null);
        }

        public String get(String key, String def) {
            Object value = values.get(key);
            return value == null ? def : value.toString();
        }

        public int getInt(String key, int def) {
            return TngUtilities.strToInt(get(key), def);
        }

        public void set(String key, String value) {
            // Null is kept as an empty string, so a later get returns "" and not its default.
            values.put(key, value == null ? "" : value);
        }

        /** Stores the section and commits. */
        public void save() throws Exception {
            String text = TngSettingsController.getSettingsFromMap(values);
            PreparedStatement st = conn.prepareStatement("UPDATE EDIPARAMS SET nastavenia = ? WHERE sekcia = ?");
            try {
                st.setString(1, text);
                st.setString(2, name);
                // No row updated means the section was never stored, so it is inserted instead.
                // Either way the commit follows.
                if (st.executeUpdate() == 0) {
                    conn.close(st);
                    st = conn.prepareStatement("INSERT INTO EDIPARAMS (sekcia, nastavenia) VALUES (?, ?)");
                    st.setString(1, name);
                    st.setString(2, text);
                    st.executeUpdate();
                }
                conn.commit();
            } finally {
                conn.close(st);
            }
        }
    }
}
