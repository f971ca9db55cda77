/*
 * Writes the loader's messages, warnings and errors, one flushed line each, to the writer that
 * the log options choose; under -time each line starts with the time.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.PrintWriter;
import java.util.Date;

public class LoadJavaLog {
    private final LogOptions opts = new LogOptions();

    public LogOptions getOpts() {
        return opts;
    }

    public void setWriter(PrintWriter writer) {
        opts.setOut(writer);
    }

    void msg(String msg) {
        print(msg);
    }

    void warn(String msg) {
        if (!opts.getBoolean("-nowarn")) print(msg);
    }

    void err(String msg) {
        print(msg);
    }

    void err(Exception ex, String when) {
        print("Error while " + when + ": " + ex);
        if (opts.getDebug()) {
            ex.printStackTrace(opts.getWriter());
            opts.getWriter().flush();
        }
    }

    void failErr(String msg) {
        print(msg);
    }

    private void print(String msg) {
        PrintWriter w = opts.getWriter();
        w.println(opts.getTime() ? String.format("%tT ", new Date()) + msg : msg);
        w.flush();
    }
}
