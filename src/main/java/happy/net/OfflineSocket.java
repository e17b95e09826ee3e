/*
 * Keeps one TCP connection to the chat server for private and offline traffic: sending chat lines,
 * login, heartbeats, status text and online checks, and turning incoming packets into Handler
 * messages. connect opens the socket, sets a 3-second read timeout and starts a thread running an
 * OfflineSocketReader built around this instance. Incoming packets go to dispatchPacket, which
 * reads the SessionHeader command id and hands the packet to one handle method. Handle methods
 * decode fixed-layout bodies and post a what code to the Handler: 1124 for notices, 1126 for chat
 * or gift messages, 1229 for online status. Outgoing packets are a SessionHeader followed by a
 * body, copied into one byte array and written by sendBytes.
 */
package happy.net;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.SpannedString;

import happy.application.AppStatus;
import happy.util.CodecUtil;
import happy.util.FileNameUtil;
import happy.util.HtmlUtil;
import happy.util.Logger;
import happy.util.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfflineSocket {
    private Context context;
    private String serverHost;
    private int serverPort;
    Socket socket = null;
    /**
     * Per-connection counter; only sendText, sendLogin and sendHeartbeat stamp it into the header
     * and advance it.
     */
    private int sequence = 0;
    Handler handler;
    /**
     * Set after the streams are ready in connect and cleared first in disconnect.
     */
    boolean connected = false;
    private Thread readerThread = null;
    /**
     * Built once with this instance; connect wraps it in a new Thread on each call.
     */
    private Runnable readerTask = new OfflineSocketReader(this);
    /**
     * Package-private so other classes in happy.net can reach the stream that connect opens.
     */
    InputStream inputStream;
    private OutputStream outputStream;
    Packet pendingPacket;

    public OfflineSocket(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Writes only while the socket is open and has an output stream, so sends before connect or
     * after disconnect are dropped without error. An IOException is printed and swallowed, so
     * callers never learn of a failed write.
     */
    private void sendBytes(byte[] bts) {
        try {
            if (socket != null && !socket.isClosed() && outputStream != null) {
                outputStream.write(bts, 0, bts.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a command 565 packet laid out as SessionHeader, ChatBody, GB2312 XML log,
     * ChatExtBody; handleChatMessage reads incoming 565 packets with the same layout. Returns
     * false only when the XML fails to parse, otherwise true once the bytes are handed to
     * sendBytes.
     */
    private boolean sendOfflineMessage(ChatMessage message, String tt, boolean isScreenSuser, boolean isAll) {
        boolean connectresult = true;
        // The 14 node names pair by position with the 14 values in szLogInfo, and buildXml is told
        // that count.
        String[] nodeNames = {"Fr", "Fa", "B", "I", "U", "FC", "Tx", "Tp", "To", "CF", "CT", "Ft", "Fs", "Rp"};
        String escapeTo = null;
        String name = null;
        try {
            // Names are GB2312-encoded and then escaped, so the XML carries escaped text rather
            // than raw bytes.
            name = new String(CodecUtil.escape(message.fromName.getBytes("GB2312")));
            escapeTo = new String(CodecUtil.escape(message.toName.getBytes("GB2312")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String szLogInfo[] = {name,
                message.fontFace,
                message.bold ? "1" : "0",
                message.italic ? "1" : "0",
                message.underline ? "1" : "0",
                message.fontColor + "",
                tt,
                "",
                escapeTo,
                String.valueOf(message.fromId),
                String.valueOf(message.toId),
                message.fontStyle,
                String.valueOf(message.fontSize),
                message.reply ? "1" : "0"};
        XmlParser parser = new XmlParser();
        // Checks that the parser accepts a minimal Log document before building the real one.
        if (!parser.parse(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Log></Log>").getBytes())) {
            connectresult = false;
        } else {
            String strLogInfo = XmlParser.buildXml(nodeNames, szLogInfo, 14);
            Calendar cd = Calendar.getInstance();
            SessionHeader header;
            ChatBody body;
            ChatExtBody bodyExt;
            byte[] xmlBuffer = null;

            if (!parser.parse(strLogInfo.getBytes())) {
                connectresult = false;
            } else {
                try {
                    xmlBuffer = strLogInfo.getBytes("GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The XML length is the only variable part, so the total size is that length plus
                // the three fixed struct sizes; header.length carries the same total.
                int packSize = xmlBuffer.length + SessionHeader.SIZE + ChatBody.SIZE + ChatExtBody.SIZE;
                byte[] sendBuff = new byte[packSize];
                header = new SessionHeader();
                body = new ChatBody();
                bodyExt = new ChatExtBody();
                // 0x235 is 565, the id dispatchPacket routes to handleChatMessage.
                header.commandId = 0x235;
                header.time = (int) (cd.getTimeInMillis() / 1000);
                header.length = packSize;
                if (isScreenSuser) {
                    // Flag 1 marks a sender passed in as a screen user, 0 anyone else.
                    body.flag = 0x1;
                } else {
                    body.flag = 0x0;
                }
                body.dataLength = xmlBuffer.length;
                bodyExt.fromId = message.fromId;
                bodyExt.toId = message.toId;
                bodyExt.serial = message.serial;
                bodyExt.clientType = Integer.parseInt("11");
                bodyExt.sendTime = FileNameUtil.formatDateTime(System.currentTimeMillis()).getBytes();
                try {
                    bodyExt.fromName = CodecUtil.escape(message.fromName.getBytes("GB2312"));
                    bodyExt.toName = CodecUtil.escape(message.toName.getBytes("GB2312"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String toID = String.valueOf(message.toId);
                // Only ids whose decimal text is shorter than 20 characters are copied into the
                // body.
                if (toID.length() < 20) {
                    body.toId = toID.getBytes();
                }

                System.arraycopy(header.toBytes(), 0, sendBuff, 0, SessionHeader.SIZE);
                System.arraycopy(body.toBytes(), 0, sendBuff, SessionHeader.SIZE, ChatBody.SIZE);
                try {
                    System.arraycopy(strLogInfo.getBytes("GB2312"), 0, sendBuff, SessionHeader.SIZE + ChatBody.SIZE, xmlBuffer.length);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The extension block goes after the variable-length XML, at offset header +
                // ChatBody + XML length.
                System.arraycopy(bodyExt.toBytes(), 0, sendBuff,
                        SessionHeader.SIZE + ChatBody.SIZE + xmlBuffer.length, ChatExtBody.SIZE);
                Logger.debug("com.happy88.OfflineSocket", "in socket WM_OFFLINE_REPLY");
                sendBytes(sendBuff);
                connectresult = true;
            }
        }
        return connectresult;
    }

    /**
     * Decodes a 565 chat packet and posts either a refusal notice (1124) or a ChatMessage (1126,
     * arg1 1). Returns -1 for a bad length, a missing Log node or a decode error, and 0 otherwise,
     * including when the XML fails to parse.
     */
    private int handleChatMessage(Packet packet) {
        int result = 0;
        String str0 = "";

        Logger.debug("com.happy88.OfflineSocket", "进入 showChatContent");
        ChatBody body = new ChatBody();
        body.decode(packet.data, SessionHeader.SIZE, ChatBody.SIZE);
        // The XML length must be positive, at most 100000 and fit in what follows the header and
        // ChatBody. For example, a 300-byte packet leaves at most 300 - SessionHeader.SIZE -
        // ChatBody.SIZE bytes for the XML.
        if (body.dataLength > 100000 || body.dataLength <= 0
                || body.dataLength > packet.data.length - SessionHeader.SIZE - ChatBody.SIZE) {
            return -1;
        }
        ChatExtBody bodyExt = new ChatExtBody();
        // The extension block sits right after the XML, so its offset depends on dataLength and is
        // only read after the check above.
        bodyExt.decode(packet.data, SessionHeader.SIZE + ChatBody.SIZE + body.dataLength, ChatExtBody.SIZE);
        byte[] xmlBuffer = new byte[body.dataLength];
        System.arraycopy(packet.data, SessionHeader.SIZE + ChatBody.SIZE, xmlBuffer, 0, body.dataLength);
        if (body.dataLength > 100000 || body.dataLength <= 0) {
            result = -1;
        } else {
            str0 = new String(body.option).trim();
            // Flags 20, 10, and 1 with option "1" are refusals: guest speech limited, muted by an
            // admin, or public chat off in the room. Each posts a 1124 notice with arg1 0, 1 or 2
            // and builds no message.
            if (body.flag == 20) {
                Logger.error("com.happy88.OfflineSocket", "游客发言受限，请升级");
                handler.sendMessage(handler.obtainMessage(1124, 0, 0, "游客发言受限，请升级！"));
            } else if (body.flag == 10) {
                Logger.error("com.happy88.OfflineSocket", "被管理员禁言");
                handler.sendMessage(handler.obtainMessage(1124, 1, 0, "您已被管理员禁言！"));
            } else if (body.flag == 1 && str0.equals("1")) {
                Logger.error("com.happy88.OfflineSocket", "当前房间不允许公聊");
                handler.sendMessage(handler.obtainMessage(1124, 2, 0, "当前房间不允许公聊。"));
            } else {
                ChatMessage msg = new ChatMessage();
                try {
                    XmlParser par = new XmlParser();
                    // The log is decoded as GB2312 to match the encoding used when sending.
                    if (!par.parseWithCharset(xmlBuffer, "GB2312")) {
                        return result;
                    }

                    par.select("//Log");
                    if (par.getNode(false) == null) {
                        return -1;
                    }
                    msg.text = par.getValue("Tx");
                    // The Tx text goes through Html.toHtml, which wraps it in paragraph markup and
                    // escapes special characters, before HtmlUtil.stripTags.
                    msg.text = HtmlUtil.stripTags(Html.toHtml(new SpannedString(msg.text)));
                    // The sender name arrives escaped in a fixed byte field, so it is trimmed,
                    // unescaped, then decoded as GB2312.
                    byte[] escapeFrom = CodecUtil.unescape(new String(bodyExt.fromName).trim());
                    msg.fromName = new String(escapeFrom, "GB2312");
                    msg.fromId = bodyExt.fromId;
                    msg.toId = bodyExt.toId;
                    msg.sendTime = new String(bodyExt.sendTime, "GB2312").trim();
                    msg.serial = bodyExt.serial;
                    msg.type = 2;
                    msg.fromSex = bodyExt.fromSex;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }

                // Flags 4 (sending too fast) and 5 (the other side blocks private chat) still
                // parse the message but post only a notice, with arg1 10 or 11.
                if (body.flag == 0x04) {
                    handler.sendMessage(handler.obtainMessage(1124, 10, 0, "发言太快了，休息一下吧！"));
                } else if (body.flag == 5) {
                    handler.sendMessage(handler.obtainMessage(1124, 11, 0, "对方已经屏蔽私聊。"));
                } else {
                    handler.sendMessage(handler.obtainMessage(1126, 1, 0, msg));
                }
            }
        }
        return result;
    }

    /**
     * Handles command 2053, the id sendLogin also uses, so this is the login reply that delivers
     * stored messages. The message is posted with arg1 0, unlike the live handlers, which use arg1
     * 1. An XML parse failure returns 0 without posting. An exception part-way still posts the
     * message with whatever fields were set before it.
     */
    private int handleOfflineMessages(Packet packet) {
        Logger.debug("com.happy88.OfflineSocket", "进入 登陆返回包：showOfflineMsg");
        OfflineBody body = new OfflineBody();
        body.decode(packet.data, SessionHeader.SIZE, OfflineBody.SIZE);
        byte[] xmlBuffer = body.content;
        ChatMessage msg = new ChatMessage();

        try {
            byte[] escapeFrom = CodecUtil.unescape(new String(body.fromName).trim());
            msg.fromName = new String(escapeFrom, "GB2312");
            msg.fromId = body.fromId;
            msg.toId = body.toId;
            msg.serial = body.serial;
            msg.type = body.type;

            XmlParser par = new XmlParser();
            if (!par.parse(xmlBuffer)) {
                return 0;
            }
            par.select("//MsgData");
            if (par.getNode(false) != null) {
                msg.sendTime = par.getValue("sztime");
                msg.fromSex = Integer.parseInt(par.getValue("fromsex"));

                // Types above 2 are gifts: the text becomes sender + "送给你" ("gives you") + count +
                // unit + gift name. For example, Ann, 3, unit and rose make "Ann送给你3" followed by
                // the unit and "rose".
                if (msg.type > 2) {
                    int num = Integer.parseInt(par.getValue("message"));
                    String szUnit = par.getValue("szUnit");
                    String gitfName = par.getValue("giftName");
                    msg.text = msg.fromName + "送给你" + num + szUnit + gitfName;
                }
            }
            // A Log node, when present, replaces any gift text built above with its Tx content.
            par.select("//Log");
            if (par.getNode(false) != null) {
                msg.text = par.getValue("Tx");
                msg.text = HtmlUtil.stripTags(Html.toHtml(new SpannedString(msg.text)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.sendMessage(handler.obtainMessage(1126, 0, 0, msg));
        return 0;
    }

    /**
     * Stores the outcome in shared AppStatus.hangUpResult instead of posting to the Handler: the
     * room id when ret is 1, otherwise -1.
     */
    private int handleHangUpReply(Packet packet) {
        Result result = new Result();
        result.decode(packet.data, SessionHeader.SIZE, Result.SIZE);
        try {
            int ret = result.ret;
            int roomId = result.roomId;
            Logger.info("com.happy88.OfflineSocket", "挂机返回 ret = " + ret);
            if (ret == 1) {
                AppStatus.hangUpResult = roomId;
            } else {
                AppStatus.hangUpResult = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Handles command 9 with no size check. The sender is fixed to "0" with id 0, and the
     * recipient is this app's index.
     */
    private int handleGiftSmall(Packet packet) {
        GiftBody body = new GiftBody();
        body.decode(packet.data, SessionHeader.SIZE, GiftBody.SIZE);
        ChatMessage msg = new ChatMessage();
        try {
            msg.fromName = "0";
            msg.sendTime = new String(body.sendTime, "GB2312").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        msg.fromId = 0;
        msg.toId = (int) AppStatus.appIndex;
        msg.type = body.type;

        String from = "";
        String to = "";

        try {
            from = new String(body.content, "GB2312");
            to = new String(body.extra, "GB2312");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Type 12 joins the two text fields with "|--|". For example, "A" and "B" give "A|--|B";
        // other types keep only the first field.
        if (body.type == 12) {
            msg.text = from + "|--|" + to;
        } else {
            msg.text = from;
        }
        handler.sendMessage(handler.obtainMessage(1126, 1, 0, msg));
        return 0;
    }

    /**
     * Works on a copy built from the incoming packet. Returns -1 when message tips are off in
     * AppStatus.session, for the heartbeat id, and for unknown ids; otherwise it returns the
     * handler's result.
     */
    public int dispatchPacket(Packet packet1) {
        Packet packet = new Packet(packet1);
        Logger.debug("com.happy88.OfflineSocket", "进入work函数");
        int n = -1;
        SessionHeader avheader = new SessionHeader();
        avheader.decode(packet.data);
        Logger.debug("com.happy88.OfflineSocket", "AVHeader.nCommandID==" + avheader.commandId);
        if (!AppStatus.session.messageTipEnabled) {
            return n;
        }
        switch (avheader.commandId) {
            case 565:
                Logger.debug("com.happy88.OfflineSocket", "收到聊天消息");
                n = handleChatMessage(packet);

                break;
            case 9:
                Logger.debug("com.happy88.OfflineSocket", "返回奖励消息");
                n = handleGiftSmall(packet);
                break;
            case 2053:
                n = handleOfflineMessages(packet);
                Logger.debug("com.happy88.OfflineSocket", "登录喇叭服务器的包");
                break;
            // 17895697 is the id sendHeartbeat sends; the echo is only logged.
            case 17895697:
                Logger.debug("com.happy88.OfflineSocket", "心跳包，防止被踢");
                break;
            case 20026212:
                Logger.debug("com.happy88.OfflineSocket", "返回是否挂机成功 ");
                n = handleHangUpReply(packet);
                break;
            case 9217:
                Logger.debug("com.happy88.OfflineSocket", "收礼物(大型)");
                n = handleLuxuryGift(packet);
                break;
            case 1057537:
                Logger.debug("com.happy88.OfflineSocket", "收礼物(普通)");
                n = handleGiftMulti(packet);
                break;
            case 2228760:
                Logger.debug("com.happy88.OfflineSocket", "烟花财神的喇叭，分币");
                n = handleCoinGift(packet);
                break;
            // 20026213 is the id sendOnlineCheck sends, so this is its answer.
            case 20026213:
                Logger.debug("com.happy88.OfflineSocket", "聊天对象是否在线");
                n = handleOnlineStatus(packet);
                break;
            default:
                break;
        }

        return n;
    }

    public void disconnect() {
        try {
            connected = false;
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends command 20026214 with this app's index as the user id and the text in the platform
     * default charset. The buffer is the fixed StatusBody size whatever the text length.
     */
    public void sendText(String brInfo) {
        int broadCastType = (int) AppStatus.appIndex;
        Calendar oCalendar = Calendar.getInstance();
        SessionHeader heard = new SessionHeader();
        StatusBody body = new StatusBody();
        byte[] buff = new byte[SessionHeader.SIZE + StatusBody.SIZE];

        heard.length = SessionHeader.SIZE + StatusBody.SIZE;
        heard.commandId = 20026214;
        heard.time = (int) (oCalendar.getTimeInMillis() / 1000);
        heard.sequence = sequence++;
        body.userId = broadCastType;
        body.content = brInfo.getBytes();
        System.arraycopy(heard.toBytes(), 0, buff, 0, SessionHeader.SIZE);
        System.arraycopy(body.toBytes(), 0, buff, SessionHeader.SIZE, StatusBody.SIZE);
        sendBytes(buff);
    }

    public void setServerAddress(String host, int port) {
        serverHost = host;
        serverPort = port;
    }

    /**
     * Ignores the send result and always returns true; isAll is passed as false.
     */
    public boolean sendChatLog(ChatMessage chatlog, String strRoomTexture, boolean isScreenUser) {
        sendOfflineMessage(chatlog, strRoomTexture, isScreenUser, false);
        return true;
    }

    /**
     * Handles command 9217. The packet must be exactly header + ConferBody + ChatExtBody long; any
     * other size returns -1 and posts nothing.
     */
    public int handleLuxuryGift(Packet plist) {
        int ret = 0;
        Logger.debug("com.happy88.OfflineSocket", "进入_doConferItemMultiLuxurious");
        if (plist.capacity() != SessionHeader.SIZE + ConferBody.SIZE + ChatExtBody.SIZE) {
            ret = -1;
        } else {
            SessionHeader header = new SessionHeader();
            header.decode(plist.data);
            ConferBody body = new ConferBody();
            body.decode(plist.data, SessionHeader.SIZE, ConferBody.SIZE);
            ChatExtBody bodyExt = new ChatExtBody();
            bodyExt.decode(plist.data, SessionHeader.SIZE + ConferBody.SIZE, ChatExtBody.SIZE);
            ChatMessage msg = new ChatMessage();
            try {
                // Here the sender name comes from the ConferBody, not from the extension block as
                // in the other gift handlers.
                byte[] escapeFrom = CodecUtil.unescapeBytes(body.fromName);
                msg.fromName = new String(escapeFrom, "GB2312").trim();
                msg.sendTime = new String(bodyExt.sendTime, "GB2312").trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.fromId = body.fromId;
            msg.toId = body.toId;
            // The serial comes from the header sequence, since this layout takes it from there.
            msg.serial = header.sequence;
            msg.type = 4;
            String from = "";
            String to = "";
            try {
                from = new String(bodyExt.giftUnit, "GB2312");
                to = new String(bodyExt.giftName, "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Text is sender + "送给你" + count + unit + gift name, with the unit and name bytes
            // decoded untrimmed.
            msg.text = msg.fromName + "送给你" + body.count + from + to;
            handler.sendMessage(handler.obtainMessage(1126, 1, 0, msg));
        }
        return ret;
    }

    /**
     * Command 2053 with this app's index as the user id; the server's 2053 reply is handled by
     * handleOfflineMessages.
     */
    public void sendLogin() {
        int broadCastType = (int) AppStatus.appIndex;
        Calendar oCalendar = Calendar.getInstance();
        SessionHeader heard = new SessionHeader();
        LoginBody body = new LoginBody();
        byte[] buff = new byte[SessionHeader.SIZE + LoginBody.SIZE];
        heard.length = SessionHeader.SIZE + LoginBody.SIZE;
        heard.commandId = 2053;
        heard.time = (int) (oCalendar.getTimeInMillis() / 1000);
        heard.sequence = sequence++;
        body.userId = broadCastType;
        System.arraycopy(heard.toBytes(), 0, buff, 0, SessionHeader.SIZE);
        System.arraycopy(body.toBytes(), 0, buff, SessionHeader.SIZE, LoginBody.SIZE);
        sendBytes(buff);
    }

    /**
     * Leaves the header sequence unset and does not advance the counter.
     */
    public void sendOnlineCheck(String content) {
        // 聊天对象是否在线
        int packSize = SessionHeader.SIZE + OnlineQuery.SIZE;
        Calendar cd = Calendar.getInstance();
        byte[] sendBuff = new byte[packSize];
        SessionHeader header = new SessionHeader();
        header.commandId = 20026213;
        header.time = (int) (cd.getTimeInMillis() / 1000);
        header.length = packSize;
        OnlineQuery body = new OnlineQuery();
        body.content = content.getBytes();
        System.arraycopy(header.toBytes(), 0, sendBuff, 0, SessionHeader.SIZE);
        System.arraycopy(body.toBytes(), 0, sendBuff, SessionHeader.SIZE, OnlineQuery.SIZE);
        sendBytes(sendBuff);
    }

    public boolean connect(String host, int port) {
        boolean connectresult = true;
        try {
            Logger.debug("com.happy88.OfflineSocket", "connectServer：sServer, nPort==" + host + ";" + port);
            // A JVM system property happy.server.host, when set, replaces the host argument; the
            // port always comes from the argument.
            socket = new Socket(System.getProperty("happy.server.host", host), port);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            // Blocking reads on inputStream time out after 3000 ms with a SocketTimeoutException
            // instead of waiting forever.
            socket.setSoTimeout(3000);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The reader thread starts only after both streams are assigned and connected is true, so
        // it sees a ready connection.
        readerThread = new Thread(readerTask);
        connected = true;
        readerThread.start();
        return connectresult;
    }

    /**
     * A header-only packet: length is just SessionHeader.SIZE and there is no body. Always returns
     * 0.
     */
    public int sendHeartbeat() {
        int ret = 0;
        int broadCastType = SessionHeader.SIZE;
        Calendar oCalendar = Calendar.getInstance();
        SessionHeader heard = new SessionHeader();
        heard.length = broadCastType;
        heard.commandId = 17895697;
        heard.time = (int) (oCalendar.getTimeInMillis() / 1000);
        heard.sequence = sequence++;
        byte[] buff = new byte[broadCastType];
        System.arraycopy(heard.toBytes(), 0, buff, 0, SessionHeader.SIZE);
        sendBytes(buff);
        return ret;
    }

    /**
     * Handles command 1057537 and needs the exact header + ConferMultiBody + ChatExtBody size,
     * else -1. The count comes from ConferMultiBody; the sender, ids and gift names come from the
     * extension block. The message is posted with type 3.
     */
    public int handleGiftMulti(Packet packet) {
        Logger.debug("com.happy88.OfflineSocket", "进入_doConferItemMultiNew");
        int ret = 0;
        if (packet.capacity() != SessionHeader.SIZE + ConferMultiBody.SIZE + ChatExtBody.SIZE) {
            ret = -1;
        } else {
            ConferMultiBody body = new ConferMultiBody();
            body.decode(packet.data, SessionHeader.SIZE, ConferMultiBody.SIZE);

            ChatExtBody bodyExt = new ChatExtBody();
            bodyExt.decode(packet.data, SessionHeader.SIZE + ConferMultiBody.SIZE, ChatExtBody.SIZE);
            ChatMessage msg = new ChatMessage();
            try {
                byte[] escapeFrom = CodecUtil.unescape(new String(bodyExt.fromName).trim());
                msg.fromName = new String(escapeFrom, "GB2312");
                msg.sendTime = new String(bodyExt.sendTime, "GB2312").trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.fromId = bodyExt.fromId;
            msg.toId = bodyExt.toId;
            msg.serial = bodyExt.serial;
            msg.type = 3;
            msg.fromSex = bodyExt.fromSex;
            String from = "";
            String to = "";
            try {
                from = new String(bodyExt.giftUnit, "GB2312");
                to = new String(bodyExt.giftName, "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            msg.text = msg.fromName + "送给你" + body.count + from + to;
            handler.sendMessage(handler.obtainMessage(1126, 1, 0, msg));
        }
        return ret;
    }

    /**
     * Handles command 2228760 with the same exact-size rule, using ConfigPacket as the body. The
     * text always says one gift ("送给你1" plus unit and name), and the message type is 5.
     */
    public int handleCoinGift(Packet packet) {
        int ret = 0;
        if (packet.capacity() != SessionHeader.SIZE + ConfigPacket.SIZE + ChatExtBody.SIZE) {
            ret = -1;
        } else {
            ConfigPacket coincfg = new ConfigPacket();
            coincfg.decode(packet.data, SessionHeader.SIZE, ConfigPacket.SIZE);
            ChatExtBody bodyExt = new ChatExtBody();
            bodyExt.decode(packet.data, SessionHeader.SIZE + ConfigPacket.SIZE, ChatExtBody.SIZE);
            ChatMessage msg = new ChatMessage();
            try {
                byte[] escapeFrom = CodecUtil.unescape(new String(bodyExt.fromName).trim());
                msg.fromName = new String(escapeFrom, "GB2312");
                msg.sendTime = new String(bodyExt.sendTime, "GB2312").trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.fromId = bodyExt.fromId;
            msg.toId = bodyExt.toId;
            msg.serial = bodyExt.serial;
            msg.type = 5;
            msg.fromSex = bodyExt.fromSex;
            String from = "";
            String to = "";
            try {
                from = new String(bodyExt.giftUnit, "GB2312");
                to = new String(bodyExt.giftName, "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            msg.text = msg.fromName + "送给你1" + from + to;
            handler.sendMessage(handler.obtainMessage(1126, 1, 0, msg));
        }
        return ret;
    }

    /**
     * Posts 1229 with the parsed number as arg1, or 0 when the reply is empty. Text that is not a
     * number throws, is caught, and posts nothing.
     */
    public int handleOnlineStatus(Packet packet) {
        int ret = 0;
        OnlineQuery body = new OnlineQuery();
        body.decode(packet.data, SessionHeader.SIZE, OnlineQuery.SIZE);
        try {
            String sid = new String(body.content).trim();
            Logger.debug("com.happy88.OfflineSocket", "return:" + sid);
            int idx = 0;
            // Strip the surrounding tags and read the enclosed number
            Pattern pattern = Pattern.compile("<.*?>(.*?)</.*?>");
            Matcher matcher = pattern.matcher(sid);
            sid = matcher.replaceAll("$1").trim();
            if (sid.length() > 0) {
                // Matcher.replaceAll resets the matcher first, so this second call yields the same
                // string as the one above.
                idx = Integer.parseInt(matcher.replaceAll("$1").trim());
            }
            handler.sendMessage(handler.obtainMessage(1229, idx, 0, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
