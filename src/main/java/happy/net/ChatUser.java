package happy.net;

public class ChatUser {
    public String nick;
    public String account;
    public String text;
    public String sendTime;
    public int sex;
    public String avatar;
    public String extra;
    // referrer and invite room, from the login server's person info (LoginTask) and read by the hall
    public String name;
    public String roomName;
    public String headUrl;
    public String roomId;
    public String roomDxIp;
    public String roomWtIp;
    public int roomPort;
    public String inviterName;
    public String fallbackRoomId;
    public String roomHost;
    public int inviteCount;
}
