/*
 * The options of the loader itself, its help and usage texts, and the option file that applies
 * per object. A copy made with the copy constructor reads its original's values and option file.
 */
package oracle.aurora.server.tools.loadjava;

public class LoadJavaOptions extends Options {
    private OptionFile optionFile;

    public LoadJavaOptions() {
        this(null);
    }

    public LoadJavaOptions(Options defaultOpt) {
        super(oneList, twoList, substList, expandList, defaultOpt);
    }

    private static final String[] oneList =
        {"-help", "-nousage", "-noaction", "-noserverside", "-compat817", "-install", "-genmissing",
         "-jarasresource", "-recursivejars", "-definers", "-synonym", "-force", "-resolve", null};

    private static final String[] twoList =
        {"-schema", "-tableschema", "-resolver", "-encoding", "-genmissingjar", "-btl", "-optionfile",
         "-publish", null};

    private static final String[] substList = {null};

    private static final Object[] expandList = {null};

    private static final String[] help = {
        "-user user/password@database (-u)", "-password password (-P)", "-thin | -oci: the JDBC driver",
        "-schema schema: receives the objects", "-tableschema schema: holds the digest table",
        "-encoding encoding: of the sources", "-resolve: resolve after loading", "-resolver spec: for -resolve",
        "-force: load unchanged objects too", "-synonym: a public synonym for each class",
        "-definers: create with AUTHID DEFINER", "-noaction: create nothing",
        "-noserverside: look up short names from the client", "-genmissing: generate missing classes",
        "-genmissingjar jar: write them to jar and load it", "-jarasresource: load jars whole",
        "-recursivejars: unpack jars in jars", "-optionfile file: lines of name-or-prefix* options",
        "-publish package: call specs of public static methods", "-btl name: run within a BTL",
        "-install: close the system-object statement at the end", "-verbose (-v)",
        "-debug: print SQL and stack traces", "-time: print the time", "-nowarn: no warnings",
        "-stdout: log to standard output", "-fileout file: log to file", "-compat817: no argument echo",
        "-nousage: no usage text without files", "-help"};

    String getLoadSchema() {
        return getString("-schema");
    }

    String getTableSchema() {
        return getString("-tableschema");
    }

    void setOptionFile(OptionFile optionFile) {
        this.optionFile = optionFile;
    }

    OptionFile getOptionFile() {
        if (optionFile == null && defaults instanceof LoadJavaOptions)
            return ((LoadJavaOptions)defaults).getOptionFile();
        return optionFile;
    }

    static String helpMessage() {
        StringBuffer b = new StringBuffer(usageMessage());
        for (int x = 0; x < help.length; x++) b.append("\n  ").append(help[x]);
        return b.toString();
    }

    static String usageMessage() {
        return "loadjava {-user user/password@database} [options] "
            + "file.java | file.class | file.jar | file.zip | resourcefile ...";
    }
}
