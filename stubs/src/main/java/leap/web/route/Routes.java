// Stand-in for a leap route table.
package leap.web.route;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Routes implements Iterable<Route> {

    private final List<Route> routes = new CopyOnWriteArrayList<>();

    public void add(Route route) {
        routes.add(route);
    }

    public void remove(Route route) {
        routes.remove(route);
    }

    public int size() {
        return routes.size();
    }

    @Override
    public Iterator<Route> iterator() {
        return routes.iterator();
    }
}
