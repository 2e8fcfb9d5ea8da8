// Stand-in for the leap library's converters: only what Security calls.
package leap.lang.convert;

public class Converts {

    /**
     * Null or empty gives the default value; anything else is true only for "true" (any case).
     */
    public static boolean toBoolean(String s, boolean defaultValue) {
        return null == s || s.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(s.trim());
    }
}
