/*
 * Runs the example app through MockMvc with jmms.spring.validate=false. In this mode argument
 * validation no longer blocks the handler, and a mapping's row-security checker is called with the
 * bound argument values before the handler runs.
 */
package jmms.spring;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.HashMap;
import java.util.Map;

import example.ExampleApplication;
import example.ExampleController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = ExampleApplication.class, properties = "jmms.spring.validate=false")
@AutoConfigureMockMvc
public class NoValidateTest {

    @Autowired
    private MockMvc mvc;

    @Test
    public void validateFalseLetsTheHandlerRun() throws Exception {
        // The missing name reaches the handler as null instead of producing a 400.
        mvc.perform(get("/api/hello")).andExpect(content().string("Hello null"));
    }

    @Test
    public void aFailingRowSecurityCheckStopsTheHandler() throws Exception {
        // The mapping for hello(String) is shared state of the running context, so the test clears
        // its row-security fields in finally.
        LeapOperationSupport.HandlerMethodMapping mapping =
                SpringRequestHandler.mappings.get(ExampleController.class.getMethod("hello", String.class));
        Map<String, Object> checked = new HashMap<>();
        IllegalStateException denied = new IllegalStateException("denied");
        mapping.rowSecurityOp = "op";
        // The checker records what it receives and then throws, so the handler must never produce
        // its response.
        mapping.rowSecurityOpChecker = (op, args) -> {
            checked.putAll(args);
            checked.put("op", op);
            throw denied;
        };
        try {
            mvc.perform(get("/api/hello").param("name", "you"));
            fail("the handler ran");
        } catch (Exception e) {
            // MockMvc rethrows the failure wrapped, with the checker's exception as its cause.
            assertThat(e).hasCause(denied);
        } finally {
            mapping.rowSecurityOp = null;
            mapping.rowSecurityOpChecker = null;
        }
        assertThat(checked).containsEntry("name", "you").containsEntry("op", "op");
    }
}
