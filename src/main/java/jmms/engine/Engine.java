/*
 * Logs, when started, which features are enabled and which routes the app serves, then sets the
 * started flag that callers and tests read. Registered listeners may rewrite the printed route
 * listing in turn before it is logged.
 */
package jmms.engine;

import java.util.ArrayList;
import java.util.List;

import leap.core.BeanFactory;
import leap.core.annotation.Inject;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.web.App;
import leap.web.route.DefaultRoutesPrinter;

public class Engine {

    private static final Log log = LogFactory.get(Engine.class);

    @Inject
    protected BeanFactory factory;
    @Inject
    protected App app;

    private final List<InternalListener> listeners = new ArrayList<>();

    private boolean started;

    public boolean isStarted() {
        return started;
    }

    public void addInternalListener(InternalListener listener) {
        listeners.add(listener);
    }

    /**
     * Logs the enabled features and the app's routes, as the listeners give them.
     */
    public synchronized void start() {
        List<String> features = new ArrayList<>();
        for (Feature feature : factory.getBeans(Feature.class)) {
            String name = feature.checkEnabled();
            if (null != name) {
                features.add(name);
            }
        }
        log.info("Enabled features : {}", features);

        String routes = new DefaultRoutesPrinter().print(app.routes());
        // Each listener receives the previous one's output, so the order of addInternalListener
        // calls decides the final listing.
        for (InternalListener listener : listeners) {
            routes = listener.getPrintRoutes(routes);
        }
        // The count comes from the app's routes, not from the lines of the rewritten listing.
        log.info("{} routes : \n\n{}", app.routes().size(), routes);

        started = true;
    }
}
