// Stand-in for the leap side's globals in a Spring Boot app, filled by GlobalInitializer before the Spring context refreshes.
package leap.spring.boot;

import leap.core.AppConfig;
import leap.core.AppContext;
import leap.core.BeanFactory;

import org.springframework.context.ApplicationContext;

public class Global {

    public static ApplicationContext context;
    public static LeapContext leap;

    public static AppConfig config() {
        return null == leap ? null : leap.factory().getBean(AppConfig.class);
    }

    public static BeanFactory factory() {
        return null == leap ? null : leap.factory();
    }

    public static final class LeapContext {

        private final AppContext context;
        private final BeanFactory factory;

        public LeapContext(AppContext context, BeanFactory factory) {
            this.context = context;
            this.factory = factory;
        }

        /**
         * Null when the Spring context is not a web application context.
         */
        public AppContext context() {
            return context;
        }

        public BeanFactory factory() {
            return factory;
        }
    }
}
