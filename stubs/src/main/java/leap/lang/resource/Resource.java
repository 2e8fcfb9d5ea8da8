// Stand-in for the leap library's resource, over a Spring resource.
package leap.lang.resource;

public class Resource {

    private final org.springframework.core.io.Resource resource;

    Resource(org.springframework.core.io.Resource resource) {
        this.resource = resource;
    }

    public boolean exists() {
        return resource.exists();
    }
}
