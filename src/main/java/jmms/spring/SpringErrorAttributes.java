/*
 * Extends Spring Boot's default error attributes so that a ResponseException carries its own HTTP
 * status and message into the error response. Other errors, and requests without an error, keep
 * the attributes the default implementation produced.
 */
package jmms.spring;

import java.util.Map;

import javax.servlet.RequestDispatcher;

import leap.web.exception.ResponseException;

import org.springframework.boot.autoconfigure.web.DefaultErrorAttributes;
import org.springframework.web.context.request.RequestAttributes;

public class SpringErrorAttributes extends DefaultErrorAttributes {

    private static final String ERROR_STATUS  = "status";
    private static final String ERROR_MESSAGE = "message";
    private static final String SERVLET_STATUS= RequestDispatcher.ERROR_STATUS_CODE;//"javax.servlet.error.status_code"

    @Override
    public Map<String, Object> getErrorAttributes(RequestAttributes requestAttributes, boolean includeStackTrace) {

        Map<String,Object> attrs = super.getErrorAttributes(requestAttributes, includeStackTrace);

        Throwable error = getError(requestAttributes);
        if(null != error) {
            handleError(requestAttributes, attrs, error);
        }

        return attrs;
    }

    /**
     * Only ResponseException is handled; any other throwable leaves the map untouched.
     */
    protected void handleError(RequestAttributes requestAttributes, Map<String,Object> errorAttributes, Throwable error) {
        if(error instanceof ResponseException) {
            ResponseException ex = (ResponseException)error;
            errorAttributes.put(ERROR_STATUS, ex.getStatus());
            errorAttributes.put(ERROR_MESSAGE, ex.getMessage());
            // Spring Boot's error controller reads this request attribute to choose the response
            // status, so setting it keeps the HTTP status in line with the status in the body.
            requestAttributes.setAttribute(SERVLET_STATUS, ex.getStatus(), RequestAttributes.SCOPE_REQUEST);
            return;
        }
    }
}
