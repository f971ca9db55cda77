/*
 * A failure that ends a whole loader command.
 */
package oracle.aurora.server.tools.loadjava;

public class ToolsError extends RuntimeException {
    public ToolsError(String msg) {
        super(msg);
    }
}
