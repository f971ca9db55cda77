/*
 * Holds the logging options and resolves them into one PrintWriter: flags such as -verbose, -time
 * and -debug, a -fileout path, and -v as an alias for -verbose. Setting the pseudo-option -out
 * redirects output through setOut, and getWriter opens the default target lazily on first use.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import oracle.aurora.util.IOCopy;

/**
 * This class organizes the options having to do with logging.
 */

public class LogOptions extends Options{
    private PrintWriter writer;
    /**
     * Only a -fileout stream is stored here, so setOut closes streams it opened itself and never
     * one that a caller passed in.
     */
    private OutputStream myOpen;				// if this class was responsible for opening

    public LogOptions() {
        this(null);
    }

    public LogOptions(Options defaultOpt)
        { super(oneList, twoList, substList, expandList, defaultOpt); }

    private static final String[] oneList =
        {"-verbose", "-debug", "-stdout", "-time", "-nowarn", "-compat817", null};

    private static final String[] twoList =
        {"-fileout", null};

    private static final String[] substList =
    {"-v", "-verbose" ,null};

    private static final Object[] expandList =
    {null};


    boolean getVerbose() {
        return getBoolean("-verbose");
    }

    boolean getTime() {
        return getBoolean("-time");
    }

    boolean getDebug() {
        return getBoolean("-debug");
    }

    void setOut() {
        setOut(null);
    }

    /**
     * If the param is a PrintWriter, the output is redirected to that object.
     * If the param is an OutputStream, the output is redirected to that object.
     * Otherwise -stdout is checked and if that option is not set, then the option
     * -fileout is used as the file path.  If neither is set,
     * System.err is used for the output.
     * @throws ToolsError if the file path in the -fileout option cannot be opened.
     */

    public void setOut(Object out) {
        // Make sure the previous file is closed
        if (writer != null) writer.flush();
        if (myOpen != null) {
            try {myOpen.close();}
            catch (IOException ignore) {}
            myOpen = null;
        }
        writer = null;								// just in case one of the opens below throws

        // Targets are tried in this order: a PrintWriter is used as is, then an OutputStream, then
        // System.out under -stdout, then the -fileout file, and System.err if none applies.
        OutputStream oStream = System.err;

        if (out instanceof PrintWriter) {
            writer = (PrintWriter)out;
        }
        else if (out instanceof OutputStream) {
            oStream = (OutputStream)out;
        }
        else if(getBoolean("-stdout")) {
            oStream = System.out;
        }
        else if(getString("-fileout") != null){
            String f = getString("-fileout");
            try {
                oStream = new FileOutputStream(f);
                myOpen = oStream;
            }
            catch (FileNotFoundException ex) {
                // Open failures become ToolsError and leave writer null, so the next getWriter
                // tries again.
                throw new ToolsError("could not open writer file " + f);
            }
            catch (SecurityException ex) {
                String msg = "SecurityException thrown while opening file " + f + ": " + ex;
                throw new ToolsError(msg);
            }

        }

        if (writer == null) writer = new PrintWriter(new IOCopy().toBuffered(oStream));
    }


    /**
     * @returns the PrintWriter to be used for logging.  If the writer
     * is not set, this method will make sure that the output is directed to
     * some Writer object.
     */

    PrintWriter getWriter() {
        if (writer == null) setOut();
        return writer;
    }

    void reset() {
        // Flushes and drops the writer without closing it; the next getWriter builds a new one.
        if (writer != null) writer.flush();
        writer = null;
    }


    public void set(String opt, Object value) {
        if (opt.equals("-out")) {
            setOut(value);
        }
        else super.set(opt, value);
    }



    public boolean isProperty(String property) {
        // -out is accepted as a property although no option list holds it, because set sends it to
        // setOut.
        return property.equals("-out") || super.isProperty(property);
    }
}
