package happy.net;

public class ResultCode {
    public int code;
    public String message;
}
