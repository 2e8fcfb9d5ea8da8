// Stand-in for the leap library's resource scanner, over Spring's PathMatchingResourcePatternResolver.
package leap.lang.resource;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class Resources {

    /**
     * The resources that match a location pattern such as "classpath:/static/index.*".
     */
    public static Resource[] scan(String locationPattern) {
        try {
            org.springframework.core.io.Resource[] found = new PathMatchingResourcePatternResolver().getResources(locationPattern);
            Resource[] resources = new Resource[found.length];
            for (int i = 0; i < found.length; i++) {
                resources[i] = new Resource(found[i]);
            }
            return resources;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
