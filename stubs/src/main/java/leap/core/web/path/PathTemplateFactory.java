// Stand-in for the leap path template factory.
package leap.core.web.path;

public class PathTemplateFactory {

    /**
     * Fails on a path whose braces do not pair up.
     */
    public PathTemplate createPathTemplate(String path) {
        int depth = 0;
        for (char c : path.toCharArray()) {
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
            if (depth < 0) {
                throw new IllegalArgumentException("Invalid path template '" + path + "'");
            }
        }
        if (depth != 0) {
            throw new IllegalArgumentException("Invalid path template '" + path + "'");
        }
        return new PathTemplate(path);
    }
}
