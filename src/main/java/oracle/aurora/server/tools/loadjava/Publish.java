/*
 * Gathers the public static methods of the classes loaded with -invoke whose parameters and result
 * are int, long, double, String or void, and creates the -publish package of their call specs.
 */
package oracle.aurora.server.tools.loadjava;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * add turns each public static method of a read class whose descriptor uses only int, long, double
 * and String into a call spec, appended to a buffer with a running count. publishPackages creates
 * the -publish package from the buffer, counts the methods as published only when the DDL
 * succeeds, and always empties the buffer.
 */
class Publish {
    private static final String TYPE = "[IJD]|Ljava/lang/String;";
    private static final Pattern methodPattern = Pattern.compile("\\(((?:" + TYPE + ")*)\\)(" + TYPE + "|V)");
    private static final Pattern typePattern = Pattern.compile(TYPE);
    private final LoadJavaState state;
    private final StringBuffer specs = new StringBuffer();
    private int count;

    Publish(LoadJavaState state) {
        this.state = state;
    }

    private static String javaType(String t) {
        return t.equals("I") ? "int" : t.equals("J") ? "long" : t.equals("D") ? "double" : "java.lang.String";
    }

    private static String sqlType(String t) {
        return t.length() > 1 ? "VARCHAR2" : "NUMBER";
    }

    /**
     * For method f with descriptor (ILjava/lang/String;)D in class a/B, the spec is FUNCTION "f"
     * (P1 NUMBER, P2 VARCHAR2) RETURN NUMBER AS LANGUAGE JAVA NAME 'a.B.f(int, java.lang.String)
     * return double'.
     */
    void add(ClassReader r) {
        for (int x = 0; x < r.statics.size(); x++) {
            String[] method = (String[])r.statics.elementAt(x);
            Matcher m = methodPattern.matcher(method[1]);
            // Methods with any other parameter or result type are skipped.
            if (!m.matches()) continue;
            StringBuffer sql = new StringBuffer(), java = new StringBuffer();
            Matcher t = typePattern.matcher(m.group(1));
            for (int n = 1; t.find(); n++) {
                sql.append(n == 1 ? " (" : ", ").append("P").append(n).append(" ").append(sqlType(t.group()));
                java.append(n == 1 ? "" : ", ").append(javaType(t.group()));
            }
            // A method without parameters gets no parentheses on the SQL side.
            if (sql.length() > 0) sql.append(")");
            boolean function = !m.group(2).equals("V");
            specs.append(function ? " FUNCTION \"" : " PROCEDURE \"").append(method[0]).append("\"").append(sql)
                .append(function ? " RETURN " + sqlType(m.group(2)) : "").append(" AS LANGUAGE JAVA NAME '")
                .append(r.name.replace('/', '.')).append(".").append(method[0]).append("(").append(java).append(")")
                .append(function ? " return " + javaType(m.group(2)) : "").append("';");
            count++;
        }
    }

    /** Creates the package that -publish names, when any method was gathered. */
    void publishPackages() {
        String pkg = state.getOpts().getString("-publish");
        if (pkg != null && specs.length() > 0
            && state.getJdbc().executeDDL("CREATE OR REPLACE PACKAGE \"" + pkg + "\" AS" + specs + " END;", "publishing " + pkg))
            for (; count > 0; count--) state.count(LoadJavaState.PUBLISHED);
        // Cleared even when no package was created, so a later call does not republish these
        // methods.
        specs.setLength(0);
        count = 0;
    }
}
