/*
 * Static helpers that pick the first non-empty string and print log lines with {} placeholders to
 * standard out or standard error.
 */
package bee.tool;

import bee.tool.string.Format;

public class Tool {

    public static class Value {

        /**
         * Returns the first argument that is neither null nor empty: ("", null, "x") gives "x",
         * and all-empty input or no arguments give null.
         */
        public static String toSingle(String... values) {
            for (String value : values) {
                if (!Format.isEmpty(value)) {
                    return value;
                }
            }
            return null;
        }
    }

    public static class Log {

        public static void info(String msg, Object... args) {
            System.out.println(format(msg, args));
        }

        public static void error(String msg, Object... args) {
            System.err.println(format(msg, args));
        }

        public static void error(Throwable e) {
            e.printStackTrace();
        }

        /**
         * Replaces each {} in order with the next argument. For example, "a{}b{}" with the single
         * argument 1 gives "a1b{}", and arguments beyond the last placeholder are dropped.
         */
        private static String format(String msg, Object... args) {
            StringBuilder text = new StringBuilder();
            int from = 0;
            for (Object arg : args) {
                int at = msg.indexOf("{}", from);
                if (at < 0) {
                    break;
                }
                text.append(msg, from, at).append(arg);
                // Skips the two placeholder characters so the next search starts after them.
                from = at + 2;
            }
            return text.append(msg.substring(from)).toString();
        }
    }
}
