/*
 * Links Spring MVC handler methods to leap's request handling. addApiMapping stores a method's
 * parameter record in SpringRequestHandler.mappings and its request mapping in
 * SpringHandlerMappings.apiMappings, and puts the validation manager from leap's global factory
 * into a static field of SpringArgumentResolver. HandlerMethodMapping is that per-method record;
 * nothing in this class sets its row-security fields.
 */
package jmms.spring;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import leap.core.validation.ValidationManager;
import leap.spring.boot.Global;
import leap.web.action.Argument;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.MethodParameter;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

/**
 * Leap's view of the Spring handler methods that serve the API.
 */
class LeapOperationSupport {

    private static final ParameterNameDiscoverer parameterNameDiscoverer = new DefaultParameterNameDiscoverer();

    static String getHandlerDescription(HandlerMethod hm) {
        return hm.getBeanType().getSimpleName() + "." + hm.getMethod().getName();
    }

    /**
     * Records the mapping of an API handler method under its final request mapping.
     */
    static void addApiMapping(Method method, RequestMappingInfo info) {
        // The same lookup repeats on every call, so the field holds a manager once any API method
        // has been registered.
        SpringArgumentResolver.validationManager = Global.factory().getBean(ValidationManager.class);
        SpringRequestHandler.mappings.put(method, new HandlerMethodMapping(method));
        SpringHandlerMappings.apiMappings.add(info);
    }

    /**
     * Checks the row security of an operation against the handler's named argument values.
     */
    interface RowSecurityOpChecker {
        void checkRowSecurity(Object op, Map<String, Object> args);
    }

    static final class HandlerMethodMapping {

        final MethodParameter[]     methodParameters;
        final Map<String, Argument> params = new LinkedHashMap<>();

        Object               rowSecurityOp;
        RowSecurityOpChecker rowSecurityOpChecker;

        HandlerMethodMapping(Method method) {
            // Slot i holds the parameter at index i, for lookup by position next to the name-keyed
            // map.
            methodParameters = new MethodParameter[method.getParameterCount()];
            for (int i = 0; i < methodParameters.length; i++) {
                MethodParameter parameter = new MethodParameter(method, i);
                parameter.initParameterNameDiscovery(parameterNameDiscoverer);
                methodParameters[i] = parameter;
                // Keys follow declaration order; a name that cannot be discovered is null, and two
                // such parameters would share the null key.
                params.put(parameter.getParameterName(), new Argument(parameter.getParameterName(), parameter.getParameterAnnotations()));
            }
        }
    }
}
