/*
 * Drives a loadjava run: command parses the arguments into a shared LoadJavaState and queues the
 * named files. process then turns each file, jar entry or generated class into a SchemaObject
 * through the factory. The add methods classify each stream by name, create its object and give it
 * a first processing pass at once, then keep it in schemaObjects or, for serialized profiles, in
 * serObjects. process runs, in this order: deferred file loading, missing-class generation,
 * wrapper publishing, an optional bulk shortname lookup, the second pass, the ser passes, a COMMIT
 * and a failure summary. initialize must run after options change, and reset ends each command.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.AccessControlException;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.aurora.util.IOCopy;
import oracle.aurora.util.msg.Msg;

public class LoadJava implements LoadJavaConstants {
    private Msg mkMsg = MkMsg.mkMsg;
    static final String optionsEntryName = "META-INF/loadjava-options";
    private IOCopy ioCopy = new IOCopy();
    /**
     * Created lazily by getClassifier from the current options; initialize sets it to null so the
     * next use sees newly parsed options, and addJar replaces it for the length of one jar.
     */
    private ClassifyFiles classifier;
    private LoadJavaState state;
    private SchemaObjectFactory factory;
    private int usageErrorCount;
    /**
     * Objects that went through add without -noaction, in load order; process runs process2 on
     * them and summary reports their failures.
     */
    private Vector schemaObjects;
    /**
     * File names queued by addFiles; null when nothing is pending, and set back to null once
     * processDeferredFiles has loaded them.
     */
    private Vector deferredFiles;
    /**
     * Serialized profile objects, kept apart because they get both processing passes only near the
     * end of process, after every other object.
     */
    private Vector serObjects;

    LoadJava(LoadJavaOptions opts, DatabaseOptions database, LoadJavaLog log) throws ToolsException {
        state = new LoadJavaState(opts, database, log);
        initialize();
    }

    public LoadJava() {
        state = new LoadJavaState();
        try {
            initialize();
        } catch (ToolsException ex) {
            // Already printed err
        }
    }

    void checkUserExists(String schema) throws ToolsException {
        // A null schema means the option was not given, so nothing is checked.
        if (schema == null) return;
        if (!state.getJdbc().userExists(schema)) {
            String e = mkMsg.m("schema {0} does not exist ", schema);
            err(e);
            throw new ToolsException(e);
        }
    }

    /**
     * Puts us back in solid state for a new command.
     * <ul>
     * <li> Creates a new SchemaObjectFactory
     * <li> Creates new vectors of schema objects and ser objects
     * <li> Clears the classifier and the usage error count
     * <li> Starts a BTL if -btl is set and checks that the load and table schemas exist
     * </ul>
     */

    void initialize() throws ToolsException {
        LoadJavaOptions ljOpts = getOpts();

        // Rebuilt on every call so the factory holds the options parsed most recently; parseArgs
        // calls this right after parsing.
        factory = new SchemaObjectFactory(state, ljOpts);
        schemaObjects = new Vector();
        serObjects = new Vector();
        classifier = null;
        usageErrorCount = 0;
        // A BTL started here is ended by reset, which tests the same -btl value.
        if (ljOpts.getString("-btl") != null)
            state.getJdbc().startBTL(ljOpts.getString("-btl"));
        checkUserExists(ljOpts.getLoadSchema());
        checkUserExists(ljOpts.getTableSchema());
    }


    void reset() {
        if (state != null) {
            // Ends the BTL that initialize started, then resets the state's statements; command
            // calls this from its finally block, so it runs after success and after failure.
            if (getOpts().getString("-btl") != null)
                state.getJdbc().terminateBTL(getOpts().getString("-btl"));
            state.resetStmts();
        }
    }


    private void print(String what, String[] argv) {
        System.out.print(what + ":");
        for (int x = 0; x < argv.length; x++) {
            System.out.print(" " + argv[x]);
        }
        System.out.println();
    }


    /**
     * Parses the arguments, valid and invalid, and reinitializes the state
     * other than the logging variables.  Returns the non-option arguments.
     *
     * This method does not reset the logging variables.  These are logging the
     * previous command still or user specified.
     */

    public String[] parseArgs(String[] argv) throws ToolsException {
        Options.Args args = new Options.Args(argv);
        getState().parseArgs(args);
        // If the driver name is "thin", assume we have a socket
        // connection and force the no server side processing
        if (getState().getDbs().getDriver().equals("thin")) {
            // With -noserverside set, process also takes the client-side bulk shortname lookup
            // path.
            getOpts().set("-noserverside", "true");
        }
        // Must follow parsing so the factory, classifier and BTL use the new options; it also
        // clears usageErrorCount before command counts new usage errors.
        initialize();

        // The argument echo is skipped under -compat817 even when verbose output is on.
        if (!getOpts().getBoolean("-compat817") && getState().getLog().getOpts().getVerbose()) {
            StringBuffer m = new StringBuffer("arguments: ");
            for (int xArg = 0; xArg < args.length(); xArg++) {
                String astr = args.get(xArg);
                if (astr.startsWith("-u")) {
                    m.append("'").append(astr).append("' ");
                    // The value following -u is consumed here and masked below, so the loop does
                    // not visit it again.
                    xArg++;
                    astr = args.get(xArg);
                    astr = astr.replaceFirst("([^/]*)/([^@]*)(@)?", "$1/***$3"); // change passwords to *** except for bequeath session
                    m.append("'").append(astr).append("' ");
                }
                else if (astr.equals("-P") || astr.equals("-password")) {
                    m.append("'").append(astr).append("' ");
                    // The password value itself is skipped and only *** is echoed in its place.
                    xArg++;
                    m.append("'").append("***").append("' "); // change passwords to ***
                } else
                    m.append("'").append(astr).append("' ");
            }
            msg(m.toString());
        }
        return args.unused();
    }

    /**
     * Parses the string array argument and loads the named files,
     * or prints the help or usage message.
     */

    public void command(String[] argv) throws ToolsException {
        try {
            // Whatever parseArgs did not consume is treated as a file name.
            String[] files = parseArgs(argv);

            for (int xFile = 0; xFile < files.length; xFile++) {
                // Empty strings and leftover dash arguments are counted as usage errors rather
                // than loaded; files are loaded only when the count stays at zero.
                if (files[xFile].length() == 0) {
                    usageErr(mkMsg.m("an empty argument was supplied"));
                } else if (files[xFile].charAt(0) == '-') {
                    usageErr(mkMsg.m("unrecognized or badly formed option {0}", files[xFile]));
                }
            }

            // -help takes precedence over every other outcome; with no files the usage text prints
            // unless -nousage is set.
            if (getOpts().getBoolean("-help")) {
                err("loadjava: " + LoadJavaOptions.helpMessage());
            } else if (files.length == 0 && !getOpts().getBoolean("-nousage")) {
                usageMessage();
            } else if (usageErrorCount > 0) {
                usageMessage();
            } else {
                try {
                    // Files are only queued here; they are opened later, when process calls
                    // processDeferredFiles.
                    addFiles(files);
                    // Put the state's OptionFile object into the options
                    getOpts().setOptionFile(getState().getOptionFile());
                    process();
                    if (getState().getLog().getOpts().getVerbose())
                        getState().printStats();
                } catch (ToolsError ex) {
                    // Both error kinds are rewrapped so that callers of command receive a
                    // ToolsException carrying the cause.
                    throw new ToolsException(ex.getMessage(), ex);
                }
                catch (SchemaObject.SchemaObjectError ex) {
                    throw new ToolsException(ex.getMessage(), ex);
                }
            }
        }
        finally {
            reset();
            // Under -install the state's system-object statement is also closed after reset.
            if (getOpts().getBoolean("-install")) {
                getState().getJdbc().closeSysObjStmt();
            }
        }

    }

    LoadJavaState getState() {
        return state;
    }

    public LoadJavaOptions getOpts() {
        return getState().getOpts();
    }

    ClassifyFiles getClassifier() {
        if (classifier == null) {
            classifier = new ClassifyFiles(getOpts());
        }
        return classifier;
    }

    public void set(String option) {
        set(option, Boolean.TRUE);
    }

    public void set(String option, Object value) {
        getState().set(option, value);
    }

    SchemaObjectFactory getFactory() {
        return factory;
    }

    public void add(InputStream istr, String name) {
        add(istr, name, getOpts());
    }

    public void add(InputStream istr, String name, LoadJavaOptions opts) {
        // The classifier maps the name to one of the type codes that the switch in the
        // four-argument add handles.
        int type = getClassifier().typeFromName(name);
        add(type, istr, name, opts);
    }


    /**
     * Adds the contents of the stream as a schema object of the given type.
     * Errors are reported and recorded as error objects.
     * @param istr the input stream containing the file
     * @param name a name eligible to be used in a schema object
     */

    public void add(int type, InputStream istr, String name, LoadJavaOptions opts) {
        checkCancelled();

        try {
            istr = ioCopy.toBuffered(istr);
            // The transformed name is used for the schema object, while jar handling and profile
            // detection still use the name as given.
            String sName = getClassifier().transformName(name);

            // A RESOURCE goes to addSqljSer only when the classifier reports an SQLJ profile;
            // otherwise it becomes a plain object, as a JAR_RESOURCE does.
            switch (type) {
            case SOURCE:
                addSource(istr, sName, opts);
                break;
            case CLASS:
                addClass(istr, sName,opts);
                break;
            case RESOURCE:
                if(getClassifier().isSqljProfile(name)) {
                    addSqljSer(istr, sName, opts);
                    break;
                }
                addObject(RESOURCE, istr, sName, opts);
                break;
            case JAR_RESOURCE:
                addObject(JAR_RESOURCE, istr, sName, opts);
                break;
            case JAR:
                addJar(istr, name, opts);
                break;
            case SQLJ_PROFILE:
                addSqljSer(istr, sName, opts);
                break;
            default:
                // An unknown code is recorded as an error object instead of being thrown, so
                // loading of other inputs continues.
                ToolsException ex = new ToolsException("internal error");
                addError(ex, "call to add(int, InputStream, String, LoadJavaOptions)",
                         "type is " + type + " which is unknown)");
                break;
            }
        } catch (SchemaObject.NameError namex) {

            // NameError means the class name could not be derived from the bytes; either way an
            // error object named after the input is recorded so that the summary lists it.
            if (namex.ex != null)
                err(namex.ex, mkMsg.m("determining classes contained in {0}", name));
            else
                err(mkMsg.m("The bytes of {0} appear to be badly formated." +
                            "It was not possible to determine the name of the class", name));
            add(getFactory().mkError(name, "creation"));
        } catch (SchemaObject.SchemaObjectError ex) {
            err(ex, mkMsg.m("creating {0} from {1}",
                            SchemaObject.typeToString(type),
                            name));
            add(getFactory().mkError(name, "creation"));
        }
    }



    public void add(InputStream istr, String name, String encoding) {
        // A copy of the options is used so the encoding applies only to this one stream.
        LoadJavaOptions opts = new LoadJavaOptions(getOpts());
        opts.set("-encoding", encoding);
        add(istr, name, opts);
    }



    SchemaObject addObject(int type, InputStream istr, String name, LoadJavaOptions opts) {
        return add(getFactory().mk(type, name, istr, opts));
    }



    // Unused method for debugging
    void measureMemory(String when) {
        Runtime r = Runtime.getRuntime();
        r.gc();
        r.gc();
        msg(when + ": memory contains " + (r.totalMemory() - r.freeMemory()) + " bytes"); // debugging
    }


    SchemaObject add(SchemaObject sObject) {
        // Under -noaction the object is neither processed nor kept, so process and summary never
        // see it.
        if (!sObject.getOpts().getBoolean("-noaction")) {
            try {
                sObject.process1();
            } catch (ConnectionError cex) {
                // Connection failures are rethrown to abort the run; any other runtime failure is
                // logged and the object is still added to schemaObjects.
                throw cex;
            } catch (RuntimeException rex) {
                err(rex, mkMsg.m("processing {0}", sObject.toString()));
            }
            schemaObjects.addElement(sObject);
        }
        // Runs in every case, also for objects that were not kept.
        sObject.resetBytes();
        return sObject;
    }

    SchemaObject addSqljSer(InputStream istr, String name, LoadJavaOptions opts) {
        try {
            // The whole stream is read into memory and rewrapped. The object goes to serObjects
            // without passing through add, so neither processing pass runs before process reaches
            // the sers.
            byte[] bytes = ioCopy.toBytes(istr);
            InputStream byteIn = ioCopy.toInputStream(bytes, name);
            SchemaObject ser = getFactory().mk(RESOURCE, name, byteIn, opts);
            serObjects.addElement(ser);
            return ser;
        } catch (IOException ioex) {
            return addError(ioex, "reading", name);
        }
    }

    SchemaObject addSource(InputStream istr, String name, LoadJavaOptions opts) {
        SchemaObject sObj = getFactory().mk(SOURCE, name, istr, opts);
        // Names the classifier treats as deploy names get -invoke set before the first pass.
        if (getClassifier().isDeployName(sObj.getName()))
            sObj.set("-invoke");
        add(sObj);
        return sObj;
    }

    SchemaObject addClass(InputStream istr, String name, LoadJavaOptions opts) {
        SchemaObject sObj = getFactory().mk(CLASS, name, istr, opts);
        if (getClassifier().isDeployName(sObj.getName()))
            sObj.set("-invoke");
        return add(sObj);
    }

    void addFileName(String name) {
        if (deferredFiles == null)  deferredFiles = new Vector();
        deferredFiles.addElement(name);
    }

    void processDeferredFiles() {
        // Missing-class generation is primed with the complete file list before any file is
        // loaded.
        if ((getOpts().getBoolean("-genmissing") ||
             getOpts().getBoolean("-genmissingjar")) && deferredFiles != null)  getState().getGenMissing().preLoadGenMissing(deferredFiles);
        if (deferredFiles != null) {
            Enumeration fileNames = deferredFiles.elements();
            while (fileNames.hasMoreElements()) {
                String name = (String)fileNames.nextElement();
                File file = getClassifier().mkFile(name);
                add(file);
            }
            // Clearing the list means a second process call does not load the same files again.
            deferredFiles = null;
        }
    }

    void addFiles(String[] names) {
        for (int xFile = 0; xFile < names.length; xFile++) addFileName(names[xFile]);
    }

    SchemaObject addError(Exception ex, String when, String what) {
        err(ex, when + ": " + what);
        SchemaObject eObject = getFactory().mkError(what, "opening file");
        return add(eObject);
    }

    void add(File file){

        // An existing empty file gets only a warning and no schema object. A missing file also
        // reports length 0, but it fails to open below and is recorded as an error object.
        if(file.length() == 0 && file.exists() )
            warn(file.getPath() + " is empty");
        else{
            try (FileInputStream in = new FileInputStream(file)) {
                add(in, file.getPath());
            } catch (IOException ex) {
                addError(ex, "opening file", file.getPath());
            } catch (SecurityException sex) {
                // Security failures are not recorded as objects; they end the whole command as a
                // ToolsError, with a distinct message for AccessControlException.
                err(sex, mkMsg.m("opening file {0}", file.getPath()));
                if (sex instanceof AccessControlException) {
                    throw new ToolsError(file.getPath() + " access permissions failure.");
                }
                else
                    throw new ToolsError(mkMsg.m("opening file {0}", file.getPath()));
            }
        }
    }

    void setOptionFileInOpts(LoadJavaOptions opts, InputStream in) throws IOException
    {
        OptionFile newOptionFile = new OptionFile(getState(), in);
        opts.setOptionFile(newOptionFile);
    }

    void addJar(InputStream istr, String name, LoadJavaOptions opts) {
        ZipInputStream jar = new ZipInputStream(istr);
        ClassifyFiles oldClassifier = classifier;
        // Unless -recursivejars is set, entries are classified with -jarasresource on; the finally
        // block restores the previous classifier, also when jars are nested.
        if (!getOpts().getBoolean("-recursivejars")) {
            LoadJavaOptions jarOpts = new LoadJavaOptions(getOpts());
            jarOpts.set("-jarasresource");
            classifier = new ClassifyFiles(jarOpts);
        }

        try {
            // A private copy, so an options entry in this jar changes only the options of its own
            // later entries.
            opts = new LoadJavaOptions(opts);
            int count = 0;
            for (ZipEntry currentEntry = getNextEntry(jar); currentEntry != null; currentEntry = getNextEntry(jar)) {
                if (currentEntry.isDirectory()) {
                    jar.closeEntry();
                }
                else if ( currentEntry.getName().equals (optionsEntryName) ){
                    setOptionFileInOpts( opts , jar );
                    if (count > 0 )
                        warn( "Processed " + optionsEntryName +
                              " in " + name  +
                              " after some entries had already been processed." +
                              " Some options may not be effective ");
                    jar.closeEntry();
                }
                else {
                    // count covers only loaded entries, so a jar holding just directories and the
                    // options entry triggers the warning after the loop.
                    count++;
                    String entryName  = currentEntry.getName();
                    // Each entry is read straight from the shared zip stream, and that entry is
                    // closed before the next getNextEntry call.
                    add(jar, entryName, opts);
                    jar.closeEntry();
                }
            }
            if (count == 0)
                warn("JarFile " + name + " has not entries");
        } catch (IOException ioex) {
            // A read failure stops the rest of the jar, but entries added before it stay loaded.
            err(ioex, mkMsg.m("reading {0}", name));
        } finally {
            classifier = oldClassifier;
        }
    }

    private ZipEntry getNextEntry( ZipInputStream jar)
            throws IOException , ZipException {
        ZipEntry entry;
        try {
            entry = jar.getNextEntry();
        }
        catch (EOFException eof) {
            // a truncated stream ends the entries
            entry = null;
        }
        return entry;
    }


    void createMissingClasses() {
        // The copy turns off -genmissing, -genmissingjar and -jarasresource for the generated
        // classes that are loaded back in.
        LoadJavaOptions myOpts = new LoadJavaOptions(getOpts());
        myOpts.set("-genmissing", Boolean.FALSE);
        myOpts.unset("-genmissingjar");
        myOpts.set("-jarasresource", Boolean.FALSE);

        // With -genmissingjar set and at least one missing class, all classes are written to that
        // jar file, which is then loaded through add as a JAR. Otherwise, -genmissing loads
        // each generated class from memory under its class name plus .class.
        if (getOpts().getString("-genmissingjar") != null &&
            getState().getGenMissing().countMissing() > 0) {
            GenMissing gen = getState().getGenMissing();
            String jarName = getOpts().getString("-genmissingjar");
            try {
                msg(mkMsg.m("writing  : jar {0}", jarName));
                try (FileOutputStream out = new FileOutputStream(jarName);
                     ZipOutputStream jarFile = new ZipOutputStream(out)) {
                    gen.generateAll(jarFile);
                }
                // The jar is reopened from disk only after both output streams are closed, so all
                // its entries are written.
                try (FileInputStream in = new FileInputStream(jarName)) {
                    add(JAR, in, jarName, myOpts);
                }
            } catch (IOException ioex) {
                err(ioex, mkMsg.m("generating {0}", jarName));
            }
        } else if (getOpts().getBoolean("-genmissing")) {
            GenMissing gen = getState().getGenMissing();
            Enumeration m = gen.missing();
            while (m.hasMoreElements()) {
                String className = (String)m.nextElement();
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                gen.generate(className, b);
                add(ioCopy.toInputStream(b.toByteArray()), className + ".class",
                    myOpts);
            }
        }
    }

    void createWrappers() {
        Publish publish = getState().getPublish();
        publish.publishPackages();
    }

    /**
     * Process the given files using this LoadJava input parameters
     */

    public void process() throws ToolsException {
        processDeferredFiles();

        createMissingClasses();
        createWrappers();

        // The bulk shortname lookup happens only on side 1 or with -noserverside, which parseArgs
        // forces for the thin driver.
        if (getState().getVersion().side() == 1
            || getOpts().getBoolean("-noserverside")) {
            msgIfTimed("Querying shortnames en masse");
            int nnameless = 0;
            SchemaObject head = null;
            Enumeration objs = schemaObjects.elements();
            while (objs.hasMoreElements()) {
                SchemaObject obj = (SchemaObject)objs.nextElement();
                if (!obj.shortnameKnown()) {
                    nnameless++;
                    // Objects without a known shortname are chained through next, newest first,
                    // into the list handed to recordShortnames.
                    obj.next = head;
                    head = obj;
                }
            }

            // The bulk query runs only for more than 10 such objects; with 11 the table is
            // populated for 11 names, and with 10 or fewer nothing happens here.
            if (nnameless > 10) {
                getState().populateShortnameTable(nnameless);
                getState().recordShortnames(head);
            }
        }

        msgIfTimed("Resolution and other processing");
        Enumeration objs = schemaObjects.elements();
        while (objs.hasMoreElements()) {
            checkCancelled();
            SchemaObject obj = (SchemaObject)objs.nextElement();
            try {
                obj.process2();
                // An object that reports a failure has its MD5 deleted.
                if (obj.failure() != null) obj.deleteMD5();
            } catch (SchemaObject.SchemaObjectError nex) {
                err(nex, mkMsg.m("processing {0}", obj.toString()));
            }
        }

        msgIfTimed("Processing sers");
        Enumeration sers = serObjects.elements();
        while (sers.hasMoreElements()) {
            SchemaObject ser = (SchemaObject)sers.nextElement();
            // Sers get both passes here, after every other object has finished its second pass.
            ser.process1();
            ser.process2();
        }

        // Changes are committed even when some objects failed; failures are reported afterwards
        // and then raise ToolsException.
        getState().getJdbc().executeDDL("COMMIT","committing changes");

        getState().setVerifier(true);

        msgIfTimed("Error summary");
        boolean ok = summary();
        if (!ok) throw new ToolsException("Failures occurred during processing");
        msgIfTimed("Done");

    }

    /**
     * Marks processing as cancelled so that it ends as soon as possible.
     * @param msg explanation to be printed upon ending
     * @see #process
     */
    public void cancel(String msg) {
        getState().setCancelled(msg);
    }

    void checkCancelled() {
        getState().checkCancelled();
    }

    /**
     * Releases the state held for the current command.
     */

    public void finish() {
        reset();
    }

    /**
     * Same as process(); but keeps the API consistent within this package
     */

    public void processFinish() throws ToolsException {
        process();
    }

    boolean summary() {
        // The result for the first list is passed as header to the second, so the header prints at
        // most once. If a class failed, a later ser failure is listed without a second header.
        boolean ok = summary(schemaObjects.elements(), true);
        ok = summary(serObjects.elements(), ok);
        return ok;
    }

    boolean summary(Enumeration objs, boolean header) {

        while (objs.hasMoreElements()) {
            SchemaObject obj = (SchemaObject)objs.nextElement();
            String failure = obj.failure();
            if (failure != null) {
                if (header) {
                    failErr(mkMsg.m("The following operations failed"));
                    header = false;
                }
                failErr("    " + obj + ": " + failure);
            }
        }

        // Still true only if nothing failed here and no header had been printed before.
        return header;
    }

    void msg(String msg) {
        getState().msg(msg);
    }

    void msgIfTimed(String msg) {
        if (getState().getLog().getOpts().getTime()) {
            getState().msg(msg);
        }
    }

    void err(Exception ex, String when) {
        getState().err(ex, when);
    }

    void err(String msg) {
        getState().err(msg);
    }

    void failErr(String msg) {
        getState().failErr(msg);
    }

    void warn(String msg) {
        getState().warn(msg);
    }

    void usageErr(String msg) {
        // Counted so that command prints the usage text and loads nothing.
        err(msg);
        usageErrorCount++;
    }

    void usageMessage() {
        err("loadjava: " + LoadJavaOptions.usageMessage());
    }

    /**
     * Sends the log output to the given writer.
     * @param output is a PrintWriter object used to catch output.
     */
    public void setOutput(PrintWriter output) {
        getState().getLog().setWriter(output);
    }

    /**
     * Replaces the log used by this loader with the given log.
     */

    public void setLog(LoadJavaLog log) {
        getState().setLog(log);
    }


    /**
     * Sets the database connection to be used.
     */

    public void setConnection(Connection conn) {
        getState().setConnection(conn);
    }

    /**
     * @param db is the database identification information needed to make a connection; null is ignored
     */
    public void setDatabase(DatabaseOptions db) {
        if (db != null) getState().setDatabase(db);
    }


    /**
     * @param b the new -definers option value
     */

    public void setBound(boolean b) {
        set("-definers", b);
    }


    /**
     * Replace -synonym option value with given value
     * @param createSyn the boolean value for -synonym option
     */
    public void setCreateSynonym(boolean createSyn){
        set("-synonym", createSyn);
    }

    /**
     * Replace -definers option value with the given value
     * @param b the new -definers option value
     */

    public void setDefiners(boolean b) {
        set("-definers", b);
    }

    /**
     * @param encoding is the new value of encoding
     */

    public void setEncoding(String encoding) {
        set("-encoding", encoding);
    }

    /**
     * @param forceLoading the new -force option value
     */
    public void setForceLoading(boolean forceLoading) {
        set("-force", forceLoading);
    }


    /**
     * @param resolve the new -resolve option value
     */

    public void setResolve(boolean resolve) {
        set("-resolve", resolve);
    }

    /**
     * @param resolver the resolver spec; no syntax check performed
     */

    public void setResolver(String resolver) {
        set("-resolver", resolver);
    }


    /**
     * @param schema is the new schema name for -schema option
     */

    public void setSchema(String schema) {
        set("-schema", schema);
    }


    /**
     * @param verbose the new -verbose option value
     */

    public void setVerbose(boolean verbose) {
        set("-verbose", verbose);
    }


    public static void main(String[] argv) {
        try {
            // ToolsError ends the run with an abort message, while ToolsException is reported as
            // completion with errors.
            LoadJava lj = new LoadJava();
            lj.command(argv);
        } catch (ToolsError ex) {
            System.out.println("Aborting because of " + ex);
        } catch (ToolsException ex) {
            System.out.println("Completed with errors: " + ex.getMessage());
        }
    }

    void finalizer() {
        reset();
    }
}
