// Stand-in for the leap library's path helpers: only what Security calls.
package leap.lang.path;

public class Paths {

    /**
     * Strips every leading and trailing slash: "/api/" and "api" both give "api".
     */
    public static String prefixAndSuffixWithoutSlash(String path) {
        int begin = 0;
        int end = path.length();
        while (begin < end && path.charAt(begin) == '/') {
            begin++;
        }
        while (end > begin && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(begin, end);
    }
}
