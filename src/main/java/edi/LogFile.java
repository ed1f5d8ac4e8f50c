/*
 * Appends timestamped lines to one text file. The writer is opened on the first write, in append
 * mode with auto-flush. close releases it, and a later write opens it again.
 */
package edi;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The program's log, a text file to which every line is appended with its time.
 */
public class LogFile {
    private final String path;
    private PrintWriter out;

    public LogFile(String path) {
        this.path = path;
    }

    public synchronized void write(String line) {
        try {
            if (out == null) {
                out = new PrintWriter(new FileWriter(path, true), true);
            }
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line);
        } catch (IOException e) {
            // When the file can't be opened, the line goes to standard error without its time, and
            // the next write tries to open the file again.
            System.err.println(line);
        }
    }

    public synchronized void close() {
        if (out != null) {
            out.close();
            out = null;
        }
    }
}
