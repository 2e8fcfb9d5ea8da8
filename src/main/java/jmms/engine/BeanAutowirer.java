package jmms.engine;

/**
 * Injects the dependencies of a bean that the engine made itself.
 */
public interface BeanAutowirer {

    <T> T autowire(T bean);
}
