/*
 * Supplies Spring MVC customisations when jmms is enabled and WebMvcRegistrations is on the
 * classpath. The registrations bean reuses the handler adapter and request mapping built by the
 * base class, and the error-attributes bean is swapped in for Spring Boot's own. Both depend on
 * Leap having started first, because the registrations read the config and bean factory through
 * Global.
 */
package jmms.spring;

import leap.core.AppConfig;
import leap.core.BeanFactory;
import leap.spring.boot.Global;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.WebMvcRegistrations;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.mvc.method.annotation.ExceptionHandlerExceptionResolver;

@Configuration
@ConditionalOnProperty(prefix = "jmms",value = "enabled",havingValue = "true",matchIfMissing = true)
@ConditionalOnClass(WebMvcRegistrations.class)
public class JmmsRunConfiguration1 extends JmmsRunConfigurationBase {

    @Bean
    public WebMvcRegistrations webMvcRegistrations() {

        AppConfig config = Global.config();
        // When Global has no Leap config yet, the method returns null instead of building
        // registrations that would need the factory's beans.
        if(null != config) {
            return new JmmsWebMvcRegistrations(Global.factory(), config);
        }else{
            return null;
        }
    }

    /**
     * Named as Spring Boot's own bean, which this one replaces.
     */
    @Bean
    public SpringErrorAttributes errorAttributes() {
        return new SpringErrorAttributes();
    }

    protected final class JmmsWebMvcRegistrations extends JmmsWebMvcRegistrationsBase implements WebMvcRegistrations {
        public JmmsWebMvcRegistrations(BeanFactory factory, AppConfig config) {
            super(factory, config);
        }

        public ExceptionHandlerExceptionResolver getExceptionHandlerExceptionResolver() {
            // Returning null from this WebMvcRegistrations method keeps Spring's default
            // exception-handler resolver.
            return null;
        }
    }
}
