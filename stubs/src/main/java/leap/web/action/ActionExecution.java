// Stand-in for a leap action execution: Security only names the type.
package leap.web.action;

public class ActionExecution {
}
