/*
 * A failure of a loader command that the caller can report and go on from.
 */
package oracle.aurora.server.tools.loadjava;

public class ToolsException extends Exception {
    public ToolsException(String msg) {
        super(msg);
    }

    public ToolsException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
