/*
 * Makes the schema object of a stream, with the option-file options that match its name, and
 * the error objects that stand for inputs that failed.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.IOException;
import java.io.InputStream;

import oracle.aurora.util.IOCopy;

class SchemaObjectFactory {
    private final LoadJavaState state;
    private final LoadJavaOptions opts;

    SchemaObjectFactory(LoadJavaState state, LoadJavaOptions opts) {
        this.state = state;
        this.opts = opts;
    }

    SchemaObject mk(int type, String name, InputStream in, LoadJavaOptions opts) {
        byte[] bytes;
        try {
            bytes = new IOCopy().toBytes(in);
        } catch (IOException ex) {
            throw new SchemaObject.SchemaObjectError(MkMsg.mkMsg.m("reading {0}", name), ex);
        }
        SchemaObject obj = new SchemaObject(state, type, name, bytes, opts);
        OptionFile optionFile = opts.getOptionFile();
        if (optionFile != null) optionFile.apply(obj.getName(), obj.getOpts());
        return obj;
    }

    SchemaObject mkError(String name, String when) {
        return new SchemaObject(state, name, when, opts);
    }
}
