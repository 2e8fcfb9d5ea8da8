// Stand-in for the leap action base: what a route runs.
package leap.web.action;

import leap.web.Request;
import leap.web.Response;

public abstract class AbstractAction {

    protected abstract Object doExecute(ActionContext context, Object[] args, Request req, Response resp) throws Throwable;
}
