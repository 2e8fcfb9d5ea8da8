/*
 * Spring MVC handler adapter that builds each invocable handler method as a
 * SpringServletInvocableHandlerMethod. It passes along the Leap mapping registered for the
 * reflective Method, or null when none is registered. Creating an instance sets the shared enabled
 * flag.
 */
package jmms.spring;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import leap.core.AppConfig;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.HandlerMethodReturnValueHandlerComposite;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.ServletInvocableHandlerMethod;

class SpringRequestHandler extends RequestMappingHandlerAdapter {

    static boolean enabled;

    /**
     * A concurrent map, since lookups happen each time an invocable method is created for a
     * request.
     */
    static final Map<Method,LeapOperationSupport.HandlerMethodMapping> mappings = new ConcurrentHashMap<>();

    private final AppConfig config;

    HandlerMethodReturnValueHandlerComposite returnValueHandlers;

    public SpringRequestHandler(AppConfig config) {
        this.config = config;
        enabled = true;
    }

    @Override
    public void afterPropertiesSet() {
        super.afterPropertiesSet();

        List<HandlerMethodReturnValueHandler> list = new ArrayList<>();
        list.addAll(this.getReturnValueHandlers());

        // Built after super.afterPropertiesSet has filled the adapter's handlers. Every invocable
        // method uses this composite instead of the one Spring passes it, so it must exist before
        // requests arrive.
        returnValueHandlers = new HandlerMethodReturnValueHandlerComposite().addHandlers(list);
    }

    @Override
    protected ServletInvocableHandlerMethod createInvocableHandlerMethod(HandlerMethod handlerMethod) {
        LeapOperationSupport.HandlerMethodMapping mapping = mappings.get(handlerMethod.getMethod());

        return new SpringServletInvocableHandlerMethod(config, this, handlerMethod, mapping);
    }

}
