/*
 * Formats the loader's messages with java.text.MessageFormat.
 */
package oracle.aurora.util.msg;

import java.text.MessageFormat;

public class Msg {
    public String m(String pattern, Object... args) {
        return MessageFormat.format(pattern, args);
    }
}
