// Stand-in for the leap API exception handler type: true when it handled the exception.
package leap.web.api.mvc;

import leap.web.Response;
import leap.web.action.ActionContext;
import leap.web.action.ActionExecution;

public interface ApiExceptionHandler {

    boolean handleApiException(ApiErrorHandler eh, ActionContext ctx, ActionExecution exec, Response resp, Throwable e);
}
