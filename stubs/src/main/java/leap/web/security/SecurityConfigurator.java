// Stand-in for the leap security configurator: keeps the secured-path rules applied to it.
package leap.web.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import leap.core.web.path.PathTemplate;
import leap.web.security.path.SecuredPathConfigurator;

public class SecurityConfigurator {

    private final Paths paths = new Paths();

    public Paths paths() {
        return paths;
    }

    public static final class Paths {

        private final Map<String, SecuredPathConfigurator> applied = new ConcurrentHashMap<>();

        public SecuredPathConfigurator of(PathTemplate pathTemplate) {
            return of(pathTemplate.toString());
        }

        public SecuredPathConfigurator of(String path) {
            return new SecuredPathConfigurator(path, applied);
        }

        /**
         * The rule applied to that path, or null.
         */
        public SecuredPathConfigurator get(String path) {
            return applied.get(path);
        }
    }
}
