/*
 * Builds each module on first request from its fully qualified class name, by its no-arg
 * constructor, passes it through the injected autowirer, and caches the result so later calls for
 * that name return the same instance.
 */
package jmms.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jmms.engine.BeanAutowirer;

import leap.core.annotation.Inject;
import leap.lang.Exceptions;

/**
 * The modules of the app, each named by its class name and made once.
 */
public class Modules {

    @Inject
    protected BeanAutowirer autowirer;

    private final Map<String, Object> modules = new ConcurrentHashMap<>();

    public Object require(String name) {
        return modules.computeIfAbsent(name, n -> {
            try {
                return autowirer.autowire(Class.forName(n).newInstance());
            } catch (ClassNotFoundException e) {
                // When the build throws, computeIfAbsent stores nothing, so a later call for that
                // name tries again.
                throw new IllegalArgumentException("Module '" + n + "' not found", e);
            } catch (ReflectiveOperationException e) {
                throw Exceptions.uncheck(e);
            }
        });
    }
}
