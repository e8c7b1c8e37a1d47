/*
 * String check that treats both null and the zero-length string as empty; whitespace counts as
 * content.
 */
package bee.tool.string;

public class Format {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
