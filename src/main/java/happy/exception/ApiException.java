package happy.exception;

/**
 * Error of an ApiClient call: a server error code with its message, or a local failure. It is a
 * NetworkException, so the callers' NetworkException handlers read the same code (getCode) and
 * hint (getHint); a failure without a server code keeps code "-1".
 */
public class ApiException extends NetworkException {

    public ApiException() {
        super();
    }

    public ApiException(String code, String msg) {
        super(code, msg);
    }

    public ApiException(String detailMessage, Exception nestedExp) {
        super(detailMessage, nestedExp);
    }

    public String getErrorCode() {
        return getCode();
    }

    public String getErrorMsg() {
        return getHint();
    }
}
