/*
 * Loads bee.properties from the classpath once, when the class is first used, and answers key
 * lookups from it; if the file is absent, every key reads as null.
 */
package bee.cloud.config;

import bee.tool.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BConfig {
    private static Properties config = new Properties();

    static {
        try (InputStream in = BConfig.class.getClassLoader().getResourceAsStream("bee.properties")) {
            if (in != null) {
                config.load(in);
            }
        } catch (IOException e) {
            // A read failure is only logged, so class loading still succeeds.
            Tool.Log.error(e);
        }
    }

    public static String asText(String key) {
        return config.getProperty(key);
    }
}
