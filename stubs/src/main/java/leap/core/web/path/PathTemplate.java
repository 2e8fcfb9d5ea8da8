// Stand-in for a leap path template: a path whose {name} parts are variables.
package leap.core.web.path;

public class PathTemplate {

    private final String template;

    PathTemplate(String template) {
        this.template = template;
    }

    @Override
    public String toString() {
        return template;
    }
}
