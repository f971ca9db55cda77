/*
 * The database cannot be reached; the run aborts.
 */
package oracle.aurora.server.tools.loadjava;

public class ConnectionError extends ToolsError {
    public ConnectionError(String msg) {
        super(msg);
    }
}
