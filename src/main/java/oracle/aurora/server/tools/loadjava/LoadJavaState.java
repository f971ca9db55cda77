/*
 * What one loader keeps across its commands: the load, log and database options, the log, the
 * database access, the missing-class generator and the publisher, the short names fetched en
 * masse, the cancel message and the counts that printStats reports.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Holds the three options objects and the log, and hands out shared helpers made on first use: the
 * Jdbc access, the server version, the missing-class generator and the publisher. Messages pass
 * straight to the current log. Switching the database options or the connection drops the
 * connection and the cached version so that both are read again. Counters indexed by the stat
 * constants feed printStats, and a cancel message set from any thread makes the next
 * checkCancelled throw.
 */
public class LoadJavaState {
    /**
     * Indexes into stats; indexes 0 to 2 count created sources, classes and resources, as
     * statNames gives.
     */
    static final int SKIPPED = 3, GENERATED = 4, PUBLISHED = 5, SYNONYMS = 6, FAILED = 7;
    private static final String[] statNames = {"Sources created", "Classes created",
        "Resources created", "Objects skipped as unchanged", "Classes generated",
        "Methods published", "Synonyms created", "Failures"};
    private final int[] stats = new int[statNames.length];
    private LoadJavaOptions opts;
    private DatabaseOptions dbs;
    private LoadJavaLog log;
    private final Jdbc jdbc = new Jdbc(this);
    private Version version;
    private GenMissing genMissing;
    private Publish publish;
    private Hashtable shortnames;
    /**
     * Volatile so that a message set on one thread is seen by checkCancelled on the loading
     * thread.
     */
    private volatile String cancelled;

    public LoadJavaState() {
        this(new LoadJavaOptions(), new DatabaseOptions(), new LoadJavaLog());
    }

    public LoadJavaState(LoadJavaOptions opts, DatabaseOptions dbs, LoadJavaLog log) {
        this.opts = opts;
        this.dbs = dbs;
        this.log = log;
    }

    LoadJavaOptions getOpts() {
        return opts;
    }

    DatabaseOptions getDbs() {
        return dbs;
    }

    LoadJavaLog getLog() {
        return log;
    }

    void setLog(LoadJavaLog log) {
        this.log = log;
    }

    void setDatabase(DatabaseOptions dbs) {
        this.dbs = dbs;
        setConnection(null);
    }

    void setConnection(Connection conn) {
        jdbc.setConnection(conn);
        // The version was read over the previous connection, so it is fetched again on next use.
        version = null;
    }

    void parseArgs(Options.Args args) {
        // Each object scans all the arguments and marks those it takes; what none marks is left in
        // args.unused().
        opts.parse(args);
        log.getOpts().parse(args);
        dbs.parse(args);
    }

    void set(String opt, Object value) {
        // The value goes to the first object that declares the option; an option that none
        // declares is set on the load options.
        Options o = opts.isProperty(opt) ? opts : log.getOpts().isProperty(opt) ? log.getOpts()
            : dbs.isProperty(opt) ? dbs : opts;
        o.set(opt, value);
    }

    void msg(String msg) {
        log.msg(msg);
    }

    void warn(String msg) {
        log.warn(msg);
    }

    void err(String msg) {
        log.err(msg);
    }

    void err(Exception ex, String when) {
        log.err(ex, when);
    }

    void failErr(String msg) {
        log.failErr(msg);
    }

    void setCancelled(String msg) {
        cancelled = msg;
    }

    void checkCancelled() {
        if (cancelled != null) throw new ToolsError(cancelled);
    }

    Jdbc getJdbc() {
        return jdbc;
    }

    void resetStmts() {
        jdbc.resetStmts();
    }

    Version getVersion() {
        try {
            if (version == null) version = new Version(jdbc.getConnection());
        } catch (SQLException ex) {
            throw new ConnectionError(ex.getMessage());
        }
        return version;
    }

    void setVerifier(boolean on) {
        jdbc.setVerifier(on);
    }

    OptionFile getOptionFile() {
        String name = opts.getString("-optionfile");
        if (name == null) return null;
        // The file is read again on each call; no -optionfile gives null, and a read error ends
        // the run as a ToolsError.
        try (InputStream in = new FileInputStream(name)) {
            return new OptionFile(this, in);
        } catch (IOException ex) {
            throw new ToolsError(MkMsg.mkMsg.m("reading option file {0}: {1}", name, ex));
        }
    }

    GenMissing getGenMissing() {
        if (genMissing == null) genMissing = new GenMissing(this);
        return genMissing;
    }

    Publish getPublish() {
        if (publish == null) publish = new Publish(this);
        return publish;
    }

    void populateShortnameTable(int n) {
        shortnames = new Hashtable(n);
        try {
            // A query error is logged and leaves the table with whatever rows were read.
            jdbc.longnames(shortnames);
        } catch (SQLException ex) {
            err(ex, "querying shortnames");
        }
    }

    void recordShortnames(SchemaObject head) {
        // Requires populateShortnameTable first; objects whose name the table lacks keep their
        // short name.
        for (SchemaObject obj = head; obj != null; obj = obj.next)
            if (shortnames.containsKey(obj.getName())) obj.shortname = (String)shortnames.get(obj.getName());
    }

    void count(int stat) {
        stats[stat]++;
    }

    void printStats() {
        for (int x = 0; x < stats.length; x++) msg(statNames[x] + ": " + stats[x]);
    }
}
