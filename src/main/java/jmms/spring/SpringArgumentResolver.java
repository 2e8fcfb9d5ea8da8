/*
 * Wraps Spring's argument resolver composite so that each resolved handler argument then goes
 * through the validators of the matching Leap argument, found by parameter name in the handler's
 * mapping. Resolution and resolver registration are delegated to the wrapped composite, so this
 * instance only adds a validation step over it. A failing validator becomes Spring's
 * MethodArgumentNotValidException, which carries a binding result holding the validation message.
 */
package jmms.spring;

import java.util.List;

import leap.core.validation.Validation;
import leap.core.validation.ValidationManager;
import leap.lang.Out;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.web.action.Argument;
import leap.web.action.ArgumentValidator;

import org.springframework.core.Conventions;
import org.springframework.core.MethodParameter;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.HandlerMethodArgumentResolverComposite;
import org.springframework.web.method.support.ModelAndViewContainer;

class SpringArgumentResolver extends HandlerMethodArgumentResolverComposite {

    private static final Log log = LogFactory.get(SpringArgumentResolver.class);

    /**
     * Shared by all instances and used without a null check, so it must be assigned before any
     * argument with validators is resolved.
     */
    static ValidationManager validationManager;

    private final HandlerMethodArgumentResolverComposite wrapped;
    private final LeapOperationSupport.HandlerMethodMapping mapping;

    public SpringArgumentResolver(HandlerMethodArgumentResolverComposite wrapped, LeapOperationSupport.HandlerMethodMapping mapping) {
        this.wrapped = wrapped;
        this.mapping = mapping;
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return wrapped.supportsParameter(parameter);
    }

    @Override
    public Object resolveArgument(
            MethodParameter parameter, ModelAndViewContainer mavContainer,
            NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {

        // The value is resolved first so that validators see the converted argument rather than
        // raw request data.
        Object value = wrapped.resolveArgument(parameter, mavContainer, webRequest, binderFactory);

        Argument argument = mapping.params.get(parameter.getParameterName());

        if(null != argument && argument.getValidators().length > 0) {
            Out<Object> out = new Out<>();
            Validation validation = validationManager.createValidation();

            // All validators share one Validation, and the first that returns false ends the loop
            // by throwing, so later validators are not run.
            for(ArgumentValidator validator : argument.getValidators()) {
                if(!validator.validate(validation, argument, value, out)) {
                    // Conventions derives the name from the parameter type, e.g. a User parameter
                    // yields "user"; a binder is created only to obtain a BindingResult for the
                    // exception to carry.
                    String name = Conventions.getVariableNameForParameter(parameter);
                    BindingResult bindingResult = binderFactory.createBinder(webRequest, value, name).getBindingResult();

                    bindingResult.addError(new ObjectError(name, validation.errors().getMessage()));
                    log.debug("Validation error : {}", validation.errors().getMessage());

                    throw new MethodArgumentNotValidException(parameter, bindingResult);
                }
            }
        }

        return value;
    }

    /**
     * Registrations are forwarded so they reach the composite that actually resolves; these
     * methods never fill the list this instance inherits.
     */
    @Override
    public HandlerMethodArgumentResolverComposite addResolver(HandlerMethodArgumentResolver resolver) {
        return wrapped.addResolver(resolver);
    }

    @Override
    public HandlerMethodArgumentResolverComposite addResolvers(HandlerMethodArgumentResolver... resolvers) {
        return wrapped.addResolvers(resolvers);
    }

    @Override
    public HandlerMethodArgumentResolverComposite addResolvers(List<? extends HandlerMethodArgumentResolver> resolvers) {
        return wrapped.addResolvers(resolvers);
    }

    @Override
    public List<HandlerMethodArgumentResolver> getResolvers() {
        return wrapped.getResolvers();
    }

    @Override
    public void clear() {
        wrapped.clear();
    }

    @Override
    public String toString() {
        return wrapped.toString();
    }
}
