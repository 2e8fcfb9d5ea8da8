package jmms.spring;

import static org.assertj.core.api.Assertions.assertThat;

import java.sql.Connection;

import javax.sql.DataSource;

import example.ExampleApplication;
import jmms.engine.Engine;
import jmms.engine.Feature;

import leap.core.BeanFactory;
import leap.web.route.DefaultRoutesPrinter;
import leap.web.security.SecurityConfigurator;
import leap.web.security.path.SecuredPathConfigurator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.context.WebApplicationContext;

/**
 * The example app started as its README says, with the settings of its application.properties.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ExampleAppTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private WebApplicationContext spring;
    @Autowired
    private BeanFactory leap;
    @Autowired
    private DataSource dataSource;

    @Test
    public void controllersAreServedUnderTheApiBasePathAndTheErrorControllerIsNot() {
        assertThat(rest.getForObject("/api/hello?name=you", String.class)).isEqualTo("Hello you");

        // The 404 body comes from Spring Boot's error controller, still at /error.
        ResponseEntity<String> notFound = rest.getForEntity("/hello?name=you", String.class);
        assertThat(notFound.getStatusCodeValue()).isEqualTo(404);
        assertThat(notFound.getBody()).contains("\"status\":404");
    }

    @Test
    public void securityAnnotationsBecomeRulesOfTheServedPattern() {
        SecurityConfigurator.Paths paths = leap.getBean(SecurityConfigurator.class).paths();

        SecuredPathConfigurator clients = paths.get("/api/clients");
        assertThat(clients.isAllowClientOnly()).isTrue();
        assertThat(clients.isAllowAnonymous()).isFalse();

        assertThat(paths.get("/api/reports/{id}").getPermissionsAllowed()).containsExactly("reports.read");
        assertThat(paths.get("/clients")).isNull();
    }

    @Test
    public void springMappingsArePublishedAsRoutesAndTheEngineStartsOnce() {
        assertThat(leap.getBean(Engine.class).isStarted()).isTrue();
        String routes = new DefaultRoutesPrinter().print(SpringHandlerMappings.springRoutes.getRoutes());
        assertThat(routes).containsPattern("GET +/api/clients +ExampleController.clients allowClientOnly notExecutable\n");
        assertThat(routes).containsPattern("GET +/api/reports/\\{id} +ExampleController.report permissions=reports.read notExecutable\n");

        new JmmsStarter().start(spring);
        assertThat(new DefaultRoutesPrinter().print(SpringHandlerMappings.springRoutes.getRoutes())).isEqualTo(routes);
    }

    @Test
    public void theRouteListingGainsTheNonApiRoutes() {
        String listing = new JmmsStarter().getPrintRoutes("routes");
        assertThat(listing).startsWith("routes\n").contains(" non-api routes (not at swagger.json) : ");
        assertThat(listing).containsPattern("\\* +/error +BasicErrorController.error ").doesNotContain("/api/");
    }

    @Test
    public void aMissingNotNullArgumentGives400() {
        ResponseEntity<String> response = rest.getForEntity("/api/hello", String.class);
        assertThat(response.getStatusCodeValue()).isEqualTo(400);
        assertThat(response.getBody()).contains("'name' must not be null");
    }

    @Test
    public void theDataSourceIsTheLeapSides() throws Exception {
        assertThat(dataSource).isInstanceOf(JmmsDataSource.class);
        try (Connection connection = dataSource.getConnection()) {
            assertThat(connection.getMetaData().getURL()).isEqualTo("jdbc:h2:mem:example");
        }
    }

    @Test
    public void aResponseExceptionGivesItsStatusAndMessage() {
        ResponseEntity<String> response = rest.getForEntity("/api/missing", String.class);
        assertThat(response.getStatusCodeValue()).isEqualTo(404);
        assertThat(response.getBody()).contains("\"status\":404").contains("\"message\":\"Nothing here\"");
    }

    @Test
    public void theWebFeatureIsEnabledByTheStaticIndex() {
        assertThat(leap.getBeans(Feature.class)).extracting(Feature::checkEnabled).contains("web");
    }
}
