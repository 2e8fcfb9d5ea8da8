// Stand-in for the leap routes printer: one line a route with its method, path, action and flags.
package leap.web.route;

public class DefaultRoutesPrinter {

    /**
     * The stand-in's routes have no views: there is no view column to show or hide.
     */
    public void setPrintView(boolean printView) {
    }

    public String print(Routes routes) {
        StringBuilder s = new StringBuilder();
        for (Route route : routes) {
            s.append(String.format("%-7s %-40s %s", route.method, route.pathTemplate, route.action));
            flag(s, route.securityDisabled, "securityDisabled");
            flag(s, route.allowAnonymous, "allowAnonymous");
            flag(s, route.allowClientOnly, "allowClientOnly");
            flag(s, null != route.permissions && route.permissions.length > 0,
                    "permissions=" + (null == route.permissions ? "" : String.join(",", route.permissions)));
            flag(s, !route.enabled, "disabled");
            flag(s, !route.executable, "notExecutable");
            s.append('\n');
        }
        return s.toString();
    }

    private static void flag(StringBuilder s, boolean set, String name) {
        if (set) {
            s.append(' ').append(name);
        }
    }
}
