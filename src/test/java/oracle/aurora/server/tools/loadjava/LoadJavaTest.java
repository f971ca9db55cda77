/*
 * Runs the loader's commands through LoadJava.main, or its API, against the database stand-in in a
 * temporary folder, one new database per test.
 */
package oracle.aurora.server.tools.loadjava;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.sql.*;
import java.util.stream.Stream;
import java.util.zip.*;
import javax.tools.ToolProvider;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * Each test starts with an empty database and drives the loader as a user would, then checks the
 * log text and the rows in ALL_OBJECTS.
 */
public class LoadJavaTest {
    /**
     * The class keyword inside the comment and inside the string literal tests that naming skips
     * both; the expected name is demo/Hello.
     */
    private static final String HELLO = "package demo; /* class No */ public class Hello { String s = \"class X\"; }";
    private static final String UTIL = "package util; public class Util {}";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private String dir, db, out, err;

    /**
     * A connect string with a fresh nanoTime suffix gives each test a new, empty database under
     * the temporary folder. generatesMissingClasses calls this again to get a second database.
     */
    @Before public void newDatabase() {
        dir = tmp.getRoot().getPath();
        System.setProperty("stubdb.dir", dir + "/db");
        db = "localhost:1521:t" + System.nanoTime();
    }

    /**
     * The original streams are restored in finally even if main throws. out and err are kept apart
     * for tests that check which stream got a message.
     */
    private String main(String... args) {
        PrintStream o = System.out, e = System.err;
        ByteArrayOutputStream bo = new ByteArrayOutputStream(), be = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bo, true));
        System.setErr(new PrintStream(be, true));
        try {
            LoadJava.main(args);
        } finally {
            System.setOut(o);
            System.setErr(e);
        }
        out = bo.toString();
        err = be.toString();
        return out + err;
    }

    /**
     * Prepends the scott login, so callers pass only options and files.
     */
    private String run(String... args) {
        return main(Stream.concat(Stream.of("-user", "scott/tiger@" + db), Stream.of(args)).toArray(String[]::new));
    }

    /**
     * Returns the first column of each row, each ending in a newline; a statement without a result
     * set returns "".
     */
    private String query(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@" + db, "scott", "tiger");
             Statement s = c.createStatement()) {
            StringBuilder b = new StringBuilder();
            if (s.execute(sql)) for (ResultSet r = s.getResultSet(); r.next(); ) b.append(r.getString(1)).append('\n');
            return b.toString();
        }
    }

    /**
     * One sorted line per object, such as "SCOTT JAVA CLASS util/Util INVALID".
     */
    private String objects() throws SQLException {
        return query("SELECT OWNER || ' ' || OBJECT_TYPE || ' ' || LONG_NAME || ' ' || STATUS FROM ALL_OBJECTS ORDER BY 1");
    }

    private String file(String name, byte[] bytes) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    /**
     * ISO-8859-1 maps each character below 256 to one byte, which the encoding test relies on for
     * é.
     */
    private String file(String name, String text) throws IOException {
        return file(name, text.getBytes("ISO-8859-1"));
    }

    /**
     * -cp points at earlier output, so App can compile against miss.One. Compile errors are not
     * checked, and the returned path is where the class should be.
     */
    private String compile(String name, String source) throws IOException {
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir + "/cls", "-cp",
                                                 dir + "/cls", file("src/" + name + ".java", source));
        return dir + "/cls/" + name + ".class";
    }

    /** A jar of name and bytes pairs; null bytes make a directory entry. */
    private static byte[] jar(Object... entries) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            for (int x = 0; x < entries.length; x += 2) {
                z.putNextEntry(new ZipEntry((String)entries[x]));
                if (entries[x + 1] != null) z.write((byte[])entries[x + 1]);
            }
        }
        return b.toByteArray();
    }

    @Test public void helpAndUsage() throws Exception {
        assertThat(main("-help"), containsString("loadjava: loadjava {-user"));
        // The full usage goes to stderr, so it spans more than 25 lines.
        assertTrue(err.split("\n").length > 25);
        assertThat(main(), containsString("loadjava: loadjava {-user"));
        String a = file("a.txt", "a");
        assertThat(run("", "-bogus", a), containsString("an empty argument was supplied\n"
            + "unrecognized or badly formed option -bogus\nloadjava: loadjava {-user"));
        assertEquals("", objects());
    }

    @Test public void loadsSourceClassAndResource() throws Exception {
        String log = run("-verbose", file("demo/Hello.java", HELLO), compile("util/Util", UTIL), file("logo.gif", "GIF"));
        assertThat(log, containsString("'scott/***@" + db + "'"));
        // No open descriptor of this process may still point at logo.gif, so the loader must have
        // closed its input; this check needs Linux's /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(dir + "/logo.gif", fd.getCanonicalPath());
        assertThat(log, containsString("creating : source demo/Hello\nloading  : class util/Util"));
        assertThat(log, containsString("Sources created: 1\nClasses created: 1\nResources created: 1"));
        // Nothing was resolved, so every object is INVALID; the resource keeps its full path as
        // its name.
        assertThat(objects(), containsString("SCOTT JAVA CLASS util/Util INVALID\nSCOTT JAVA RESOURCE " + dir + "/logo.gif INVALID\n"
            + "SCOTT JAVA SOURCE demo/Hello INVALID"));
    }

    @Test public void badFilesAreListedAsFailed() throws Exception {
        // Garbage class bytes, a source whose only class is in a comment, and a missing file each
        // fail, while an empty file only warns. Only ok.txt is created.
        String log = run(file("Bad.class", "garbage"), file("No.java", "// class X"), file("ok.txt", "ok"),
                         dir + "/none.txt", file("empty.txt", ""));
        assertThat(log, containsString("The bytes of " + dir + "/Bad.class appear to be badly formated"));
        assertThat(log, containsString("The following operations failed\n    file " + dir + "/Bad.class: creation\n"
            + "    file " + dir + "/No.java: creation\n    file " + dir + "/none.txt: opening file"));
        assertThat(log, containsString("empty.txt is empty"));
        assertThat(out, containsString("Completed with errors"));
        assertEquals("SCOTT JAVA RESOURCE " + dir + "/ok.txt INVALID\n", objects());
        // -noaction loads nothing, so the single object from before remains.
        run("-noaction", compile("util/Util", UTIL));
        assertEquals(1, objects().split("\n").length);
    }

    @Test public void logging() throws Exception {
        String empty = file("empty.txt", ""), f = dir + "/log.txt";
        run(empty);
        assertThat(err, containsString("is empty"));
        run("-stdout", empty);
        assertThat(out, containsString("is empty"));
        assertThat(err, not(containsString("is empty")));
        run("-fileout", f, empty);
        assertThat(new String(Files.readAllBytes(Paths.get(f))), containsString("is empty"));
        assertThat(run("-nowarn", empty), not(containsString("is empty")));
        // -time prefixes phase messages with hh:mm:ss and -debug echoes each SQL statement.
        assertTrue(run("-time", "-debug", file("a.txt", "a")).matches("(?s).*\\d\\d:\\d\\d:\\d\\d Resolution and other processing.*"));
        assertThat(err, containsString("sql      : CREATE OR REPLACE JAVA RESOURCE NAMED"));
    }

    @Test public void connection() throws Exception {
        String a = file("a.txt", "a");
        assertThat(main(a), containsString("could not connect to the database: no -user"));
        // The database folder sits inside a regular file, so it cannot be made and connecting
        // fails.
        System.setProperty("stubdb.dir", a + "/db");
        assertThat(run(a), containsString("could not connect to the database: "));
        LoadJava lj = new LoadJava();
        lj.parseArgs(new String[] {"-thin"});
        assertEquals("thin", lj.getState().getDbs().getDriver());
        // -thin also turns on -noserverside.
        assertTrue(lj.getOpts().getBoolean("-noserverside"));
        lj.parseArgs(new String[] {"-oci"});
        assertEquals("oci", lj.getState().getDbs().getDriver());
    }

    @Test public void jarEntries() throws Exception {
        byte[] util = Files.readAllBytes(Paths.get(compile("util/Util", UTIL)));
        // The directory entry is ignored and "./d/r.txt" is stored as d/r.txt. The source and
        // class are named from their contents, not their entry names.
        run(file("a.jar", jar("d/", null, "./d/r.txt", "r".getBytes(), "Hello.java", HELLO.getBytes(), "U.class", util)));
        assertEquals("SCOTT JAVA CLASS util/Util INVALID\nSCOTT JAVA RESOURCE d/r.txt INVALID\n"
            + "SCOTT JAVA SOURCE demo/Hello INVALID\n", objects());
        // A jar holding only directory entries gets a warning.
        assertThat(run(file("dirs.jar", jar("d/", null, "d/e/", null))), containsString("dirs.jar has not entries"));
    }

    @Test public void jarsInJars() throws Exception {
        // By default a jar inside a jar is a resource named by its entry. -recursivejars loads its
        // entries instead, and -jarasresource stores the outer jar whole under its path.
        String outer = file("outer.jar", jar("in.jar", jar("in/r.txt", "r".getBytes())));
        run(outer);
        assertThat(objects(), containsString("JAVA RESOURCE in.jar"));
        run("-recursivejars", outer);
        assertThat(objects(), containsString("JAVA RESOURCE in/r.txt"));
        run("-jarasresource", outer);
        assertThat(objects(), containsString("JAVA RESOURCE " + outer));
    }

    @Test public void optionsEntryAppliesToLaterEntriesOfItsJar() throws Exception {
        // The options entry affects only later entries of its own jar: skip/s.txt is dropped,
        // while a.txt, b.txt and skip/t.txt from b.jar load. The options entry itself is not
        // stored.
        String log = run(file("a.jar", jar("a.txt", "a".getBytes(), "META-INF/loadjava-options", "skip/* -noaction\n".getBytes(),
                                           "skip/s.txt", "s".getBytes(), "b.txt", "b".getBytes())),
                         file("b.jar", jar("skip/t.txt", "t".getBytes())));
        assertThat(log, containsString("Some options may not be effective"));
        assertEquals("a.txt\nb.txt\nskip/t.txt\n", query("SELECT LONG_NAME FROM ALL_OBJECTS ORDER BY 1"));
    }

    @Test public void optionFile() throws Exception {
        // One pattern matches the full file path and the other the jar entry name, so both
        // skip.txt inputs are dropped and the # line is ignored.
        String opts = file("opts", "# comment\n" + dir + "/skip* -noaction\nskip* -noaction\n");
        run("-optionfile", opts, file("skip.txt", "s"), file("keep.txt", "k"), file("a.jar", jar("skip.txt", "s".getBytes())));
        assertEquals(dir + "/keep.txt\n", query("SELECT LONG_NAME FROM ALL_OBJECTS"));
    }

    @Test public void sqljProfilesComeLast() throws Exception {
        String log = run("-verbose", file("App_SJProfile0.ser", "p"), file("x.ser", "x"), file("a.txt", "a"));
        // The SQLJ profile is created last, after x.ser and a.txt, whatever its position in the
        // arguments.
        assertTrue(log.matches("(?s).*creating : resource \\S*x.ser.*a.txt.*creating : resource \\S*App_SJProfile0.ser\nSources.*"));
    }

    @Test public void digests() throws Exception {
        String a = file("a.txt", "a"), bad = file("bad.txt", "b"), util = compile("util/Util", UTIL);
        run(a, util);
        // The second run finds both digests unchanged and skips both objects.
        assertThat(run("-verbose", a, util), containsString("skipping : resource " + a + " is unchanged\nskipping : class util/Util"));
        assertThat(run("-verbose", "-force", util), containsString("creating : class util/Util"));
        file("a.txt", "changed");
        // Only the changed file is created again.
        assertThat(run("-verbose", a, util), containsString("creating : resource " + a + "\nskipping"));
        main("-user", "other/x@" + db, a);
        // -tableschema OTHER stores the class's digest in OTHER's table, next to a.txt from the
        // run as the other user.
        run("-tableschema", "OTHER", util);
        assertEquals(a + "\nutil/Util\n", query("SELECT NAME FROM OTHER.JAVA$CLASS$MD5$TABLE ORDER BY 1"));
        // The constraint makes creating bad.txt fail and also fails util/Util reaching VALID. util
        // is skipped as unchanged in process1 but is still resolved in process2.
        query("ALTER TABLE PUBLIC.ALL_OBJECTS ADD CONSTRAINT C CHECK (LONG_NAME <> '" + bad + "' AND LONG_NAME || STATUS <> 'util/UtilVALID')");
        assertThat(run("-resolve", bad, util), containsString("resource " + bad + ": creation\n    class util/Util: resolution"));
        // After the failed resolution, util's digest is gone from SCOTT's table and bad.txt never
        // got one.
        assertEquals(a + "\n", query("SELECT NAME FROM JAVA$CLASS$MD5$TABLE"));
    }

    @Test public void resolveSynonymDefinersAndSchema() throws Exception {
        String util = compile("util/Util", UTIL);
        // -debug makes the log show each statement, so the test can check the AUTHID and RESOLVER
        // clauses.
        String log = run("-debug", "-resolve", "-synonym", "-definers", "-resolver", "((* SCOTT)(* PUBLIC))", file("H.java", HELLO), util);
        assertThat(log, containsString("AUTHID DEFINER USING CLOB"));
        assertThat(log, containsString("ALTER JAVA CLASS \"util/Util\" RESOLVER ((* SCOTT)(* PUBLIC)) RESOLVE"));
        assertThat(objects(), containsString("PUBLIC SYNONYM SCOTT.util/Util VALID\nSCOTT JAVA CLASS util/Util VALID\nSCOTT JAVA SOURCE demo/Hello VALID"));
        main("-user", "other/x@" + db, file("a.txt", "a"));
        // -force is needed because util/Util's digest is unchanged.
        run("-schema", "OTHER", "-force", util);
        assertThat(objects(), containsString("OTHER JAVA CLASS util/Util INVALID"));
        assertThat(run("-schema", "NOBODY", util), containsString("Completed with errors: schema NOBODY does not exist"));
    }

    @Test public void encoding() throws Exception {
        String src = "package enc; class L1 { String s = \"caf\u00e9\"; }";
        // The file is written and read as ISO-8859-1, so the stored text equals the source, é
        // included.
        run("-encoding", "ISO-8859-1", file("L1.java", src));
        assertEquals("enc/L1 " + src + "\n", query("SELECT LONG_NAME || ' ' || TEXT FROM ALL_OBJECTS"));
    }

    @Test public void shortnames() throws Exception {
        // Four options, then 11 slots for class files.
        String[] args = {"-thin", "-time", "-debug", "-resolve", "", "", "", "", "", "", "", "", "", "", ""};
        // Each name, like com/example/deep/pkg/LongClassName4 at 35 characters, is over 30, so
        // each needs a short name.
        for (int x = 4; x < 15; x++) args[x] = compile("com/example/deep/pkg/LongClassName" + x, "package com.example.deep.pkg; class LongClassName" + x + " {}");
        String log = run(args);
        // With 11 long names the short names come from one bulk LONGNAME query, never from a query
        // per name.
        assertThat(log, containsString("Querying shortnames en masse\n"));
        assertThat(log, containsString("SELECT DBMS_JAVA.LONGNAME"));
        assertThat(log, not(containsString("SHORTNAME(?) FROM DUAL")));
        assertEquals("11\n", query("SELECT COUNT(*) FROM ALL_OBJECTS WHERE STATUS = 'VALID' AND LENGTH(OBJECT_NAME) <= 30"));
        // A single long-named class with -synonym makes the per-name SHORTNAME query.
        assertThat(run("-debug", "-force", "-synonym", args[4]), containsString("SHORTNAME(?) FROM DUAL"));
        // The synonym's object name equals the class's short name.
        assertEquals("1\n", query("SELECT COUNT(*) FROM ALL_OBJECTS S JOIN ALL_OBJECTS C ON S.OBJECT_NAME = C.OBJECT_NAME "
                                 + "WHERE S.OBJECT_TYPE = 'SYNONYM' AND C.OBJECT_TYPE = 'JAVA CLASS'"));
    }

    @Test public void btlVerifierAndInstall() throws Exception {
        String util = compile("util/Util", UTIL);
        run("-btl", "x", util);
        run("-btl", "y", "-schema", "NOBODY", util);
        // Both runs start and end their btl, but only the run into the existing schema sets the
        // verifier.
        assertEquals("START_BTL x\nSET_VERIFIER 1\nTERMINATE_BTL x\nSTART_BTL y\nTERMINATE_BTL y\n",
                     query("SELECT PROC || ' ' || ARG FROM DBMS_JAVA_CALLS ORDER BY ID"));
        LoadJava lj = new LoadJava();
        compile("miss/One", "package miss; public class One {}");
        String app = compile("App", "class App { miss.One m; }");
        StringWriter log = new StringWriter();
        lj.setOutput(new PrintWriter(log));
        lj.command(new String[] {"-user", "scott/tiger@" + db, "-install", "-genmissing", "-force", app});
        // Installing twice with -genmissing and -force must write nothing to the log.
        lj.command(new String[] {"-user", "scott/tiger@" + db, "-install", "-genmissing", "-force", app});
        assertEquals("", log.toString());
    }

    @Test public void api() throws Exception {
        DatabaseOptions dbs = new DatabaseOptions();
        dbs.set("-user", "scott/tiger@" + db);
        LoadJava lj = new LoadJava();
        lj.setDatabase(dbs);
        StringWriter log = new StringWriter();
        lj.setOutput(new PrintWriter(log));
        lj.setVerbose(true);
        lj.setResolve(true);
        lj.add(new FileInputStream(compile("util/Util", UTIL)), "Util.class");
        // The source is UTF-16 and is decoded with the encoding given, so its class is named p/Ü.
        lj.add(new ByteArrayInputStream("package p; class \u00dc {}".getBytes("UTF-16")), "U.java", "UTF-16");
        lj.process();
        lj.finish();
        assertThat(log.toString(), containsString("resolving: source p/\u00dc"));
        assertThat(objects(), containsString("SCOTT JAVA CLASS util/Util VALID\nSCOTT JAVA SOURCE p/\u00dc VALID"));
        lj = new LoadJava();
        lj.setConnection(DriverManager.getConnection("jdbc:oracle:thin:@" + db, "scott", "tiger"));
        LoadJavaLog other = new LoadJavaLog();
        lj.setLog(other);
        lj.setVerbose(true);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The log shows creation right after add, so add processes the stream at once.
        lj.set("-out", b);
        lj.add(new ByteArrayInputStream("a".getBytes()), "a.txt");
        assertThat(b.toString(), containsString("creating : resource a.txt"));
        // After cancel, every later add throws ToolsError carrying the reason.
        lj.cancel("why");
        try {
            lj.add(new ByteArrayInputStream("b".getBytes()), "b.txt");
            fail();
        } catch (ToolsError ex) {
            assertEquals("why", ex.getMessage());
        }
    }

    @Test public void generatesMissingClasses() throws Exception {
        compile("miss/One", "package miss; public class One {}");
        compile("miss/Two", "package miss; public class Two extends One {}");
        compile("Other", "public class Other {}");
        run(compile("util/Util", UTIL));
        String app = compile("App", "class App { miss.One o = new miss.Two(); String s; Other x; util.Util u; }");
        // App needs miss.One, miss.Two, Other and util.Util. Other is given and util is already
        // loaded, so only the two miss classes are generated.
        run("-verbose", "-genmissing", app, dir + "/cls/Other.class");
        assertEquals("App\nOther\nmiss/One\nmiss/Two\nutil/Util\n", query("SELECT LONG_NAME FROM ALL_OBJECTS ORDER BY 1"));
        String gen = dir + "/gen.jar";
        // Everything is already in this database, so no jar is written.
        assertThat(run("-genmissingjar", gen, "-force", "-verbose", app), not(containsString("writing")));
        newDatabase();
        // In a new database all four referenced classes are missing, so the jar is written.
        assertThat(run("-genmissingjar", gen, "-verbose", app), containsString("writing  : jar " + gen));
        ZipInputStream jar = new ZipInputStream(new FileInputStream(gen));
        for (String name : new String[] {"Other", "miss/One", "miss/Two", "util/Util"}) {
            assertEquals(name + ".class", jar.getNextEntry().getName());
            byte[] c = jar.readAllBytes();
            // Each generated entry must be a valid class that a class loader can define and load
            // under its name.
            new ClassLoader() { { defineClass(null, c, 0, c.length); } }.loadClass(name.replace('/', '.'));
        }
    }

    /**
     * Only public static methods with int or String parameters and results are published:
     * other(Object), the instance method and the private method are left out, and without -publish
     * no package is made.
     */
    @Test public void publish() throws Exception {
        String calc = compile("Calc", "public class Calc { public static int add(int a, int b) { return a + b; } "
            + "public static String greet(String s) { return s; } public static void reset() {} "
            + "public static int other(Object o) { return 0; } public int inst() { return 0; } private static int priv() { return 0; } }");
        run(calc);
        assertEquals("", query("SELECT TEXT FROM ALL_OBJECTS WHERE OBJECT_TYPE = 'PACKAGE'"));
        run("-publish", "CALC", "-force", calc);
        assertEquals("CREATE OR REPLACE PACKAGE \"CALC\" AS FUNCTION \"add\" (P1 NUMBER, P2 NUMBER) RETURN NUMBER AS LANGUAGE JAVA "
            + "NAME 'Calc.add(int, int) return int'; FUNCTION \"greet\" (P1 VARCHAR2) RETURN VARCHAR2 AS LANGUAGE JAVA NAME "
            + "'Calc.greet(java.lang.String) return java.lang.String'; PROCEDURE \"reset\" AS LANGUAGE JAVA NAME 'Calc.reset()'; END;\n",
            query("SELECT TEXT FROM ALL_OBJECTS WHERE OBJECT_NAME = 'CALC'"));
    }
}
