// Stand-in for a leap action context: Security only names the type.
package leap.web.action;

public class ActionContext {
}
