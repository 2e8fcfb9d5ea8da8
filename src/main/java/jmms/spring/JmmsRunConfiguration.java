/*
 * Customizes Spring MVC when the jmms.enabled property is true or absent, by supplying a custom
 * handler adapter and a handler mapping that rewrites and secures each controller route as Spring
 * registers it. The mapping prefixes every route except the basic error controller's with the
 * configured api.basePath. It then reads the AllowAnonymous, AllowClientOnly and Permissions
 * annotations from the method or its class and writes them into the shared SecurityConfigurator,
 * one secured-path rule per URL pattern. Settings come from the global AppConfig and BeanFactory,
 * so the registrations exist only once a global config is available.
 */
package jmms.spring;

import java.lang.reflect.Method;

import leap.core.AppConfig;
import leap.core.BeanFactory;
import leap.core.security.annotation.AllowAnonymous;
import leap.core.security.annotation.AllowClientOnly;
import leap.core.security.annotation.Permissions;
import leap.core.web.path.PathTemplate;
import leap.core.web.path.PathTemplateFactory;
import leap.lang.Arrays2;
import leap.lang.Strings;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.lang.path.Paths;
import leap.spring.boot.Global;
import leap.web.security.SecurityConfigurator;
import leap.web.security.path.SecuredPathConfigurator;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.WebMvcRegistrations;
import org.springframework.boot.autoconfigure.web.WebMvcRegistrationsAdapter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.ClassUtils;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
@ConditionalOnProperty(
        prefix = "jmms",
        value="enabled",
        havingValue = "true",
        matchIfMissing = true
)
public class JmmsRunConfiguration {
    private static final Log log = LogFactory.get(JmmsRunConfiguration.class);

    /**
     * The registrations are built only when Global holds an AppConfig; otherwise this bean method
     * returns null.
     */
    @Bean
    public static WebMvcRegistrations webMvcRegistrations(){
        AppConfig config = Global.config();
        if(null != config) {
            return new JmmsWebMvcRegistrations(Global.factory(), config);
        }
        return null;
    }

    /**
     * The handler adapter is built once and returned on every call, while the security
     * configurator and path template factory are looked up from leap's bean factory at
     * construction.
     */
    protected static final class JmmsWebMvcRegistrations extends WebMvcRegistrationsAdapter {

        private final AppConfig config;
        private final RequestMappingHandlerAdapter handler;
        private final SecurityConfigurator sc;
        private final PathTemplateFactory ptf;
        /**
         * Resolved lazily: null means the property has not been read yet, and an empty string
         * means no base path is configured.
         */
        private String apiBasePath;

        public JmmsWebMvcRegistrations(BeanFactory factory, AppConfig config) {
            this.config = config;
            this.handler = new SpringRequestHandler(config);
            this.sc = factory.getBean(SecurityConfigurator.class);
            this.ptf = factory.getBean(PathTemplateFactory.class);
        }

        /**
         * An absent property is cached as an empty string, so the config is read at most once and
         * later calls return false without reading it again.
         */
        private boolean hasApiBasePath() {
            if(null == apiBasePath) {
                apiBasePath = config.getProperty("api.basePath");
                if(null != apiBasePath) {
                    apiBasePath = Paths.prefixAndSuffixWithoutSlash(apiBasePath);
                }else{
                    apiBasePath = "";
                }
            }
            return !Strings.isEmpty(apiBasePath);
        }

        /**
         * The field is only filled by hasApiBasePath, and registerHandlerMethod calls this only
         * after that check has returned true.
         */
        private String getApiBasePath() {
            return apiBasePath;
        }

        @Override
        public RequestMappingHandlerAdapter getRequestMappingHandlerAdapter() {
            return handler;
        }

        /**
         * Each call returns a new mapping, but every instance shares this object's config,
         * security configurator and cached base path.
         */
        @Override
        public RequestMappingHandlerMapping getRequestMappingHandlerMapping() {
            return new JmmsRequestMappingHandlerMapping();
        }

        protected final class JmmsRequestMappingHandlerMapping extends RequestMappingHandlerMapping {

            @Override
            protected void registerHandlerMethod(Object handler, Method method, RequestMappingInfo mapping) {
                if(hasApiBasePath()) {
                    if(!isNonApiHandler(handler, method, mapping)) {
                        // The base path is combined with each of the mapping's patterns, and the
                        // info is rebuilt with every other condition copied unchanged, because
                        // only the patterns are replaced.
                        PatternsRequestCondition apiPattern = new PatternsRequestCondition(getApiBasePath()).combine(mapping.getPatternsCondition());
                        mapping = new RequestMappingInfo(mapping.getName(), apiPattern, mapping.getMethodsCondition(), mapping.getParamsCondition(),
                                mapping.getHeadersCondition(), mapping.getConsumesCondition(), mapping.getProducesCondition(),
                                mapping.getCustomCondition());
                    }
                }

                boolean allowAnonymous  = isAllowAnonymous(handler, method);
                boolean allowClientOnly = isAllowClientOnly(handler, method);
                String[] permissions    = getPermissions(handler, method);

                //has anonymous or client only or permissions ?
                if(allowAnonymous || allowClientOnly || !Arrays2.isEmpty(permissions)) {

                    // Each URL pattern gets its own secured path with identical settings, so a
                    // mapping with two patterns produces two rules.
                    for(String pattern : mapping.getPatternsCondition().getPatterns()) {

                        // A rule based on a path template is preferred, and the raw pattern string
                        // is used when the factory rejects the pattern.
                        PathTemplate pathTemplate = tryCreatePathTemplate(pattern);
                        SecuredPathConfigurator securedPath = null != pathTemplate ?
                                sc.paths().of(pathTemplate) : sc.paths().of(pattern);

                        securedPath.setAllowAnonymous(allowAnonymous)
                                .setAllowClientOnly(allowClientOnly)
                                .setPermissionsAllowed(permissions)
                                .apply();
                    }
                }

                super.registerHandlerMethod(handler, method, mapping);
            }

            /**
             * Returns null instead of throwing, so one pattern the factory cannot parse only logs
             * a warning and does not abort handler registration.
             */
            protected PathTemplate tryCreatePathTemplate(String pattern) {
                try{
                    return ptf.createPathTemplate(pattern);
                }catch(Exception e) {
                    log.warn("Can't create path template of '{}'", pattern);
                    return null;
                }
            }

            protected boolean isNonApiHandler(Object handler, Method method, RequestMappingInfo mapping) {
                // The handler is compared as a bean name, so the basic error controller keeps its
                // unprefixed path.
                return "basicErrorController".equals(handler);
            }

            /**
             * The method-level annotation is checked first and its value is returned even when it
             * is false, so a method can override a class-level true; with no annotation on either,
             * the result is false.
             */
            protected boolean isAllowAnonymous(Object handler, Method method) {
                AllowAnonymous annotation = method.getAnnotation(AllowAnonymous.class);
                if(null != annotation) {
                    return annotation.value();
                }
                annotation = (null != handler) ? getHandlerType(handler).getAnnotation(AllowAnonymous.class) : null;
                if(null != annotation) {
                    return annotation.value();
                }
                return false;
            }

            /**
             * Uses the same precedence as isAllowAnonymous: the method's value wins, then the
             * class's, and the default is false.
             */
            protected boolean isAllowClientOnly(Object handler, Method method) {
                AllowClientOnly annotation = method.getAnnotation(AllowClientOnly.class);
                if(null != annotation) {
                    return annotation.value();
                }
                annotation = (null != handler) ? getHandlerType(handler).getAnnotation(AllowClientOnly.class) : null;
                if(null != annotation) {
                    return annotation.value();
                }
                return false;
            }

            /**
             * Spring hands a handler bean by its name: its type then comes from the application context.
             */
            protected Class<?> getHandlerType(Object handler) {
                // getUserClass unwraps a CGLIB proxy subclass, so annotations declared on the
                // user's class are still found.
                return ClassUtils.getUserClass(handler instanceof String ? getApplicationContext().getType((String) handler) : handler.getClass());
            }

            /**
             * Like the two flags above, the method's annotation wins over the class-level one.
             * Returns null when both are absent.
             */
            protected String[] getPermissions(Object handler, Method method) {
                Permissions annotation = method.getAnnotation(Permissions.class);
                if(null != annotation) {
                    return annotation.value();
                }
                annotation = (null != handler) ? getHandlerType(handler).getAnnotation(Permissions.class) : null;
                if(null != annotation) {
                    return annotation.value();
                }
                return null;
            }
        }
    }
}
