// Stand-in for a leap web request: Security only names the type.
package leap.web;

public class Request {
}
