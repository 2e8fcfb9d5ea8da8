// Stand-in for a leap route: a method and path template with the action it runs and its security flags.
package leap.web.route;

import leap.core.web.path.PathTemplate;
import leap.web.action.AbstractAction;

public class Route {

    String method;
    PathTemplate pathTemplate;
    AbstractAction action;
    boolean securityDisabled;
    boolean allowAnonymous;
    boolean allowClientOnly;
    String[] permissions;
    boolean enabled;
    boolean executable = true;
}
