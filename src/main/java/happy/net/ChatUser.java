package happy.net;

public class ChatUser {
    public String nick;
    public String account;
    public String text;
    public String sendTime;
    public int sex;
    public String avatar;
    public String extra;
}
