// Stand-in for a leap web response, over a servlet response.
package leap.web;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class Response {

    private final HttpServletResponse response;

    public Response(HttpServletResponse response) {
        this.response = response;
    }

    public void addHeader(String name, String value) {
        response.addHeader(name, value);
    }

    public void setStatus(int status) {
        response.setStatus(status);
    }

    public OutputStream getOutputStream() throws IOException {
        return response.getOutputStream();
    }
}
