// Stand-in for the leap route builder.
package leap.web.route;

import leap.core.web.path.PathTemplate;
import leap.web.action.AbstractAction;

public class RouteBuilder {

    private final Route route = new Route();

    public RouteBuilder(String method, PathTemplate pathTemplate) {
        route.method = method;
        route.pathTemplate = pathTemplate;
    }

    public RouteBuilder setAction(AbstractAction action) {
        route.action = action;
        return this;
    }

    public RouteBuilder setSecurityDisabled(boolean securityDisabled) {
        route.securityDisabled = securityDisabled;
        return this;
    }

    public RouteBuilder setAllowAnonymous(boolean allowAnonymous) {
        route.allowAnonymous = allowAnonymous;
        return this;
    }

    public RouteBuilder setAllowClientOnly(boolean allowClientOnly) {
        route.allowClientOnly = allowClientOnly;
        return this;
    }

    public RouteBuilder setPermissions(String[] permissions) {
        route.permissions = permissions;
        return this;
    }

    public RouteBuilder setEnabled(boolean enabled) {
        route.enabled = enabled;
        return this;
    }

    public RouteBuilder setExecutable(boolean executable) {
        route.executable = executable;
        return this;
    }

    public Route build() {
        return route;
    }
}
