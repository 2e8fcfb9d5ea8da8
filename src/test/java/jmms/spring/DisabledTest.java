/*
 * Starts the example app with jmms.enabled=false and checks that the app then behaves as plain
 * Spring Boot.
 */
package jmms.spring;

import static org.assertj.core.api.Assertions.assertThat;

import javax.sql.DataSource;

import example.ExampleApplication;
import jmms.engine.Engine;

import leap.core.BeanFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "jmms.enabled=false")
public class DisabledTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private BeanFactory leap;
    @Autowired
    private DataSource dataSource;

    @Test
    public void jmmsEnabledFalseTurnsOffTheMappingTheDataSourceAndTheEngine() {
        assertThat(rest.getForObject("/hello?name=you", String.class)).isEqualTo("Hello you");
        // With the API mapping off, the controller stays at its own path, so the /api prefix
        // matches nothing.
        assertThat(rest.getForEntity("/api/hello?name=you", String.class).getStatusCodeValue()).isEqualTo(404);
        // The DataSource bean is then not the delegate to the leap side.
        assertThat(dataSource).isNotInstanceOf(JmmsDataSource.class);
        // The leap bean factory still exists as a Spring bean; only the engine's start is skipped.
        assertThat(leap.getBean(Engine.class).isStarted()).isFalse();
    }
}
