// Stand-in for the leap route manager.
package leap.web.route;

public class RouteManager {

    public Routes createRoutes() {
        return new Routes();
    }
}
