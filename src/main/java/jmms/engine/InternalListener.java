package jmms.engine;

/**
 * Hooks of the engine for the code that starts it.
 */
public interface InternalListener {

    /**
     * Returns the route listing that the engine prints at start, given the one it made.
     */
    String getPrintRoutes(String routes);
}
