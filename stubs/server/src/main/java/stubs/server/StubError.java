package stubs.server;

/** A refusal: the HTTP status, and the code and message the reply carries. */
public class StubError extends Exception {
    public final int status;
    public final String code;

    public StubError(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }
}
