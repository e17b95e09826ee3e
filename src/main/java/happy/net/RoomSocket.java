/*
 * Speaks a binary room protocol over one TCP socket. connectServer opens the socket and runs a
 * PacketReader bound to this object on a new thread. dispatch takes a packet, switches on the
 * command in the SessionHeader's sessionB field and calls one handle method. The handlers decode
 * the fixed-size structs after the header, bound payload lengths with fitsInPacket or an exact
 * size, parse GB2312 XML through XmlParser, update the shared self and room objects, and report to
 * the UI as numbered Messages on the constructor's Handler. Requests are built the other way
 * round: a SessionHeader (total length, command, seconds since the epoch, often the next sequence
 * number) plus a body, written by sendBytes. setAccount and setLoginParams must run before the
 * server's room-key packet, because handleRoomKey answers it at once.
 */
package happy.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import happy.application.AppStatus;
import happy.model.GiftItem;
import happy.model.RoomData;
import happy.model.UserInfo2;
import happy.model.VoiceInfo;
import happy.util.CodecUtil;
import happy.util.ConfigUtil;
import happy.util.Logger;
import happy.util.XmlParser;
import happy.util.ZipUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Holds the state of one connection: the socket and its streams, the login inputs, the user's own
 * UserInfo2 in self and the room model in room, which the handlers fill and the senders read.
 */
public class RoomSocket {
	private String loginName;
	private int loginType;
	/**
	 * Receives the handlers' results as Messages whose what code names the event, with arg1 and
	 * arg2 for small numbers and obj for a payload; handleUserLeave also posts a Runnable to it.
	 */
	Handler handler;
	/**
	 * Room number as text. enterRoomWithKey copies it into the login packet, and the fortune
	 * requests and handleFortuneGodCash parse it with Integer.parseInt, so it must be numeric
	 * before those run.
	 */
	private String roomId = null;
	/**
	 * Optional room key. enterRoomWithKey copies it only when its bytes fit keySet.keyFour.
	 */
	private String roomKey = null;
	private Context context;

	/**
	 * Set by connectServer; disconnect closes it and sets it back to null.
	 */
	Socket socket = null;
	/**
	 * connectServer sets it true just before the reader thread starts; disconnect sets it false
	 * before it closes anything.
	 */
	boolean connected = false;
	InputStream inputStream;
	private OutputStream outputStream;
	private Thread receiverThread = null;
	/**
	 * Request counter. Most senders write it into sessionD and then increment it, so the first
	 * such request carries 0. The chat, voice, temporary-notice and talk-vote senders leave
	 * sessionD unset.
	 */
	private int sequence = 0;
	Packet packet;
	/**
	 * The logged-in user. setAccount sets the id and password, and handleSelfUserInfo and
	 * handleRefreshCash set the money fields. initRoomUsers replaces the whole object with the
	 * user-list entry whose id matches.
	 */
	public UserInfo2 self = new UserInfo2();
	public RoomData room = new RoomData();
	/**
	 * Key text from the server's room-key packet. It stays null until handleRoomKey runs, and
	 * enterRoomWithKey reads it without a null check.
	 */
	private String sessionKey = null;
	/**
	 * Low byte of the last login result flag. The field is static, so every RoomSocket instance
	 * shares it and the last answer wins.
	 */
	public static int loginResult = 0;
	/**
	 * Guards room.addUser in handleUserEnter and the deferred room.removeUser that handleUserLeave
	 * posts to the Handler's thread.
	 */
	public Object lock = new Object();
	/**
	 * Set true when a user list, an entering user or a temporary notice fails to load as XML;
	 * nothing in this class sets it back.
	 */
	private boolean xmlFailed = false;

	// 是否已经回复过机器人，0 未回复，1 已回复
	private int robotReplied = 0;
	/**
	 * Last message given to sendChatXml or the two-argument sendPrivateChat. handleChatMessage
	 * declares a local of the same name, so received chats leave this field alone.
	 */
	public ChatMessage chatMessage = new ChatMessage();
	/**
	 * Text of the last chat sent through sendChatXml, unless the caller passed skipRemember.
	 */
	private String lastText;

	/**
	 * Built once around this instance. Each successful connectServer starts it on a new thread.
	 */
	private Runnable readerTask = new PacketReader(this);

	/**
	 * Only stores its arguments; nothing is opened until connectServer.
	 */
	public RoomSocket(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Decodes one raise-hand voice packet: an IdHeader, where idD is the XML length and idA picks
	 * the kind, then the XML. Returns -1 when idD is outside 1..100000 or runs past the packet,
	 * otherwise 0. Kind 1 becomes a VoiceInfo that is cached and sent as message 1232; kind 0 and
	 * unknown kinds send nothing.
	 */
	private int handleRaiseHandInfo(Packet buffer) {
		int type = 1;
		int nReturn = 0;
		Logger.debug("com.example.RoomSocket", "进入_处理抬杠信息");

		IdHeader idHeader = new IdHeader();
		idHeader.decode(buffer.data, SessionHeader.SIZE,
				IdHeader.SIZE);
		if (idHeader.idD > 100000 || idHeader.idD <= 0
				|| !fitsInPacket(buffer, SessionHeader.SIZE + IdHeader.SIZE, idHeader.idD)) {
			nReturn = -1;
			return nReturn;
		}
		// One byte longer than the payload, so the copy ends in a zero byte. The 100000 cap above
		// keeps this allocation bounded whatever the header claims.
		byte szContent[] = new byte[idHeader.idD + 1];
		System.arraycopy(buffer.data, SessionHeader.SIZE
				+ IdHeader.SIZE, szContent, 0,
				idHeader.idD);
		switch (idHeader.idA) {
		case 0:
			ArrayList<VoiceInfo> voiceList = new ArrayList<VoiceInfo>();
			break;
		case 1:
			VoiceInfo newVoice = new VoiceInfo();
			try {
				// 选择节点"//head"及其下面的第一个子节点
				XmlParser xml = new XmlParser();

				Logger.debug("com.example.RoomSocket", "szContent==" + new String(szContent));
				// On a load failure the break leaves the switch, so neither cacheUser nor message
				// 1232 runs for this packet.
				if (!xml.load(szContent, "GB2312")) {
					break;
				}
				// Moves to the first head element; the text calls below then read its children by
				// tag name.
				xml.selectNode("//head");
				if (xml.nextNode(false) != null) {
					newVoice.setTopicId(xml.text("topicID"));
					newVoice.setVoiceIndex(xml.text("voiceindex"));
					newVoice.setParent(xml.text("parent"));
					newVoice.setUserIdx(xml.text("useruseridx"));

					byte bytes[];
					// Names arrive as text that CodecUtil.transform turns back into bytes, and
					// those bytes are decoded as GB2312; the other names and texts below follow
					// the same path.
					bytes = CodecUtil.transform(xml
							.text("userusername"));

					newVoice.setUserName(new String(bytes, "GB2312"));
					newVoice.setUrl(xml.text("url"));
					newVoice.setDate(xml.text("date"));
					newVoice.setSeconds(xml.text("seconds"));

					// An isread of "1" marks the voice read with status 1; any other value marks
					// it unread with status 0. A missing isread makes equals throw, and the catch
					// below then keeps only the fields set so far.
					if (xml.text("isread").equals("1")
							|| xml.text("isread") == "1") {
						newVoice.setRead(true);
						newVoice.setStatus(1);
					} else {
						newVoice.setRead(false);
						newVoice.setStatus(0);
					}

					newVoice.setLevel(xml.text("level"));
					// Without a type tag the kind is inferred: a non-empty url gives 1, otherwise
					// 2. The local type then keeps its first value of 1, so the later check only
					// sets status 2 for an explicit type of 1000.
					if (xml.text("type") == null) {
						if (newVoice.url != null
								&& !newVoice.url.equals("")) {
							newVoice.setType(1);
						} else {
							newVoice.setType(2);
						}
					} else {
						type = Integer.parseInt(xml.text("type"));
						newVoice.setType(type);
					}
					if (newVoice.getStatus() == 1000) {
						newVoice.setStatus(2);
					}

					if (xml.text("txt") != null) {
						byte[] txtByte = CodecUtil.transform(xml
								.text("txt"));
						newVoice.setText(new String(txtByte, "GB2312"));
					} else {
						newVoice.setText("");
					}
					if (type == 1000) {
						newVoice.setStatus(2);
					}
					// One AtUseridx value is written into all four target fields of the VoiceInfo.
					if (xml.text("AtUseridx") != null) {
						newVoice.atUserIdx = newVoice.toUserId = newVoice.receiverId = newVoice.targetIdx = xml.text("AtUseridx");
					}
					if (xml.text("AtUserName") != null) {
						byte[] txtByte = CodecUtil.transform(xml.text("AtUserName"));
						newVoice.atUserName = newVoice.toUserName = new String(txtByte, "GB2312");
					}
					if (xml.text("image") != null) {
						if (xml.text("image").trim().substring(0, 4)
								.equals("http")) {
							newVoice.imageUrl = xml.text("image").trim();
						} else {
							newVoice.imageUrl = "http://"
									+ xml.text("image").trim();
						}
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			// Runs even when parsing stopped early, so a partly filled VoiceInfo can still be
			// cached and sent. Flag false lets cacheUser announce a first-seen user with message
			// 1258.
			this.cacheUser(newVoice, false);

			handler.sendMessage(handler.obtainMessage(
					1232, 0, 0, newVoice));

			break;
		default:
			break;
		}
		return nReturn;
	}

	/**
	 * Fills room.roomInfo with the room's current topic from kind-0 XML, then sends message 1231
	 * with no payload, so the receiver reads the topic from room. It uses the same length rule as
	 * handleRaiseHandInfo; other kinds are ignored and return 0.
	 */
	private int handleTopicInfo(Packet buffer) {
		int nReturn = 0;
		Logger.debug("com.example.RoomSocket", "进入_房间当前杠题的信息(新)");

		IdHeader idHeader = new IdHeader();
		idHeader.decode(buffer.data, SessionHeader.SIZE,
				IdHeader.SIZE);
		if (idHeader.idD > 100000 || idHeader.idD <= 0
				|| !fitsInPacket(buffer, SessionHeader.SIZE + IdHeader.SIZE, idHeader.idD)) {
			nReturn = -1;
			return nReturn;
		}
		byte szContent[] = new byte[idHeader.idD + 1];
		System.arraycopy(buffer.data, SessionHeader.SIZE
				+ IdHeader.SIZE, szContent, 0,
				idHeader.idD);
		switch (idHeader.idA) {
		case 0:
			ArrayList<HashMap<String, String>> conversList = new ArrayList<HashMap<String, String>>();

			try {
				// 选择节点"//head"及其下面的第一个子节点
				XmlParser xml = new XmlParser();

				// A load failure breaks out of the switch before message 1231, leaving roomInfo as
				// it was.
				if (!xml.load(szContent, "GB2312")) {
					break;
				}
				xml.selectNode("//head");
				if (xml.nextNode(false) != null) {
					room.roomInfo.setTopicId(xml.text("topicID"));
					room.roomInfo.setUserIdx(xml.text("useridx"));

					byte bytes[];
					bytes = CodecUtil.transform(xml
							.text("userusername"));

					room.roomInfo.setUserName(new String(bytes,
							"GB2312"));
					bytes = CodecUtil.transform(xml.text("title"));

					room.roomInfo
							.setTitle(new String(bytes, "GB2312"));
					room.roomInfo.setTime1(xml.text("time1"));
					room.roomInfo.setTime2(xml.text("time2"));

					room.roomInfo.setTip1(new String(CodecUtil.transform(xml.text("tip1")), "GB2312"));
					room.roomInfo.setTip2(new String(CodecUtil.transform(xml.text("tip2")), "GB2312"));
					// Integer.valueOf throws on a missing vote value. The outer catch then skips
					// the remaining fields and the countdown, but message 1231 is still sent.
					room.roomInfo.setVote1(Integer.valueOf(xml
							.text("vote1")).intValue());
					room.roomInfo.setVote2(Integer.valueOf(xml
							.text("vote2")).intValue());
					room.roomInfo.setVoteTime(Integer.valueOf(xml
							.text("votetime")).intValue());
					room.roomInfo.setEnableTxt(Integer.valueOf(xml
							.text("enabletxt")).intValue());

					// The start time comes from the raw text, not the parser: everything after the
					// first <time> marker. SimpleDateFormat.parse reads a date from the start of
					// that text and ignores what follows it.
					String content = new String(szContent, "GB2312");
					String[] strTime = content.trim()
							.split("<time>");
					if (strTime.length > 1) {
						String allTime = strTime[1];
						allTime = allTime.trim();
						if (!allTime.equals("")) {

							SimpleDateFormat myFmt3 = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");

							Date date1;
							try {
								date1 = myFmt3.parse(allTime);
								room.roomInfo.startTime = allTime;
								// Countdown is the number of milliseconds until the start. A start
								// 90 seconds ahead gives about 90000; a start already past gives a
								// negative number.
								room.roomInfo.countdown = date1.getTime() - System.currentTimeMillis();
							} catch (ParseException e) {

								e.printStackTrace();
								// An unparsable, empty or absent time leaves the countdown at 0.
								room.roomInfo.countdown = 0L;
							}

						} else {
							room.roomInfo.countdown = 0L;
						}
					} else {
						room.roomInfo.countdown = 0L;
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			handler.sendMessage(handler.obtainMessage(
					1231, 0, 0));

			break;
		default:
			break;
		}
		return nReturn;
	}

	/**
	 * Turns a kind-0 list of topic voices into VoiceInfo objects and sends them as one List in
	 * message 1235. Each entry also goes into the voice-user cache with flag true, so list entries
	 * send no per-user 1258.
	 */
	private int handleTopicList(Packet buffer) {
		int nReturn = 0;
		Logger.debug("com.example.RoomSocket", "进入_进房间发一部分杠题列表下来(新)");

		IdHeader idHeader = new IdHeader();
		idHeader.decode(buffer.data, SessionHeader.SIZE,
				IdHeader.SIZE);
		if (idHeader.idD > 100000 || idHeader.idD <= 0
				|| !fitsInPacket(buffer, SessionHeader.SIZE + IdHeader.SIZE, idHeader.idD)) {
			nReturn = -1;
			return nReturn;
		}
		byte szContent[] = new byte[idHeader.idD + 1];
		System.arraycopy(buffer.data, SessionHeader.SIZE
				+ IdHeader.SIZE, szContent, 0,
				idHeader.idD);

		VoiceInfo topicVoice;

		switch (idHeader.idA) {
		case 0:
			List<VoiceInfo> topicVoiceList = new ArrayList<VoiceInfo>();

			try {
				XmlParser xml = new XmlParser();
				if (!xml.load(szContent, "GB2312")) {
					break;
				}
				// Steps into //topic/head once and then reselects //head. The loop walks every
				// head element and parseVoice reads each one.
				xml.selectNode("//topic/head");
				xml.nextNode(false);
				if (xml.selectNode("//head")) {
					while (xml.nextNode(false) != null)
					{
						topicVoice = parseVoice(xml);

						topicVoiceList.add(topicVoice);

						this.cacheUser(topicVoice, true);
					}
				} else {
					Logger.warn("com.example.RoomSocket", "SelectNodeToList(//head) Failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The list is sent even if parsing stopped partway, so it can be empty or partial;
			// only a load failure (the break above) suppresses it.
			handler.sendMessage(handler
					.obtainMessage(1235, 0, 0,
							topicVoiceList));

			break;
		default:
			break;
		}
		return nReturn;
	}

	/**
	 * Forwards the decoded refresh struct as message 1234 without checking the packet length, and
	 * always returns 0.
	 */
	private int handleRaiseHandRefresh(Packet buffer) {
		Logger.debug("com.example.RoomSocket", "进入_处理抬杠信息刷新包");
		RaiseHandRefreshInfo longInfo = new RaiseHandRefreshInfo();
		longInfo.decode(buffer.data,
				SessionHeader.SIZE, RaiseHandRefreshInfo.SIZE);
		handler.sendMessage(handler.obtainMessage(
				1234, 0, 0, longInfo));

		return 0;
	}

	/**
	 * Needs a packet of exactly SessionHeader plus SelfInfo, otherwise it returns -1 and changes
	 * nothing. The first three values become cash, spent and earned, each raised to at least 0, so
	 * -5 is stored as 0. dispatch ignores the result and no message is sent.
	 */
	private int handleSelfUserInfo(Packet buffer) {

		int nReturn = -1;
		try {
			if (buffer.length() == SessionHeader.SIZE
					+ SelfInfo.SIZE) {
				SelfInfo unv = new SelfInfo();
				unv.decode(buffer.data, SessionHeader.SIZE,
						ListHeader.SIZE);
				self.cash = unv.values[0];
				if (self.cash < 0) {
					self.cash = 0;
				}
				self.spent = unv.values[1];
				if (self.spent < 0) {
					self.spent = 0;
				}
				self.earned = unv.values[2];
				if (self.earned < 0) {
					self.earned = 0;
				}
				nReturn = 0;
			}
		} catch (Exception e) {

			e.printStackTrace();
			Logger.debug("com.example.RoomSocket", "解析房间自己的个人信息出异常，用户币值可能出现不正常");
		}

		return nReturn;
	}

	/**
	 * The CompressedListHeader length is the expected size after decompression; the rest of the
	 * packet is the compressed list. When ZipUtil.decompress yields exactly that size, both
	 * headers are copied in front of the inflated bytes into a new Packet and passed to
	 * initRoomUsers, whose own length check then sees matching numbers. A size mismatch drops the
	 * list silently.
	 */
	private int handleUserListZip(Packet buffer) {
		Logger.debug("com.example.RoomSocket", "---------进入_用户列表压缩包");

		CompressedListHeader compress = new CompressedListHeader();
		compress.decode(buffer.data, SessionHeader.SIZE,
				CompressedListHeader.SIZE);
		int nSrcLen = compress.length;
		int nHandleSize = buffer.length() - SessionHeader.SIZE
				- CompressedListHeader.SIZE;

		if (nHandleSize > 0
				&& fitsInPacket(buffer, SessionHeader.SIZE + CompressedListHeader.SIZE, nHandleSize)) {
			byte[] szContent = new byte[nHandleSize];
			System.arraycopy(buffer.data, SessionHeader.SIZE
					+ CompressedListHeader.SIZE, szContent, 0, nHandleSize);
			byte[] dstBuf = ZipUtil.decompress(szContent);

			// Example: a header length of 5000 with 1200 compressed bytes goes on only if
			// decompression gives 5000 bytes. The rebuilt packet is then SessionHeader.SIZE +
			// CompressedListHeader.SIZE + 5000 bytes long.
			if (dstBuf.length == nSrcLen) {
				int iTempLen = SessionHeader.SIZE
						+ CompressedListHeader.SIZE + dstBuf.length;
				Packet newBuffer = new Packet(iTempLen);

				System.arraycopy(buffer.data, 0, newBuffer.data, 0,
						SessionHeader.SIZE + CompressedListHeader.SIZE);
				System.arraycopy(dstBuf, 0, newBuffer.data,
						SessionHeader.SIZE + CompressedListHeader.SIZE, dstBuf.length);
				initRoomUsers(newBuffer);
			}

		} else {
			Logger.warn("com.example.RoomSocket", "-------nHandleSize<0");
		}

		return 0;
	}

	/**
	 * Rebuilds room membership from one user-list XML with three sections: //RU/UI users, //PL/ID
	 * mic-queue ids, and //CV/UI comperes with positions. Returns true after sending 1136 for a
	 * compere and 1127 for at least one user node. Returns false on a load failure, or when the
	 * entry for self has an empty nickname, which stops before the mic queue and the comperes.
	 */
	private boolean initRoomUsers(Packet buffer) {

		boolean nReturn = false;

		Logger.debug("com.example.RoomSocket", "------进入_InitRoomUser");
		CompressedListHeader longInfo = new CompressedListHeader();
		longInfo.decode(buffer.data, SessionHeader.SIZE,
				CompressedListHeader.SIZE);

		if (!fitsInPacket(buffer, SessionHeader.SIZE + CompressedListHeader.SIZE, longInfo.length)) {
			return nReturn;
		}
		byte szContent[] = new byte[longInfo.length + 1];
		System.arraycopy(buffer.data, SessionHeader.SIZE
				+ CompressedListHeader.SIZE, szContent, 0,
				longInfo.length);

		XmlParser xml = new XmlParser();
		// Unlike the GB2312 loads in the other handlers, this load names no encoding.
		if (xml.load(szContent)) {
			Logger.debug("com.example.RoomSocket", "用户列表");
			if (!xml.selectNode("//RU/UI")) {
				Logger.warn("com.example.RoomSocket", "SelectNodeToList(//RU/UI) Failed");
			}

			UserInfo2 user;
			boolean bOnline = false;
			while (true) {
				try {
					// An exception while reading one user ends the user loop, but the mic-queue
					// and compere sections still run.
					if (xml.nextNode(false) == null) {
						break;
					}
					bOnline = true;
					user = parseUser(xml);

					String strUserID = user.id;

					// Role 50 and above counts as admin, here and in handleUserEnter.
					if (user.getRole() >= 50) {
						room.addAdmin(user);
					}

					// A user that addUser refuses is skipped, and so is the self check below.
					if (!room.addUser(user)) {
						Logger.debug("com.example.RoomSocket", "用户列表添加用户出错");
						bOnline = true;
						continue;
					}

					// 处理自己的信息
					if (user.getId().equalsIgnoreCase(self.getId())) {
						Logger.info("com.example.RoomSocket", "---我自己---");
						// For self, the list entry takes the local id, handle and balances and
						// then replaces self. Later code sees the list's nickname and role
						// together with the money values from the self-info packet.
						user.setId(self.id);
						user.setHandle(self.getHandle());
						user.cash = self.cash;
						user.spent = self.spent;
						user.earned = self.earned;
						self = user;
						String strNick = self.getNickName().trim();
						Logger.info("com.example.RoomSocket",
								"我的昵称，币值:" + strNick + "; " + user.cash);
						if (strNick.equals("")) {
							return nReturn;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}

			Logger.debug("com.example.RoomSocket", "麦序列表xml.SelectNodeToList(//PL/ID);");
			xml.selectNode("//PL/ID");
			UserInfo2 userCompere = null;
			while (xml.nextNode(false) != null) {
				String strNick = xml.text(".");
				// Each mic-queue entry is an id looked up in userMap; an id that is not in the map
				// passes null to addToMicQueue.
				userCompere = (UserInfo2) room.userMap.get(strNick);
				room.addToMicQueue(userCompere);
			}

			Logger.debug("com.example.RoomSocket", "主持人列表xml.SelectNodeToList(//CV/UI);");
			xml.selectNode("//CV/UI");
			int pos = 0;
			int compereId = 0;
			while (xml.nextNode(false) != null) {
				Logger.debug("com.example.RoomSocket", "主持人列表 != null");
				String strNick = xml.text("ID");
				// The compere ID must be numeric: parseInt throws otherwise, and no catch
				// surrounds this loop.
				compereId = Integer.parseInt(strNick);

				userCompere = (UserInfo2) room.userMap
						.get(strNick);

				room.addCompere(userCompere);

				pos = Integer.parseInt(xml.text("POS"));
				room.setComperePosition(compereId, pos);
			}

			// compereId and pos hold only the last compere read, so with two comperes 1136 reports
			// the second; with none, no 1136 is sent.
			if (compereId != 0) {
				handler.sendMessage(handler.obtainMessage(
						1136, compereId, pos, Integer.valueOf(0)));
			}
			if (bOnline == true) {
				handler.sendMessage(handler.obtainMessage(
						1127, 0, 0, Integer.valueOf(0)));
			}
			nReturn = true;
		} else {
			xmlFailed = true;
			Logger.warn("com.example.RoomSocket", "xml.loadXML(szContent) Failed");
		}
		return nReturn;
	}

	/**
	 * Adds one entering user from the //UI element and reports the id as message 1130. The add
	 * runs under lock because handleUserLeave's removals run on the Handler's thread. When addUser
	 * refuses, the method returns without a message; with no UI node, 1130 is sent with a null id.
	 */
	private int handleUserEnter(Packet buffer) {

		SessionHeader header = new SessionHeader();
		header.decode(buffer.data);
		int nTotalLen = header.sessionA;

		UserEnterHeader longInfo = new UserEnterHeader();
		longInfo.decode(buffer.data, SessionHeader.SIZE,
				UserEnterHeader.SIZE);
		if (!fitsInPacket(buffer, SessionHeader.SIZE + UserEnterHeader.SIZE, longInfo.length)) {
			return 0;
		}
		String strUserID = null;
		byte szContent[] = new byte[longInfo.length + 1];
		System.arraycopy(buffer.data, SessionHeader.SIZE
				+ UserEnterHeader.SIZE, szContent, 0, longInfo.length);
		int nHandleSize = longInfo.length
				+ (SessionHeader.SIZE + UserEnterHeader.SIZE);

		XmlParser xml = new XmlParser();
		// A load failure only sets xmlFailed, and the packet produces no message.
		if (!xml.load(szContent)) {
			xmlFailed = true;
		} else {

			if (!xml.selectNode("//UI")) {
				Logger.warn("com.example.RoomSocket", "SelectNodeToList(//UI) Failed");
			} else {

				try {
					if (xml.nextNode(false) != null) {
						UserInfo2 user = parseUser(xml);
						strUserID = user.id;

						if (user.getRole() >= 50) {
							room.addAdmin(user);
						}

						synchronized (lock) {
							if (!room.addUser(user)) {
								Logger.debug("com.example.RoomSocket",
										"addRoomUser()用户列表添加用户出错");
								return 0;
							}
						}
					}

					handler.sendMessage(handler.obtainMessage(
							1130, 0, 0,
							strUserID));
				} catch (Exception e) {

					e.printStackTrace();
					Logger.debug("com.example.RoomSocket", "解析新进入房间用户异常");
				}

			}

		}

		return 0;
	}

	/**
	 * Handles a leaving user. The id is the trimmed first field of a PairHeader and is reported as
	 * 1131. Removal from room is queued on the Handler, while admin and compere entries are
	 * dropped at once.
	 */
	private int handleUserLeave(Packet buffer) {
		Logger.debug("com.example.RoomSocket", "进入_userLeaveRoom");

		PairHeader longInfo = new PairHeader();
		longInfo.decode(buffer.data, SessionHeader.SIZE,
				PairHeader.SIZE);
		String strNick = new String(longInfo.first).trim();

		if (strNick != self.getId()) {
			handler.sendMessage(handler.obtainMessage(
					1131, 0, 0, strNick));
		}

		// The user goes in the handler's turn, so a "host off the mic" queued before still finds the
		// name; a new entry of the same id meanwhile stays.
		final UserInfo2 left = room.findUser(strNick);
		handler.post(new Runnable() {
			public void run() {
				synchronized (lock) {
					room.removeUser(strNick, left);
				}
			}
		});
		// Admin and compere cleanup run here, not in the posted task. For a compere id that is not
		// numeric, Integer.valueOf throws into the catch after the compere map entry is already
		// gone.
		try {
			if (room.userMap.containsKey(strNick)
					&& ((UserInfo2) room.userMap.get(strNick)).getRole() >= 50) {
				room.removeAdmin(strNick);
			}

			if (room.compereMap.containsKey(strNick)) {
				// 若用户为主持人，则从主持人MAP表和主持人数组中删除他
				room.removeCompereEntry(strNick);
				room.removeCompere(Integer.valueOf(strNick).intValue());
			}
		} catch (Exception e) {

			e.printStackTrace();
			Logger.debug("com.example.RoomSocket", "用户离开房间时，管理员MAP表或主播MAP表、主持人数组删除出异常!");
		}

		return 0;
	}

	/**
	 * Handles an incoming chat. The AVText header gives the kind, the sender id and the XML
	 * length. Kinds 20 and 10, and kind 1 with free text "1", are refusals sent as message 1124
	 * with a prompt. Anything else is parsed from //Log and routed to 1126 for others' chat, to
	 * 1125 for private or own chat, or to 1124 for kinds 4 and 5. Returns -1 only for a bad
	 * length.
	 */
	private int handleChatMessage(Packet buffer) {

		int nReturn = 0;
		AVText avText = new AVText();
		avText.decode(buffer.data, SessionHeader.SIZE,
				AVText.SIZE);
		if (avText.length > 100000 || avText.length <= 0
				|| !fitsInPacket(buffer, SessionHeader.SIZE + AVText.SIZE, avText.length)) {
			nReturn = -1;
			return nReturn;
		}
		byte szContent[] = new byte[avText.length + 1];
		System.arraycopy(buffer.data, SessionHeader.SIZE + AVText.SIZE,
				szContent, 0, avText.length);

		String szFree = new String(avText.free).trim();

		Logger.debug("com.example.RoomSocket", "AVTextTalk.nType,szFree:" + (int) avText.type + "; "
				+ szFree);
		if (avText.type == 20) {
			Logger.info("com.example.RoomSocket", "游客发言受限，请升级");
			handler.sendMessage(
				handler.obtainMessage(1124, 0, 0, "游客发言受限，请升级！"));
		} else if (avText.type == 10) {
			Logger.info("com.example.RoomSocket", "被管理员禁言");
			handler.sendMessage(
				handler.obtainMessage(1124, 1, 0, "您已被管理员禁言！"));
		} else if (avText.type == 1
				&& szFree.equals("1")) {
			Logger.info("com.example.RoomSocket", "当前房间不允许公聊");
			handler.sendMessage(
				handler.obtainMessage(1124, 2, 0, "当前房间不允许公聊。"));
		} else {
			// 其他类型的消息处理
			ChatMessage chatMessage = new ChatMessage();
			// The ChatMessage declared just above shadows the field of the same name, so incoming
			// chats never replace the remembered outgoing one.
			try {
				// 选择节点"//Log"
				XmlParser xml = new XmlParser();

				// A load failure returns 0 and sends no message.
				if (!xml.load(szContent, "GB2312")) {
					return nReturn;
				}
				xml.selectNode("//Log");
				if (xml.nextNode(false) != null) {
					byte[] bytes = CodecUtil.transform(xml
							.text("Fr"));

					chatMessage.fromName = new String(bytes,
							"GB2312");
					Logger.debug("com.example.RoomSocket",
							"发送者的昵称:" + chatMessage.fromName);

					bytes = CodecUtil.transform(xml
							.text("To"));

					chatMessage.toName = new String(bytes, "GB2312");
					Logger.debug("com.example.RoomSocket",
							"接受者的昵称:" + chatMessage.toName);
					// CF and CT must be numeric. Otherwise valueOf throws, the outer catch leaves
					// the message partly filled, and it is still routed below.
					chatMessage.fromId = Integer.valueOf(xml.text("CF"));
					chatMessage.toId = Integer.valueOf(xml.text("CT"));
					// When the receiver id equals self's id, the receiver name is replaced by the
					// word for "you".
					if (chatMessage.toId == Integer
							.parseInt(self.id)) {
						chatMessage.toName = "您";
					}
					chatMessage.text = xml.text("Tx");
					Logger.debug("com.example.RoomSocket", "消息内容：" + chatMessage.text);
					try {
						chatMessage.face = xml.text("Fa");
						// A sender marked with Rr "robot" triggers message 1180, carrying its id
						// and name in a ResultCode. This happens once per instance, since nothing
						// in this class sets robotReplied back to 0.
						String robot = xml.text("Rr");
						// 只回复一次机器人
						if (!TextUtils.isEmpty(robot)
								&& robot.trim().equals("robot")
								&& robotReplied == 0) {
							ResultCode robotNick = new ResultCode();
							robotNick.id = chatMessage.fromId;
							robotNick.name = chatMessage.fromName;

							robotReplied = 1;

							handler.sendMessage(handler
									.obtainMessage(
											1180,
											0, 0, robotNick));
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			// A chat counts as own when either the sender bytes in the AVText header or the parsed
			// CF id equal self's id.
			String strUserID = new String(avText.sender).trim();
			if (avText.type != 1
					&& !strUserID.equals(self.getId())
					&& !String.valueOf(chatMessage.fromId).equals(self.getId())) {
				if (avText.type == 4) {
					handler.sendMessage(
						handler.obtainMessage(1124,
							10, 0, "发言太快了，休息一下吧！"));
				} else if (avText.type == 5) {
					handler.sendMessage(
						handler.obtainMessage(1124,
							11, 0, "对方已经屏蔽私聊。"));
				} else
					handler.sendMessage(handler.obtainMessage(
							1126, 1,
							0, chatMessage));
			} else {
				Logger.info("com.example.RoomSocket",
						"私聊或悄悄话nType,UserID==" + (int) avText.type + "; "
								+ strUserID);

				// Example: a kind 1 chat gives 1125 with arg1 2 and arg2 0, while a kind 0 chat
				// sent by self gives 1125 with arg1 1 and arg2 1.
				if (avText.type == 1) {
					handler.sendMessage(handler.obtainMessage(
							1125,
							avText.type + 1, 0, chatMessage));
				} else {
					handler.sendMessage(handler.obtainMessage(
							1125,
							avText.type + 1, 1, chatMessage));
				}
			}
		}

		return nReturn;
	}

	/**
	 * Serves both fan-count commands; count and value go out unchanged as arg1 and arg2 of 1243,
	 * with no size check.
	 */
	private int handleFansCount(Packet buffer) {

		ColorWord colorWord = new ColorWord();
		colorWord.decode(buffer.data, SessionHeader.SIZE,
				ColorWord.SIZE);
		handler.sendMessage(handler.obtainMessage(1243, colorWord.count, colorWord.value));
		return 0;
	}

	/**
	 * Reply to followUser. Message 1244 carries the result code in arg1, the value in arg2 and the
	 * target id as obj; the result code is also returned.
	 */
	private int handleFollowResult(Packet buffer) {
		ColorWord vote = new ColorWord();
		vote.decode(buffer.data, SessionHeader.SIZE,
				ColorWord.SIZE);
		Logger.debug("com.example.RoomSocket", "得到发起关注返回包" + vote.toString());
		int retCode = vote.result;

		handler.sendMessage(handler.obtainMessage(
				1244,
				retCode,
				vote.value,
				Integer.valueOf(vote.targetId)));

		return retCode;
	}

	/**
	 * Reply to queryRelation. Here arg1 is the value and arg2 the result code, the reverse of
	 * handleFollowResult, and the room id is the obj.
	 */
	private int handleRelationResult(Packet buffer) {
		ColorWord vote = new ColorWord();
		vote.decode(buffer.data, SessionHeader.SIZE,
				ColorWord.SIZE);
		Logger.debug("com.example.RoomSocket", "得到与某个用户关系" + vote.toString());
		int retCode = vote.result;

		handler.sendMessage(handler.obtainMessage(
				1245,
				vote.value,
				retCode,
				Integer.valueOf(vote.roomId)));

		return retCode;
	}

	/**
	 * Reply to buyLuckyBag, accepted only at the exact size. Result 1 sends 1255 with arg1 1 and
	 * the value, and result -1 sends 1255 with 0 and 0. Other results send nothing; all of these
	 * return 0, and a wrong size returns -1.
	 */
	private int handleLuckyMoneyResult(Packet buffer) {
		int nReturn = -1;
		try {
			if (buffer.length() == SessionHeader.SIZE
					+ ColorWord.SIZE) {
				ColorWord vote = new ColorWord();
				vote.decode(buffer.data, SessionHeader.SIZE,
						ColorWord.SIZE);

				if (vote.result == 1) {
					handler.obtainMessage(1255, 1, vote.value).sendToTarget();
				} else if (vote.result == -1) {
					handler.obtainMessage(1255, 0, 0).sendToTarget();
				}
				nReturn = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("com.example.RoomSocket", "用币买幸运亲亲包裹返回包");
		}

		return nReturn;
	}

	/**
	 * Sends 1251 with count, roomId and value from the ColorWord and returns its result field; no
	 * size check is made.
	 */
	private int handleLuckDrawResult(Packet buffer) {
		ColorWord user = new ColorWord();
		user.decode(buffer.data, SessionHeader.SIZE,
				ColorWord.SIZE);
		int nReturn = user.result;
		handler.sendMessage(handler.obtainMessage(
				1251, user.count, user.roomId,
				Integer.valueOf(user.value)));

		return nReturn;
	}

	/**
	 * Reply to a vote. Needs the exact size, then reports the result code as arg1 of 1252.
	 */
	private int handleVoteCastResult(Packet buffer) {
		int nReturn = 0;
		if (buffer.length() != SessionHeader.SIZE
				+ ColorWord.SIZE) {
			return -1;
		}

		ColorWord vote = new ColorWord();
		vote.decode(buffer.data, SessionHeader.SIZE,
				ColorWord.SIZE);
		int nRetCode = vote.result;

		handler.sendMessage(handler.obtainMessage(
				1252, nRetCode,
				0, Integer.valueOf(0)));
		return nReturn;
	}

	/**
	 * Vote tally: count is the blue total and targetId the red total, sent as arg1 and arg2 of
	 * 1253.
	 */
	private int handleVoteCountUpdate(Packet buffer) {
		int nReturn = 0;
		if (buffer.length() != SessionHeader.SIZE
				+ ColorWord.SIZE) {
			return -1;
		}

		ColorWord vote = new ColorWord();
		vote.decode(buffer.data, SessionHeader.SIZE,
				ColorWord.SIZE);
		int nBlue = vote.count;
		int nRed = vote.targetId;
		handler.sendMessage(handler
				.obtainMessage(1253, nBlue,
						nRed, Integer.valueOf(0)));

		return nReturn;
	}

	/**
	 * Reads nothing from the packet; it only signals 1254.
	 */
	private int handleRaiseHandRefreshNotice(Packet buffer) {
		handler.sendMessage(handler.obtainMessage(1254, 0,
				0, Integer.valueOf(0)));
		return 0;
	}

	/**
	 * Packs the final vote outcome into a map sent as 1256: count, targetId, result and value go
	 * under the keys nBlue, nRed, nResult and nGZVote.
	 */
	private int handleVoteFinalResult(Packet buffer) {
		int nReturn = 0;
		if (buffer.length() != SessionHeader.SIZE
				+ ColorWord.SIZE) {
			return -1;
		}

		ColorWord vote = new ColorWord();
		vote.decode(buffer.data, SessionHeader.SIZE,
				ColorWord.SIZE);

		int nBlue = vote.count;
		int nRed = vote.targetId;
		int nResult = vote.result;
		int nGZVote = vote.value;
		Map<String, Integer> item = new HashMap<String, Integer>();
		item.put("nBlue", nBlue);
		item.put("nRed", nRed);
		item.put("nResult", nResult);
		item.put("nGZVote", nGZVote);
		handler.sendMessage(handler.obtainMessage(
				1256, 0, 0,
				item));

		return nReturn;
	}

	/**
	 * Reply to sendRefreshPacket. Scans the //a elements for the first with idx 4 and p 11 and
	 * sends its num as arg1 of 1257. No match, or any parse error, reports 0; a load failure
	 * returns before any message.
	 */
	private int handleRefreshPacket(Packet buffer) {

		int nReturn = 0;
		IdHeader version = new IdHeader();
		version.decode(buffer.data, SessionHeader.SIZE,
				IdHeader.SIZE);
		if (version.idD > 100000 || version.idD <= 0
				|| !fitsInPacket(buffer, SessionHeader.SIZE + IdHeader.SIZE, version.idD)) {
			nReturn = -1;
			return nReturn;
		}
		byte szContent[] = new byte[version.idD + 1];
		System.arraycopy(buffer.data, SessionHeader.SIZE
				+ IdHeader.SIZE, szContent, 0,
				version.idD);

		int nLevel = 0;		//等级
		try {
			XmlParser xml = new XmlParser();
			if (!xml.load(szContent, "GB2312")) {
				return nReturn;
			}
			xml.selectNode("//a");
			while (xml.nextNode(false) != null) {
				// An idx or p that is missing or not numeric throws here, ending the scan with
				// level 0.
				int idx = xml.text("idx").equals(null)
						&& xml.text("idx").equals("") ? 0 : Integer
						.parseInt(xml.text("idx"));
				int p = Integer.parseInt(xml.text("p"));
				// 取第一个匹配项的数量
				if (idx == 4 && p == Integer.parseInt("11")) {
					nLevel = Integer.parseInt(xml.text("num"));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			nLevel = 0;
		}

		handler.sendMessage(handler.obtainMessage(
				1257, nLevel, 0, Integer.valueOf(0)));

		return nReturn;
	}

	/**
	 * Builds one VoiceInfo from the current head element: the list form of handleRaiseHandInfo's
	 * kind-1 parsing, plus a cash field. Any exception stops the filling and returns what was set;
	 * a missing cash, for example, leaves level, text, type and the target fields unset.
	 */
	private VoiceInfo parseVoice(XmlParser xml){
		int type = 1;
		VoiceInfo info = new VoiceInfo();
		try {
			byte[] bytes;
			info.setTopicId(xml.text("topicID"));
			info.setVoiceIndex(xml.text("voiceindex"));
			info.setParent(xml.text("parent"));
			info.setUserIdx(xml.text("useruseridx"));

			bytes = CodecUtil.transform(xml.text("userusername"));

			info.setUserName(new String(bytes, "GB2312"));
			String url = xml.text("url");
			info.setUrl(url);
			info.setDate(xml.text("date"));
			info.setSeconds(xml.text("seconds"));
			if (xml.text("isread").equals("1")
					|| xml.text("isread") == "1") {
				info.setRead(true);
				info.setStatus(1);

			} else {
				info.setRead(false);
				info.setStatus(0);
			}
			info.setCash(Integer.parseInt(xml.text("cash")));
			info.setLevel(xml.text("level"));

			if (xml.text("txt") != null) {
				bytes = CodecUtil.transform(xml.text("txt"));

				info.setText(new String(bytes, "GB2312"));
			} else {
				info.setText("");
			}

			if (xml.text("type") == null) {
				if (url != null && !url.equals("")) {

					info.setType(1);

				} else {

					info.setType(2);
				}
			} else {
				type = Integer
						.parseInt(xml.text("type"));
				info.setType(type);
			}

			// type stays 1 unless a type tag is present, so only an explicit 1000 moves the status
			// to 2.
			if (type == 1000) {
				info.setStatus(2);
			}
			if (xml.text("AtUseridx") != null) {
				info.atUserIdx = info.toUserId = info.receiverId = info.targetIdx = xml.text("AtUseridx");
			}
			if (xml.text("AtUserName") != null) {
				byte[] txtByte = CodecUtil.transform(xml
						.text("AtUserName"));
				info.atUserName = info.toUserName = new String(txtByte, "GB2312");
			}
			if (xml.text("image") != null) {
				if (xml.text("image").trim().substring(0, 4)
						.equals("http")) {
					info.imageUrl = xml.text("image").trim();
				} else {
					info.imageUrl = "http://"
							+ xml.text("image").trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("com.example.RoomSocket", "解析语音出异常");
		}

		return info;
	}

	/**
	 * Records each voice user once in room.voiceUserMap, keyed by userId, as a map of username,
	 * userid and imageUrl. A userId already present changes nothing, even if the name or image
	 * differ. With flag false the first sighting is also sent as 1258; list loading passes true to
	 * stay quiet.
	 */
	private void cacheUser(VoiceInfo info,boolean flag){
		if (!room.voiceUserMap.containsKey(info.userId)) {
			Map<String,String> userMap = new HashMap<String,String>();
			userMap.put("username", info.userName);
			userMap.put("userid", info.userId);
			userMap.put("imageUrl", info.imageUrl);
			room.voiceUserMap.put(info.userId, userMap);
			if (!flag) {
				handler.sendMessage(handler.obtainMessage(
						1258,
						0, 0, userMap));
			}

		}

	}

	/**
	 * Writes one whole frame. An IOException is printed and swallowed, so callers cannot tell that
	 * a write failed; outputStream must already have been set by connectServer.
	 */
	private void sendBytes(byte[] bts) {
		try {
			outputStream.write(bts, 0, bts.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when length bytes starting at offset lie inside buffer.data. The last test is written
	 * as data.length - offset, which cannot overflow once offset <= data.length, while offset +
	 * length could wrap to a negative number for a huge length. Example: with 100 bytes of data
	 * and offset 40, a length of 60 fits and 61 does not.
	 */
	private static boolean fitsInPacket(Packet buffer, int offset, int length) {
		return length >= 0 && offset >= 0 && offset <= buffer.data.length
				&& length <= buffer.data.length - offset;
	}

	/**
	 * Builds and writes one chat frame: a SessionHeader with command 565, an AVText header, then
	 * the GB2312 bytes of the XML that XmlParser.build makes from paired tag names and values.
	 * Returns false only when an XML load fails; a failed write still returns true. It also stores
	 * the message, and unless skipRemember the text, in the fields above.
	 */
	private boolean sendChatXml(ChatMessage chatMsg, String chat,
			boolean isPrivate, boolean skipRemember) {
		// names[i] is written with values[i], so both arrays and the count passed to build must
		// change together.
		String names[] = { "Fr", "Fa", "B", "I", "U", "FC", "Tx", "Tp", "To",
				"CF", "CT", "Ft", "Fs", "Rp" };
		String values[] = new String[14];

		// 记住聊天信息，用于对话
		chatMessage = chatMsg;
		if (!skipRemember) {
			lastText = chat;
		}

		String myName = null;
		String targetName = null;

		try {
			// 将发送方的昵称转换成GB2312编码的字符串
			byte b[] = chatMsg.fromName.getBytes("GB2312");
			// Nicknames go out as their GB2312 bytes turned into text by CodecUtil.transform, the
			// reverse of the receiving handlers. An exception here leaves targetName null.
			myName = new String(CodecUtil.transform(b));
			// 将接收方的昵称转换成GB2312编码的字符串
			b = chatMsg.toName.getBytes("GB2312");
			targetName = new String(CodecUtil.transform(b));
		} catch (Exception ex) {
			ex.printStackTrace();
			targetName = null;
		}

		// target must be numeric: parseInt throws out of this method before anything is sent.
		// takeRoomNames fills it from chatType.
		int szTarget = Integer.parseInt(chatMsg.target);

		values[0] = myName;
		values[1] = chatMsg.face;
		values[2] = chatMsg.bold ? "1" : "0";
		values[3] = chatMsg.italic ? "1" : "0";
		values[4] = chatMsg.underline ? "1" : "0";
		values[5] = String.valueOf(chatMsg.fontColor);
		values[6] = chat;
		// Tp carries the target only when it is 10; otherwise it is empty.
		if (szTarget == 10) {
			values[7] = chatMsg.target;
		} else {
			values[7] = "";
		}
		values[8] = targetName;
		values[9] = String.valueOf(chatMsg.fromId);
		values[10] = String.valueOf(chatMsg.toId);
		values[11] = chatMsg.fontName;
		values[12] = String.valueOf(chatMsg.fontSize);
		values[13] = chatMsg.reply ? "1" : "0";

		XmlParser xml = new XmlParser();
		String partXml = new String(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><Log></Log>");
		if (!xml.load(partXml.getBytes())) {
			return false;
		}

		// 生成xml数据包字符串
		partXml = XmlParser.build(names, values, 14);

		Calendar calendarTmp = Calendar.getInstance();

		if (!xml.load(partXml.getBytes())) {
			return false;
		}

		byte[] byteArray = null;
		try {
			byteArray = partXml.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		byte[] szData = byteArray;

		// 长度
		int szSound = SessionHeader.SIZE + AVText.SIZE
				+ szData.length;

		// Example: 300 bytes of GB2312 XML make a frame of SessionHeader.SIZE + AVText.SIZE + 300
		// bytes, and sessionA below carries that same total.
		byte[] sc = new byte[szSound];

		SessionHeader makeup = new SessionHeader();
		makeup.sessionB = 565;
		// sessionC is the send time in whole seconds since the epoch; sessionD is not set for chat
		// frames.
		makeup.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		makeup.sessionA = szSound;

		AVText send = new AVText();
		if (isPrivate) {
			send.type = 1;
		} else
			send.type = 0;
		send.length = szData.length;
		String userID = String.valueOf(chatMsg.toId);
		// The receiver id goes in the AVText sender field, and only when it is shorter than 20
		// characters; a longer id leaves the field as AVText created it.
		if (userID.length() < 20) {
			send.sender = userID.getBytes();
		}
		System.arraycopy(makeup.encode(), 0, sc, 0,
				SessionHeader.SIZE);
		System.arraycopy(send.encode(), 0, sc,
				SessionHeader.SIZE, AVText.SIZE);

		try {
			System.arraycopy(partXml.getBytes("GB2312"), 0, sc,
					SessionHeader.SIZE + AVText.SIZE,
					szData.length);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		sendBytes(sc);
		return true;
	}

	/**
	 * Reads one UI element into a new UserInfo2; text names use CodecUtil.transform plus GB2312
	 * and are skipped when empty. INFO is a #-separated list read by position: 0 role, 1 anchor
	 * level, 2 room user index, 4 vip, 5 member type, 6 status, 7 mic, 9 follow, 10 level value,
	 * 14 anchor. At least 15 fields are needed; a shorter INFO throws into the catch and leaves
	 * the later fields unset. The partly filled user is returned either way.
	 */
	private UserInfo2 parseUser(XmlParser xml) {
		UserInfo2 user = new UserInfo2();
		try {
			user.setId(xml.text("ID"));// 取到房间人物的ID

			String un = xml.text("UN");
			if (!TextUtils.isEmpty(un)) {
				byte bytes[] = CodecUtil.transform(un);
				String unString = new String(bytes, "GB2312");
				user.setUserName(unString);
			}

			String nn = xml.text("NM");
			if (!TextUtils.isEmpty(nn)) {
				byte bytes[] = CodecUtil.transform(nn);
				String nnString = new String(bytes, "GB2312");
				user.setNickName(nnString);
			}

			String rn = xml.text("RN");
			if (!TextUtils.isEmpty(rn)) {
				byte bytes[] = CodecUtil.transform(rn);
				String rnString = new String(bytes, "GB2312");
				user.setRoomNickName(rnString);
			}

			user.setSex(xml.text("SX"));// 取到房间人物的性别

			try {
				String strExtraInfo = xml.text("LVS");
				// A ";9999;" anywhere in LVS sets title type 5 and title id 9999; other LVS values
				// leave the title alone.
				if (!TextUtils.isEmpty(strExtraInfo)
						&& strExtraInfo.indexOf(";9999;") != -1) {
					user.titleType = 5;
					user.titleId = 9999;
				}
			} catch (Exception ex) {
				Logger.debug("com.example.RoomSocket", "构造用户信息 称谓获取失败");
			}

			String[] info = xml.text("INFO").split("#");
			// Example: an INFO beginning 50#3#7# gives role 50, which the callers treat as admin,
			// anchor level 3 and room user index 7.
			user.setRole(Integer.valueOf(info[0]).intValue());
			user.setAnchorLevel(Integer.valueOf(info[1]).intValue());

			UserInfo2 userSelf = AppStatus.defaultSettings;
			// When the parsed user is the app's default user, the anchor level is copied there as
			// well.
			if (user.getId().equals(userSelf.getId())) {
				userSelf.setAnchorLevel(user.getAnchorLevel());
			}
			user.setRoomUserIndex(Integer.valueOf(info[2]).intValue());
			String isvip = info[4];
			user.setVip(isvip.equals("1"));

			user.setMemberType(info[5]);

			user.setStatusInfo(info[6]);
			user.setMicInfo(info[7]);
			user.setFollowInfo(info[9]);
			user.setLevelValue(Integer.valueOf(info[10]).intValue());
			user.setAnchor(!info[14].equals("1") ? false : true);

		} catch (Exception e) {

			e.printStackTrace();
			Logger.debug("com.example.RoomSocket", "解析用户属性出异常");
		}
		return user;
	}

	/**
	 * Keeps the leading run of ASCII digits. From the first other byte it zeroes the array up to
	 * index 19, and trim drops those zeros, since trim removes every char up to U+0020. Example:
	 * "12345" followed by padding gives "12345". The array is changed in place, and the zeroing
	 * expects it to be at least 20 bytes long.
	 */
	private String trimDigits(byte[] bys) {

		for (int i = 0; i < bys.length; i++) {

			if ((bys[i] & 0xff) < (byte) '0' || (bys[i] & 0xff) > (byte) '9') {

				for (int j = i; j < 20; j++) {

					bys[j] = (byte) 0;
				}
				break;
			}
		}

		return new String(bys).trim();
	}

	/**
	 * Makes the same digit cut as trimDigits, then parses the result. A field with no leading
	 * digit gives an empty string, whose parse failure is caught and returned as 0. Example: "07"
	 * followed by padding gives 7.
	 */
	private int parseDigitsInt(byte[] bys) {

		for (int i = 0; i < bys.length; i++) {

			if ((bys[i] & 0xff) < (byte) '0' || (bys[i] & 0xff) > (byte) '9') {

				for (int j = i; j < 20; j++) {

					bys[j] = (byte) 0;
				}
				break;
			}
		}

		String sTmp = new String(bys).trim();
		int nTmp = 0;
		try {
			nTmp = Integer.parseInt(sTmp);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return nTmp;
	}

	/**
	 * Looks up a gift price in AppStatus.listeners, whose entries are GiftItem objects compared by
	 * numeric index. Returns 200000 when no entry matches, or when an entry read before a match
	 * fails to parse.
	 */
	private int getGiftPrice(int nItemIndex) {
		int nReturn = 200000;
		try {
			Iterator iterator = AppStatus.listeners.iterator();
			while (iterator.hasNext()) {
				GiftItem gi = (GiftItem) iterator.next();
				int nIndex = Integer.valueOf(gi.index).intValue();
				if (nIndex == nItemIndex) {
					nReturn = Integer.valueOf(gi.itemValue);
					break;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			nReturn = 200000;
		}
		return nReturn;
	}

	/**
	 * Returns the application object cast to AppStatus, or null if the cast fails.
	 */
	private AppStatus getAppStatus(){
		AppStatus session = null;
		try {
			session = (AppStatus)context.getApplicationContext();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return session;
	}

	/**
	 * 用密钥登录房间
	 */
	private void enterRoomWithKey() {

		// Builds the login request, command 4678, from a SessionHeader and a KeySetPacket. head
		// carries the server's key, keyOne the account, keyTwo the password cut to the field size,
		// keyThree the room number, keyFour the room key when it fits, and keyFive three fixed
		// characters. sessionKey, self.id, self.password and roomId must all be set; handleRoomKey
		// calls this as soon as the key arrives.
		Logger.debug("com.example.RoomSocket", "用密钥登陆房间enterRoomKey()");

		String sAccount = self.id;
		String sPassword = self.password;
		String sRoom = roomId;

		Calendar calendarTmp = Calendar.getInstance();

		SessionHeader makeup = new SessionHeader();
		KeySetPacket keySet = new KeySetPacket();
		byte[] pData = new byte[SessionHeader.SIZE
				+ KeySetPacket.SIZE];

		// 协议长度
		makeup.sessionA = SessionHeader.SIZE
				+ KeySetPacket.SIZE;
		makeup.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		makeup.sessionD = sequence++;
		// 命令字
		makeup.sessionB = 4678;

		// 服务器发来的密钥
		System.arraycopy(sessionKey.getBytes(), 0, keySet.head, 0,
				sessionKey.length());
		// 帐号
		System.arraycopy(sAccount.getBytes(), 0, keySet.keyOne,
				0, sAccount.length());
		// 密码
		System.arraycopy(sPassword.getBytes(), 0, keySet.keyTwo,
				0, Math.min(sPassword.getBytes().length, keySet.keyTwo.length));
		// 房间号
		System.arraycopy(sRoom.getBytes(), 0, keySet.keyThree,
				0, sRoom.length());
		// The key, account and room copies have no bound, so those values must fit their fields.
		// The room key is checked first and skipped when it is too long.
		if (roomKey != null
				&& roomKey.getBytes().length <= keySet.keyFour.length) {
			System.arraycopy(roomKey.getBytes(), 0, keySet.keyFour,
					0, roomKey.getBytes().length);
		}
		keySet.keyFive[0] = '1';
		keySet.keyFive[1] = '0';
		keySet.keyFive[2] = '2';

		System.arraycopy(makeup.encode(), 0, pData, 0,
				SessionHeader.SIZE);
		System.arraycopy(keySet.encode(), 0, pData,
				SessionHeader.SIZE, KeySetPacket.SIZE);
		sendBytes(pData);
	}

	private void enterRoomMd5() {

		Logger.debug("com.example.RoomSocket", "用户密码大于20位enterRoomMd5()");

	}

	// 判定当前网络状态：0 电信，1 网通，2 其他
	private int detectNetworkType() {

		int nType;

		// Resolves the configured HostYu host with a blocking DNS lookup and compares the address
		// text with the configured Dianxin and WangTong values. A match with Dianxin gives 0, with
		// WangTong 1, and anything else 2.
		String sHostYu = ConfigUtil.get(context, "HostYu");
		String sDianXin = ConfigUtil.get(context, "Dianxin");
		String sWangTong = ConfigUtil.get(context, "WangTong");

		InetAddress address = null;
		try {
			address = InetAddress.getByName(sHostYu);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		String ipAddress = address.getHostAddress();

		if (ipAddress.equals(sDianXin )) {
			nType = 0;
		} else if (ipAddress.equals(sWangTong ))	{
			nType = 1;
		} else nType = 2;

		return nType;
	}

	/**
	 * Answers the server's keep-alive packet with a bare SessionHeader: length SessionHeader.SIZE,
	 * its own reply command and the next sequence number. The incoming packet's content is not
	 * read.
	 */
	private int handleHeartbeat(Packet buffer) {
		int iTempLen = SessionHeader.SIZE;
		Calendar calendarTmp = Calendar.getInstance();

		SessionHeader makeup = new SessionHeader();
		makeup.sessionA = iTempLen;
		makeup.sessionB = 286331153;
		makeup.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		makeup.sessionD = sequence++;

		byte bytes[] = new byte[iTempLen];
		System.arraycopy(makeup.encode(), 0, bytes, 0,
				SessionHeader.SIZE);
		sendBytes(bytes);
		return 0;
	}

	/**
	 * Starts the login. A packet of exactly SessionHeader plus RoomKeyPacket stores its key in
	 * sessionKey. A non-empty password under 20 characters then goes to enterRoomWithKey, and a
	 * longer one to enterRoomMd5. Any other size, or an empty password, sends nothing; 0 is
	 * returned either way.
	 */
	private int handleRoomKey(Packet buffer) {
		Logger.debug("com.example.RoomSocket", "得到从房间服发来的密钥");
		Calendar calendarTmp = Calendar.getInstance();

		Logger.debug("com.example.RoomSocket", "buffer.m_nBufferLen==" + buffer.len);
		Logger.debug("com.example.RoomSocket", "(Struct.AVHeader.nBufferLen+Struct.AVRoomKey.nBufferLen)=="
						+ (SessionHeader.SIZE + RoomKeyPacket.SIZE));
		if (buffer.len == SessionHeader.SIZE
				+ RoomKeyPacket.SIZE) {

			RoomKeyPacket roomKey = new RoomKeyPacket();
			roomKey.decode(buffer.data, SessionHeader.SIZE,
					RoomKeyPacket.SIZE);

			Logger.debug("com.example.RoomSocket", "AVRoomKey.nKeyLength = " + roomKey.key.length);

			// The key bytes become text in the platform charset and are not trimmed.
			sessionKey = new String(roomKey.key);

			String szPwd = self.password;
			if (!TextUtils.isEmpty(szPwd)) {
				if (szPwd.length() < 20) {
					enterRoomWithKey();
				} else {
					enterRoomMd5();
				}
			} else {
				Logger.debug("com.example.RoomSocket", "密码参数为null");
			}
		}
		return 0;
	}

	/**
	 * Reads the login answer. Only a packet of exactly SessionHeader plus ListHeader is a normal
	 * answer. A SessionHeader plus PayloadHeader with flag 10 means logged in elsewhere and sends
	 * 1153; any other size returns -1. For a normal answer the code goes into loginResult: 0 fills
	 * room's feature flags and limits and sends 1134, and every other code sends 1135 with a
	 * prompt and the code in arg1 (-1 for codes not listed).
	 */
	private int handleLoginResult(Packet buffer) {
		int nReturn = 0;

		if (!(buffer.length() == SessionHeader.SIZE
				+ ListHeader.SIZE)) {// 排除普通登入
			Logger.debug("com.example.RoomSocket", "普通登入...");

			if (buffer.length() == SessionHeader.SIZE
					+ PayloadHeader.SIZE) {
				Logger.debug("com.example.RoomSocket", "登入...");
				PayloadHeader loginRet = new PayloadHeader();
				loginRet.decode(buffer.data,
							SessionHeader.SIZE,
							PayloadHeader.SIZE);

				if (loginRet.flag == 10) // 类型为10代表在别处登入
				{
					Logger.debug("com.example.RoomSocket", "在别处登入");
					handler.sendMessage(handler.obtainMessage(
							1153,
							0, 0, Integer.valueOf(0)));
					return nReturn;
				}
			}
			nReturn = -1;
			return nReturn;
		}

		ListHeader loginRet = new ListHeader();
		loginRet.decode(buffer.data, SessionHeader.SIZE,
					ListHeader.SIZE);

		// & 0xff keeps the low eight bits, so a flag with every bit set reads as 255 and falls to
		// the default case.
		loginResult = loginRet.flag & 0xff;

		Logger.debug("com.example.RoomSocket", "登入结果值nLoginResult==" + loginResult);
		switch (loginResult) {
		case 0:
			Logger.debug("com.example.RoomSocket", "登入成功");

			// The first four feature bytes are characters where '0' means off and anything else
			// means on.
			room.textChatEnabled = loginRet.blockA[0] != (byte) '0';
			room.privateChatEnabled = loginRet.blockA[1] != (byte) '0';
			room.uploadPicEnabled = loginRet.blockA[2] != (byte) '0';
			room.showPicEnabled = loginRet.blockA[3] != (byte) '0';
			// blockA[4] holds both voice flags: '1' enables sending and showing, '3' only sending,
			// '2' only showing, and anything else neither.
			room.sendVoiceEnabled = loginRet.blockA[4] == '1'
					|| loginRet.blockA[4] == '3';
			room.showVoiceEnabled = loginRet.blockA[4] == '1'
					|| loginRet.blockA[4] == '2';
			room.listenEnabled = loginRet.blockA[5] == '1';
			room.queueState = loginRet.blockA[15];
			// values are read by fixed position, so any change in the order of the struct moves
			// every field below.
			room.hasMicrophone = loginRet.values[0] == 1;
			room.roomType = loginRet.values[1];
			room.maxUsers = loginRet.values[2];
			room.minutePrice = loginRet.values[4];
			room.waitingUsers = loginRet.values[5];
			room.grabMicTime = loginRet.values[6];
			room.videoPortCount = loginRet.values[7];
			room.voicePort = loginRet.values[8];
			room.privateRoom = loginRet.values[9] == 1;
			room.roomPrice = loginRet.values[10];
			room.minInterval = loginRet.values[11];
			room.roomLevel = loginRet.values[15];
			room.vipOnly = loginRet.values[16] == 1 ? true : false;
			room.roomFlag = Integer.valueOf(loginRet.blockB[0]);

			handler.sendMessage(handler.obtainMessage(
					1134, 0, 0, null));

			break;
		case 2:
			Logger.debug("com.example.RoomSocket", "房间密码错误");
			handler.sendMessage(handler
					.obtainMessage(1135,
							2, 0,
							"房间密码错误"));
			break;
		case 5:
			Logger.debug("com.example.RoomSocket", "该房间只有VIP可以进入");
			handler.sendMessage(handler
					.obtainMessage(1135,
							5, 0,
							"该房间只有VIP以上可以进入！"));
			break;
		case 6:
			Logger.debug("com.example.RoomSocket", "被列入房间黑名单，不能进入");
			handler.sendMessage(handler
					.obtainMessage(1135,
							6, 0,
							"您被列入房间黑名单，不能进入！"));
			break;
		case 8:
			Logger.debug("com.example.RoomSocket", "房间人满，不能进入");
			handler.sendMessage(handler.obtainMessage(
					1135,
					8, 0, "房间人满，请稍后再试！"));
			break;
		case 9:
			Logger.debug("com.example.RoomSocket", "房间关闭不能进房间");
			handler.sendMessage(handler.obtainMessage(
					1135,
					9, 0, "房间已关闭，不能进房间！"));
			break;
		case 10:
			Logger.debug("com.example.RoomSocket", "账号在另一地点重复登录");
			// Code 10 also clears AppStatus.initialized when default settings exist.
			if (AppStatus.defaultSettings != null
					&& AppStatus.initialized) {
				AppStatus.initialized = false;
			}
			handler.sendMessage(handler
					.obtainMessage(1135,
							10, 0,
							"您已在其他地方登录，退出房间。"));
			break;
		case 11:
			Logger.debug("com.example.RoomSocket", "被踢出房，还差N分钟才能进入，N的值为nParam[3]");
			// Code 11 passes values[3] as arg2: the remaining wait after a kick, which the log
			// describes in minutes.
			handler.sendMessage(handler.obtainMessage(
					1135,
					11, loginRet.values[3],
					"你被管理员踢出了房间,请稍候再试！"));
			break;
		case 15:
			Logger.debug("com.example.RoomSocket", "该房间只有VIP可以进入");
			handler.sendMessage(handler
					.obtainMessage(1135,
							15, 0,
							"该房间只有VIP以上可以进入！"));
			break;
		case 16:
			Logger.debug("com.example.RoomSocket",
					"该房间只有大亨，主持以上级别可以进入");
			handler.sendMessage(handler.obtainMessage(
					1135,
					16, 0,
					"该房间只有大亨、主持以上级别可以进入！"));
			break;
		case 20:
			Logger.debug("com.example.RoomSocket", "房间人数已达到上限，稍后再进");
			handler.sendMessage(handler
					.obtainMessage(1135,
							20, 0,
							"房间人数已达到上限，请稍后再进！"));
			break;
		case 21:
			Logger.debug("com.example.RoomSocket", "等级不够，努力升级，2级以后自由进出高级区");
			handler.sendMessage(handler.obtainMessage(
					1135,
					21, 0,
					"等级不够，请努力升级，2级以后自由进出高级区！"));
			break;
		case 22:
			Logger.debug("com.example.RoomSocket", "客户端版本太低");
			handler.sendMessage(handler.obtainMessage(
					1135,
					22, 0,
					"客户端版本太低，请更新程序！"));
			break;
		case 100:
			Logger.debug("com.example.RoomSocket", "账号密码错误");
			handler.sendMessage(handler
					.obtainMessage(1135,
							100, 0,
							"您的账号密码错误，请重新登录！"));
			break;
		// Codes not listed above, such as 1, send 1135 with arg1 -1 and a generic prompt.
		default:
			handler.sendMessage(handler.obtainMessage(
					1135, -1, 0,
					"登录房间失败！"));
			break;
		}

		return nReturn;
	}

	/**
	 * Reads the room's state, name, description, password, topic and mode from the //RI element
	 * into room and sends 1176. The header's total length must equal both headers plus the body
	 * length, otherwise it returns -1. Once the XML loads it returns 0, even if parsing stopped
	 * early.
	 */
	private int handleRoomInfo(Packet buffer) {
		int nReturn = -1;
		Logger.debug("com.example.RoomSocket", "进入_初始化房间信息");
		SessionHeader header = new SessionHeader();
		int nTotalLen = 0;
		//帧头
		header.decode(buffer.data);
		nTotalLen = header.sessionA;
		//压缩包的包头
		CompressedListHeader longInfo = new CompressedListHeader();
		longInfo.decode(buffer.data, SessionHeader.SIZE,
					CompressedListHeader.SIZE);

		if (nTotalLen != (longInfo.length + SessionHeader.SIZE + CompressedListHeader.SIZE)
				|| !fitsInPacket(buffer, SessionHeader.SIZE + CompressedListHeader.SIZE, longInfo.length)) {
			return nReturn;
		}

		byte szContent[] = new byte[longInfo.length + 1];

		System.arraycopy(buffer.data, SessionHeader.SIZE
				+ CompressedListHeader.SIZE, szContent, 0,
				longInfo.length);
		XmlParser xml = new XmlParser();
		if (!xml.load(szContent)) {
			Logger.debug("com.example.RoomSocket", "加载房间信息XML Failed");
		} else {

			Node parentNode = null;
			xml.selectNode("//RI");
			parentNode = xml.nextNode(false);
			try {
				if (parentNode != null) {

					// A missing TP means state 0. The text fields below are decoded only when
					// present, so absent ones keep their earlier values.
					String tmp;// 用来存取临时数据

					// 抬杠状态
					if (xml.text("TP") == null) {
						room.roomInfo.setState(0);
					} else {

						room.roomInfo.setState(Integer.valueOf(xml
								.text("TP")).intValue());
					}
					Logger.debug("com.example.RoomSocket", "抬杠状态：" + room.roomInfo.getState());

					// 房间名称
					tmp = xml.text("RN");
					if (!TextUtils.isEmpty(tmp)) {
						byte bytes[] = CodecUtil.transform(tmp);
						room.setRoomName(new String(bytes, "GB2312"));
					}

					// 房间介绍
					tmp = xml.text("RD");
					if (!TextUtils.isEmpty(tmp)) {
						byte bytes[] = CodecUtil.transform(tmp);

						room.setRoomDesc(new String(bytes, "GB2312"));
					}
					Logger.debug("com.example.RoomSocket", "房间介绍：" + room.roomIntro);
					// 房间密码
					tmp = xml.text("PW");
					if (!TextUtils.isEmpty(tmp)) {
						byte bytes[] = CodecUtil.transform(tmp);

						room.setRoomPassword(new String(bytes, "GB2312"));
					}
					Logger.debug("com.example.RoomSocket", "房间密码："
							+ (TextUtils.isEmpty(room.roomPassword) ? "" : "******"));
					// 房间主题
					tmp = xml.text("RT");
					if (!TextUtils.isEmpty(tmp)) {

						byte bytes[] = CodecUtil.transform(tmp);

						room.setRoomTopic(new String(bytes, "GB2312"));
					}

					// RM must be present and numeric. Otherwise valueOf throws, the catch skips
					// 1176, and the method still returns 0.
					room.roomMode = Integer.valueOf(xml.text("RM"));

					handler.sendMessage(handler.obtainMessage(
							1176, 0, 0, null));
				}
			} catch (Exception e) {

				e.printStackTrace();
				Logger.debug("com.example.RoomSocket", "解析房间信息出异常...");
			}
			nReturn = 0;
		}
		return nReturn;
	}

	/**
	 * Routes one packet by the command in sessionB and returns the handler's result, or -1 for an
	 * unknown command. Several commands share a handler: the three kick commands, and the two
	 * fan-count commands. For room info, self info, four vote packets and the package refresh, the
	 * handler's result is dropped and -1 is returned.
	 */
	public int dispatch(Packet receivedPacket) {
		// Handlers read from this new Packet built from the received one.
		Packet buffer = new Packet(receivedPacket);
		int result = -1;

		SessionHeader sessionHeader = new SessionHeader();
		sessionHeader.decode(buffer.data);

		switch (sessionHeader.sessionB) {
		case -2147483104:
			Logger.debug("com.example.RoomSocket", "登陆房间结果返回包");
			result = handleLoginResult(buffer);
			break;
		case -2147475152:
			Logger.debug("com.example.RoomSocket", "用户成功上公麦");
			result = handleCompereOn(buffer);
			break;
		case -2147475136:
			Logger.debug("com.example.RoomSocket", "主持人下麦");
			result = handleCompereOff(buffer);
			break;
		case -2147475072:
			Logger.debug("com.example.RoomSocket", "加管理员");
			result = handleAdminAdd(buffer);
			break;
		case -2147475069:
			Logger.debug("com.example.RoomSocket", "加临临时管理员");
			result = handleTempAdminAdd(buffer);
			break;
		// 565 is also the command sendChatXml writes, so own chats come back through
		// handleChatMessage.
		case 565:
			Logger.debug("com.example.RoomSocket", "收到聊天消息");
			result = handleChatMessage(buffer);
			break;
		case 576:
			Logger.debug("com.example.RoomSocket", "用户进入房间");
			result = handleUserEnter(buffer);
			break;
		case 581:
			Logger.debug("com.example.RoomSocket", "用户离开房间");
			result = handleUserLeave(buffer);
			break;
		case 629:
			Logger.debug("com.example.RoomSocket", "***踢出房间");
			result = handleKickResult(buffer);
			break;
		case 641:
			Logger.debug("com.example.RoomSocket", "------work收到用户列表压缩包，啦啦啦~~~~");
			result = handleUserListZip(buffer);
			break;
		case 4160:
			Logger.debug("com.example.RoomSocket", "踢出整个客户端");
			result = handleKickResult(buffer);
			break;
		case 8465:
			Logger.debug("com.example.RoomSocket", "用户加入排麦麦序");
			result = handleStaffAdd(buffer);
			break;
		case 8468:
			Logger.debug("com.example.RoomSocket", "用户从麦序中删除");
			result = handleStaffRemove(buffer);
			break;
		case 8592:
			Logger.debug("com.example.RoomSocket", "取消管理员");
			result = handleAdminRemove(buffer);
			break;
		case 9217:
			Logger.debug("com.example.RoomSocket", "收礼物(大型)");
			result = handleLuxuryGift(buffer);
			break;
		case 86278:
			Logger.debug("com.example.RoomSocket", "临时公告");
			result = handleTempNoticeContent(buffer);
			break;
		case 102662:
			Logger.debug("com.example.RoomSocket", "***小喇叭（本平台所有房间）");
			result = handleBroadcastContent(buffer);
			break;
		case 102663:
			result = handleBroadcastNotice(buffer);
			break;
		case 102980:
			Logger.debug("com.example.RoomSocket", "主播麦克风开关");
			result = handleMicSwitch(buffer);
			break;
		case 104467:
			Logger.debug("com.example.RoomSocket", "收到烟花财神返回包");
			result = handleFortuneGodCashResult(buffer);
			break;
		case 1049217:
			Logger.debug("com.example.RoomSocket", "房间信息包");
			handleRoomInfo(buffer);
			break;
		case 1057109:
			Logger.debug("com.example.RoomSocket", "踢出房间并拉入房间黑名单");
			result = handleKickResult(buffer);
			break;
		case 1057111:
			Logger.debug("com.example.RoomSocket", "幸运道具中奖消息");
			result = handleLuckItem(buffer);
			break;
		case 1057113:
			Logger.debug("com.example.RoomSocket", "房间自己的个人信息包");
			handleSelfUserInfo(buffer);
			break;
		case 1057537:
			Logger.debug("com.example.RoomSocket", "收礼物(普通)");
			result = handleItemGift(buffer);
			break;
		case 2228243:
			Logger.debug("com.example.RoomSocket", "新的刷花");
			result = handleItemGiftMultiResult(buffer);
			break;
		case 2228760:
			Logger.debug("com.example.RoomSocket", "烟花财神的喇叭，分币");
			result = handleFortuneGodCash(buffer);
			break;
		case 16879879:
			Logger.debug("com.example.RoomSocket", "***大喇叭(发到所有平台)");
			result = handleAllBroadcast(buffer);
			break;
		case 17834357:
			// handleRoomKey sends the login request from inside this call, on the caller's thread.
			result = handleRoomKey(buffer);
			break;
		case 17895697:
			Logger.debug("com.example.RoomSocket", "心跳包，防止被踢");
			result = handleHeartbeat(buffer);
			break;
		case 17928772:
			Logger.debug("com.example.RoomSocket", "刷新币");
			result = handleRefreshCash(buffer);
			break;
		case 17928785:
			Logger.info("com.example.RoomSocket", "中转信息");
			result = handleVideoIpInfo(buffer);
			break;
		case 17928787:
			Logger.info("com.example.RoomSocket", "收到抬杠信息包 忽略 0");
			result = handleRaiseHandInfo(buffer);
			break;
		case 17928788:
			Logger.info("com.example.RoomSocket", "收到抬杠信息刷新包");
			result = handleRaiseHandRefresh(buffer);
			break;
		case 20026176:
			Logger.debug("com.example.RoomSocket", "押注返回的包");
			handleVoteCastResult(buffer);
			break;
		case 20026177:
			Logger.debug("com.example.RoomSocket", "抬杠押注，刷新双方票数");
			handleVoteCountUpdate(buffer);
			break;
		case 20026178:
			Logger.debug("com.example.RoomSocket", "告知用户开始最终投票");
			handleRaiseHandRefreshNotice(buffer);
			break;
		case 20026180:
			Logger.debug("com.example.RoomSocket", "抬杠最终投票的结果");
			handleVoteFinalResult(buffer);
			break;
		case 20026181:
			Logger.debug("com.example.RoomSocket", "得到发起关注返回包");
			result = handleFollowResult(buffer);
			break;
		case 20026182:
			Logger.debug("com.example.RoomSocket", "得到与某个用户关系");
			result = handleRelationResult(buffer);
			break;
		case 20026183:
			Logger.debug("com.example.RoomSocket", "参与抬杠，获得随机幸运奖励");
			result = handleLuckDrawResult(buffer);
			break;
		case 20026184:
			result = handleLuckyMoneyResult(buffer);
			break;
		case 20026192:
			Logger.debug("com.example.RoomSocket", "刷新包裹信息");
			handleRefreshPacket(buffer);
			break;
		case 20026196:
			Logger.debug("com.example.RoomSocket", "刷新用户粉丝数");
			result = handleFansCount(buffer);
			break;
		case 20026197:
			Logger.debug("com.example.RoomSocket", "得到用户粉丝数");
			result = handleFansCount(buffer);
			break;
		case 20026214:
			Logger.debug("com.example.RoomSocket", "房间当前杠题的信息(新)");
			result = handleTopicInfo(buffer);
			break;
		case 20026215:
			Logger.debug("com.example.RoomSocket", "进房间发一部分杠题列表下来(新)");
			result = handleTopicList(buffer);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Marks the socket disconnected first. A close error is printed and the rest of the method is
	 * skipped.
	 */
	public void disconnect() {
		try {
			connected = false;

			if (inputStream != null) {

				inputStream.close();
				outputStream = null;
			}
			if (outputStream != null) {

				outputStream.close();
				inputStream = null;
			}

			// Closing a java.net.Socket also closes its streams.
			if (socket != null) {
				socket.close();
				socket = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends command 20026216 with a ColorWord carrying the room id, the index in count and the
	 * user id in targetId.
	 */
	public void queryFans(int nRoomID, int index, int nUserID){

		Calendar calendarTmp = Calendar.getInstance();
		int iTempLen;
		iTempLen = SessionHeader.SIZE + ColorWord.SIZE;

		SessionHeader header = new SessionHeader();
		header.sessionB = 20026216;
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		ColorWord vote = new ColorWord();
		vote.roomId = nRoomID;
		vote.count = index;
		vote.targetId = nUserID;

		byte request[] = new byte[iTempLen];
		System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
		System.arraycopy(vote.encode(), 0, request, SessionHeader.SIZE,	ColorWord.SIZE);
		sendBytes(request);
	}

	/**
	 * @param nIndex 礼物ID
	 * @param nCon 给谁的ID
	 */
	public void sendLuxuryGift(int nIndex, int nCon, int nNum, int nLevel) {

		// Sends a luxury gift, command 9217, to user nCon, but only if that user is found in the
		// room. Both nicknames are cut to 20 characters and converted with CodecUtil.transform,
		// and nothing is sent if either is then longer than 49. batch is fixed at 1 and level at
		// 0. A reply with the same command goes to handleLuxuryGift.
		Logger.debug("com.example.RoomSocket", "进入_conferItemLuxurious");
		Calendar calendarTmp = Calendar.getInstance();
		int iTempLen;
		iTempLen = SessionHeader.SIZE + ConferBody.SIZE;

		SessionHeader header = new SessionHeader();
		header.sessionB = 9217;
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		UserInfo2 user = (UserInfo2) room.findUser(String.valueOf(nCon));

		if (user != null) {
			// strRecver holds self's nickname and strDonater the receiver's; ConferBody takes them
			// as senderName and receiverName.
			String strRecver = self.getNickName();
			String strDonater = user.getNickName();
			if (strRecver.length() > 20) {
				strRecver = strRecver.substring(0, 20);
			}
			if (strDonater.length() > 20) {
				strDonater = strDonater.substring(0, 20);
			}

			try {
				byte b[] = strRecver.getBytes("GB2312");
				strRecver = new String(CodecUtil.transform(b));
				b = strDonater.getBytes("GB2312");
				strDonater = new String(CodecUtil.transform(b));
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

			if (strRecver.length() <= 49
					&& strDonater.length() <= 49) {

				// 设置时间
				int timei = calendarTmp.get(Calendar.MONTH) + 1;
				// Calendar.MONTH counts from 0, hence the +1 above. The time text is month.day
				// hour:minute, two digits each.
				int timej = calendarTmp.get(Calendar.DATE);
				int timek = calendarTmp.get(Calendar.HOUR_OF_DAY);
				int timel = calendarTmp.get(Calendar.MINUTE);
				String strTMP = String.format("%02d.%02d %02d:%02d", timei, timej,
						timek, timel);

				Logger.debug("com.example.RoomSocket", "strTMP==" + strTMP);

				ConferBody send = new ConferBody();

				send.itemIndex = nIndex;
				send.toUserId = nCon;
				send.fromUserId = Integer.parseInt(self.getId());// 自己的ID

				send.senderName = strRecver.getBytes();
				send.receiverName = strDonater.getBytes();
				send.timeText = strTMP.getBytes();
				send.batch = 1;
				send.level = 0;

				byte[] pData = new byte[iTempLen];
				System.arraycopy(header.encode(), 0, pData, 0, SessionHeader.SIZE);
				System.arraycopy(send.encode(), 0, pData, SessionHeader.SIZE,
						ConferBody.SIZE);
				sendBytes(pData);
			}
		}

	}

	/**
	 * Sends a raise-hand voice under command 17928787: a SessionHeader, an IdHeader with idA =
	 * type, idB = numeric topic id and idD = XML byte length, then the GB2312 XML. These are the
	 * fields handleRaiseHandInfo reads on the way in. The XML is built by concatenation without
	 * escaping, so a value containing < or & fails the load check and nothing is sent.
	 */
	public void sendVoice(VoiceInfo info, int type) {
		XmlParser xml = new XmlParser();
		String strXMLInfo = "<?xml version=\"1.0\" encoding=\"GB2312\"?><voice><head><topicID>" + info.getTopicId()
				+ "</topicID><voiceindex>" + info.voiceIndex + "</voiceindex><parent>" + info.getParent()
				+ "</parent><useruseridx>" + info.getUserIdx()
				+ "</useruseridx><userusername>" + info.getUserName() + "</userusername><url>" + info.getUrl()
				+ "</url><seconds>" + info.getSeconds()
				+ "</seconds><txt>" + info.getText() + "</txt><width>" + info.getWidth() + "</width><height>"
				+ info.getHeight()
				+ "</height><type>" + type + "</type><image>" + info.imageUrl + "</image></head></voice>";
		if (!xml.load(strXMLInfo.getBytes())) {
			Logger.error("组装发送抬杠语音:sSendData 数据异常!");
		} else {
			byte[] byteArray = null;
			try {
				byteArray = strXMLInfo.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			int szContentLen = byteArray.length;

			// 总长度
			int iTempLen = SessionHeader.SIZE
					+ IdHeader.SIZE + szContentLen;

			byte buffer[] = new byte[iTempLen];

			SessionHeader header = new SessionHeader();
			header.sessionB = 17928787;
			header.sessionC = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
			header.sessionA = iTempLen;

			IdHeader longInfo = new IdHeader();
			longInfo.idA = type;
			longInfo.idB = Integer.valueOf(info.getTopicId());
			longInfo.idD = szContentLen;

			System.arraycopy(header.encode(), 0, buffer, 0, SessionHeader.SIZE);
			System.arraycopy(longInfo.encode(), 0, buffer, SessionHeader.SIZE, IdHeader.SIZE);
			try {
				System.arraycopy(strXMLInfo.getBytes("GB2312"), 0, buffer, SessionHeader.SIZE + IdHeader.SIZE, szContentLen);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			sendBytes(buffer);
		}
	}

	/**
	 * roomId and roomKey feed enterRoomWithKey, so set them before the server's key arrives.
	 */
	public void setLoginParams(String hostname, int port, String roomId, String key){
		this.loginName = hostname;
		this.loginType = port;
		this.roomId = roomId;
		this.roomKey = key;
	}

	/**
	 * Must run before the room key arrives: handleRoomKey checks the password and enterRoomWithKey
	 * copies both values.
	 */
	public void setAccount(String account, String password) {
		self.id = account;
		self.password = password;
	}

	/**
	 * 查询用户粉丝数
	 * @param nUserID 用户ID
	 */
	public boolean queryFans(int nUserID){
		// The answer, command 20026197, goes through handleFansCount to message 1243. Room and
		// count are sent as 0, and true is returned without waiting.
		Logger.debug("com.example.RoomSocket", "查询用户粉丝数" + nUserID);
		Calendar calendarTmp = Calendar.getInstance();
		int iTempLen;
		iTempLen = SessionHeader.SIZE + ColorWord.SIZE;

		SessionHeader header = new SessionHeader();
		header.sessionB = 20026197;
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		ColorWord vote = new ColorWord();
		vote.roomId = 0;
		vote.count = 0;
		vote.targetId = nUserID;	//用户ID

		byte request[] = new byte[iTempLen];
		System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
		System.arraycopy(vote.encode(), 0, request, SessionHeader.SIZE,	ColorWord.SIZE);
		sendBytes(request);

		return true;
	}

	/**
	 * 查询用户关系
	 * @param nUserID 用户ID
	 */
	public boolean queryRelation(int nUserID, int roomid){
		// The answer comes back as command 20026182 through handleRelationResult; the return value
		// does not reflect it.
		Logger.debug("com.example.RoomSocket", "查询与某个用户关系:" + nUserID + "|" + roomid);
		Calendar calendarTmp = Calendar.getInstance();
		int iTempLen;

		iTempLen = SessionHeader.SIZE + ColorWord.SIZE;
		SessionHeader header = new SessionHeader();
		header.sessionB = 20026182;
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		ColorWord vote = new ColorWord();
		vote.roomId = roomid;
		vote.count = 0;
		vote.targetId = nUserID;	//用户ID

		byte request[] = new byte[iTempLen];
		System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
		System.arraycopy(vote.encode(), 0, request, SessionHeader.SIZE,	ColorWord.SIZE);
		sendBytes(request);

		return true;
	}

	/**
	 * 发送临时公告
	 * @param szContent 临时公告内容
	 */
	public boolean sendTempNotice(int nIndex,String szContent){

		// The frame has the fixed TempNoticePacket size. The formatting tags are fixed and only Tx
		// carries the transformed text; if encoding throws, the XML stays empty and the frame is
		// still sent.
		int iTempLen = SessionHeader.SIZE + TempNoticePacket.SIZE;
		byte buffer[] = new byte[iTempLen];
		String strXMLInfo = "";
		try {
			byte byteArray[] = szContent.getBytes("GB2312");
			strXMLInfo = new String(CodecUtil.transform(byteArray));
			strXMLInfo = "<TempLog><B>0</B><I>0</I><U>0</U><FC>000000</FC><Si>14</Si><Ff>宋体</Ff><Fa></Fa><Ac>000000</Ac><Tx>"
					+ strXMLInfo + "</Tx></TempLog>";
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar calendarTmp = Calendar.getInstance();

		SessionHeader header = new SessionHeader();
		header.sessionB = 86278;
		header.sessionC = (int)(calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;

		TempNoticePacket send = new TempNoticePacket();
		send.fromUserId = nIndex;
		send.content = strXMLInfo.getBytes();

		System.arraycopy(header.encode(), 0, buffer, 0, SessionHeader.SIZE);
		System.arraycopy(send.encode(), 0, buffer, SessionHeader.SIZE, TempNoticePacket.SIZE);

		sendBytes(buffer);
		return true;
	}

	/**
	 * Sends a voice aimed at one user, with the same command and header layout as sendVoice. idA
	 * is fixed at 1, and AtUseridx and AtUserName are in the XML, which handleRaiseHandInfo copies
	 * into all the target fields. Returns false only when the XML fails to load, and true
	 * otherwise, even after an encoding error.
	 */
	public boolean sendAtVoice(VoiceInfo info) {

		XmlParser xml = new XmlParser();
		try {
			byte byteArray[] = info.toUserName.getBytes("GB2312");
			String szUserName = new String(CodecUtil.transform(byteArray));

			String strXMLInfo = "<?xml version=\"1.0\" encoding=\"GB2312\"?><voice><head><topicID>" +
					info.getTopicId() + "</topicID><parent>" +
					info.getParent() + "</parent><useruseridx>" +
					info.getUserIdx() + "</useruseridx>" +
					"<url>" + info.getUrl() + "</url>" +
					"<seconds>" + info.getSeconds() + "</seconds><txt>" + info.getText() + "</txt>" +
					"<AtUseridx>" + info.toUserId + "</AtUseridx><AtUserName>" + szUserName + "</AtUserName>" +
					"<image>" + info.imageUrl + "</image></head></voice>";

			Logger.debug("com.example.RoomSocket", "组装发送抬杠语音:sSendData="+strXMLInfo);
			if (!xml.load(strXMLInfo.getBytes())) {
				System.out.print("组装发送抬杠语音:sSendData 数据异常!");
				return false;
			}

			int szContentLen = strXMLInfo.getBytes("GB2312").length;

			// 总长度
			int iTempLen = SessionHeader.SIZE
					+ IdHeader.SIZE + szContentLen;

			byte buffer[] = new byte[iTempLen];

			SessionHeader header = new SessionHeader();
			header.sessionB = 17928787;
			header.sessionC = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
			header.sessionA = iTempLen;

			IdHeader longInfo = new IdHeader();
			longInfo.idA = 1;
			longInfo.idB = Integer.valueOf(info.getTopicId());
			longInfo.idD = szContentLen; // 数据长度

			System.arraycopy(header.encode(), 0, buffer, 0, SessionHeader.SIZE);
			System.arraycopy(longInfo.encode(), 0, buffer, SessionHeader.SIZE, IdHeader.SIZE);
			try {
				System.arraycopy(strXMLInfo.getBytes("GB2312"), 0, buffer, SessionHeader.SIZE + IdHeader.SIZE, szContentLen);
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

			sendBytes(buffer);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;

	}

	/** ChatRoom fills the sender, target and chat type under its own names. */
	public static void takeRoomNames(ChatMessage chatMsg) {
		// sendChatXml and sendPrivateChat read fromName, fromId, toName, toId and target. target
		// becomes chatType as a decimal string, so sendChatXml's parseInt succeeds.
		chatMsg.fromName = chatMsg.sender;
		chatMsg.fromId = chatMsg.senderId;
		chatMsg.toName = chatMsg.toUserName;
		chatMsg.toId = chatMsg.toUserId;
		chatMsg.target = String.valueOf(chatMsg.chatType);
	}

	/**
	 * Sends a chat under command 102662, the command dispatch routes to handleBroadcastContent,
	 * with 17 tags: sendChatXml's 14 with Rd in place of Tp and Rt in place of Rp, plus PFID, FID
	 * and ER. Fr is converted but To is written from toName unchanged. The AVText type is always
	 * 1, and the text is not remembered in lastText.
	 */
	public boolean sendPrivateChat(ChatMessage chatMsg, String chat){
		takeRoomNames(chatMsg);
		String names[] = { "Fr", "Fa", "B", "I", "U", "FC", "Tx", "Rd", "To",
				"CF", "CT", "Ft", "Fs", "Rt", "PFID", "FID","ER" };
		String values[] = new String[17];

		// 记住聊天信息，用于对话
		chatMessage = chatMsg;

		String myName = null;

		try {
			// 将发送方的昵称转换成GB2312编码的字符串
			byte b[] = chatMsg.fromName.getBytes("GB2312");
			myName = new String(CodecUtil.transform(b));
			b = chatMsg.toName.getBytes("GB2312");
			new String(CodecUtil.transform(b));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String targetName = chatMsg.toName;

		values[0] = myName;
		values[1] = chatMsg.face;
		values[2] = chatMsg.bold ? "1" : "0";
		values[3] = chatMsg.italic ? "1" : "0";
		values[4] = chatMsg.underline ? "1" : "0";
		values[5] = String.valueOf(chatMsg.fontColor);
		values[6] = chat;
		values[7] = chatMsg.target;
		values[8] = targetName;
		values[9] = String.valueOf(chatMsg.fromId);
		values[10] = String.valueOf(chatMsg.toId);
		values[11] = chatMsg.fontName;
		values[12] = String.valueOf(chatMsg.fontSize);
		values[13] = chatMsg.reply ? "1" : "0";
		// PFID and ER are fixed at 1 and 0, and FID repeats the sender id.
		values[14] = "1";
		values[15] = String.valueOf(chatMsg.fromId);
		values[16] = "0";

		XmlParser xml = new XmlParser();
		String partXml = new String(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><Log></Log>");
		if (!xml.load(partXml.getBytes())) {
			return false;
		}

		// 生成xml数据包字符串
		partXml = XmlParser.build(names, values, 17);

		Calendar calendarTmp = Calendar.getInstance();

		if (!xml.load(partXml.getBytes())) {
			return false;
		}

		byte[] byteArray = null;
		try {
			byteArray = partXml.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		byte[] szData = byteArray;

		// 长度
		int szSound = SessionHeader.SIZE + AVText.SIZE
				+ szData.length;

		byte[] sc = new byte[szSound];

		SessionHeader header = new SessionHeader();
		header.sessionB = 102662;
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = szSound;

		AVText send = new AVText();
		send.type = 1;
		send.length = szData.length;
		String userID = String.valueOf(chatMsg.toId);
		if (userID.length() < 20) {
			send.sender = userID.getBytes();
		}
		System.arraycopy(header.encode(), 0, sc, 0, SessionHeader.SIZE);
		System.arraycopy(send.encode(), 0, sc, SessionHeader.SIZE,
				AVText.SIZE);

		try {
			System.arraycopy(partXml.getBytes("GB2312"), 0, sc,
					SessionHeader.SIZE + AVText.SIZE, szData.length);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		sendBytes(sc);

		return true;
	}

	/**
	 * Returns true whatever sendChatXml reports.
	 */
	public boolean sendPrivateChat(ChatMessage chatMsg, String chat, boolean isPrivate){
		takeRoomNames(chatMsg);
		sendChatXml(chatMsg, chat, isPrivate, false);

		return true;
	}

	/**
	 * Opens the socket (the happy.server.host system property can override the host), sets a
	 * three-second read timeout, then starts the reader thread. Any failure returns false before
	 * the thread exists. connected is set before start, and Thread.start makes earlier writes
	 * visible to the new thread.
	 */
	public boolean connectServer(String hostname, int port) {
		boolean bReturn = true;
		try {

			Logger.debug("com.example.RoomSocket", "connectServer：sServer, nPort=="
					+ hostname + ";" + port);

			socket = new Socket(System.getProperty("happy.server.host", hostname), port);

			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();

			// With SO_TIMEOUT at 3000 ms, a read that waits longer throws SocketTimeoutException
			// instead of blocking.
			socket.setSoTimeout(3 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			bReturn = false;
			return bReturn;
		}

		receiverThread = new Thread(readerTask);
		connected = true;
		receiverThread.start();

		return bReturn;
	}

	/**
	 * Applies a balance update by the kind in timeA: 1 or 5 sets cash from timeB, 2 or 6 sets coin
	 * from timeC, and 4 or 7 sets both; other kinds change nothing. 1233 with arg1 1 is sent for
	 * any packet of the exact size.
	 */
	public int handleRefreshCash(Packet buffer){
		int nRetValue;
		int iTempLen = SessionHeader.SIZE + TimeHeader.SIZE;

		if (!(buffer.length() == iTempLen)) {
			return -1;
		}

		TimeHeader longInfo = new TimeHeader();
		longInfo.decode(buffer.data, SessionHeader.SIZE,
				TimeHeader.SIZE);

		Logger.debug("com.example.RoomSocket", "刷新币cash:" + longInfo.timeB + ", " + longInfo.timeC + ", " + longInfo.timeA);

		nRetValue = 0;
		if (longInfo.timeA == 1 || longInfo.timeA == 5) {
			self.setCash((int)longInfo.timeB);
		} else if (longInfo.timeA == 2 || longInfo.timeA == 6) {
			self.setCoin((int)longInfo.timeC);
		} else if (longInfo.timeA == 4 || longInfo.timeA == 7) {
			self.setCash((int)longInfo.timeB);
			self.setCoin((int)longInfo.timeC);
		}

		handler.sendMessage(handler.obtainMessage(1233,
				1, 0, Integer.valueOf(0)));
		return nRetValue;
	}

	/**
	 * 请求财神信息
	 */
	public void sendFortuneRequest() {
		// Fortune request, command 104467: an ItemGiftPacket with item 502, the price of gift 550
		// (200000 when unknown), mode 0, type 11, song indexes 0 to 13, one item in one batch, and
		// flag 19 set. The sender name is self's nickname cut to 20 characters and transformed,
		// and the room title is room.announcement. Nothing is sent when the name exceeds 49
		// characters; roomId and self's id must be numeric.
		int iTempLen;
		iTempLen = SessionHeader.SIZE + ItemGiftPacket.SIZE;

		SessionHeader header = new SessionHeader();
		header.sessionB = 104467;
		Calendar calendarTmp = Calendar.getInstance();
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		String strRecver = self.getNickName();
		String strDonater = room.announcement;
		if (strRecver.length() > 20) {
			strRecver = strRecver.substring(0, 20);
		}

		try {
			byte b[] = strRecver.getBytes("GB2312");
			strRecver = new String(CodecUtil.transform(b));
			b = strDonater.getBytes("GB2312");
			strDonater = new String(CodecUtil.transform(b));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		if (strRecver.length() <= 49) {
			int timei = calendarTmp.get(Calendar.MONTH) + 1;
			int timej = calendarTmp.get(Calendar.DATE);
			int timek = calendarTmp.get(Calendar.HOUR_OF_DAY);
			int timel = calendarTmp.get(Calendar.MINUTE);
			String strTMP = String.format("%02d.%02d %02d:%02d", timei, timej,timek, timel);
			Logger.debug("com.example.RoomSocket", "strTMP==" + strTMP);

			ItemGiftPacket send = new ItemGiftPacket();

			send.itemIndex = 502;
			send.price = getGiftPrice(550);
			send.mode = 0;
			send.type = 11;
			for (int i = 0; i < 14; i++) {
				send.songIndexes[i] = (byte) i;
			}
			send.batch = 1; // 批次
			send.count = 1; // 数量
			send.propId = 0;
			send.flags[0] = 0;
			send.flags[3] = 0;
			send.flags[19] = 1;

			send.fromUserId = Integer.parseInt(self.getId());
			send.roomId = Integer.parseInt(roomId);
			send.senderName = strRecver.getBytes();
			send.roomTitle = strDonater.getBytes();
			send.result = 0;
			byte[] request = new byte[iTempLen];
			System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
			System.arraycopy(send.encode(), 0, request, SessionHeader.SIZE,
					ItemGiftPacket.SIZE);

			sendBytes(request);
		}

	}

	/**
	 * Command 20026184 with the price in value and 4 in the roomId field; the answer arrives
	 * through handleLuckyMoneyResult as 1255.
	 */
	public void buyLuckyBag(int nPrice, int nCount) {
		Calendar calendarTmp = Calendar.getInstance();
		int iTempLen = SessionHeader.SIZE + ColorWord.SIZE;

		SessionHeader header = new SessionHeader();
		header.sessionB = 20026184;
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		ColorWord vote = new ColorWord();
		vote.value = nPrice;
		vote.roomId = 4;

		byte request[] = new byte[iTempLen];
		System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
		System.arraycopy(vote.encode(), 0, request, SessionHeader.SIZE, ColorWord.SIZE);
		sendBytes(request);
	}

	/**
	 * 房间道具赠送包（普通道具）
	 * 调用条件：赠送道具(礼物)时
	 */
	public void sendItemGift(int nIndex, int nUserID, int nNum) {

		// Normal gift, command 1057537: a ConferItem with item, receiver and count, reserved 0 and
		// type 1. The reply with the same command goes to handleItemGift.
		Logger.debug("com.example.RoomSocket", "进入送道具_conferItem");
		Logger.debug("com.example.RoomSocket", "nIndex,nUserID,nNum==" + nIndex + ", " + nUserID
				+ ", " + nNum);
		Calendar calendarTmp = Calendar.getInstance();
		int iTempLen;
		iTempLen = SessionHeader.SIZE + ConferItem.SIZE;

		SessionHeader header = new SessionHeader();
		header.sessionB = 1057537;
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		ConferItem send = new ConferItem();
		send.itemIndex = nIndex;
		send.toUserId = nUserID;
		send.count = nNum;
		send.reserved = 0;
		send.type = 1;

		byte request[] = new byte[iTempLen];
		System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
		System.arraycopy(send.encode(), 0, request, SessionHeader.SIZE,
				ConferItem.SIZE);

		sendBytes(request);

	}

	/**
	 * 发起关注
	 * @param userId 被关注的userID
	 */
	public boolean followUser(int userId){
		// Command 20026181 with the target in targetId; the result comes back through
		// handleFollowResult as 1244.
		Logger.debug("com.example.RoomSocket", "发起关注:" + userId);

		Calendar calendarTmp = Calendar.getInstance();
		int iTempLen;
		iTempLen = SessionHeader.SIZE + ColorWord.SIZE;

		SessionHeader header = new SessionHeader();
		header.sessionB = 20026181;
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		ColorWord vote = new ColorWord();
		vote.roomId = 0;
		vote.count = 0;
		vote.targetId = userId;

		byte request[] = new byte[iTempLen];
		System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
		System.arraycopy(vote.encode(), 0, request, SessionHeader.SIZE,	ColorWord.SIZE);
		sendBytes(request);

		return true;
	}

	/**
	 * After an exact size check, reports a multi-gift result as a GiftNotice in message 1128 with
	 * arg1 1. When self is the sender, an analytics event records the item, with the count field
	 * as its value.
	 */
	public int handleItemGiftMultiResult(Packet buffer){

		Logger.debug("com.example.RoomSocket", "进入_DoConferItemMultiNewRes");
		int nReturn;

		int iTempLen;
		iTempLen = SessionHeader.SIZE
					+ ConferItemResult.SIZE;
		if (!(buffer.length() == iTempLen)) {
			nReturn = -1;
			return nReturn;
		}

		ConferItemResult longInfo = new ConferItemResult();
		longInfo.decode(buffer.data, SessionHeader.SIZE, ConferItemResult.SIZE);

		int nItemIndex = longInfo.itemIndex;
		int nNum = longInfo.receivedCount;
		int nCon = longInfo.fromUserId;
		int nTo = longInfo.toUserId;
		int nCash = longInfo.count;

		Logger.debug("com.example.RoomSocket", "nItemIndex::" + nItemIndex);

		if (nCon == Integer.valueOf(self.getId()).intValue()) { // 自己发的
			MobclickAgent.onEvent(context, "ConferItem", String.valueOf(longInfo.itemIndex), nCash);
		}

		try {
			getAppStatus();
			if (!AppStatus.listeners.isEmpty()) {
				Iterator iterator = AppStatus.listeners.iterator();
				while (iterator.hasNext()
						&& Integer.valueOf(((GiftItem) iterator.next()).index).intValue() != nItemIndex) {
				}

				String gm = "";
				if (gm.equals("2") || gm.equals("3")) {
					nReturn = 0;
					return nReturn;
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		GiftNotice gift = new GiftNotice();
		gift.giftId = longInfo.itemIndex;
		gift.count = longInfo.count;
		gift.senderId = longInfo.fromUserId;
		gift.receiverId = longInfo.toUserId;
		gift.roomId = longInfo.roomId;

		handler.sendMessage(handler.obtainMessage(
				1128, 1, 0,
				gift));
		nReturn = 0;

		return nReturn;

	}

	/**
	 * Uses the same frame and checks as sendFortuneRequest, but for item 510 at its own price,
	 * with mode 2, type 0, count 0, and only the first flag set.
	 */
	public void sendFortuneRequestNew() {
		int iTempLen;
		iTempLen = SessionHeader.SIZE + ItemGiftPacket.SIZE;

		SessionHeader header = new SessionHeader();
		header.sessionB = 104467;
		Calendar calendarTmp = Calendar.getInstance();
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		String strRecver = self.getNickName();
		String strDonater = room.announcement;
		if (strRecver.length() > 20) {
			strRecver = strRecver.substring(0, 20);
		}

		try {
			byte b[] = strRecver.getBytes("GB2312");
			strRecver = new String(CodecUtil.transform(b));
			b = strDonater.getBytes("GB2312");
			strDonater = new String(CodecUtil.transform(b));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		if (strRecver.length() <= 49) {
			// 设置时间
			int timei = calendarTmp.get(Calendar.MONTH) + 1;
			int timej = calendarTmp.get(Calendar.DATE);
			int timek = calendarTmp.get(Calendar.HOUR_OF_DAY);
			int timel = calendarTmp.get(Calendar.MINUTE);
			String strTMP = String.format("%02d.%02d %02d:%02d", timei, timej,
					timek, timel);

			Logger.debug("com.example.RoomSocket", "strTMP==" + strTMP);

			ItemGiftPacket send = new ItemGiftPacket();

			send.itemIndex = 510;
			send.price = getGiftPrice(510);
			send.mode = 2;

			send.type = 0;
			send.batch = 1; // 批次
			send.count = 0;
			send.propId = 0;
			send.flags[0] = 0;

			send.fromUserId = Integer.parseInt(self.getId());// 自己的ID
			send.roomId = Integer.parseInt(roomId);

			send.senderName = strRecver.getBytes();
			send.roomTitle = strDonater.getBytes();
			send.result = 0;

			byte[] request = new byte[iTempLen];
			System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
			System.arraycopy(send.encode(), 0, request, SessionHeader.SIZE,
					ItemGiftPacket.SIZE);

			sendBytes(request);
		}

	}

	/**
	 * Vote command 20026176 carrying the topic's vote1 in roomId, vote2 in targetId, the price in
	 * value, and a 20-byte extra block written by ByteUtils.writeInt. sessionD is left unset here,
	 * unlike in vote.
	 */
	public void sendTalkVoteRequest(int nPrice){

		Logger.debug("com.example.RoomSocket", "DoTalkVote");

		Calendar calendarTmp = Calendar.getInstance();
		int iTempLen;

		iTempLen = SessionHeader.SIZE
					+ 	ColorWord.SIZE;

		SessionHeader header = new SessionHeader();

		header.sessionB = 20026176;
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;

		ColorWord send = new ColorWord();
		send.roomId = Integer.valueOf(room.roomInfo.getVote1());
		send.targetId = Integer.valueOf(room.roomInfo.getVote2());
		send.value = nPrice;
		byte []strRecver= new byte[20];
		ByteUtils.writeInt(4, strRecver, (20-4));
		send.extra = strRecver;

		byte request[] = new byte[iTempLen];
		System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
		System.arraycopy(send.encode(), 0, request, SessionHeader.SIZE,	ColorWord.SIZE);

		sendBytes(request);
	}

	/**
	 * Spends one lucky kiss on side 1 (blue) or 2 (red) of the room's debate topic: a ColorWord
	 * whose roomId field carries the side and whose value carries the count, under the vote
	 * message of sendTalkVoteRequest.
	 */
	public void vote(int side) {
		int iTempLen = SessionHeader.SIZE + ColorWord.SIZE;
		SessionHeader header = new SessionHeader();
		header.sessionB = 20026176;
		header.sessionC = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		ColorWord send = new ColorWord();
		send.roomId = side;
		send.value = 1;

		byte request[] = new byte[iTempLen];
		System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
		System.arraycopy(send.encode(), 0, request, SessionHeader.SIZE, ColorWord.SIZE);
		sendBytes(request);
	}

	/** Side chosen in the man (1) / woman (2) poll, sent by sendVote. */
	private int pollChoice = 0;

	/**
	 * Only stores the choice. Until it is called the choice is 0, and sendVote then sends side 0.
	 */
	public void setVote(int choice) {
		pollChoice = choice;
	}

	/** Sends the poll choice that setVote set, as a vote. */
	public void sendVote() {
		vote(pollChoice);
	}

	/**
	 * Asks for the debate messages with indexes start to end of the room's topic, answered like
	 * the part of the topic list sent on entering (20026215): ColorWord {roomId, count = start,
	 * targetId = end}.
	 */
	public void loadDebateMessages(int nRoomID, int start, int end) {
		int iTempLen = SessionHeader.SIZE + ColorWord.SIZE;
		SessionHeader header = new SessionHeader();
		header.sessionB = 20026215;
		header.sessionC = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		ColorWord send = new ColorWord();
		send.roomId = nRoomID;
		send.count = start;
		send.targetId = end;

		byte request[] = new byte[iTempLen];
		System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
		System.arraycopy(send.encode(), 0, request, SessionHeader.SIZE, ColorWord.SIZE);
		sendBytes(request);
	}

	/**
	 * Reply to sendItemGift, exact size only; a wrong size returns -1. Result 1 announces a
	 * GiftNotice as 1128; results -1 to -4 send 1132 with a prompt, -1 also resetting cash to the
	 * balance, and other results return 0 silently.
	 */
	public int handleItemGift(Packet buffer){
		int nReturn = -1;
		Logger.debug("com.example.RoomSocket", "进入_doConferItemMultiNew");
		int iTempLen;
		iTempLen = SessionHeader.SIZE + ConferItem.SIZE;

		if (buffer.length() == iTempLen) {
			ConferItem longInfo = new ConferItem();
			longInfo.decode(buffer.data, SessionHeader.SIZE, ConferItem.SIZE);
			int nItemIndex = longInfo.itemIndex;
			int nExtra = longInfo.extra;
			int nRetVal = longInfo.result;
			int nFrom = longInfo.fromUserId;
			int nTo = longInfo.toUserId;
			int nCash = longInfo.cash;
			int nSType = longInfo.count;
			int nCnt = longInfo.reserved;

			Logger.debug("com.example.RoomSocket", "nItemIndex::" + nItemIndex);
			Logger.debug("com.example.RoomSocket", "nRetVal==" + longInfo.result);

			if (nRetVal == 1) {
				//成功
				if (nFrom == Integer.valueOf(self.getId()).intValue()) {// 自己发的
					Logger.debug("com.example.RoomSocket", "自己发送的礼物,返回币：" + longInfo.balance);
					MobclickAgent.onEvent(context, "ConferItem", String.valueOf(longInfo.itemIndex), nSType);
				}
				if (longInfo.toUserId == Integer.valueOf(self.getId()).intValue()) {
					Logger.debug("com.example.RoomSocket", "收金币:" + longInfo.receivedCash + ", " + longInfo.receivedCash);
					// When self receives, items 10000 to 20000 set cash and all others set spent;
					// item 15000 updates cash and item 300 updates spent.
					if (nItemIndex >= 10000 && nItemIndex <= 20000) {
						self.setCash(longInfo.receivedCash);
					} else
						self.spent = longInfo.receivedCash;
				} else {
					try {
						getAppStatus();
						if (!AppStatus.listeners.isEmpty()) {
							Iterator iterator = AppStatus.listeners.iterator();
							while (iterator.hasNext()
									&& Integer.valueOf(((GiftItem) iterator.next()).index).intValue() != nItemIndex) {
							}

							String gm = "";
							if (gm.equals("2") || gm.equals("3")) {
								nReturn = 0;
								return nReturn;
							}
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				GiftNotice gift = new GiftNotice();
				gift.giftId = longInfo.itemIndex;
				gift.count = longInfo.count;
				gift.senderId = longInfo.fromUserId;
				gift.receiverId = longInfo.toUserId;
				gift.roomId = longInfo.roomId;
				handler.sendMessage(handler.obtainMessage(1128, 1, 0, gift));
			} else {
				String szPrompt;
				if (nRetVal == -1) {
					szPrompt = "您的币不足，请充值!";
					self.setCash(longInfo.balance);
				} else if (nRetVal == -2) {
					szPrompt = "赠送道具失败!";
				} else if (nRetVal == -3) {
					szPrompt = "赠送失败，你的赠与对象离开了聊天室!";
				} else {
					if (nRetVal != -4) {
						return 0;
					}
					szPrompt = "不能赠送道具给游客!";
				}

				handler.sendMessage(handler.obtainMessage(
						1132, 0, 0,
						szPrompt));
			}

			nReturn = 0;
		}

		return nReturn;
	}

	/**
	 * Bare header with command 20026192; handleRefreshPacket answers with 1257.
	 */
	public void sendRefreshPacket(){
		int iTempLen;
		iTempLen = SessionHeader.SIZE;
		Calendar calendarTmp = Calendar.getInstance();
		SessionHeader header = new SessionHeader();
		header.sessionA = iTempLen;
		header.sessionB = 20026192;
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionD = sequence++;

		byte request[] = new byte[iTempLen];
		System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);

		sendBytes(request);
	}

	/**
	 * Command 20026179 with the topic's vote1 in roomId and the state in value.
	 */
	public void  sendNoticeState(int state){

		Calendar calendarTmp = Calendar.getInstance();
		int iTempLen = SessionHeader.SIZE + ColorWord.SIZE;
		SessionHeader header = new SessionHeader();
		header.sessionB = 20026179;
		header.sessionC = (int) (calendarTmp.getTimeInMillis() / 1000);
		header.sessionA = iTempLen;
		header.sessionD = sequence++;

		ColorWord vote = new ColorWord();
		vote.roomId = Integer.valueOf(room.roomInfo.getVote1());

		vote.value = state;

		byte request[] = new byte[iTempLen];
		System.arraycopy(header.encode(), 0, request, 0, SessionHeader.SIZE);
		System.arraycopy(vote.encode(), 0, request, SessionHeader.SIZE,	ColorWord.SIZE);

		sendBytes(request);

	}

	/**
	 * Reply and broadcast for luxury gifts, exact size only. Names are decoded with
	 * CodecUtil.reverse and GB2312. Result 1 takes cash from the packet when self sent or received
	 * the gift, and sends a GiftNotice with names and message as 1129. Results -1 to -4 send 1132
	 * prompts as in handleItemGift.
	 */
	public int handleLuxuryGift(Packet buffer) {
		Logger.debug("com.example.RoomSocket", "进入_doConferItemMultiLuxurious");
		int nReturn;
		if (buffer.length() != SessionHeader.SIZE + ConferBody.SIZE) {
			nReturn = -1;
			return nReturn;
		}

		SessionHeader header = new SessionHeader();
		header.decode(buffer.data);
		ConferBody longInfo = new ConferBody();
		longInfo.decode(buffer.data, SessionHeader.SIZE, ConferBody.SIZE);
		int nMultiRoomID = header.sessionD;
		int nItemIndex = longInfo.itemIndex;
		int nRoomID = longInfo.roomId;
		int nRetVal = longInfo.result;
		int nFrom = longInfo.fromUserId;
		int nTo = longInfo.toUserId;
		int nLevel = longInfo.level;
		int nCash = longInfo.cash;
		Logger.debug("com.example.RoomSocket", "nMultiRoomID,nItemIndex==" + nMultiRoomID + "; " + nItemIndex);
		// params[3] equal to self's id makes self the sender, so the success branch updates self's
		// cash and records the analytics event.
		if (longInfo.params[3] == Integer.valueOf(self.getId()).intValue()) {
			longInfo.fromUserId = longInfo.params[3];
			nFrom = longInfo.fromUserId;
		}

		String strMessage = "";
		String strReceiver = null;
		String strSender = null;
		try {
			byte[] bytes = CodecUtil.reverse(longInfo.senderName);
			strSender = new String(bytes, "GB2312");
			bytes = CodecUtil.reverse(longInfo.receiverName);
			strReceiver = new String(bytes, "GB2312");
			strMessage = new String(longInfo.message, "GB2312").trim();
			Logger.debug("com.example.RoomSocket", "赠言内容==" + strMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (nRetVal == 1) {
			if (nFrom == Integer.valueOf(self.getId()).intValue()) {
				self.setCash(nCash);
				MobclickAgent.onEvent(context, "ConferItemLuxurious", String.valueOf(nItemIndex));
			}
			if (nTo == Integer.valueOf(self.getId()).intValue()) {
				self.setCash(nCash);
			}
			GiftNotice gift = new GiftNotice();
			gift.giftId = nItemIndex;
			gift.count = 1;
			gift.senderId = nFrom;
			gift.receiverId = nTo;
			gift.level = nLevel;
			gift.roomId = nRoomID;
			gift.senderName = strSender.trim();
			gift.receiverName = strReceiver.trim();
			gift.message = strMessage;
			handler.sendMessage(handler.obtainMessage(1129, 1, 0, gift));
		} else {
			String szPrompt;
			if (nRetVal == -1) {
				szPrompt = "您的币不足，请充值!";
				self.setCash(longInfo.cash);
			} else if (nRetVal == -2) {
				szPrompt = "赠送道具失败!";
			} else if (nRetVal == -3) {
				szPrompt = "赠送失败，你的赠与对象离开了聊天室!";
			} else {
				if (nRetVal != -4) {
					return 0;
				}
				szPrompt = "不能赠送道具给游客!";
			}
			handler.sendMessage(handler.obtainMessage(1132, 0, 0, szPrompt));
		}
		nReturn = 0;
		return nReturn;
	}

	/**
	 * Reply to the fortune requests, exact size only. On result 1, a sessionD of 10 returns 0 with
	 * no change. Otherwise cash is replaced by the packet's cash when self sent it, or increased
	 * by it when someone else did, and the new cash goes out as 1179. Failure results send 1132
	 * with a prompt.
	 */
	public int handleFortuneGodCashResult(Packet buffer) {
		Logger.debug("com.example.RoomSocket", "buffer.GetBufferLen():" + buffer.length());
		int nReturn;
		if (buffer.length() != SessionHeader.SIZE + ItemGiftPacket.SIZE) {
			nReturn = -1;
			return nReturn;
		}

		SessionHeader header = new SessionHeader();
		header.decode(buffer.data);
		ItemGiftPacket longInfo = new ItemGiftPacket();
		longInfo.decode(buffer.data, SessionHeader.SIZE, ItemGiftPacket.SIZE);
		int nRetVal = longInfo.result;
		Logger.debug("com.example.RoomSocket", "nRetVal:" + nRetVal);
		Logger.debug("com.example.RoomSocket", "nItemIndex:" + longInfo.itemIndex);
		if (nRetVal == 1) {
			int nFrom = longInfo.fromUserId;
			Logger.debug("com.example.RoomSocket", "nFromeUserID:" + nFrom);
			int nMultiRoomID = header.sessionD;
			int nItemIndex = longInfo.itemIndex;
			// Items 500 to 505 are counted as 550 for the analytics event.
			if (nItemIndex >= 500 && nItemIndex <= 505) {
				nItemIndex = 550;
			}
			if (nMultiRoomID == 10) {
				return 0;
			}
			int nCash = longInfo.cash;
			Logger.debug("com.example.RoomSocket", "我的币值:" + self.cash);
			Logger.debug("com.example.RoomSocket", "nCash:" + nCash);
			if (nFrom == Integer.valueOf(self.getId()).intValue()) {
				self.setCash(nCash);
				MobclickAgent.onEvent(context, "ConferItemLuxurious", nItemIndex);
			} else {
				// Example: own cash of 1000 and a packet cash of 50 from another user gives 1050.
				self.setCash(self.cash + nCash);
			}
			Logger.debug("com.example.RoomSocket", "更新后的币值:" + self.cash);
			handler.sendMessage(handler.obtainMessage(1179, 0, 0, Integer.valueOf(self.cash)));
		} else {
			String szPrompt = null;
			if (nRetVal == -1) {
				szPrompt = "您的币不足，请充值!";
			} else if (nRetVal != 1) {
				szPrompt = "发送失败!";
			}
			handler.sendMessage(handler.obtainMessage(1132, 0, 0, szPrompt));
		}
		nReturn = 0;
		return nReturn;
	}

	/**
	 * Announces a fortune event in this room as a GiftResult in message 1178. Names are decoded by
	 * CodecUtil.reverse, the sender name becomes a fixed label when anonymous is 1, and a bonus
	 * share is computed for other users. Exact size only; an exception while building drops the
	 * message but still returns 0.
	 */
	public int handleFortuneGodCash(Packet buffer){
		int nReturn;

		int iTempLen = SessionHeader.SIZE
				+ ConfigPacket.SIZE;
		if (!(buffer.length() == iTempLen)) {
			nReturn = -1;
			return nReturn;
		}

		String strActor = null;
		String strGiftName = null;
		ConfigPacket longInfo = new ConfigPacket();
		longInfo.decode(buffer.data, SessionHeader.SIZE, ConfigPacket.SIZE);
		try {
			int nItemIndex = longInfo.itemIndex;
			if (nItemIndex >= 500 && nItemIndex <= 505) {
				nItemIndex = 550;
			}
			int anonymous = longInfo.anonymous;
			int nMoneyTotal = longInfo.params[18];	//奖金
			int nPeople = longInfo.params[17];	//人数
			int nIndex0 = longInfo.randomIndex;
			String strBrocastMsg = new String(longInfo.broadcastMsg, "GB2312").trim();
			String strExtra = new String(longInfo.extra, "GB2312").trim();
			int nItemFd = longInfo.receiverId;
			int nFd = longInfo.senderId;
			Logger.debug("com.example.RoomSocket", "nMoneyTotal:" + nMoneyTotal);
			Logger.debug("com.example.RoomSocket", "nPeople:" + nPeople);
			try {
				byte[] bytes = CodecUtil.reverse(longInfo.giftName);
				strGiftName = new String(bytes, "GB2312").trim();

				bytes = CodecUtil.reverse(longInfo.actorName);
				strActor = new String(bytes, "GB2312").trim();
			} catch (Exception e) {

				e.printStackTrace();
			}
			String sTmp = anonymous == 1 ? "神秘人" : strGiftName;

			GiftResult result = new GiftResult();
			result.randomIndex = nIndex0;
			result.actorName = strActor;
			result.itemId = nItemIndex;
			result.count = 1;
			result.receiverId = nItemFd;
			result.senderId = nFd;
			result.senderName = sTmp;
			result.message = strBrocastMsg;
			result.extra = strExtra;
			// The event comes to this room's socket: it is this room's.
			result.roomId = Integer.parseInt(roomId);
			result.roomName = room.roomName;

			boolean bSelfBouns = nItemFd == Integer.valueOf(self.id).intValue();

			// The bonus is total / people * 2 in integer arithmetic: 1000 over 3 people gives 333
			// * 2 = 666. Zero people, or self as the receiver, leaves the bonus at its default,
			// and item 510 pays nothing to roles under 50.
			if (nPeople > 0 && !bSelfBouns) {
				result.bonus = nMoneyTotal / nPeople * 2;
				if (nItemIndex == 510 && self.getRole() < 50) {
					result.bonus = 0;
				}
			}

			Logger.debug("com.example.RoomSocket", "分得的币:" + result.bonus);

			handler.sendMessage(handler.obtainMessage(
					1178, 0, 0,
					result));
		} catch (Exception e) {

			e.printStackTrace();
		}
		nReturn = 0;

		return nReturn;
	}

	/**
	 * 幸运道具中奖消息
	 */
	public int handleLuckItem(Packet buffer){
		// Forwards the decoded LuckItem as 1139 when the size is exact.
		int nReturn = 0;
		int iTempLen = SessionHeader.SIZE + LuckItem.SIZE;
		if (!(buffer.length() == iTempLen)) {
			nReturn = -1;
			return nReturn;
		}

		LuckItem longInfo = new LuckItem();
		longInfo.decode(buffer.data, SessionHeader.SIZE, LuckItem.SIZE);

		handler.sendMessage(handler.obtainMessage(
				1139, 0, 0,
				longInfo));

		return nReturn;

	}

	/**
	 * 主持人上麦
	 */
	public int handleCompereOn(Packet buffer) {
		// Compere on mic, exact size only. Flag 1 adds the user as compere at position params[0],
		// sends 1137 with the position, the numeric id and the id text, and takes the user off the
		// mic queue. The id is the leading digits of the user field; a field without leading
		// digits makes parseInt throw.
		int nReturn = 0;

		int iTempLen = SessionHeader.SIZE + AdminPacket.SIZE;
		if (!(buffer.length() == iTempLen)) {
			nReturn = -1;
			return nReturn;
		}

		AdminPacket longInfo = new AdminPacket();
		longInfo.decode(buffer.data, SessionHeader.SIZE, AdminPacket.SIZE);

		int nFlag = longInfo.flag;
		String szContent = trimDigits(longInfo.userId);

		if (nFlag == 1) {// 成功

			UserInfo2 userCompere = (UserInfo2) room.userMap
					.get(szContent);
			room.addCompere(userCompere);

			int iNick = Integer.parseInt(szContent);
			int nMicro1 = longInfo.params[0];
			room.setComperePosition(iNick, nMicro1);

			handler.sendMessage(handler.obtainMessage(
					1137, nMicro1, iNick,
					szContent));

			// 主持人从麦序中移除
			UserInfo2 user = (UserInfo2) room.findUser(szContent);
			if (user != null) {
				room.removeFromMicQueue(user);
			}
		}
		return nReturn;
	}

	/**
	 * 主持人下麦
	 */
	public int handleCompereOff(Packet buffer) {
		// Compere off mic. User id and position are both read as leading digits, 0 when there are
		// none; 1138 is sent even when removeCompere fails.
		int nReturn = 0;
		int iTempLen = SessionHeader.SIZE + IndexHeader.SIZE;
		if (!(buffer.length() == iTempLen)) {
			nReturn = -1;
			return nReturn;
		}

		IndexHeader longInfo = new IndexHeader();
		longInfo.decode(buffer.data, SessionHeader.SIZE, IndexHeader.SIZE);

		int nUserID = parseDigitsInt(longInfo.userId);

		int nIndex = parseDigitsInt(longInfo.position);
		String sUserID = trimDigits(longInfo.userId);

		// 主持人删除
		if (!room.removeCompere(nUserID)) {
			Logger.debug("com.example.RoomSocket", "removeCompere(nUserID)删除主持人异常");
		}

		handler.sendMessage(handler
				.obtainMessage(1138,
						nUserID, nIndex, sUserID));

		return nReturn;
	}

	/**
	 * 麦序中添加一个人
	 */
	public int handleStaffAdd(Packet buffer){
		// Adds a known user, found by trimmed id, to the mic queue whatever the flag is; only flag
		// 1 sends 1165.
		int nReturn = 0;

		int iTempLen = SessionHeader.SIZE + AdminPacket.SIZE;
		if (!(buffer.length() == iTempLen)) {
			nReturn = -1;
			return nReturn;
		}

		AdminPacket longInfo = new AdminPacket();
		longInfo.decode(buffer.data, SessionHeader.SIZE, AdminPacket.SIZE);
		int nFlag = longInfo.flag;
		String szContent = new String(longInfo.userId).trim();

		UserInfo2 userCompere = (UserInfo2) room.findUser(szContent);
		if (userCompere != null) {
			room.addToMicQueue(userCompere);
		}

		if(nFlag == 1){
			handler.sendMessage(handler.obtainMessage(1165,
					0, 0, szContent));
		}

		return nReturn;

	}

	/**
	 * 麦序中移除一个人
	 */
	public int handleStaffRemove(Packet buffer){

		// Mirror of handleStaffAdd: the removal happens whatever the flag is, and 1166 is sent
		// only for flag 1.
		int nReturn = 0;

		int iTempLen = SessionHeader.SIZE + AdminPacket.SIZE;
		if (!(buffer.length() == iTempLen)) {
			nReturn = -1;
			return nReturn;
		}

		AdminPacket longInfo = new AdminPacket();
		longInfo.decode(buffer.data, SessionHeader.SIZE, AdminPacket.SIZE);

		int nFlag = longInfo.flag;
		String szContent = new String(longInfo.userId).trim();

		UserInfo2 userCompere = (UserInfo2) room.findUser(szContent);
		if (userCompere != null) {
			room.removeFromMicQueue(userCompere);
		}

		if(nFlag == 1){
			handler.sendMessage(handler.obtainMessage(1166,
					0, 0, szContent));
		}

		return nReturn;

	}

	/**
	 * 小喇叭（本平台所有房间）
	 */
	public int handleBroadcastContent(Packet buffer) {
		// Small-horn broadcast, with the same length rule as chat. Kind 1 is parsed from //Log
		// into a ChatMessage with sender name, id and text and sent as 1167 with arg1 3; other
		// kinds send nothing. Returns -1 only for a bad length.
		int nReturn = 0;
		Logger.debug("com.example.RoomSocket", "***进入_showBroadCastContent");

		Logger.debug("com.example.RoomSocket", "***buffer.GetBufferLen():" + buffer.length());

		AVText info = new AVText();
		info.decode(buffer.data, SessionHeader.SIZE, AVText.SIZE);
		if (!(info.length > 100000 || info.length <= 0)
				&& fitsInPacket(buffer, SessionHeader.SIZE + AVText.SIZE, info.length)) {
			byte szContent[] = new byte[info.length + 1];
			System.arraycopy(buffer.data, SessionHeader.SIZE + AVText.SIZE,
					szContent, 0, info.length);

			try {
				String str = new String(szContent, "GB2312").trim();

				Logger.debug("com.example.RoomSocket", "***小喇叭内容：：" + str);
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

			String szUserID = new String(info.sender);
			Logger.debug("com.example.RoomSocket", "***小喇叭类型：：" + (int) info.type);
			if (info.type == 1) { // 喇叭
				byte szLog[] = new byte[info.length + 1];
				System.arraycopy(buffer.data, SessionHeader.SIZE + AVText.SIZE,
						szLog, 0, info.length);
				try {

					XmlParser xml = new XmlParser();
					if (xml.load(szLog, "GB2312")) {
						xml.selectNode("//Log");
						ChatMessage tMsg = new ChatMessage();
						if (xml.nextNode(false) != null) {
							byte[] bytes = CodecUtil.transform(xml
									.text("Fr"));

							tMsg.fromName = new String(bytes,
									"GB2312");
							tMsg.fromId = Integer.valueOf(xml.text("CF"));

							xml.text("Tx");
							tMsg.text = xml.text("Tx");
							Logger.debug("com.example.RoomSocket",
									"***小喇叭内容：：" + tMsg.text);
							handler.sendMessage(handler.obtainMessage(
									1167, 3, 0,
									tMsg));
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (info.type != 2) {
				if (info.type == 3) {
					szUserID.equals(self.getId());
				} else if (info.type == 4) {
					szUserID.equals(self.getId());
				}
			}
		} else {
			nReturn = -1;
		}

		return nReturn;
	}

	/**
	 * Exact size only. Kinds 1, 2, 4, 6, 7 and 8 return -1 without any other action. Kind 13 sets
	 * the topic state and sends 1231, the same message handleTopicInfo sends; other kinds return
	 * 0.
	 */
	public int handleBroadcastNotice(Packet buffer) {
		int nReturn = -1;
		if (buffer.length() == SessionHeader.SIZE + BroadcastNotice.SIZE) {
			BroadcastNotice notice = new BroadcastNotice();
			notice.decode(buffer.data, SessionHeader.SIZE, AVText.SIZE);
			if (notice.type != 1 && notice.type != 2 && notice.type != 4
					&& notice.type != 6 && notice.type != 7) {
				if (notice.type == 8) {
					Logger.debug("com.example.RoomSocket", "***小喇叭发来的系统广播~~~");
				} else {
					if (notice.type == 13) {
						room.roomInfo.setState(notice.state);
						handler.sendMessage(handler.obtainMessage(1231));
					}
					nReturn = 0;
				}
			}
		}
		return nReturn;
	}

	/**
	 * 大喇叭(发到所有平台)
	 */
	public int handleAllBroadcast(Packet buffer) {
		// Platform-wide broadcast. Kind 1 goes out as 1167 with arg1 1, where the small horn uses
		// 3, so arg1 tells the two apart. Only a packet shorter than the two headers, or a kind-1
		// body that runs past the end, returns -1.
		int nReturn = 0;
		Logger.debug("com.example.RoomSocket", "***进入_doMultiRoomSysmsgAll");
		Logger.debug("com.example.RoomSocket", "***buffer.GetBufferLen():" + buffer.length());
		if (buffer.length() < SessionHeader.SIZE + AVText.SIZE) {
			nReturn = -1;
		} else {
			AVText info = new AVText();
			info.decode(buffer.data, SessionHeader.SIZE, AVText.SIZE);
			String szUserID = new String(info.sender);
			if (info.type == 1) {
				// Only fitsInPacket bounds the length here, and it refuses a negative length.
				if (!fitsInPacket(buffer, SessionHeader.SIZE + AVText.SIZE, info.length)) {
					return -1;
				}
				byte szContent[] = new byte[info.length + 1];
				System.arraycopy(buffer.data, SessionHeader.SIZE + AVText.SIZE,
						szContent, 0, info.length);
				try {
					XmlParser xml = new XmlParser();
					if (xml.load(szContent, "GB2312")) {
						xml.selectNode("//Log");
						ChatMessage tMsg = new ChatMessage();
						if (xml.nextNode(false) != null) {
							byte[] bytes = CodecUtil.transform(xml.text("Fr"));
							tMsg.fromName = new String(bytes, "GB2312");
							tMsg.fromId = Integer.valueOf(xml.text("CF"));
							xml.text("Tx");
							tMsg.text = xml.text("Tx");
							handler.sendMessage(handler.obtainMessage(
									1167, 1, 0, tMsg));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (info.type != 2) {
				if (info.type == 3) {
					szUserID.equals(self.getId());
				} else if (info.type == 4) {
					szUserID.equals(self.getId());
				}
			}
		}
		return nReturn;
	}

	/**
	 * 踢出房间
	 */
	public int handleKickResult(Packet buffer) {
		// Shared by the three kick commands. Only a kick of a kind other than 1 aimed at self
		// sends 1177, with the duration in arg1 and the GB2312 reason as obj. Kicks of other users
		// return 0 silently.
		int nReturn = -1;
		Logger.debug("com.example.RoomSocket", "***进入_kickUserRes");
		Logger.debug("com.example.RoomSocket", "***buffer.GetBufferLen():" + buffer.length());
		if (buffer.length() == SessionHeader.SIZE + KickPacket.SIZE) {
			KickPacket kick = new KickPacket();
			kick.decode(buffer.data, SessionHeader.SIZE, KickPacket.SIZE);
			try {
				String sUserID = new String(kick.userId).trim();
				if (kick.type != 1 && sUserID.equals(self.getId())) {
					String sReason = new String(kick.reason, "GB2312").trim();
					int nDuration = kick.duration;
					Logger.debug("com.example.RoomSocket", "sReason==" + sReason);
					Logger.debug("com.example.RoomSocket", "sUserID==" + sUserID);
					Logger.debug("com.example.RoomSocket", "踢出时长==" + nDuration);
					handler.sendMessage(handler.obtainMessage(1177, nDuration, 0, sReason));
				}
				nReturn = 0;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.debug("com.example.RoomSocket", e.toString());
			}
		}
		return nReturn;
	}

	/**
	 * 临时公告
	 */
	public int handleTempNoticeContent(Packet buffer) {
		// Temporary notice, exact size only. The content bytes are loaded directly as XML, and the
		// Tx text of //TempLog is transformed into GB2312 text and sent with the publisher id as a
		// TempNotice in 1150. An empty Tx returns -1 with no message; a load failure sets
		// xmlFailed.
		int nReturn;
		if (buffer.length() != SessionHeader.SIZE + TempNoticePacket.SIZE) {
			nReturn = -1;
			return nReturn;
		}

		TempNoticePacket longInfo = new TempNoticePacket();
		longInfo.decode(buffer.data, SessionHeader.SIZE, TempNoticePacket.SIZE);
		int nFromUserID = longInfo.fromUserId;
		Logger.debug("com.example.RoomSocket", "FromeUserID:" + nFromUserID);
		String szText = null;
		Logger.debug("com.example.RoomSocket", "szContent:" + longInfo.content);
		XmlParser xml = new XmlParser();
		if (!xml.load(longInfo.content)) {
			xmlFailed = true;
			nReturn = -1;
		} else if (!xml.selectNode("//TempLog")) {
			Logger.warn("com.example.RoomSocket", "SelectNodeToList(//TempLog Failed");
			nReturn = -1;
		} else {
			try {
				if (xml.nextNode(false) != null) {
					szText = xml.text("Tx");
					if (TextUtils.isEmpty(szText)) {
						return -1;
					}
					try {
						byte[] bytes = CodecUtil.transform(szText);
						szText = new String(bytes, "GB2312");
						Logger.debug("com.example.RoomSocket", "临时公告内容:" + szText);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.debug("com.example.RoomSocket", "解析临时公告XML异常");
			}
			TempNotice notice = new TempNotice();
			notice.publisherId = nFromUserID;
			notice.message = szText;
			handler.sendMessage(handler.obtainMessage(1150, 0, 0, notice));
			nReturn = 0;
		}
		return nReturn;
	}

	/**
	 * 加管理员
	 */
	public int handleAdminAdd(Packet buffer) {
		// Here flag 0 means granted, while the mic packets use 1. Self and the room's user get
		// role 50, the admin threshold used elsewhere in this class, and the user joins the admin
		// list.
		Logger.debug("com.example.RoomSocket", "buffer.GetBufferLen():" + buffer.length());
		int nReturn;
		if (buffer.length() != SessionHeader.SIZE + AdminPacket.SIZE) {
			nReturn = -1;
		} else {
			AdminPacket longInfo = new AdminPacket();
			longInfo.decode(buffer.data, SessionHeader.SIZE, AdminPacket.SIZE);
			int nFlag = longInfo.flag;
			String sUserID = new String(longInfo.userId).trim();
			if (nFlag == 0) {
				Logger.debug("com.example.RoomSocket", "新管理员ID:" + sUserID);
				if (self.getId().equals(sUserID)) {
					self.setRole(50);
				}
				UserInfo2 user = (UserInfo2) room.userMap.get(sUserID);
				if (user != null) {
					user.setRole(50);
					room.addAdmin(user);
				}
			}
			nReturn = 0;
		}
		return nReturn;
	}

	/**
	 * 加临时管理员
	 */
	public int handleTempAdminAdd(Packet buffer) {
		// Temporary admin: role 40, below the 50 threshold, and the user is not added to the admin
		// list.
		Logger.debug("com.example.RoomSocket", "buffer.GetBufferLen():" + buffer.length());
		int nReturn;
		if (buffer.length() != SessionHeader.SIZE + AdminPacket.SIZE) {
			nReturn = -1;
		} else {
			AdminPacket longInfo = new AdminPacket();
			longInfo.decode(buffer.data, SessionHeader.SIZE, AdminPacket.SIZE);
			int nFlag = longInfo.flag;
			String sUserID = new String(longInfo.userId).trim();
			if (nFlag == 0) {
				Logger.debug("com.example.RoomSocket", "新临时管理员ID:" + sUserID);
				if (self.getId().equals(sUserID)) {
					self.setRole(40);
				}
				UserInfo2 user = (UserInfo2) room.userMap.get(sUserID);
				if (user != null) {
					user.setRole(40);
				}
			}
			nReturn = 0;
		}
		return nReturn;
	}

	/**
	 * 取消管理员
	 */
	public int handleAdminRemove(Packet buffer) {
		// Role drops to 0 for self and the room user, and the user leaves the admin list. An id
		// not in the room still clears self's role when it matches.
		Logger.debug("com.example.RoomSocket", "buffer.GetBufferLen():" + buffer.length());
		int nReturn;
		if (buffer.length() != SessionHeader.SIZE + AdminRemoveHeader.SIZE) {
			nReturn = -1;
		} else {
			AdminRemoveHeader longInfo = new AdminRemoveHeader();
			longInfo.decode(buffer.data, SessionHeader.SIZE, AdminRemoveHeader.SIZE);
			int nUserID = longInfo.userId;
			UserInfo2 user = (UserInfo2) room.userMap.get(String.valueOf(nUserID));
			Logger.debug("com.example.RoomSocket", "被取消管理的用户的ID:" + nUserID);
			if (self.getId().equals(String.valueOf(nUserID))) {
				self.setRole(0);
			}
			if (user != null) {
				user.setRole(0);
				room.removeAdmin(String.valueOf(nUserID));
			}
			nReturn = 0;
		}
		return nReturn;
	}

	/**
	 * 主播麦克风开关
	 */
	public int handleMicSwitch(Packet buffer){

		// Forwards the user id and state as arg1 and arg2 of 1162 when the size is exact.
		int nReturn = 0;
		Logger.debug("com.example.RoomSocket", "buffer.GetBufferLen():" + buffer.length());

		int iTempLen = SessionHeader.SIZE + MicSwitchPacket.SIZE;

		if (!(buffer.size() == iTempLen)) {
			nReturn = -1;
			return nReturn;
		}

		MicSwitchPacket longInfo = new MicSwitchPacket();
		longInfo.decode(buffer.data, SessionHeader.SIZE, MicSwitchPacket.SIZE);

		handler.sendMessage(handler.obtainMessage(
				1162,
				longInfo.userId,
				longInfo.state,
				Integer.valueOf(0)));
		Logger.debug("com.example.RoomSocket", "主播麦克风开关ID:" + longInfo.userId + ",\t状态："
				+ longInfo.state);

		return nReturn;
	}

	/**
	 * 中转信息：房间视频IP及音视频参数
	 */
	public int handleVideoIpInfo(Packet buffer) {
		// Relay info. The body is decoded as GBK, a superset of GB2312, and wrapped in a Log root
		// with an XML prolog so the fragment loads. Kind 0 reads the telecom (dx) and CNC (wt)
		// addresses, both with the header's port, and picks one with detectNetworkType. Kind 1
		// reads the video and audio parameters. Returns -1 for a bad length or a failed load,
		// otherwise 0, even if parsing threw.
		int nReturn;
		Logger.info("com.example.RoomSocket", "buffer.GetBufferLen():" + buffer.length());

		new SessionHeader().decode(buffer.data);

		VideoInfoHeader longInfo = new VideoInfoHeader();
		longInfo.decode(buffer.data, SessionHeader.SIZE, VideoInfoHeader.SIZE);

		if (!(longInfo.length > 0)
				|| !fitsInPacket(buffer, SessionHeader.SIZE + VideoInfoHeader.SIZE, longInfo.length)) {
			nReturn = -1;
			return nReturn;
		}

		try {
			int nPos = SessionHeader.SIZE + VideoInfoHeader.SIZE;

			byte[] bytes = new byte[longInfo.length + 1];

			System.arraycopy(buffer.data, nPos, bytes, 0, longInfo.length);

			XmlParser xml = new XmlParser();
			String szStartXML = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Log>";
			String szClosing = "</Log>";
			String szContentInformation = new String(bytes, "GBK");
			szContentInformation = szContentInformation.trim();

			String tmp = szStartXML + szContentInformation + szClosing;
			Logger.info("com.example.RoomSocket", "s-->" + tmp);
			if (!xml.load(tmp.getBytes())) {
				nReturn = -1;
				return nReturn;
			}

			if (longInfo.type == 0) {
				xml.selectNode("//dx/ip");
				if (xml.nextNode(false) != null) {

					String strIP = xml.text(".");
					room.telecomIp = strIP;// 电信ip
					room.telecomPort = longInfo.port;// 电信端口

					Logger.debug("com.example.RoomSocket", "电信m_sVideoIP,m_nVideoPort=="
									+ room.telecomIp + "; " + room.telecomPort);
				}

				xml.selectNode("//wt/ip");
				if (xml.nextNode(false) != null) {

					String strIP = xml.text(".");

					room.cncIp = strIP;
					room.cncPort = longInfo.port;// CNC端口

					Logger.debug("com.example.RoomSocket", "网通m_sCNCIP,m_nCNCPort=="
							+ room.cncIp + "; " + room.cncPort);
				}

				// Network type 1 picks the CNC address; every other type picks the telecom one,
				// which keeps its previous value if dx was absent.
				int networkType = detectNetworkType();
				if(networkType == 1){
					room.videoIp = room.cncIp;
					room.videoPort = room.cncPort;
				}else{
					room.videoIp = room.telecomIp;
					room.videoPort = room.telecomPort;
				}
				Logger.debug("com.example.RoomSocket", "视频IP、PORT："
						+ room.videoIp + "; " + room.videoPort);
			} else if (longInfo.type == 1) {
				xml.selectNode("//Log");
				if (xml.nextNode(false) != null) {
					// Every tag must be numeric. The first that is not stops the rest, leaving the
					// earlier fields updated.
					room.videoConfig.videoType = Integer.valueOf(xml.text("vt"));
					room.videoConfig.width = Integer.valueOf(xml.text("vw"));
					room.videoConfig.height = Integer.valueOf(xml.text("vh"));
					room.videoConfig.frameRate = Integer.valueOf(xml.text("vf"));
					room.videoConfig.videoRate = Integer.valueOf(xml.text("vr"));

					room.audioConfig.audioType = Integer.valueOf(xml.text("at"));
					room.audioConfig.sampleRate = Integer.valueOf(xml.text("as"));
					room.audioConfig.channels = Integer.valueOf(xml.text("ac"));
					room.audioConfig.bitsPerSample = Integer.valueOf(xml.text("abs"));
					room.audioConfig.audioRate = Integer.valueOf(xml.text("ar"));
					room.audioConfig.audioBitrate = Integer.valueOf(xml.text("ab"));
					room.audioConfig.bufferTime = Integer.valueOf(xml.text("abt"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("com.example.RoomSocket", e.toString());
		}
		nReturn = 0;
		return nReturn;
	}
}
