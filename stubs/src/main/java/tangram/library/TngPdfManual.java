// Stand-in for the maker's tangram framework (not available).
package tangram.library;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public class TngPdfManual {
    private final File file;

    public TngPdfManual(String path) {
        file = new File(path);
    }

    public boolean exists() {
        return file.exists();
    }

    public String getPath() {
        return file.getPath();
    }

    public void openInDefaultApplication() throws IOException {
        Desktop.getDesktop().open(file);
    }
}
