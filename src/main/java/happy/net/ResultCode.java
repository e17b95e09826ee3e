/*
 * Adds a numeric code and message to the fields inherited from RobotInfo.
 */
package happy.net;

public class ResultCode extends RobotInfo {
    public int code;
    public String message;
}
