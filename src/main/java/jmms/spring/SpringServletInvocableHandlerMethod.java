/*
 * Invocable handler method that adds Leap behaviour around a Spring handler call. It may wrap the
 * argument resolvers in SpringArgumentResolver for parameter validation, always uses the adapter's
 * own return value handlers, and runs a row security check on the resolved arguments before the
 * handler executes. With a null mapping it acts like the plain Spring class apart from the return
 * value handlers.
 */
package jmms.spring;

import java.util.HashMap;
import java.util.Map;

import leap.core.AppConfig;

import org.springframework.core.MethodParameter;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.method.support.HandlerMethodArgumentResolverComposite;
import org.springframework.web.method.support.HandlerMethodReturnValueHandlerComposite;
import org.springframework.web.servlet.mvc.method.annotation.ServletInvocableHandlerMethod;

class SpringServletInvocableHandlerMethod extends ServletInvocableHandlerMethod {

    private final AppConfig               config;
    private final SpringRequestHandler    adapter;
    private final LeapOperationSupport.HandlerMethodMapping mapping;
    private final boolean                 validate;

    SpringServletInvocableHandlerMethod(
            AppConfig config, SpringRequestHandler adapter, HandlerMethod handlerMethod, LeapOperationSupport.HandlerMethodMapping mapping) {
        super(handlerMethod);
        this.config = config;
        this.adapter = adapter;
        this.mapping = mapping;
        // Validation is on unless the jmms.spring.validate property is set to false.
        this.validate = config.getBooleanProperty("jmms.spring.validate", true);
    }

    @Override
    public void setHandlerMethodArgumentResolvers(HandlerMethodArgumentResolverComposite argumentResolvers) {
        // Wrapping needs a mapping with at least one parameter entry and validation turned on;
        // otherwise the given resolvers are used as they are.
        if (null != this.mapping && !this.mapping.params.isEmpty() && validate) {
            argumentResolvers = new SpringArgumentResolver(argumentResolvers, mapping);
        }
        super.setHandlerMethodArgumentResolvers(argumentResolvers);
    }

    @Override
    public void setHandlerMethodReturnValueHandlers(HandlerMethodReturnValueHandlerComposite returnValueHandlers) {
        // The passed composite is ignored in favour of the adapter's shared one built in
        // afterPropertiesSet.
        super.setHandlerMethodReturnValueHandlers(adapter.returnValueHandlers);
    }

    @Override
    protected Object doInvoke(Object... args) throws Exception {

        if(null == mapping) {
            return super.doInvoke(args);
        }

        if(null != mapping.rowSecurityOp) {
            Map<String, Object> map = new HashMap<>();
            // Arguments are matched to parameters by position, e.g. parameters (id, name) with
            // args [5, "a"] give {id=5, name="a"}; the loop length comes from the mapping, not
            // from args.
            for (int i = 0; i < mapping.methodParameters.length; ++i) {
                MethodParameter param = mapping.methodParameters[i];
                Object value = args[i];

                map.put(param.getParameterName(), value);
            }

            // The check runs before super.doInvoke, so an exception from the checker stops the
            // handler from running.
            mapping.rowSecurityOpChecker.checkRowSecurity(mapping.rowSecurityOp, map);
        }

        return super.doInvoke(args);
    }
}
