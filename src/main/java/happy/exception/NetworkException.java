/*
 * Checked exception for network failures that carries a code and a hint, which default to "-1" and
 * a fixed hint text unless the (code, hint) constructor replaces them.
 */
package happy.exception;

public class NetworkException extends Exception {

    private String code = "-1";
    private String hint = "网络连接异常,请确保网络通畅";

    public NetworkException() {
        super();
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(String detailMessage, Exception nestedExp) {
        super(detailMessage, nestedExp);
    }

    /**
     * Unlike the other constructors, this one sets no exception message.
     */
    public NetworkException(String code, String hint) {
        super();
        this.code = code;
        this.hint = hint;
    }

    public String getCode() {
        return code;
    }

    public String getHint() {
        return hint;
    }
}
