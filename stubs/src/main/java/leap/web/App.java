// Stand-in for the leap web app: its routes and bean factory, one app for each leap context.
package leap.web;

import javax.servlet.ServletContext;

import leap.core.BeanFactory;
import leap.core.annotation.Inject;
import leap.web.route.RouteManager;
import leap.web.route.Routes;

import org.springframework.web.context.support.WebApplicationContextUtils;

public class App {

    @Inject
    protected BeanFactory factory;
    @Inject
    protected RouteManager routeManager;

    private Routes routes;

    /**
     * The app of the leap bean factory that the servlet context's Spring context holds.
     */
    public static App get(ServletContext servletContext) {
        return WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext)
                .getBean(BeanFactory.class).getBean(App.class);
    }

    public synchronized Routes routes() {
        if (null == routes) {
            routes = routeManager.createRoutes();
        }
        return routes;
    }

    public BeanFactory factory() {
        return factory;
    }
}
