/*
 * Turns a RestClientResponseException thrown during an API action into this response by copying
 * the remote status, headers and body. Any other exception returns false, leaving it to other
 * handlers.
 */
package jmms.spring;

import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.web.Response;
import leap.web.action.ActionContext;
import leap.web.action.ActionExecution;
import leap.web.api.mvc.ApiErrorHandler;
import leap.web.api.mvc.ApiExceptionHandler;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestClientResponseException;

public class LeapApiExceptionHandler implements ApiExceptionHandler {

    private static final Log log = LogFactory.get(LeapApiExceptionHandler.class);

    @Override
    public boolean handleApiException(ApiErrorHandler eh, ActionContext ctx, ActionExecution exec, Response resp, Throwable e) {

        if (e instanceof RestClientResponseException) {
            RestClientResponseException re = (RestClientResponseException) e;

            // Headers are copied before any body is written, since a response's headers are
            // committed once output starts.
            writeHeaders(resp, re);

            byte[] body = re.getResponseBodyAsByteArray();
            // A null or empty body falls back to the error handler; for example, a remote 404 with
            // no body yields a Leap error response with status 404 and the exception message.
            if (null != body && body.length > 0) {
                resp.setStatus(re.getRawStatusCode());
                try {
                    resp.getOutputStream().write(body);
                } catch (Exception ex) {
                    // A write failure is only logged, and the exception still counts as handled.
                    log.error("Error response body, " + ex.getMessage(), ex);
                }

            } else {
                eh.responseError(resp, re.getRawStatusCode(), re.getMessage());
            }
            return true;
        }
        return false;
    }

    private void writeHeaders(Response response, RestClientResponseException re) {
        if (null != re.getResponseHeaders()) {
            re.getResponseHeaders().forEach((name, list) -> {
                // The body written here is framed by this response, whichever branch writes it.
                if (HttpHeaders.CONTENT_LENGTH.equalsIgnoreCase(name) || HttpHeaders.TRANSFER_ENCODING.equalsIgnoreCase(name)) {
                    return;
                }

                // Multi-valued headers are added once per value, so no value is lost.
                for (String value : list) {
                    response.addHeader(name, value);
                }
            });
        }
    }
}
