// Stand-in for the leap library's output holder: Security only creates one and hands it to validators.
package leap.lang;

public class Out<T> {
}
