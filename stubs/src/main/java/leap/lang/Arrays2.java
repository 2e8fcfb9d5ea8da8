// Stand-in for the leap library's array helpers: only what Security calls.
package leap.lang;

public class Arrays2 {

    public static boolean isEmpty(Object[] array) {
        return null == array || array.length == 0;
    }
}
