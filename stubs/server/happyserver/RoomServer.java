/*
 * Stand-in for the app's room server (not part of the app). It speaks first with the room key,
 * checks the entry (account, password, room, room password, room size), sends the room info,
 * the zlib user list and the user's own cash, then relays chat, whispers, notices, the paid
 * loudspeaker, gifts, votes, voice posts to the room's debate topic, topic lists and follows.
 * The room's owner hosts it from mic seat 0 while in the room: the user list names the seat, and
 * the others are told when the host goes on or off the mic.
 */
package happyserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class RoomServer extends TcpServer {
    static final int KEY = 17834357, ENTER = 4678, ENTER_RESULT = 0x80000220, ROOM_INFO = 1049217,
            USER_LIST = 641, SELF_INFO = 1057113, USER_ENTER = 576, USER_LEAVE = 581, CHAT = 565,
            HEART = 17895697, HEART_REPLY = 0x11111111, HORN = 102662, NOTICE = 86278, VOICE = 17928787,
            GIFT = 1057537, REFRESH_CASH = 17928772, TOPIC = 20026214, TOPICS = 20026215, VOTE = 20026176,
            VOTE_COUNT = 20026177, COMPERE_ON = 0x80002130, COMPERE_OFF = 0x80002140, MIC_SWITCH = 102980,
            VIDEO_INFO = 17928785, FORTUNE = 104467, FIREWORKS = 2228760, LUXURY = 9217, LUCKY_BAG = 20026184, BAG = 20026192, FOLLOW = 20026181, RELATION = 20026182, FANS = 20026197, FANS_IN_ROOM = 20026216;
    static final int KEY_SIZE = 60, AVTEXT = 48, LIST_HEADER = 144, COLOR_WORD = 40, ID_HEADER = 16, GIFT_SIZE = 48,
            LUXURY_SIZE = 264, FORTUNE_SIZE = 384, FIREWORKS_SIZE = 328;
    /** Gift results the client reads: done, too few coins, failed, receiver gone. */
    static final int DONE = 1, NO_COINS = -1, FAILED = -2, GONE = -3;
    /** Coins for one lucky kiss (the bag item 4 of kind 11 that debate votes spend). */
    static final int KISS_PRICE = 10, KISS_ITEM = 4, KISS_KIND = 11;
    /** Price of one loudspeaker message, as the client's horn dialog tells the user. */
    static final int HORN_PRICE = 5000;
    /** The media settings of the room's (absent) audio/video server, as the client's AV module takes them. */
    static final String MEDIA = "<vt>1</vt><vw>320</vw><vh>240</vh><vf>15</vf><vr>256</vr><at>1</at><as>16000</as>"
            + "<ac>1</ac><abs>16</abs><ar>16000</ar><ab>32</ab><abt>2000</abt>";

    final class Session {
        final Socket socket;
        final OutputStream out;
        final String key;
        Data.Account account;
        Data.Room room;
        int role;

        Session(Socket s) throws IOException {
            socket = s;
            out = s.getOutputStream();
            byte[] k = new byte[8];
            random.nextBytes(k);
            StringBuilder sb = new StringBuilder();
            for (byte b : k) sb.append(String.format("%02x", b));
            key = sb.toString();
        }

        void send(int cmd, byte[]... body) {
            try {
                Wire.send(out, Wire.packet(cmd, 0, body));
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        void send(byte[] packet) {
            try {
                Wire.send(out, packet);
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    final SecureRandom random = new SecureRandom();
    final Map<Integer, List<Session>> members = new ConcurrentHashMap<>();
    final ScheduledExecutorService beat = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "room-heartbeat");
        t.setDaemon(true);
        return t;
    });

    RoomServer(Data data, int port) throws IOException {
        super(data, port);
        beat.scheduleAtFixedRate(() -> {
            for (List<Session> l : members.values()) for (Session s : l) s.send(HEART);
        }, 30, 30, TimeUnit.SECONDS);
    }

    int online(int roomId) {
        List<Session> l = members.get(roomId);
        return l == null ? 0 : l.size();
    }

    List<Session> in(Data.Room r) {
        return members.computeIfAbsent(r.id, k -> new CopyOnWriteArrayList<>());
    }

    @Override
    void stop() throws IOException {
        beat.shutdownNow();
        super.stop();
        for (List<Session> l : members.values()) for (Session s : l) s.socket.close();
    }

    @Override
    void serve(Socket socket) throws IOException {
        Session s = new Session(socket);
        current.set(s);
        byte[] key = new byte[KEY_SIZE];
        Wire.putText(key, 0, 20, s.key);
        s.send(KEY, key);
        byte[] p;
        while ((p = Wire.read(socket.getInputStream())) != null) {
            int cmd = Wire.cmd(p);
            if (cmd == ENTER) enter(s, p);
            else if (s.room != null) command(s, cmd, p);
        }
    }

    private final ThreadLocal<Session> current = new ThreadLocal<>();

    @Override
    void closed(Socket socket) {
        Session s = current.get();
        if (s != null && s.room != null) leave(s);
    }

    void leave(Session s) {
        Data.Room r = s.room;
        s.room = null;
        if (!in(r).remove(s)) return;
        byte[] seat = new byte[40];
        Wire.putText(seat, 0, 20, "" + s.account.id);
        Wire.putText(seat, 20, 20, "0");
        if (s.account.id == r.ownerId) for (Session o : in(r)) o.send(COMPERE_OFF, seat);
        byte[] pair = new byte[40];
        Wire.putText(pair, 0, 20, "" + s.account.id);
        for (Session o : in(r)) o.send(USER_LEAVE, pair);
    }

    void enter(Session s, byte[] p) {
        if (p.length < 16 + 132 || s.room != null) return;
        String head = Wire.text(p, 16, 32), user = Wire.text(p, 48, 20), pass = Wire.text(p, 68, 20),
                roomId = Wire.text(p, 88, 20), roomPass = Wire.text(p, 108, 20);
        Data.Account a = data.check(user, pass);
        Data.Room r = data.rooms.get(Http.num(roomId));
        int flag = !head.equals(s.key) || a == null ? 100 : r == null ? 9
                : !r.password.isEmpty() && !r.password.equals(roomPass) ? 2 : 0;
        if (flag == 0) {
            for (Session o : in(r)) {
                if (o.account.id == a.id) {
                    byte[] elsewhere = new byte[LIST_HEADER];
                    elsewhere[0] = 10;
                    o.send(ENTER_RESULT, elsewhere);
                    leave(o);
                    try {
                        o.socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (in(r).size() >= r.maxUsers) flag = 8;
        }
        byte[] res = new byte[LIST_HEADER];
        res[0] = (byte) flag;
        if (flag != 0) {
            s.send(ENTER_RESULT, res);
            return;
        }
        s.account = a;
        synchronized (r) {
            if (r.ownerId == 0) r.ownerId = a.id;
        }
        s.role = r.ownerId == a.id ? 50 : 0;
        Wire.putText(res, 1, 20, "111111");
        Wire.putText(res, 21, 20, "0");
        // the room type: 2 while its debate runs (as the debate list's type), 1 a debate room otherwise
        Wire.writeInt(res, 64 + 4, r.debate ? Http.state(r.topic) == 2 ? 2 : 1 : 0);
        Wire.writeInt(res, 64 + 8, r.maxUsers);
        Wire.writeInt(res, 64 + 36, r.password.isEmpty() ? 0 : 1);
        s.send(ENTER_RESULT, res);

        // the debate state: 1 upcoming, 2 running, 3 over
        int state = r.topic == null ? 0 : System.currentTimeMillis() < r.topic.start ? 1 : Http.state(r.topic) == 2 ? 2 : 3;
        String info = "<?xml version=\"1.0\" encoding=\"GB2312\"?><RI><TP>" + state + "</TP><RN>"
                + Wire.enc(r.name) + "</RN><RD>" + Wire.enc(r.intro) + "</RD><PW>"
                + Wire.enc(s.role >= 50 ? r.password : "") + "</PW><RT>"
                + Wire.enc(r.topic == null ? "" : r.topic.title) + "</RT><RM>" + r.maxUsers + "</RM></RI>";
        byte[] x = info.getBytes(Wire.GB);
        s.send(ROOM_INFO, Wire.ints(x.length), x);
        byte[] media = MEDIA.getBytes(Wire.GB);
        s.send(VIDEO_INFO, Wire.ints(1, 0, media.length), media);

        in(r).add(s);
        s.room = r;
        StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB2312\"?><L><RU>");
        for (Session o : in(r)) list.append(userXml(o));
        Session host = member(r, r.ownerId);
        list.append("</RU><PL></PL><CV>").append(host == null ? "" : "<UI><ID>" + r.ownerId + "</ID><POS>0</POS></UI>")
                .append("</CV></L>");
        byte[] users = list.toString().getBytes(Wire.GB);
        s.send(USER_LIST, Wire.ints(users.length), Wire.zip(users));
        s.send(SELF_INFO, selfInfo(a));
        byte[] me = userXml(s).getBytes(Wire.GB);
        for (Session o : in(r)) if (o != s) o.send(USER_ENTER, Wire.ints(me.length), me);
        byte[] seat = new byte[40];
        Wire.writeInt(seat, 0, 1);
        Wire.putText(seat, 4, 20, "" + a.id);
        if (host == s) for (Session o : in(r)) if (o != s) {
            o.send(COMPERE_ON, seat);
            o.send(MIC_SWITCH, Wire.ints(a.id, 1));
        }
        if (host != null) s.send(MIC_SWITCH, Wire.ints(r.ownerId, 1));
        if (r.topic != null) {
            sendTopic(s, r.topic);
            sendTopics(s, r.topic, 0, Integer.MAX_VALUE);
        }
    }

    String userXml(Session o) {
        Data.Account a = o.account;
        String follows = "" + fans(a.id);
        return "<UI><ID>" + a.id + "</ID><UN>" + Wire.enc("" + a.id) + "</UN><NM>" + Wire.enc(a.nickname)
                + "</NM><RN>" + Wire.enc(a.nickname) + "</RN><SX>" + a.gender + "</SX><LVS></LVS><INFO>" + o.role
                + "#0#" + a.id + "#0#0#0#0#0#0#" + follows + "#0#0#0#0#0</INFO></UI>";
    }

    int fans(int id) {
        int n = 0;
        for (Data.Account b : data.accounts.values()) if (b.follows.contains(id)) n++;
        return n;
    }

    static byte[] selfInfo(Data.Account a) {
        byte[] b = new byte[LIST_HEADER];
        Wire.writeInt(b, 64, (int) Math.min(Integer.MAX_VALUE, a.cash));
        return b;
    }

    void cash(Session s) {
        byte[] t = new byte[112];
        t[0] = 1;
        t[8] = 0;
        long c = s.account.cash;
        for (int i = 0; i < 8; i++) t[8 + i] = (byte) (c >> (8 * i));
        s.send(REFRESH_CASH, t);
    }

    void command(Session s, int cmd, byte[] p) {
        Data.Room r = s.room;
        switch (cmd) {
            case CHAT: {
                if (p.length < 16 + AVTEXT) return;
                int type = Wire.readInt(p, 16);
                String target = Wire.text(p, 40, 20);
                for (Session o : in(r))
                    if (type != 1 || ("" + o.account.id).equals(target)) o.send(p);
                break;
            }
            case HORN:
                if (!data.pay(s.account, HORN_PRICE)) {
                    cash(s);
                    return;
                }
                for (Session o : in(r)) o.send(p);
                cash(s);
                break;
            case NOTICE:
                if (s.role >= 50) for (Session o : in(r)) o.send(p);
                break;
            case VOICE:
                voice(s, p);
                break;
            case GIFT:
                gift(s, p);
                break;
            case LUXURY:
                luxury(s, p);
                break;
            case FORTUNE:
                fortune(s, p);
                break;
            case LUCKY_BAG: {
                int price = Wire.readInt(p, 16 + 16), n = price / KISS_PRICE;
                boolean ok = Wire.readInt(p, 16 + 8) == KISS_ITEM && n > 0 && data.pay(s.account, (long) n * KISS_PRICE);
                if (ok) {
                    synchronized (s.account) {
                        s.account.kisses += n;
                    }
                    data.save();
                }
                s.send(LUCKY_BAG, colorWord(ok ? DONE : NO_COINS, 0, KISS_ITEM, 0, ok ? n : 0));
                if (ok) s.send(SELF_INFO, selfInfo(s.account));
                break;
            }
            case BAG: {
                byte[] x = ("<?xml version=\"1.0\" encoding=\"GB2312\"?><r><a><idx>" + KISS_ITEM + "</idx><p>" + KISS_KIND
                        + "</p><num>" + s.account.kisses + "</num></a></r>").getBytes(Wire.GB);
                s.send(BAG, Wire.ints(0, 0, 0, x.length), x);
                break;
            }
            case TOPICS:
                if (r.topic != null) sendTopics(s, r.topic, Wire.readInt(p, 16 + 4), Wire.readInt(p, 16 + 12));
                break;
            case VOTE:
                vote(s, p);
                break;
            case FOLLOW: {
                int target = Wire.readInt(p, 16 + 12);
                boolean ok = target != s.account.id && data.accounts.containsKey(target);
                if (ok && s.account.follows.add(target))
                    data.notify(target, "新粉丝", s.account.nickname + "(" + s.account.id + ")关注了你");
                data.save();
                s.send(FOLLOW, colorWord(ok ? 0 : 1, 0, r.id, target, s.account.follows.contains(target) ? 1 : 0));
                break;
            }
            case RELATION: {
                int target = Wire.readInt(p, 16 + 12);
                s.send(RELATION, colorWord(s.account.follows.contains(target) ? 1 : 0, 0,
                        Wire.readInt(p, 16 + 8), target, fans(target)));
                break;
            }
            case FANS:
            case FANS_IN_ROOM: {
                int target = Wire.readInt(p, 16 + 12);
                s.send(FANS, colorWord(0, s.account.follows.contains(target) ? 1 : 0, r.id, target, fans(target)));
                break;
            }
            default:
                break;
        }
    }

    static byte[] colorWord(int result, int count, int roomId, int targetId, int value) {
        byte[] b = new byte[COLOR_WORD];
        Wire.writeInt(b, 0, result);
        Wire.writeInt(b, 4, count);
        Wire.writeInt(b, 8, roomId);
        Wire.writeInt(b, 12, targetId);
        Wire.writeInt(b, 16, value);
        return b;
    }

    Session member(Data.Room r, int id) {
        for (Session o : in(r)) if (o.account.id == id) return o;
        return null;
    }

    /** The result of a gift of price coins to the user to: DONE with the coins taken, or why not. */
    int give(Session s, Data.Item it, int to, int count) {
        if (it == null || count <= 0 || to == s.account.id) return FAILED;
        if (member(s.room, to) == null) return GONE;
        return data.pay(s.account, (long) it.price * count) ? DONE : NO_COINS;
    }

    /** ConferItem {itemIndex, toUserId, count, reserved, type, extra, result, fromUserId, cash, balance, ...}. */
    void gift(Session s, byte[] p) {
        if (p.length < 16 + GIFT_SIZE) return;
        byte[] g = Wire.slice(p, 16, GIFT_SIZE);
        int to = Wire.readInt(g, 4), result = give(s, data.items.get(Wire.readInt(g, 0)), to, Wire.readInt(g, 8));
        int cash = (int) Math.min(Integer.MAX_VALUE, s.account.cash);
        Wire.writeInt(g, 24, result);
        Wire.writeInt(g, 28, s.account.id);
        Wire.writeInt(g, 32, cash);
        Wire.writeInt(g, 36, cash);
        Wire.writeInt(g, 44, s.room.id);
        if (result != DONE) {
            s.send(GIFT, g);
            return;
        }
        Session target = member(s.room, to);
        Wire.writeInt(g, 40, target == null ? 0 : (int) Math.min(Integer.MAX_VALUE, target.account.cash));
        for (Session o : in(s.room)) o.send(GIFT, g);
        s.send(SELF_INFO, selfInfo(s.account));
    }

    /** ConferBody {itemIndex, toUserId, fromUserId, count, batch, level, roomId, result, cash, params[4], names...}. */
    void luxury(Session s, byte[] p) {
        if (p.length < 16 + LUXURY_SIZE) return;
        byte[] g = Wire.slice(p, 16, LUXURY_SIZE);
        int count = Math.max(1, Wire.readInt(g, 16));
        int result = give(s, data.items.get(Wire.readInt(g, 0)), Wire.readInt(g, 4), count);
        Wire.writeInt(g, 8, s.account.id);
        Wire.writeInt(g, 24, s.room.id);
        Wire.writeInt(g, 28, result);
        Wire.writeInt(g, 32, (int) Math.min(Integer.MAX_VALUE, s.account.cash));
        if (result != DONE) {
            s.send(LUXURY, g);
            return;
        }
        for (Session o : in(s.room)) o.send(LUXURY, g);
        s.send(SELF_INFO, selfInfo(s.account));
    }

    /**
     * ItemGiftPacket {itemIndex, price, mode, type, batch, count, propId, fromUserId, roomId, result, cash, ...}:
     * fireworks (502, the catalogue's 550) or the god of wealth (510) at the catalogue's price; the room
     * then sees them: ConfigPacket {itemIndex, anonymous, randomIndex, senderId, receiverId, ..., name @28}.
     */
    void fortune(Session s, byte[] p) {
        if (p.length < 16 + FORTUNE_SIZE) return;
        byte[] g = Wire.slice(p, 16, FORTUNE_SIZE);
        int index = Wire.readInt(g, 0);
        Data.Item it = data.items.get(index >= 500 && index <= 505 ? 550 : index);
        int result = it == null || it.index != 550 && it.index != 510 ? FAILED : data.pay(s.account, it.price) ? DONE : NO_COINS;
        Wire.writeInt(g, 28, s.account.id);
        Wire.writeInt(g, 32, s.room.id);
        Wire.writeInt(g, 36, result);
        Wire.writeInt(g, 40, (int) Math.min(Integer.MAX_VALUE, s.account.cash));
        s.send(FORTUNE, g);
        if (result != DONE) return;
        byte[] e = new byte[FIREWORKS_SIZE];
        Wire.writeInt(e, 0, index);
        Wire.writeInt(e, 12, s.account.id);
        Wire.putText(e, 28, 50, Wire.enc(s.account.nickname));
        for (Session o : in(s.room)) o.send(FIREWORKS, e);
        s.send(SELF_INFO, selfInfo(s.account));
    }

    /** ColorWord {roomId = vote1, targetId = vote2, value = kisses}: the side that is 1 or 2 gets the kisses. */
    void vote(Session s, byte[] p) {
        Data.Topic t = s.room.topic;
        int side = Wire.readInt(p, 24) == 1 || Wire.readInt(p, 24) == 2 ? Wire.readInt(p, 24) : Wire.readInt(p, 28);
        int n = Wire.readInt(p, 32);
        int result;
        if (t == null || side != 1 && side != 2) {
            result = -3;
        } else {
            synchronized (s.account) {
                result = n > 0 && s.account.kisses >= n ? DONE : NO_COINS;
                if (result == DONE) s.account.kisses -= n;
            }
        }
        if (result == DONE) {
            data.save();
            synchronized (t) {
                if (side == 1) t.vote1 += n;
                else t.vote2 += n;
            }
        }
        s.send(VOTE, colorWord(result, 0, s.room.id, 0, n));
        if (result == DONE) for (Session o : in(s.room)) o.send(VOTE_COUNT, colorWord(0, t.vote1, s.room.id, t.vote2, 0));
    }

    /**
     * IdHeader {type, topicId, 0, length} and a voice/head XML: kept with the topic and sent to the
     * room. Type 1 voice, 2 text, 3 picture (whose image comes in the text codec).
     */
    void voice(Session s, byte[] p) {
        if (p.length < 16 + ID_HEADER) return;
        int len = Wire.readInt(p, 28);
        Data.Topic t = data.topics.get(Wire.readInt(p, 20));
        if (t == null || t.roomId != s.room.id || len <= 0 || 32 + len > p.length) return;
        String x = new String(p, 32, len, Wire.GB);
        Data.Voice v = new Data.Voice();
        v.id = data.nextId();
        v.topicId = t.id;
        v.userId = s.account.id;
        v.userName = s.account.nickname;
        v.url = Wire.tag(x, "url");
        v.seconds = Http.num(Wire.tag(x, "seconds"));
        v.parent = Http.num(Wire.tag(x, "parent"));
        v.txt = Wire.dec(Wire.tag(x, "txt"));
        v.image = Wire.dec(Wire.tag(x, "image"));
        v.date = Data.now();
        v.posted = System.currentTimeMillis();
        v.at = Wire.tag(x, "AtUseridx");
        v.atName = Wire.dec(Wire.tag(x, "AtUserName"));
        int type = Wire.readInt(p, 16);
        v.type = type >= 1 && type <= 3 ? type : !v.url.isEmpty() ? 1 : !v.image.isEmpty() ? 3 : 2;
        if (v.type == 1 ? v.url.isEmpty() : v.type == 3 ? v.image.isEmpty() : v.txt.isEmpty()) return;
        t.voices.add(v);
        data.answered(t, v);
        byte[] out = voiceXml(v, t).getBytes(Wire.GB);
        for (Session o : in(s.room)) o.send(VOICE, Wire.ints(1, t.id, 0, out.length), out);
    }

    String voiceXml(Data.Voice v, Data.Topic t) {
        return "<?xml version=\"1.0\" encoding=\"GB2312\"?><voice>" + voiceHead(v, t, false) + "</voice>";
    }

    String voiceHead(Data.Voice v, Data.Topic t, boolean withCash) {
        return "<head><topicID>" + t.id + "</topicID><voiceindex>" + v.id + "</voiceindex><parent>" + v.parent
                + "</parent><useruseridx>" + v.userId + "</useruseridx><userusername>" + Wire.enc(v.userName)
                + "</userusername><url>" + Wire.xml(v.url) + "</url><date>" + v.date + "</date><seconds>" + v.seconds
                + "</seconds><isread>0</isread><level>" + v.level + "</level><type>" + v.type + "</type><txt>"
                + Wire.enc(v.txt)
                + "</txt><AtUseridx>" + Wire.xml(v.at) + "</AtUseridx><AtUserName>" + Wire.enc(v.atName)
                + "</AtUserName><image>" + Wire.xml(v.image) + "</image>" + (withCash ? "<cash>0</cash>" : "")
                + "</head>";
    }

    /** The client takes all from <time> to the next <time> (or the end) as the start time: an empty <time> in it ends it. */
    void sendTopic(Session s, Data.Topic t) {
        int ownerId = data.rooms.get(t.roomId).ownerId;
        Data.Account owner = data.accounts.get(ownerId);
        String x = "<?xml version=\"1.0\" encoding=\"GB2312\"?><topic><head><topicID>" + t.id + "</topicID><useridx>"
                + ownerId + "</useridx><userusername>" + Wire.enc(owner == null ? "" : owner.nickname)
                + "</userusername><title>"
                + Wire.enc(t.title) + "</title><time1>0</time1><time2>0</time2><tip1>" + Wire.enc(t.tip1)
                + "</tip1><tip2>" + Wire.enc(t.tip2) + "</tip2><vote1>" + t.vote1 + "</vote1><vote2>" + t.vote2
                + "</vote2><votetime>" + Data.Topic.VOTE_MINUTES + "</votetime><enabletxt>1</enabletxt><time>"
                + (System.currentTimeMillis() < t.start ? Data.time(t.start) : t.time) + "<time></time></time></head></topic>";
        byte[] b = x.getBytes(Wire.GB);
        s.send(TOPIC, Wire.ints(0, t.id, 0, b.length), b);
    }

    /** The newest 20 of the topic's voices whose index lies in [from, to] (the client pages by 20). */
    void sendTopics(Session s, Data.Topic t, int from, int to) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB2312\"?><voice>");
        List<Data.Voice> vs = new ArrayList<>();
        for (Data.Voice v : t.voices) if (v.id >= from && v.id <= to) vs.add(v);
        for (Data.Voice v : vs.subList(Math.max(0, vs.size() - 20), vs.size())) sb.append(voiceHead(v, t, true));
        byte[] b = sb.append("</voice>").toString().getBytes(Wire.GB);
        s.send(TOPICS, Wire.ints(0, t.id, 0, b.length), b);
    }
}
