/*
 * Per-object options: lines of a name, or a prefix ending in *, then options; # starts a comment.
 * Objects whose name matches a line get its options.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

class OptionFile {
    private final LoadJavaState state;
    private final Vector lines = new Vector();

    /** Reads the lines without closing the stream, which may be a jar's. */
    OptionFile(LoadJavaState state, InputStream in) throws IOException {
        this.state = state;
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        for (String line; (line = r.readLine()) != null; ) {
            line = line.replaceFirst("#.*", "").trim();
            if (line.length() > 0) lines.addElement(line.split("\\s+"));
        }
    }

    /** Parses into opts the options of each line whose pattern matches name. */
    void apply(String name, LoadJavaOptions opts) {
        for (int x = 0; x < lines.size(); x++) {
            String[] line = (String[])lines.elementAt(x);
            String p = line[0];
            if (p.endsWith("*") ? name.startsWith(p.substring(0, p.length() - 1)) : name.equals(p)) {
                Options.Args args = new Options.Args(Arrays.copyOfRange(line, 1, line.length));
                opts.parse(args);
                String[] unused = args.unused();
                for (int u = 0; u < unused.length; u++)
                    state.warn(MkMsg.mkMsg.m("unrecognized option {0} in option file line for {1}", unused[u], p));
            }
        }
    }
}
