/*
 * Example REST endpoints whose security annotations and errors the tests check: the class-level
 * @AllowAnonymous covers each method unless report() turns it off, clients() is client-only, and
 * missing() answers with leap's ResponseException.
 */
package example;

import javax.validation.constraints.NotNull;

import leap.core.security.annotation.AllowAnonymous;
import leap.core.security.annotation.AllowClientOnly;
import leap.core.security.annotation.Permissions;
import leap.web.exception.ResponseException;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllowAnonymous
public class ExampleController {

    @GetMapping("/hello")
    public String hello(@NotNull String name) {
        return "Hello " + name;
    }

    @GetMapping("/reports/{id}")
    @AllowAnonymous(false)
    @Permissions({"reports.read"})
    public String report(@PathVariable String id) {
        return "Report " + id;
    }

    @GetMapping("/clients")
    @AllowClientOnly
    public String clients() {
        return "Clients";
    }

    @GetMapping("/missing")
    public String missing() {
        throw new ResponseException(404, "Nothing here");
    }
}
