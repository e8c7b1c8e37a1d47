/*
 * Reads a JVM system property by key, returning null when it is unset.
 */
package bee.cloud.config;

public class BSystem {

    public static String get(String key) {
        return System.getProperty(key);
    }
}
