// Stand-in for the leap secured-path configurator: the rule of one path, recorded and logged by apply().
package leap.web.security.path;

import java.util.Arrays;
import java.util.Map;

import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;

public class SecuredPathConfigurator {

    private static final Log log = LogFactory.get(SecuredPathConfigurator.class);

    private final String path;
    private final Map<String, SecuredPathConfigurator> applied;

    private boolean allowAnonymous;
    private boolean allowClientOnly;
    private String[] permissionsAllowed;

    public SecuredPathConfigurator(String path, Map<String, SecuredPathConfigurator> applied) {
        this.path = path;
        this.applied = applied;
    }

    public SecuredPathConfigurator setAllowAnonymous(boolean allowAnonymous) {
        this.allowAnonymous = allowAnonymous;
        return this;
    }

    public SecuredPathConfigurator setAllowClientOnly(boolean allowClientOnly) {
        this.allowClientOnly = allowClientOnly;
        return this;
    }

    public SecuredPathConfigurator setPermissionsAllowed(String[] permissionsAllowed) {
        this.permissionsAllowed = permissionsAllowed;
        return this;
    }

    public boolean isAllowAnonymous() {
        return allowAnonymous;
    }

    public boolean isAllowClientOnly() {
        return allowClientOnly;
    }

    public String[] getPermissionsAllowed() {
        return permissionsAllowed;
    }

    public void apply() {
        applied.put(path, this);
        log.info("Secured path '{}' : allowAnonymous={}, allowClientOnly={}, permissions={}",
                path, allowAnonymous, allowClientOnly, Arrays.toString(permissionsAllowed));
    }
}
