/*
 * Stand-in for the app's private-message server (not part of the app). 2053 logs a user in
 * (LoginBody {int userId}) and hands over the messages kept for them, one each: OfflineBody
 * {fromId, toId, serial, type, fromName[64]} and the message XML (MsgData and Log) after it;
 * 565 (ChatBody + XML + ChatExtBody) goes to the target if online, else it is kept;
 * each push notice (Data.notify) goes once as a system message (from user 0, type 0), the same way;
 * 20026213 (OnlineQuery, "11_<peerId>_<roomId>") answers <x>1</x> online or <x>0</x> offline.
 */
package happyserver;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class OfflineServer extends TcpServer {
    static final int LOGIN = 2053, CHAT = 565, ONLINE = 20026213;
    static final int CHAT_BODY = 48, EXT_BODY = 208, NAME = 64, ONLINE_SIZE = 64, OFFLINE_CONTENT = 4096,
            OFFLINE_HEAD = 16 + NAME;

    final Map<Integer, Socket> online = new ConcurrentHashMap<>();
    final Map<Integer, List<byte[]>> kept = new ConcurrentHashMap<>();

    OfflineServer(Data data, int port) throws IOException {
        super(data, port);
        data.offline = this;
    }

    @Override
    void serve(Socket s) throws IOException {
        byte[] p;
        Integer me = null;
        try {
            while ((p = Wire.read(s.getInputStream())) != null) {
                int cmd = Wire.cmd(p);
                if (cmd == LOGIN && p.length >= 20) {
                    int id = Wire.readInt(p, 16);
                    if (!data.accounts.containsKey(id)) continue;
                    me = id;
                    online.put(id, s);
                    List<byte[]> l = kept.remove(id);
                    if (l != null) for (byte[] m : l) Wire.send(s.getOutputStream(), m);
                } else if (me == null) {
                    continue;
                } else if (cmd == ONLINE && p.length >= 16 + ONLINE_SIZE) {
                    String[] c = Wire.text(p, 16, ONLINE_SIZE).split("_");
                    int peer = Http.num(c.length > 1 ? c[1] : c[0]);
                    byte[] q = new byte[ONLINE_SIZE];
                    Wire.putText(q, 0, ONLINE_SIZE, "<x>" + (online.containsKey(peer) ? 1 : 0) + "</x>");
                    Wire.send(s.getOutputStream(), Wire.packet(ONLINE, 0, q));
                } else if (cmd == CHAT && p.length >= 16 + CHAT_BODY) {
                    chat(me, p);
                }
            }
        } finally {
            if (me != null) online.remove(me, s);
        }
    }

    void chat(int from, byte[] p) throws IOException {
        int len = Wire.readInt(p, 16 + 44);
        int to = Http.num(Wire.text(p, 16 + 24, 20));
        if (len <= 0 || 16 + CHAT_BODY + len > p.length || !data.accounts.containsKey(to)) return;
        int ext = 16 + CHAT_BODY + len;
        byte[] e = p.length >= ext + EXT_BODY ? Wire.slice(p, ext, EXT_BODY) : new byte[EXT_BODY];
        String log = new String(p, 16 + CHAT_BODY, len, Wire.GB).replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
        deliver(to, p, stored(from, to, Wire.readInt(e, 8), 2, Wire.slice(e, 40, NAME), Wire.readInt(e, 16), log));
    }

    /** A notice the server keeps for the user (Data.notify), once as a system message: a message from user 0. */
    void system(int to, Data.Notice n) {
        byte[] name = new byte[NAME];
        Wire.putText(name, 0, NAME, Wire.enc("系统消息"));
        byte[] m = stored(0, to, (int) n.id, 0, name, 0, "<Log><Tx>" + Wire.xml(n.content) + "</Tx></Log>");
        deliver(to, m, m);
    }

    /** Sends now to the user when connected, else keeps later (if any) for the user's next login. */
    void deliver(int to, byte[] now, byte[] later) {
        Socket target = online.get(to);
        if (target != null) {
            try {
                Wire.send(target.getOutputStream(), now);
                return;
            } catch (IOException e) {
                online.remove(to, target);
            }
        }
        if (later != null) kept.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(later);
    }

    /** A message as 2053 hands it over: OfflineBody and the XML (MsgData, then log); null when too long. */
    static byte[] stored(int from, int to, int serial, int type, byte[] name, int sex, String log) {
        String content = "<?xml version=\"1.0\" encoding=\"GB2312\"?><M><MsgData><sztime>" + Data.now()
                + "</sztime><fromsex>" + sex + "</fromsex></MsgData>" + log + "</M>";
        byte[] c = content.getBytes(Wire.GB);
        if (c.length > OFFLINE_CONTENT) return null;
        byte[] body = new byte[OFFLINE_HEAD + c.length];
        Wire.writeInt(body, 0, from);
        Wire.writeInt(body, 4, to);
        Wire.writeInt(body, 8, serial);
        Wire.writeInt(body, 12, type);
        System.arraycopy(name, 0, body, 16, NAME);
        System.arraycopy(c, 0, body, 16 + NAME, c.length);
        return Wire.packet(LOGIN, 0, body);
    }
}
