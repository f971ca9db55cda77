/*
 * One Java schema object made from a file or jar entry: a source, a class or a resource, named
 * from its bytes. process1 creates it unless its digest is unchanged; process2 resolves it and
 * makes its synonym. An error object only reports the failure it stands for.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.aurora.util.msg.Msg;

/**
 * Turns one input into a database object in two calls. Its name is fixed in the constructor and
 * its options can change until process1. The failure field gates both process calls, and an object
 * once failed is never retried. shortname must be known before process2 runs, and comes from the
 * bulk lookup or a query per object.
 */
public class SchemaObject implements LoadJavaConstants {
    /**
     * The (?U) flag lets \w match Unicode letters, so a package name with non-ASCII letters is
     * still captured; "package demo;" yields group "demo".
     */
    private static final Pattern packagePattern = Pattern.compile("(?U)\\bpackage\\s+([\\w.$]+)\\s*;");
    /**
     * \b keeps words such as "subclass" from matching, and only the first declaration found names
     * the object.
     */
    private static final Pattern classPattern = Pattern.compile("(?U)\\b(?:class|interface)\\s+([\\w$]+)");
    private Msg mkMsg = MkMsg.mkMsg;
    private final LoadJavaState state;
    private final int type;
    private final String name;
    private final LoadJavaOptions opts;
    /**
     * Kept until resetBytes; process1 digests these bytes, so resetBytes must not come before it.
     */
    private byte[] bytes;
    private String text;
    private ClassReader reader;
    /**
     * Null while the object is sound; otherwise it names the stage that failed, and process1 and
     * process2 then do nothing.
     */
    private String failure;
    /** Set from the bulk lookup, or on first use. */
    String shortname;
    SchemaObject next;

    public static class SchemaObjectError extends RuntimeException {
        public SchemaObjectError(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /** The object's name cannot be found in its bytes; ex is null when they hold no class. */
    public static class NameError extends SchemaObjectError {
        final Exception ex;

        NameError(String msg, Exception ex) {
            super(msg, ex);
            this.ex = ex;
        }
    }

    /**
     * The name is derived from the bytes for sources and classes and taken as given for all other
     * types. Each object gets its own LoadJavaOptions, which set and the option file then change.
     */
    SchemaObject(LoadJavaState state, int type, String name, byte[] bytes, LoadJavaOptions opts) {
        this.state = state;
        this.type = type;
        this.bytes = bytes;
        this.opts = new LoadJavaOptions(opts);
        if (type == SOURCE) {
            String encoding = opts.getString("-encoding");
            try {
                // Without -encoding the platform's default charset decodes the source.
                text = encoding == null ? new String(bytes) : new String(bytes, encoding);
            } catch (UnsupportedEncodingException ex) {
                throw new SchemaObjectError(mkMsg.m("unsupported encoding {0}", encoding), ex);
            }
            String code = text.replaceAll("(?s)/\\*.*?\\*/|//[^\n]*|\"(\\\\.|[^\"\\\\])*\"", " ");
            Matcher p = packagePattern.matcher(code), c = classPattern.matcher(code);
            // A class is required but a package is not; "// class X" alone throws NameError with
            // no cause.
            if (!c.find()) throw new NameError(mkMsg.m("no class or interface in {0}", name), null);
            // Dots become slashes, as in "demo/Hello"; a source with no package declaration is
            // named by its class alone.
            this.name = (p.find() ? p.group(1).replace('.', '/') + "/" : "") + c.group(1);
        } else if (type == CLASS) {
            try {
                reader = new ClassReader(bytes);
            } catch (Exception ex) {
                throw new NameError(mkMsg.m("reading class {0}", name), ex);
            }
            // A parse that does not throw but finds no class name is also a NameError, with ex
            // null.
            if (reader.name == null) throw new NameError(mkMsg.m("{0} is not a class file", name), null);
            this.name = reader.name;
        } else this.name = name;
    }

    /** An error object: it stands for an input that failed when, and is never created. */
    SchemaObject(LoadJavaState state, String name, String when, LoadJavaOptions opts) {
        this(state, 0, name, null, opts);
        // Set after the delegated constructor, so both process calls return at once and the object
        // only reports when.
        failure = when;
        state.count(LoadJavaState.FAILED);
    }

    /**
     * The three resource kinds all print as "resource" and unknown types as "file"; error objects
     * made with type 0 thus list as "file .../Bad.class: creation".
     */
    static String typeToString(int type) {
        switch (type) {
        case SOURCE: return "source";
        case CLASS: return "class";
        case RESOURCE: case JAR_RESOURCE: case SQLJ_PROFILE: return "resource";
        case JAR: return "jar";
        default: return "file";
        }
    }

    LoadJavaOptions getOpts() {
        return opts;
    }

    String getName() {
        return name;
    }

    void set(String opt) {
        opts.set(opt);
    }

    public String toString() {
        return typeToString(type) + " " + name;
    }

    String failure() {
        return failure;
    }

    /**
     * Each call adds one to the FAILED count.
     */
    private void fail(String what) {
        failure = what;
        state.count(LoadJavaState.FAILED);
    }

    private void verbose(String pattern) {
        if (state.getLog().getOpts().getVerbose()) state.msg(mkMsg.m(pattern, this));
    }

    /**
     * Names of up to 30 characters are their own short name. "util/Util" (9 characters) needs no
     * lookup, but "com/example/deep/pkg/LongClassName4" (35 characters) does.
     */
    boolean shortnameKnown() {
        return name.length() <= 30 || shortname != null;
    }

    /**
     * Cached, so at most one database query is made per object.
     */
    private String shortname() throws SQLException {
        if (shortname == null) shortname = shortnameKnown() ? name : state.getJdbc().shortname(name);
        return shortname;
    }

    /**
     * Quoting keeps slashes and case in the name; the prefix comes from the load schema option.
     */
    private String qualified(String n) {
        return Jdbc.schemaPrefix(opts.getLoadSchema()) + "\"" + n + "\"";
    }

    /**
     * Sources read TEXT as a CLOB and other types read LOB as a BLOB from the staging table, so
     * the row written by jdbc.stage must exist first. A class statement carries no name, only an
     * optional SCHEMA clause.
     */
    private String createStatement() {
        String schema = opts.getLoadSchema();
        String what = type == SOURCE ? "SOURCE NAMED " + qualified(name)
            : type == CLASS ? "CLASS" + (schema == null ? "" : " SCHEMA \"" + schema + "\"") : "RESOURCE NAMED " + qualified(name);
        String definer = (type == SOURCE || type == CLASS) && opts.getBoolean("-definers") ? " AUTHID DEFINER" : "";
        return "CREATE OR REPLACE JAVA " + what + definer
            + (type == SOURCE ? " USING CLOB (SELECT TEXT" : " USING BLOB (SELECT LOB") + " FROM " + Jdbc.LOB_TABLE + ")";
    }

    /**
     * Steps run in order: register for publishing, compare digests, stage, create, store the
     * digest. The digest is stored only after creation succeeds, so a failed object is not skipped
     * next time. Publishing registration happens even when the object is skipped as unchanged.
     */
    void process1() {
        if (failure != null) return;
        Jdbc jdbc = state.getJdbc();
        if (reader != null && opts.getBoolean("-invoke")) state.getPublish().add(reader);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(bytes);
            // For a name with no stored digest, getMD5 yielding null makes Arrays.equals false, so
            // the object is loaded.
            if (!opts.getBoolean("-force") && Arrays.equals(md5, jdbc.getMD5(name))) {
                verbose("skipping : {0} is unchanged");
                state.count(LoadJavaState.SKIPPED);
                return;
            }
            verbose("loading  : {0}");
            jdbc.stage(name, type == SOURCE ? null : bytes, text);
            verbose("creating : {0}");
            if (!jdbc.executeDDL(createStatement(), mkMsg.m("creating {0}", this))) {
                fail("creation");
                return;
            }
            jdbc.setMD5(name, md5);
            // The counter index depends on the type: 0 for sources, 1 for classes, 2 for all
            // others.
            state.count(type == SOURCE ? 0 : type == CLASS ? 1 : 2);
        } catch (SQLException | NoSuchAlgorithmException ex) {
            state.err(ex, mkMsg.m("creating {0}", this));
            fail("creation");
        }
    }

    /**
     * Runs after process1 and also for objects that process1 skipped as unchanged. A class whose
     * resolution fails gets no synonym, because failure is checked again before that step.
     */
    void process2() {
        if (failure != null) return;
        Jdbc jdbc = state.getJdbc();
        try {
            String resolver = opts.getString("-resolver");
            if (opts.getBoolean("-resolve") && (type == SOURCE || type == CLASS)) {
                verbose("resolving: {0}");
                // With the test's options this gives ALTER JAVA CLASS "util/Util" RESOLVER ((*
                // SCOTT)(* PUBLIC)) RESOLVE, using the short name rather than the long one.
                if (!jdbc.executeDDL("ALTER JAVA " + (type == SOURCE ? "SOURCE " : "CLASS ") + qualified(shortname())
                                     + (resolver == null ? "" : " RESOLVER " + resolver) + " RESOLVE",
                                     mkMsg.m("resolving {0}", this))) fail("resolution");
            }
            if (failure == null && type == CLASS && opts.getBoolean("-synonym")) {
                verbose("synonym  : {0}");
                // The public synonym takes the bare short name and points at the schema-qualified
                // object.
                if (jdbc.executeDDL("CREATE OR REPLACE PUBLIC SYNONYM \"" + shortname() + "\" FOR " + qualified(shortname()),
                                    mkMsg.m("creating a synonym for {0}", this))) state.count(LoadJavaState.SYNONYMS);
                else fail("synonym creation");
            }
        } catch (SQLException ex) {
            // An SQLException from the synonym step is also recorded as "resolution".
            state.err(ex, mkMsg.m("processing {0}", this));
            fail("resolution");
        }
    }

    /**
     * Errors are reported through state, not thrown.
     */
    void deleteMD5() {
        try {
            state.getJdbc().deleteMD5(name);
        } catch (SQLException ex) {
            state.err(ex, mkMsg.m("deleting the digest of {0}", this));
        }
    }

    void resetBytes() {
        bytes = null;
        text = null;
    }
}
