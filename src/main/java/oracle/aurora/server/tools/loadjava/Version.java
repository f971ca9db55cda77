/*
 * Where the loader runs: side 2 inside the database, on its own server-side connection, else 1.
 */
package oracle.aurora.server.tools.loadjava;

import java.sql.Connection;
import java.sql.SQLException;

class Version {
    private final int side;

    Version(Connection conn) throws SQLException {
        side = conn.getMetaData().getURL().startsWith("jdbc:default:connection") ? 2 : 1;
    }

    int side() {
        return side;
    }
}
