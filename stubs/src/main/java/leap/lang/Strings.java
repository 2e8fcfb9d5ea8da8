// Stand-in for the leap library's string helpers: only what Security calls.
package leap.lang;

public class Strings {

    public static boolean isEmpty(String s) {
        return null == s || s.isEmpty();
    }
}
