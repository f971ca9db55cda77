/*
 * The options that name the database (-user, -password, and -thin or -oci for the driver) and
 * the connection they open.
 */
package oracle.aurora.server.tools.loadjava;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Parses the database options and opens a JDBC connection from them; -u and -P are aliases, -thin
 * and -oci stand for -driver thin and -driver oci, and the driver defaults to oci.
 */
public class DatabaseOptions extends Options {
    public DatabaseOptions() {
        super(oneList, twoList, substList, expandList, null);
    }

    private static final String[] oneList = {null};

    private static final String[] twoList = {"-user", "-password", "-driver", null};

    private static final String[] substList = {"-u", "-user", "-P", "-password", null};

    private static final Object[] expandList =
        {"-thin", new String[] {"-driver", "thin"}, "-oci", new String[] {"-driver", "oci"}, null};

    String getDriver() {
        String driver = getString("-driver");
        return driver == null ? "oci" : driver;
    }

    Connection getConnection() throws SQLException {
        String user = getString("-user");
        if (user == null) throw new SQLException("no -user user/password@database was given");
        // A password written inside -user wins over -password; with no @ the URL ends in an empty
        // database, as in jdbc:oracle:oci:@.
        String password = getString("-password"), database = "";
        // For -user u/p@db the @ split comes first, leaving database db and user u/p, then the
        // slash split gives user u and password p.
        int at = user.indexOf('@');
        if (at >= 0) {
            database = user.substring(at + 1);
            user = user.substring(0, at);
        }
        int slash = user.indexOf('/');
        if (slash >= 0) {
            password = user.substring(slash + 1);
            user = user.substring(0, slash);
        }
        return DriverManager.getConnection("jdbc:oracle:" + getDriver() + ":@" + database, user, password);
    }
}
