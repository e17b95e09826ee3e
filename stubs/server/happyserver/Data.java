/*
 * Stand-in for the app's servers (not part of the app): everything the replacement server holds.
 * Under the data folder: accounts in accounts.txt, the room list in rooms.txt (written with a few
 * rooms when missing), uploads in uploads/, published apks in apk/; gifts, votes, voice posts,
 * messages and push notices live in memory.
 */
package happyserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Data {
    /** Guest ids count up from GUEST_BASE, other accounts from MEMBER_BASE (the app takes "4000" ids for guests). */
    static final int GUEST_BASE = 400000000, MEMBER_BASE = 100000000;
    /** The app's own version (versionName in the manifest): while it is the newest, there is no update. */
    static final String APP_VERSION = "1.0";

    static final class Account {
        int id;
        String password, nickname;
        String gender = "1", birthday = "19900101", province = "", city = "", photo = "";
        /** "platform:openid" of the QQ or Weibo sign-in tied to this account, or "". */
        String bind = "";
        long cash;
        /** Lucky kisses, bought with coins and spent on debate votes. */
        int kisses;
        final Set<Integer> follows = ConcurrentHashMap.newKeySet();

        String line() {
            return String.join("\t", "" + id, password, nickname, gender, birthday, province, city, photo, "" + cash,
                    "" + kisses, bind);
        }
    }

    static final class RoomClass {
        int id;
        String name;
    }

    static final class Room {
        int id, classId, maxUsers, ownerId;
        String name, intro, password = "";
        boolean debate;
        Topic topic;
    }

    static final class Item {
        int index, price;
        String name, unit, pic;
    }

    static final class Topic {
        /** A debate runs this long from its start (its time); then it is over and only replayed. */
        static final long LENGTH = 3600000;
        /** The final vote (the man/woman poll) is open this many minutes after the debate's end. */
        static final int VOTE_MINUTES = 10;
        // its owner (杠主) is its room's owner, Room.ownerId
        int id, roomId, vote1, vote2, plays;
        long start;
        String title, tip1, tip2, time;
        final List<Voice> voices = new CopyOnWriteArrayList<>();
        final List<Voice> comments = new CopyOnWriteArrayList<>();
    }

    /** A push notice for one user; PushMessage.aspx hands them out. */
    static final class Notice {
        long id, time;
        String title, content;
    }

    static final class Voice {
        /** 1 voice, 2 text, 3 picture. */
        int id, topicId, userId, seconds, level, parent, type;
        long posted;
        String userName, url, txt = "", image = "", date, at = "", atName = "";
    }

    /** rooms.txt as first written: category, room, most users, room password, debate topic|side|side[|minutes since it began]. */
    static final String DEFAULT_ROOMS = "# category\troom\tmost users\troom password\tdebate topic|side 1|side 2\n"
            + "热门\t欢乐大厅\t100\t\t\n热门\t音乐之声\t100\t\t\n交友\t缘分天空\t100\t\t\n交友\t夜话\t100\t\t\n"
            + "抬杠\t辩论场\t100\t\t早起好还是晚睡好|早起|晚睡\n";

    final Path dir;
    final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    final Map<Integer, RoomClass> classes = new LinkedHashMap<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, Item> items = new LinkedHashMap<>();
    final Map<Integer, Topic> topics = new ConcurrentHashMap<>();
    final Map<Integer, List<Notice>> notices = new ConcurrentHashMap<>();
    /** Per account: the account that referred it and that one's room, which the login server tells on login. */
    final Map<Integer, int[]> referrers = new ConcurrentHashMap<>();
    /** The private-message server, which also hands each push notice over once. */
    OfflineServer offline;
    /** Newest version of the app, as the update check answers it. */
    volatile String version = APP_VERSION;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Data(Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir.resolve("uploads"));
        Path f = dir.resolve("accounts.txt");
        if (Files.exists(f)) {
            for (String l : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                String[] p = l.split("\t", -1);
                if (p.length < 9) continue;
                Account a = new Account();
                a.id = Integer.parseInt(p[0]);
                a.password = p[1];
                a.nickname = p[2];
                a.gender = p[3];
                a.birthday = p[4];
                a.province = p[5];
                a.city = p[6];
                a.photo = p[7];
                a.cash = Long.parseLong(p[8]);
                a.kisses = p.length > 9 ? Integer.parseInt(p[9]) : 0;
                a.bind = p.length > 10 ? p[10] : "";
                accounts.put(a.id, a);
            }
        }
        Path rf = dir.resolve("rooms.txt");
        if (!Files.exists(rf)) Files.write(rf, DEFAULT_ROOMS.getBytes(StandardCharsets.UTF_8));
        Map<String, RoomClass> byName = new LinkedHashMap<>();
        for (String l : Files.readAllLines(rf, StandardCharsets.UTF_8)) {
            String[] p = l.split("\t", -1);
            if (l.startsWith("#") || p.length < 5) continue;
            RoomClass c = byName.computeIfAbsent(p[0], k -> {
                RoomClass n = new RoomClass();
                n.id = nextId++;
                n.name = k;
                classes.put(n.id, n);
                return n;
            });
            Room r = new Room();
            r.id = 10000 + nextId++;
            r.classId = c.id;
            r.name = p[1];
            r.intro = "欢迎来到" + p[1];
            r.maxUsers = Integer.parseInt(p[2].trim());
            r.password = p[3];
            rooms.put(r.id, r);
            String[] topic = p[4].split("\\|");
            if (topic.length >= 3) {
                Topic t = new Topic();
                t.id = nextId++;
                t.roomId = r.id;
                t.title = topic[0];
                t.tip1 = topic[1];
                t.tip2 = topic[2];
                t.start = System.currentTimeMillis() - (topic.length > 3 ? (long) (Double.parseDouble(topic[3].trim()) * 60000) : 0);
                t.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t.start + Topic.LENGTH));
                topics.put(t.id, t);
                r.topic = t;
                r.debate = true;
            }
        }
        // fireworks and the god of wealth keep the indexes the client sends them under (550, 510)
        Object[][] gifts = {{"玫瑰", 100, "朵"}, {"掌声", 10, "次"}, {"跑车", 10000, "辆"}, {"烟花", 1000, "束", 550},
                {"财神", 2000, "位", 510}};
        for (Object[] g : gifts) {
            Item it = new Item();
            it.index = g.length > 3 ? (Integer) g[3] : items.size() + 1;
            it.name = (String) g[0];
            it.price = (Integer) g[1];
            it.unit = (String) g[2];
            it.pic = "item" + it.index + ".png";
            items.put(it.index, it);
        }
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    Account newGuest() {
        return newAccount(null, String.format("%06d", random.nextInt(1000000)));
    }

    /** A new account with the next free id of its kind; a guest one (nickname null) is named after its id. */
    synchronized Account newAccount(String nickname, String password) {
        Account a = new Account();
        int base = nickname == null ? GUEST_BASE : MEMBER_BASE;
        a.id = base + 1;
        for (int id : accounts.keySet()) if (id / MEMBER_BASE == base / MEMBER_BASE) a.id = Math.max(a.id, id + 1);
        a.password = password;
        a.nickname = nickname == null ? "游客" + a.id : nickname;
        accounts.put(a.id, a);
        save();
        return a;
    }

    /** The account tied to a QQ or Weibo sign-in, made on first use with a random password. */
    synchronized Account bound(String platform, String openId, String nickname, String gender) {
        for (Account a : accounts.values()) if (a.bind.equals(platform + ":" + openId)) return a;
        String name = nickname.isEmpty() ? platform + openId.substring(0, Math.min(6, openId.length())) : nickname;
        Account a = newAccount(name, String.format("%08d", random.nextInt(100000000)));
        a.bind = platform + ":" + openId;
        a.gender = gender.startsWith("女") || gender.equals("f") ? "2" : "1";
        save();
        return a;
    }

    /** Keeps a push notice for the user, for the app's next PushMessage.aspx request, and sends it as a system message. */
    void notify(int userId, String title, String content) {
        Notice n = new Notice();
        n.id = nextId();
        n.time = System.currentTimeMillis();
        n.title = title;
        n.content = content;
        notices.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(n);
        offline.system(userId, n);
    }

    /** Tells the poster of the voice or comment that v answers (its parent) of the answer. */
    void answered(Topic t, Voice v) {
        List<Voice> all = new ArrayList<>(t.voices);
        all.addAll(t.comments);
        for (Voice o : all)
            if (o.id == v.parent && o.userId != v.userId)
                notify(o.userId, "新回复", v.userName + "回复了你在「" + t.title + "」里的发言");
    }

    /** Publishes a new version of the app, with its apk, for the update check: for tests only. */
    public void publish(String newVersion, byte[] apk) throws IOException {
        Path f = dir.resolve("apk").resolve(apkName(newVersion));
        Files.createDirectories(f.getParent());
        Files.write(f, apk);
        version = newVersion;
    }

    static String apkName(String v) {
        return "XLiaoV" + v + "_14_0.apk";
    }

    Account account(String id) {
        try {
            return accounts.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The account if the password matches it, else null. */
    Account check(String id, String password) {
        Account a = account(id);
        return a != null && a.password.equals(password) ? a : null;
    }

    synchronized void save() {
        StringBuilder sb = new StringBuilder();
        for (Account a : accounts.values()) sb.append(a.line()).append('\n');
        try {
            Files.write(dir.resolve("accounts.txt"), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Takes price coins from the account if it has them. */
    synchronized boolean pay(Account a, long price) {
        if (price < 0 || a.cash < price) return false;
        a.cash -= price;
        save();
        return true;
    }

    /** Records who referred an account to which room: for tests only, as no client call sets it. */
    public void refer(int accountId, int referrerId, int roomId) {
        referrers.put(accountId, new int[] {referrerId, roomId});
    }

    /** Gives coins to an account: for tests only, the server itself never calls it. */
    public synchronized void grant(int accountId, long coins) {
        accounts.get(accountId).cash += coins;
        save();
    }

    synchronized int nextId() {
        return nextId++;
    }

    List<Room> roomsOf(int classId) {
        List<Room> l = new ArrayList<>();
        for (Room r : rooms.values()) if (classId == 0 || r.classId == classId) l.add(r);
        return l;
    }
}
