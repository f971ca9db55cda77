/*
 * A set of command-line options: flags, options that take the next argument, aliases, and options
 * that stand for other arguments. A value not set here comes from the defaults; unset hides it.
 */
package oracle.aurora.server.tools.loadjava;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.stream.IntStream;

/**
 * Parses a command's arguments against four null-terminated lists: flags, options taking the next
 * argument, alias pairs and expansion pairs. Values live in a table per object, and a read falls
 * through the defaults chain unless the option is set or unset here; getBoolean is true for any
 * flag or valued option that is present.
 */
public class Options {
    /**
     * Stored in place of null, which Hashtable cannot hold, and marks an option as unset here so
     * that the defaults are not consulted.
     */
    private static final Object UNSET = new Object();
    private final String[] one, two, subst;
    private final Object[] expand;
    final Options defaults;
    private final Hashtable values = new Hashtable();

    public Options(String[] one, String[] two, String[] subst, Object[] expand, Options defaults) {
        this.one = one;
        this.two = two;
        this.subst = subst;
        this.expand = expand;
        this.defaults = defaults;
    }

    /**
     * The arguments of one command; every options object parses them all and marks those it takes.
     */
    public static class Args {
        private final String[] args;
        private final boolean[] used;

        public Args(String[] args) {
            this.args = args;
            used = new boolean[args.length];
        }

        public int length() {
            return args.length;
        }

        public String get(int i) {
            return args[i];
        }

        /** @return the arguments that no options object took, in order */
        public String[] unused() {
            return IntStream.range(0, args.length).filter(i -> !used[i]).mapToObj(i -> args[i]).toArray(String[]::new);
        }
    }

    void parse(Args a) {
        for (int i = 0; i < a.length(); i++) {
            String opt = a.get(i);
            // Aliases are replaced first, so -u is handled below as -user.
            for (int x = 0; subst[x] != null; x += 2) if (subst[x].equals(opt)) opt = subst[x + 1];
            for (int x = 0; expand[x] != null; x += 2) {
                if (expand[x].equals(opt)) {
                    parse(new Args((String[])expand[x + 1]));
                    a.used[i] = true;
                }
            }
            if (in(one, opt)) {
                set(opt);
                a.used[i] = true;
            } else if (in(two, opt) && i + 1 < a.length()) {
                set(opt, a.get(i + 1));
                a.used[i] = a.used[++i] = true;
            }
        }
    }

    private static boolean in(String[] list, String opt) {
        return Arrays.asList(list).contains(opt);
    }

    public boolean isProperty(String property) {
        return in(one, property) || in(two, property);
    }

    Object get(String opt) {
        if (values.containsKey(opt)) {
            Object v = values.get(opt);
            return v == UNSET ? null : v;
        }
        return defaults == null ? null : defaults.get(opt);
    }

    public boolean getBoolean(String opt) {
        Object v = get(opt);
        return Boolean.TRUE.equals(v) || v instanceof String;
    }

    public String getString(String opt) {
        Object v = get(opt);
        return v instanceof String ? (String)v : null;
    }

    public void set(String opt) {
        set(opt, Boolean.TRUE);
    }

    public void set(String opt, Object value) {
        // set(opt, null) thus hides a default instead of clearing the option.
        values.put(opt, value == null ? UNSET : value);
    }

    public void unset(String opt) {
        values.put(opt, UNSET);
    }
}
