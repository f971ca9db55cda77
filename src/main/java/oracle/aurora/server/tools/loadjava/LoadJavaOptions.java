/*
 * The options of the loader itself, its help and usage texts, and the option file that applies
 * per object. A copy made with the copy constructor reads its original's values and option file.
 */
package oracle.aurora.server.tools.loadjava;

/**
 * Declares the loader's flags and valued options, with no aliases or expansions, plus the help and
 * usage text. A copy built over another options object reads any value it does not set from that
 * object, and getOptionFile likewise falls back to the default's option file when none was set
 * here.
 */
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

    /**
     * Each of these takes the next argument as its value.
     */
    private static final String[] twoList =
        {"-schema", "-tableschema", "-resolver", "-encoding", "-genmissingjar", "-btl", "-optionfile",
         "-publish", null};

    private static final String[] substList = {null};

    private static final Object[] expandList = {null};

    /**
     * The help lists options that the log and database options parse too, such as -user and
     * -verbose.
     */
    private static final String[] help = {"-user user/password@database", "-password password", "-thin", "-oci",
        "-schema schema", "-tableschema schema", "-encoding encoding", "-resolve", "-resolver spec", "-force",
        "-synonym", "-definers", "-noaction", "-noserverside", "-genmissing", "-genmissingjar jar",
        "-jarasresource", "-recursivejars", "-optionfile file", "-publish package", "-btl name", "-install",
        "-verbose", "-debug", "-time", "-nowarn", "-stdout", "-fileout file", "-compat817", "-nousage", "-help"};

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
        // The fallback walks the chain of LoadJavaOptions defaults; a default of any other Options
        // type ends it.
        if (optionFile == null && defaults instanceof LoadJavaOptions)
            return ((LoadJavaOptions)defaults).getOptionFile();
        return optionFile;
    }

    static String helpMessage() {
        // The usage line comes first, then each help entry on its own line, indented by two
        // spaces.
        StringBuffer b = new StringBuffer(usageMessage());
        for (int x = 0; x < help.length; x++) b.append("\n  ").append(help[x]);
        return b.toString();
    }

    static String usageMessage() {
        return "loadjava {-user user/password@database} [options] "
            + "file.java | file.class | file.jar | file.zip | resourcefile ...";
    }
}
