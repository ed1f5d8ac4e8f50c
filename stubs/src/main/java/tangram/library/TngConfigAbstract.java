// Stand-in for the maker's tangram framework (not available).
package tangram.library;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Settings kept in edi.properties in the working folder. */
public class TngConfigAbstract {
    private static final File FILE = new File("edi.properties");
    private static TngConfigAbstract config;
    private final Properties props = new Properties();

    public static synchronized TngConfigAbstract getConfig() {
        if (config == null) {
            config = new TngConfigAbstract();
            if (FILE.exists()) {
                try (Reader r = new FileReader(FILE, StandardCharsets.UTF_8)) {
                    config.props.load(r);
                } catch (IOException e) {
                    TngUtilities.exceptionLog(e);
                }
            }
        }
        return config;
    }

    public String get(String key) {
        return props.getProperty(key);
    }

    /** A null value removes the key. */
    public void set(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
    }

    public void save() {
        try (Writer w = new FileWriter(FILE, StandardCharsets.UTF_8)) {
            props.store(w, null);
        } catch (IOException e) {
            TngUtilities.exceptionLog(e);
        }
    }
}
