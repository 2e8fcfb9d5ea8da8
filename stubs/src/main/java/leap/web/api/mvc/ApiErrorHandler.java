// Stand-in for the leap API error handler: writes the standard error, a JSON object with the status and the message.
package leap.web.api.mvc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import leap.web.Response;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ApiErrorHandler {

    public void responseError(Response response, int status, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("status", status);
        error.put("message", message);
        response.setStatus(status);
        response.addHeader("Content-Type", "application/json");
        try {
            response.getOutputStream().write(new ObjectMapper().writeValueAsBytes(error));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
