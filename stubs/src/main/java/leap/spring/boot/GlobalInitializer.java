// Stand-in for the leap side's Spring Boot glue: makes the leap bean factory of each Spring context and fills
// Global with it before the context refreshes.
package leap.spring.boot;

import leap.core.AppConfig;
import leap.core.AppContext;
import leap.core.BeanFactory;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.context.WebApplicationContext;

public class GlobalInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    @Override
    public void initialize(ConfigurableApplicationContext springContext) {
        BeanFactory factory = new BeanFactory(springContext, new AppConfig(springContext.getEnvironment()));
        AppContext context = springContext instanceof WebApplicationContext ?
                new AppContext((WebApplicationContext) springContext) : null;

        // The Spring context holds the factory too, so that App.get(ServletContext) finds it.
        springContext.getBeanFactory().registerSingleton(BeanFactory.class.getName(), factory);
        Global.context = springContext;
        Global.leap = new Global.LeapContext(context, factory);
    }
}
