/*
 * Finds the classes that the input's class files refer to and that neither the input, nor the
 * running JVM, nor the database defines, and writes an empty public class for each of them.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.aurora.util.IOCopy;

/**
 * Collects, in preLoadGenMissing, the classes that the given class files and jar entries define
 * and refer to, then works out the missing ones on the first call to missing or countMissing. A
 * reference counts as missing when no input class defines it, the platform class loader cannot
 * load it, and the database reports no such class. generate writes a minimal class file for one
 * name, and generateAll writes one such entry per missing name into a zip stream, counting each as
 * generated.
 */
class GenMissing implements LoadJavaConstants {
    private final LoadJavaState state;
    private final IOCopy ioCopy = new IOCopy();
    /**
     * Class names in a/b/C form; referenced is a tree set, so the missing list comes out in name
     * order.
     */
    private final Set<String> defined = new HashSet<String>(), referenced = new TreeSet<String>();
    /**
     * Cached result of missing(); null until computed, and null again after each
     * preLoadGenMissing.
     */
    private Vector<String> missing;

    GenMissing(LoadJavaState state) {
        this.state = state;
    }

    /** Notes the classes that the named class files and jars define and refer to. */
    void preLoadGenMissing(Vector fileNames) {
        defined.clear();
        referenced.clear();
        missing = null;
        ClassifyFiles classifier = new ClassifyFiles(state.getOpts());
        for (int x = 0; x < fileNames.size(); x++) {
            String name = (String)fileNames.elementAt(x);
            int type = classifier.typeFromName(name);
            // Sources, resources and jars taken whole under -jarasresource are not read.
            if (type != CLASS && type != JAR) continue;
            try (InputStream in = new FileInputStream(name)) {
                if (type == CLASS) note(ioCopy.toBytes(in));
                else {
                    ZipInputStream jar = new ZipInputStream(in);
                    // Reading the ZipInputStream yields only the current entry's bytes; an
                    // IOException, such as an unknown constant-pool tag, ends the rest of that
                    // file.
                    for (ZipEntry e; (e = jar.getNextEntry()) != null; )
                        if (classifier.typeFromName(e.getName()) == CLASS) note(ioCopy.toBytes(jar));
                }
            } catch (IOException ex) {
                // the file is reported when it is loaded
            }
        }
    }

    private void note(byte[] bytes) throws IOException {
        ClassReader r = new ClassReader(bytes);
        // Bytes without the class-file magic number add nothing.
        if (r.name == null) return;
        defined.add(r.name);
        referenced.addAll(r.refs);
    }

    Enumeration missing() {
        if (missing == null) {
            missing = new Vector<String>();
            // Each candidate that is not defined locally or in the JVM costs one database query.
            for (String c : referenced) if (!defined.contains(c) && !inJvm(c) && !inDatabase(c)) missing.add(c);
        }
        return missing.elements();
    }

    int countMissing() {
        missing();
        return missing.size();
    }

    private static boolean inJvm(String name) {
        try {
            // Passing false for initialize keeps static initializers from running; a class that
            // exists but fails to link counts as absent.
            Class.forName(name.replace('/', '.'), false, ClassLoader.getPlatformClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ex) {
            return false;
        }
    }

    private boolean inDatabase(String name) {
        try {
            return state.getJdbc().classExists(name);
        } catch (SQLException ex) {
            state.err(ex, MkMsg.mkMsg.m("looking for class {0}", name));
            return false;
        }
    }

    /** Writes a class file of a public class named name that extends java.lang.Object. */
    void generate(String name, OutputStream out) {
        try {
            DataOutputStream d = new DataOutputStream(out);
            d.writeInt(0xCAFEBABE);
            d.writeInt(49);
            // Ten is one more than the nine pool entries, since pool indexes start at 1.
            d.writeShort(10);
            // constants 1 to 9: Utf8 (1), Class (7), NameAndType (12) and Methodref (10) entries
            Object[] pool = {1, name, 7, 1, 1, "java/lang/Object", 7, 3, 1, "<init>", 1, "()V", 12, 0x50006, 10, 0x40007, 1, "Code"};
            for (int x = 0; x < pool.length; x += 2) {
                // The array holds tag and value pairs: a string value is written as Utf8, a Class
                // entry as a 2-byte index, and the others as one int.
                d.writeByte((Integer)pool[x]);
                if (pool[x + 1] instanceof String) d.writeUTF((String)pool[x + 1]);
                else if (pool[x].equals(7)) d.writeShort((Integer)pool[x + 1]);
                else d.writeInt((Integer)pool[x + 1]);
            }
            // public class #2 extends #4, with one method: public <init>()V { aload_0; invokespecial #8; return }
            for (int s : new int[] {0x21, 2, 4, 0, 0, 1, 1, 5, 6, 1, 9, 0, 17, 1, 1, 0, 5, 0x2ab7, 8}) d.writeShort(s);
            d.writeByte(0xb1);
            d.writeInt(0);
            d.writeShort(0);
            // d is flushed rather than closed, since closing it would close out, which generateAll
            // still needs for its next entry.
            d.flush();
            state.count(LoadJavaState.GENERATED);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    void generateAll(ZipOutputStream out) throws IOException {
        for (Enumeration e = missing(); e.hasMoreElements(); ) {
            String name = (String)e.nextElement();
            out.putNextEntry(new ZipEntry(name + ".class"));
            generate(name, out);
            out.closeEntry();
        }
    }
}
