// Stand-in for the leap library's exception helpers: only what Security calls.
package leap.lang;

public class Exceptions {

    /**
     * Returns a runtime exception as it is, and wraps a checked one.
     */
    public static RuntimeException uncheck(Throwable e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
    }
}
