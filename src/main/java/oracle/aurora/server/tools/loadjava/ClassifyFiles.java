/*
 * Tells from a file or entry name what kind of schema object it makes, and turns the name into
 * one fit for the database.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.File;

class ClassifyFiles implements LoadJavaConstants {
    private final LoadJavaOptions opts;

    ClassifyFiles(LoadJavaOptions opts) {
        this.opts = opts;
    }

    int typeFromName(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".java") || n.endsWith(".sqlj")) return SOURCE;
        if (n.endsWith(".class")) return CLASS;
        if (n.endsWith(".jar") || n.endsWith(".zip")) return opts.getBoolean("-jarasresource") ? JAR_RESOURCE : JAR;
        return RESOURCE;
    }

    String transformName(String name) {
        name = name.replace(File.separatorChar, '/');
        return name.startsWith("./") ? name.substring(2) : name;
    }

    boolean isSqljProfile(String name) {
        return name.matches(".*_SJProfile\\d+\\.ser");
    }

    boolean isDeployName(String name) {
        return opts.getString("-publish") != null;
    }

    File mkFile(String name) {
        return new File(name);
    }
}
