// Stand-in for the leap response exception: an error that carries the HTTP status to answer with.
package leap.web.exception;

public class ResponseException extends RuntimeException {

    private final int status;

    public ResponseException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
