/*
 * Stream helpers of the loader: buffering, reading a stream to its end without closing it (jar
 * entries share one stream), and byte arrays as streams.
 */
package oracle.aurora.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOCopy {
    public InputStream toBuffered(InputStream in) {
        return in instanceof BufferedInputStream || in instanceof ByteArrayInputStream ? in : new BufferedInputStream(in);
    }

    public OutputStream toBuffered(OutputStream out) {
        return out instanceof BufferedOutputStream ? out : new BufferedOutputStream(out);
    }

    public byte[] toBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public InputStream toInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    public InputStream toInputStream(byte[] bytes, String name) {
        return toInputStream(bytes);
    }
}
