/*
 * Builds the Spring MVC handler adapter and request mapping that connect Spring controllers to
 * Leap. Each handler method Spring registers passes through registerHandlerMethod. That method
 * prefixes the method's patterns with the configured api.basePath, copies AllowAnonymous,
 * AllowClientOnly and Permissions annotations into Leap's secured-path settings, and records API
 * mappings with LeapOperationSupport before handing the mapping on to Spring. The base path is
 * read once from the Leap config and cached in the outer registrations object, which every mapping
 * instance created from it shares.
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
import leap.web.security.SecurityConfigurator;
import leap.web.security.path.SecuredPathConfigurator;

import org.springframework.util.ClassUtils;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

abstract class JmmsRunConfigurationBase {

    /**
     * Logs under the runtime subclass's name, since getClass is resolved on the concrete
     * configuration.
     */
    private final Log log = LogFactory.get(getClass());

    protected class JmmsWebMvcRegistrationsBase {

        protected final AppConfig config;
        protected final RequestMappingHandlerAdapter handler;
        protected final SecurityConfigurator sc;
        protected final PathTemplateFactory ptf;

        /**
         * Null means the property has not been read yet; after hasApiBasePath it holds either the
         * normalised path or an empty string, so the config is read at most once.
         */
        private String apiBasePath;

        public JmmsWebMvcRegistrationsBase(BeanFactory factory, AppConfig config) {
            this.config = config;

            this.handler = new SpringRequestHandler(config);
            this.sc = factory.getBean(SecurityConfigurator.class);
            this.ptf = factory.getBean(PathTemplateFactory.class);
        }

        protected boolean hasApiBasePath() {
            if (null == apiBasePath) {
                apiBasePath = config.getProperty("api.basePath");
                if (null != apiBasePath) {
                    apiBasePath = Paths.prefixAndSuffixWithoutSlash(apiBasePath);
                } else {
                    apiBasePath = "";
                }
            }
            return !Strings.isEmpty(apiBasePath);
        }

        /**
         * Returns null until hasApiBasePath has run; registerHandlerMethod calls hasApiBasePath
         * first through the && before using this.
         */
        protected String getApiBasePath() {
            return apiBasePath;
        }

        public RequestMappingHandlerAdapter getRequestMappingHandlerAdapter() {
            return handler;
        }

        public RequestMappingHandlerMapping getRequestMappingHandlerMapping() {
            // Every call creates a new mapping instance, but all of them share this object's
            // adapter, security configurator, path template factory and cached base path.
            return new JmmsRequestMappingHandlerMappingBase();
        }

        protected class JmmsRequestMappingHandlerMappingBase extends RequestMappingHandlerMapping {

            @Override
            protected void registerHandlerMethod(Object handler, Method method, RequestMappingInfo mapping) {

                // The error controller is left out so its path is not prefixed; for example, a
                // base path of /api combined with the pattern /users gives /api/users.
                if (hasApiBasePath() && !isNonApiHandler(handler, method, mapping)) {
                    PatternsRequestCondition apiPattern = new PatternsRequestCondition(getApiBasePath()).combine(mapping.getPatternsCondition());

                    // A new RequestMappingInfo is built with every other condition copied
                    // unchanged, so only the path patterns differ from Spring's mapping.
                    mapping = new RequestMappingInfo(mapping.getName(), apiPattern, mapping.getMethodsCondition(),
                            mapping.getParamsCondition(), mapping.getHeadersCondition(), mapping.getConsumesCondition(),
                            mapping.getProducesCondition(), mapping.getCustomCondition());
                }
                boolean allowAnonymous = isAllowAnonymous(handler, method);
                boolean allowClientOnly = isAllowClientOnly(handler, method);
                String[] permissions = getPermissions(handler, method);

                // Secured-path rules are written only when at least one annotation applies, and
                // each pattern of the final, possibly prefixed mapping gets the same settings.
                if (allowAnonymous || allowClientOnly || !Arrays2.isEmpty(permissions)) {

                    for (String pattern : mapping.getPatternsCondition().getPatterns()) {

                        PathTemplate pathTemplate = tryCreatePathTemplate(pattern);
                        // A pattern that Leap cannot turn into a path template is secured by its
                        // raw string instead.
                        SecuredPathConfigurator p = null != pathTemplate ? sc.paths().of(pathTemplate) : sc.paths().of(pattern);

                        p.setAllowAnonymous(allowAnonymous).setAllowClientOnly(allowClientOnly)
                                .setPermissionsAllowed(permissions).apply();
                    }
                }
                // Only the handler is checked, so this gives the same answer as the check before
                // the rewrite.
                if (!isNonApiHandler(handler, method, mapping)) {
                    LeapOperationSupport.addApiMapping(method, mapping);
                }
                // Spring registers the rewritten mapping last, so Spring serves the prefixed path
                // that the security rules above refer to.
                super.registerHandlerMethod(handler, method, mapping);
            }

            protected PathTemplate tryCreatePathTemplate(String pattern) {
                try {
                    return ptf.createPathTemplate(pattern);
                } catch (Exception e) {
                    log.warn("Can't create path template of '{}'", pattern);
                    return null;
                }
            }

            protected boolean isNonApiHandler(Object handler, Method method, RequestMappingInfo mapping) {
                // Only a handler passed as the bean name string basicErrorController counts as
                // non-API; a handler passed as an object instance never matches.
                return "basicErrorController".equals(handler);
            }

            /**
             * The method's annotation wins over the class's, and its value is returned as given,
             * so AllowAnonymous(false) on a method overrides true on the class; with neither
             * annotation the result is false.
             */
            protected boolean isAllowAnonymous(Object handler, Method method) {
                AllowAnonymous a = method.getAnnotation(AllowAnonymous.class);
                if (null != a) {
                    return a.value();
                }

                a = null != handler ? getHandlerType(handler).getAnnotation(AllowAnonymous.class) : null;

                if (null != a) {
                    return a.value();
                }

                return false;
            }

            /**
             * Uses the same precedence as isAllowAnonymous: the method first, then the handler's
             * class, and false when neither carries the annotation.
             */
            protected boolean isAllowClientOnly(Object handler, Method method) {
                AllowClientOnly a = method.getAnnotation(AllowClientOnly.class);
                if (null != a) {
                    return a.value();
                }

                a = null != handler ? getHandlerType(handler).getAnnotation(AllowClientOnly.class) : null;

                if (null != a) {
                    return a.value();
                }

                return false;
            }

            /**
             * Spring hands a handler bean by its name: its type then comes from the application context.
             */
            protected Class<?> getHandlerType(Object handler) {
                // getUserClass unwraps a generated proxy subclass, so annotations declared on the
                // user's class are still found.
                return ClassUtils.getUserClass(handler instanceof String ? getApplicationContext().getType((String) handler) : handler.getClass());
            }

            /**
             * A method-level Permissions takes precedence over the class-level one.
             */
            protected String[] getPermissions(Object handler, Method method) {
                // Returns null when neither level carries the annotation; registerHandlerMethod
                // tests the result with Arrays2.isEmpty.
                Permissions a = method.getAnnotation(Permissions.class);
                if (null != a) {
                    return a.value();
                }

                a = null != handler ? getHandlerType(handler).getAnnotation(Permissions.class) : null;

                if (null != a) {
                    return a.value();
                }
                return null;
            }
        }
    }
}
