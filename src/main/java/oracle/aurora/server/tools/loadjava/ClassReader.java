/*
 * Reads what the loader needs of a class file: the class's name (null when the bytes lack the
 * class-file magic number), the classes that its constant pool and descriptors name, and its
 * public static methods.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ClassReader {
    /** Bytes that each constant-pool tag other than Utf8, Class and NameAndType holds; 0 for no such tag. */
    private static final int[] constantSize = {0, 0, 0, 4, 4, 8, 8, 0, 2, 4, 4, 4, 0, 0, 0, 3, 2, 4, 4, 2, 2};
    final String name;
    /** The a/b/C names of the classes that the class refers to. */
    final Set<String> refs = new TreeSet<String>();
    /** The name and descriptor of each public static method. */
    final Vector<String[]> statics = new Vector<String[]>();

    ClassReader(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        if (bytes.length < 4 || in.readInt() != 0xCAFEBABE) {
            name = null;
            return;
        }
        in.skipBytes(4);
        int count = in.readUnsignedShort();
        String[] utf = new String[count];
        int[] classes = new int[count], descriptors = new int[count];
        for (int x = 1; x < count; x++) {
            int tag = in.readUnsignedByte();
            if (tag == 1) utf[x] = in.readUTF();
            else if (tag == 7) classes[x] = in.readUnsignedShort();
            else if (tag == 12) descriptors[x] = in.readInt() & 0xffff;
            else if (tag < constantSize.length && constantSize[tag] > 0) {
                in.skipBytes(constantSize[tag]);
                if (tag == 5 || tag == 6) x++;
            } else throw new IOException("unknown constant pool tag " + tag);
        }
        in.skipBytes(2);
        name = utf[classes[in.readUnsignedShort()]];
        in.skipBytes(2);
        in.skipBytes(2 * in.readUnsignedShort());
        StringBuffer text = new StringBuffer();
        for (int member = 0; member < 2; member++) {
            for (int n = in.readUnsignedShort(); n > 0; n--) {
                int access = in.readUnsignedShort();
                String mName = utf[in.readUnsignedShort()], desc = utf[in.readUnsignedShort()];
                text.append(desc);
                if (member == 1 && (access & 9) == 9) statics.addElement(new String[] {mName, desc});
                for (int a = in.readUnsignedShort(); a > 0; a--) {
                    in.skipBytes(2);
                    in.skipBytes(in.readInt());
                }
            }
        }
        for (int x = 1; x < count; x++) {
            if (descriptors[x] > 0) text.append(utf[descriptors[x]]);
            if (classes[x] == 0) continue;
            String c = utf[classes[x]];
            if (c.startsWith("[")) text.append(c);
            else refs.add(c);
        }
        Matcher m = Pattern.compile("L([^;]+);").matcher(text);
        while (m.find()) refs.add(m.group(1));
        refs.remove(name);
    }
}
