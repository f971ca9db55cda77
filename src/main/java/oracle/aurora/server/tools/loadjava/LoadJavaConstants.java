/*
 * Object type codes: the database's for sources, classes and resources, and the loader's own for
 * a jar kept whole as a resource, a jar to unpack, and an SQLJ profile.
 */
package oracle.aurora.server.tools.loadjava;

public interface LoadJavaConstants {
    int SOURCE = 28;
    int CLASS = 29;
    int RESOURCE = 30;
    int JAR_RESOURCE = 1001;
    int JAR = 1002;
    int SQLJ_PROFILE = 1003;
}
