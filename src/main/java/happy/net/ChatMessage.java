package happy.net;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A chat line: sender and receiver, text and font, as the room and offline sockets, the message
 * database and the message lists use it. Those files name several values in their own ways, so
 * the constructors fill each name that is read.
 */
public class ChatMessage
{
	public int id;
	public int type;
	public int msgType;
	public int level;
	public int messageFlag;
	public String messageType;

	public int fromId;
	public int fromUserId;
	public int senderId;
	public int userId;
	public String fromName;
	public String fromUserName;
	public String fromUser;
	public String sender;
	public int fromSex;
	public int fromUserInfo;

	public int toId;
	public int toUserId;
	public int toUser;
	public String toName;
	public String toUserName;
	public String receiver;
	public int roomId;
	public int toRoomId;

	public String text;
	public String content;
	public String target;
	public String face;
	public String fontFace;
	public String fontName;
	public String fontStyle;
	public int fontColor;
	public int fontSize;
	public boolean bold;
	public boolean italic;
	public boolean underline;
	public boolean reply;
	public int colorIndex;

	// the room's chat settings (ChatRoom)
	public int chatType;
	public int port;
	public int toUserType;
	public boolean privileged;
	public boolean visible;
	public String role;
	public String roomTag;
	public String extra;

	public int serial;
	public String sendTime;
	public String time;
	public int count;

	public ChatMessage()
	{
	}

	/** A stored offline message; created is in milliseconds and gives time as "yyyy-MM-dd HH:mm:ss". */
	public ChatMessage(int id, int fromId, int toId, String fromName, int fromSex, int roomId, int type, String content,
			long created)
	{
		this.id = id;
		this.fromId = this.fromUserId = this.senderId = this.userId = fromId;
		this.toId = this.toUserId = toId;
		this.fromName = this.fromUserName = this.fromUser = this.sender = fromName;
		this.fromSex = this.fromUserInfo = fromSex;
		this.roomId = this.toRoomId = roomId;
		this.type = this.msgType = this.level = this.messageFlag = type;
		this.content = this.text = content;
		this.time = this.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(created));
	}

	/** The same, with the count of unread messages from this sender. */
	public ChatMessage(int id, int fromId, int toId, String fromName, int fromSex, int roomId, int type, String content,
			long created, int count)
	{
		this(id, fromId, toId, fromName, fromSex, roomId, type, content, created);
		this.count = count;
	}
}
