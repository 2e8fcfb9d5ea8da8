// Stand-in for the leap side's data source: spring-jdbc's DriverManagerDataSource over the settings
// datasource.url, datasource.username and datasource.password.
package leap.core.ds;

import leap.core.AppConfig;
import leap.core.annotation.Inject;
import leap.lang.annotation.Init;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DefaultDataSource extends DriverManagerDataSource {

    @Inject
    protected AppConfig config;

    @Init
    protected void init() {
        setUrl(config.getProperty("datasource.url"));
        setUsername(config.getProperty("datasource.username"));
        setPassword(config.getProperty("datasource.password"));
    }
}
