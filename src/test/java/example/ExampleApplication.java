package example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The host application of the example: a plain Spring Boot app with Security on its classpath.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        // The tests start this same class with the settings of application.properties.
        SpringApplication.run(ExampleApplication.class, args);
    }
}
