package example;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A module that the engine makes by its class name, with a Spring dependency.
 */
public class ExampleModule {

    /**
     * Filled from the Spring context when Modules creates this by its class name.
     */
    @Autowired
    public ExampleController controller;
}
