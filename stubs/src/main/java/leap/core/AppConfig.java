// Stand-in for the leap app's settings: read from the Spring Environment.
package leap.core;

import org.springframework.core.env.Environment;

public class AppConfig {

    private final Environment env;

    public AppConfig(Environment env) {
        this.env = env;
    }

    public String getProperty(String name) {
        return env.getProperty(name);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return env.getProperty(name, Boolean.class, defaultValue);
    }
}
