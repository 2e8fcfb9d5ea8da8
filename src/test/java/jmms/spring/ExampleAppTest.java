/*
 * Runs the example app with the integration on and checks each link between Spring and leap, over
 * HTTP and through both containers: controllers moved under /api, security annotations turned into
 * secured path rules, Spring mappings published as leap routes, validation failures as 400s, the
 * shared data source, handling of ResponseException and REST client errors, enabled features, SpEL
 * access to modules, entities and the dao, and autowiring of modules. All tests share one
 * application context, so static state such as SpringHandlerMappings.springRoutes stays in place
 * from test to test.
 */
package jmms.spring;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.sql.Connection;
import java.util.HashMap;

import javax.sql.DataSource;

import example.ExampleApplication;
import example.ExampleController;
import example.ExampleModule;
import jmms.core.Modules;
import jmms.engine.Engine;
import jmms.engine.Feature;

import leap.core.BeanFactory;
import leap.orm.dao.Dao;
import leap.spring.boot.spel.SpringExpressionInitializer;
import leap.web.Response;
import leap.web.api.mvc.ApiErrorHandler;
import leap.web.api.mvc.ApiExceptionHandler;
import leap.web.route.DefaultRoutesPrinter;
import leap.web.security.SecurityConfigurator;
import leap.web.security.path.SecuredPathConfigurator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.expression.BeanFactoryResolver;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.client.HttpClientErrorException;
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
    /**
     * The leap container, autowired here as a Spring bean.
     */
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

        // Rules are keyed by the pattern as served, with the /api prefix.
        SecuredPathConfigurator clients = paths.get("/api/clients");
        assertThat(clients.isAllowClientOnly()).isTrue();

        // The class is @AllowAnonymous; report() says @AllowAnonymous(false).
        assertThat(paths.get("/api/hello").isAllowAnonymous()).isTrue();
        SecuredPathConfigurator report = paths.get("/api/reports/{id}");
        assertThat(report.isAllowAnonymous()).isFalse();
        assertThat(report.getPermissionsAllowed()).containsExactly("reports.read");
        // The unprefixed controller path gets no rule.
        assertThat(paths.get("/clients")).isNull();
    }

    @Test
    public void springMappingsArePublishedAsRoutesAndTheEngineStartsOnce() {
        // Start already ran while the context came up.
        assertThat(leap.getBean(Engine.class).isStarted()).isTrue();
        // Each line holds the method, the pattern, the handler description built by
        // getHandlerDescription, the security flags and notExecutable.
        String routes = new DefaultRoutesPrinter().print(SpringHandlerMappings.springRoutes.getRoutes());
        assertThat(routes).containsPattern("GET +/api/hello +ExampleController.hello allowAnonymous notExecutable\n");
        assertThat(routes).containsPattern("GET +/api/clients +ExampleController.clients allowAnonymous allowClientOnly notExecutable\n");
        assertThat(routes).containsPattern("GET +/api/reports/\\{id} +ExampleController.report permissions=reports.read notExecutable\n");

        // A second start must leave the published routes unchanged.
        new JmmsStarter().start(spring);
        assertThat(new DefaultRoutesPrinter().print(SpringHandlerMappings.springRoutes.getRoutes())).isEqualTo(routes);
    }

    @Test
    public void theRouteListingGainsTheNonApiRoutes() {
        // The given listing stays first, followed by a heading and the Spring routes outside /api,
        // such as Boot's /error.
        String listing = new JmmsStarter().getPrintRoutes("routes");
        assertThat(listing).startsWith("routes\n").contains(" non-api routes (not at swagger.json) : ");
        // The test expects * in the method column for /error, a mapping with no method
        // restriction.
        assertThat(listing).containsPattern("\\* +/error +BasicErrorController.error ").doesNotContain("/api/");
    }

    @Test
    public void aMissingNotNullArgumentGives400() {
        // With no name parameter, the @NotNull check fails before the handler runs, and the
        // message names the parameter.
        ResponseEntity<String> response = rest.getForEntity("/api/hello", String.class);
        assertThat(response.getStatusCodeValue()).isEqualTo(400);
        assertThat(response.getBody()).contains("'name' must not be null");
    }

    @Test
    public void theDataSourceIsTheLeapSides() throws Exception {
        // The Spring DataSource bean is the lazy delegate, and a connection opened through it
        // reports the leap side's H2 URL.
        assertThat(dataSource).isInstanceOf(JmmsDataSource.class);
        try (Connection connection = dataSource.getConnection()) {
            assertThat(connection.getMetaData().getURL()).isEqualTo("jdbc:h2:mem:example");
        }
    }

    @Test
    public void aResponseExceptionGivesItsStatusAndMessage() {
        // The status and message of ResponseException reach the client in the same JSON shape as
        // the standard error.
        ResponseEntity<String> response = rest.getForEntity("/api/missing", String.class);
        assertThat(response.getStatusCodeValue()).isEqualTo(404);
        assertThat(response.getBody()).contains("\"status\":404").contains("\"message\":\"Nothing here\"");
    }

    @Test
    public void theWebFeatureIsEnabledByTheStaticIndex() {
        // At least one feature from the leap factory's service list reports the name web.
        assertThat(leap.getBeans(Feature.class)).extracting(Feature::checkEnabled).contains("web");
    }

    @Test
    public void expressionsReachModulesEntitiesAndTheDao() {
        // The leap host's part: an evaluation context over the Spring beans, handed to the initializer.
        StandardEvaluationContext ec = new StandardEvaluationContext();
        // Bean references such as @exampleController resolve through the Spring context; the
        // initializer adds #require and #entities, and the test expects @dao to be the leap Dao.
        ec.setBeanResolver(new BeanFactoryResolver(spring));
        leap.getBean(SpringExpressionInitializer.class).initExpressionContext(ec, new HashMap<>());
        ExpressionParser parser = new SpelExpressionParser();

        // #require goes through Modules, so it returns the instance cached for that name.
        assertThat(parser.parseExpression("#require('example.ExampleModule')").getValue(ec))
                .isSameAs(leap.getBean(Modules.class).require("example.ExampleModule"));
        // #entities('user') gives an EntityModule, whose name property is read through getName.
        assertThat(parser.parseExpression("#entities('user').name").getValue(ec)).isEqualTo("user");
        assertThat(parser.parseExpression("@dao").getValue(ec)).isSameAs(leap.getBean(Dao.class));
        assertThat(parser.parseExpression("@exampleController").getValue(ec)).isSameAs(spring.getBean(ExampleController.class));
        // SpEL wraps an exception thrown inside a function, so the test checks the stack trace for
        // the message instead of the exception type.
        assertThatThrownBy(() -> parser.parseExpression("#require('example.Unknown')").getValue(ec))
                .hasStackTraceContaining("Module 'example.Unknown' not found");
    }

    @Test
    public void modulesGetSpringAutowiring() {
        // The module's Spring @Autowired field is filled by the autowirer that Modules uses, so it
        // holds the Spring controller singleton.
        ExampleModule module = (ExampleModule) leap.getBean(Modules.class).require("example.ExampleModule");
        assertThat(module.controller).isSameAs(spring.getBean(ExampleController.class));
    }

    @Test
    public void restClientErrorsAreRelayed() throws Exception {
        // The handler is called directly with nulls for the two middle arguments; only the
        // response and the exception matter here.
        ApiExceptionHandler handler = leap.getBean(ApiExceptionHandler.class);
        HttpHeaders headers = new HttpHeaders();
        headers.add("X-Trace", "abc");

        MockHttpServletResponse relayed = new MockHttpServletResponse();
        // A client error with a body passes through: its status, headers and body are copied to
        // the response unchanged.
        assertThat(handler.handleApiException(new ApiErrorHandler(), null, null, new Response(relayed),
                new HttpClientErrorException(HttpStatus.CONFLICT, "Conflict", headers, "{\"taken\":true}".getBytes(UTF_8), UTF_8))).isTrue();
        assertThat(relayed.getStatus()).isEqualTo(409);
        assertThat(relayed.getHeader("X-Trace")).isEqualTo("abc");
        assertThat(relayed.getContentAsString()).isEqualTo("{\"taken\":true}");

        MockHttpServletResponse standard = new MockHttpServletResponse();
        // Content-Length 0 goes on the shared headers so the next case can check that it is not
        // copied.
        headers.setContentLength(0);
        HttpClientErrorException empty = new HttpClientErrorException(HttpStatus.NOT_FOUND, "Not Found", headers, new byte[0], UTF_8);
        // An empty body falls back to the standard JSON error, built from the exception's status
        // and message.
        assertThat(handler.handleApiException(new ApiErrorHandler(), null, null, new Response(standard), empty)).isTrue();
        assertThat(standard.getStatus()).isEqualTo(404);
        // The empty body's length does not describe the standard error written in its place.
        assertThat(standard.getHeader("Content-Length")).isNull();
        assertThat(standard.getContentAsString()).isEqualTo("{\"status\":404,\"message\":\"" + empty.getMessage() + "\"}");

        // Exceptions other than REST client errors are declined with false.
        assertThat(handler.handleApiException(new ApiErrorHandler(), null, null, new Response(standard), new IllegalStateException())).isFalse();
    }
}
