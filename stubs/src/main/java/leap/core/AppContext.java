// Stand-in for the leap app's context: the Spring web application context it runs in, bound to a thread while in use.
package leap.core;

import javax.servlet.ServletContext;

import org.springframework.web.context.WebApplicationContext;

public class AppContext {

    private static final ThreadLocal<AppContext> current = new ThreadLocal<>();

    private final WebApplicationContext webContext;

    public AppContext(WebApplicationContext webContext) {
        this.webContext = webContext;
    }

    public static void setCurrent(AppContext context) {
        current.set(context);
    }

    public static void removeCurrent() {
        current.remove();
    }

    public ServletContext getServletContext() {
        return webContext.getServletContext();
    }
}
