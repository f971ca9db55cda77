/*
 * The loader's SQL over one connection, opened on first use: prepared statements cached per SQL
 * text, the digest and staging tables, short names, the system-object statement and the
 * DBMS_JAVA calls. Under -debug each statement is printed.
 */
package oracle.aurora.server.tools.loadjava;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * Opens its connection lazily through the database options and caches one PreparedStatement per
 * SQL text, rebinding the arguments on each use, so two callers must not interleave use of the
 * same text. The digest table lives in the -tableschema schema or the user's, the staging table
 * always in the user's; each is checked and, if absent, created on first use after a reset.
 * setConnection closes all cached statements, and DBMS_JAVA calls and DDL log their SQL errors
 * instead of throwing them.
 */
class Jdbc {
    private static final String MD5_TABLE = "JAVA$CLASS$MD5$TABLE";
    static final String LOB_TABLE = "CREATE$JAVA$LOB$TABLE";
    private static final String SYS_OBJ_SQL = "SELECT COUNT(*) FROM ALL_OBJECTS WHERE OBJECT_NAME = "
        + "DBMS_JAVA.SHORTNAME(?) AND OBJECT_TYPE = 'JAVA CLASS'";
    private final LoadJavaState state;
    private final Hashtable<String, PreparedStatement> stmts = new Hashtable<String, PreparedStatement>();
    private Connection conn;
    private PreparedStatement sysObjStmt;
    /**
     * True once the table is known to exist or was just created; cleared by resetStmts so that the
     * check repeats on a new connection.
     */
    private boolean md5Ready, lobReady;

    Jdbc(LoadJavaState state) {
        this.state = state;
    }

    Connection getConnection() {
        try {
            // Connection failures become the unchecked ConnectionError, so callers need not handle
            // SQLException here.
            if (conn == null) conn = state.getDbs().getConnection();
        } catch (SQLException ex) {
            throw new ConnectionError(MkMsg.mkMsg.m("could not connect to the database: {0}", ex.getMessage()));
        }
        return conn;
    }

    void setConnection(Connection conn) {
        // Cached statements belong to the old connection; passing null makes the next
        // getConnection open a new one.
        resetStmts();
        closeSysObjStmt();
        this.conn = conn;
    }

    private void debug(String sql) {
        if (state.getLog().getOpts().getDebug()) state.msg("sql      : " + sql);
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        debug(sql);
        PreparedStatement stmt = stmts.get(sql);
        if (stmt == null) stmts.put(sql, stmt = getConnection().prepareStatement(sql));
        // Arguments bind to parameters 1, 2 and so on, in order.
        for (int x = 0; x < args.length; x++) stmt.setObject(x + 1, args[x]);
        return stmt;
    }

    /** @return the first column of the first row, or null when there is none */
    private static Object first(PreparedStatement stmt) throws SQLException {
        // Only the result set is closed; the statement stays cached for reuse.
        try (ResultSet r = stmt.executeQuery()) {
            return r.next() ? r.getObject(1) : null;
        }
    }

    void resetStmts() {
        for (PreparedStatement stmt : stmts.values()) close(stmt);
        stmts.clear();
        md5Ready = lobReady = false;
    }

    private static void close(Statement stmt) {
        try {
            stmt.close();
        } catch (SQLException ignore) {
        }
    }

    boolean userExists(String schema) throws ToolsException {
        try {
            return first(prepare("SELECT USERNAME FROM ALL_USERS WHERE USERNAME = ?", schema)) != null;
        } catch (SQLException ex) {
            throw new ToolsException(ex.getMessage(), ex);
        }
    }

    void startBTL(String btl) {
        call("START_BTL", btl);
    }

    void terminateBTL(String btl) {
        call("TERMINATE_BTL", btl);
    }

    void setVerifier(boolean on) {
        call("SET_VERIFIER", on ? 1 : 0);
    }

    /**
     * Errors are logged, not thrown, so a failed START_BTL, TERMINATE_BTL or SET_VERIFIER does not
     * stop the load; setVerifier passes 1 or 0.
     */
    private void call(String proc, Object arg) {
        try {
            prepare("CALL DBMS_JAVA." + proc + "(?)", arg).execute();
        } catch (SQLException ex) {
            state.err(ex, "calling DBMS_JAVA." + proc);
        }
    }

    boolean executeDDL(String sql, String when) {
        debug(sql);
        // DDL uses a fresh statement that is closed afterwards instead of the cache, since its
        // text changes each time; false means the error was logged.
        try (Statement stmt = getConnection().createStatement()) {
            stmt.execute(sql);
            return true;
        } catch (SQLException ex) {
            state.err(ex, when);
            return false;
        }
    }

    /** @return "schema". to put before a name, or nothing when schema is null */
    static String schemaPrefix(String schema) {
        // Quoting keeps the schema's case: for schema Ab the result is "Ab". with the quotes.
        return schema == null ? "" : "\"" + schema + "\".";
    }

    /** Creates the table in the schema, or the user's, unless it is there. */
    private boolean createOnce(String schema, String table, String columns) throws SQLException {
        Connection c = getConnection();
        // The table is looked up in the given schema, or in the connection's current one when
        // schema is null; an existing table returns true without any DDL.
        try (ResultSet r = c.getMetaData().getTables(null, schema == null ? c.getSchema() : schema, table, null)) {
            if (r.next()) return true;
        }
        return executeDDL("CREATE TABLE " + schemaPrefix(schema) + table + columns, "creating " + table);
    }

    private String md5Table() throws SQLException {
        String schema = state.getOpts().getTableSchema();
        // md5Ready stays false when creation fails, so the next call tries again.
        if (!md5Ready) md5Ready = createOnce(schema, MD5_TABLE, " (NAME VARCHAR2(4000), MD5 RAW(16))");
        return schemaPrefix(schema) + MD5_TABLE;
    }

    byte[] getMD5(String name) throws SQLException {
        return (byte[])first(prepare("SELECT MD5 FROM " + md5Table() + " WHERE NAME = ?", name));
    }

    void setMD5(String name, byte[] md5) throws SQLException {
        // Deleting first keeps at most one row per name.
        deleteMD5(name);
        prepare("INSERT INTO " + md5Table() + " (NAME, MD5) VALUES (?, ?)", name, md5).executeUpdate();
    }

    void deleteMD5(String name) throws SQLException {
        prepare("DELETE FROM " + md5Table() + " WHERE NAME = ?", name).executeUpdate();
    }

    /** Puts the bytes, or a source's text, into the staging table that the create statements read. */
    void stage(String name, byte[] lob, String text) throws SQLException {
        if (!lobReady) lobReady = createOnce(null, LOB_TABLE, " (NAME VARCHAR2(4000), LOB BLOB, TEXT CLOB)");
        // The staging table is emptied before each insert, so it holds only the object being
        // created.
        prepare("DELETE FROM " + LOB_TABLE).executeUpdate();
        prepare("INSERT INTO " + LOB_TABLE + " (NAME, LOB, TEXT) VALUES (?, ?, ?)", name, lob, text).executeUpdate();
    }

    String shortname(String name) throws SQLException {
        return (String)first(prepare("SELECT DBMS_JAVA.SHORTNAME(?) FROM DUAL", name));
    }

    /** Puts the long name and short name of each Java object of the load schema into the table. */
    void longnames(Hashtable table) throws SQLException {
        String owner = state.getOpts().getLoadSchema();
        // A null -schema falls back to the connection's current schema; the table maps each long
        // name to its short name.
        try (ResultSet r = prepare("SELECT DBMS_JAVA.LONGNAME(OBJECT_NAME), OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? "
            + "AND OBJECT_TYPE LIKE 'JAVA %'", owner == null ? getConnection().getSchema() : owner).executeQuery()) {
            while (r.next()) table.put(r.getString(1), r.getString(2));
        }
    }

    boolean classExists(String name) throws SQLException {
        // This statement is kept apart from the cache and is closed only by closeSysObjStmt or
        // setConnection.
        if (sysObjStmt == null) sysObjStmt = getConnection().prepareStatement(SYS_OBJ_SQL);
        debug(SYS_OBJ_SQL);
        sysObjStmt.setString(1, name);
        // COUNT(*) always returns one row, so the cast never sees null.
        return ((Number)first(sysObjStmt)).intValue() > 0;
    }

    void closeSysObjStmt() {
        if (sysObjStmt != null) close(sysObjStmt);
        sysObjStmt = null;
    }
}
