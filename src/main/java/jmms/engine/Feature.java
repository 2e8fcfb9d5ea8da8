package jmms.engine;

/**
 * A feature that the engine reports at start when it is enabled.
 */
public interface Feature {

    /**
     * The feature's name when it is enabled, else null.
     */
    String checkEnabled();
}
