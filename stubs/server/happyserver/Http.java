/*
 * Stand-in for the app's HTTP servers (not part of the app). One listener answers for every host
 * name the app requests (stubs/hosts maps them here); where two hosts share a path (photos, the
 * three upload hosts) it means the same job there, so the path alone picks the answer. The same
 * answers come over HTTPS (port 443), where the app asks graph.qq.com and auth.example. JSON
 * answers use the envelope the client checks: code "A00006" with data, or an error code with msg.
 */
package happyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Http {
    static final String OK = "A00006";
    static final String KEY_PASSWORD = "happytest";
    final Data data;
    final Main server;
    final HttpServer http;
    final HttpsServer https;
    final Map<String, Integer> avatarKeys = new ConcurrentHashMap<>();
    final Map<String, AtomicInteger> counter = new ConcurrentHashMap<>();

    /**
     * HTTP on port; HTTPS (QQ's user info and the sign-in binding) on tlsPort with the key in
     * keyStore (a PKCS12 file, password KEY_PASSWORD), which the app's side takes as its trust store.
     */
    Http(Data data, Main server, int port, int tlsPort, Path keyStore) throws IOException {
        this.data = data;
        this.server = server;
        http = HttpServer.create(new InetSocketAddress(port), 0);
        https = HttpsServer.create(new InetSocketAddress(tlsPort), 0);
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEY_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException("bad key store " + keyStore, e);
        }
        for (HttpServer h : new HttpServer[] {http, https}) {
            h.createContext("/", this::handle);
            h.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "http");
                t.setDaemon(true);
                return t;
            }));
            h.start();
        }
    }

    void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
            Map<String, String> q = params(query(ex), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded"))
                q.putAll(params(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            Object res = file(path);
            if (res == null) res = route(path.toLowerCase(), q, ex, body, type);
            if (res == null) {
                reply(ex, 404, "text/plain", "not found".getBytes());
            } else if (res instanceof byte[]) {
                String ct = path.endsWith(".xml") ? "text/xml" : path.endsWith(".png") ? "image/png"
                        : path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".aspx") ? "text/html; charset=utf-8"
                        : "application/octet-stream";
                reply(ex, 200, ct, (byte[]) res);
            } else {
                reply(ex, 200, res instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                        (res instanceof String ? (String) res : Json.write(res)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    private Object route(String path, Map<String, String> q, HttpExchange ex, byte[] body, String type)
            throws IOException {
        if (path.endsWith("/baseconfig.xml")) return baseConfig();
        // the update check (AppConfig): the newest version the server holds and its apk's name
        if (q.containsKey("appid") && q.containsKey("appkey"))
            return Json.obj("version", data.version, "apkName", Data.apkName(data.version));
        if (path.endsWith("/item/itemconfig.xml")) return itemConfig();
        if (path.contains("/item/")) return itemPicture(path.substring(path.lastIndexOf('/') + 1));
        switch (path) {
            case "/guest_info.aspx": {
                Data.Account a = data.newGuest();
                return "<r><id>" + a.id + "</id><pass>" + a.password + "</pass></r>";
            }
            case "/roomlist/getroomclasses.aspx": {
                List<Object> l = new ArrayList<>();
                for (Data.RoomClass c : data.classes.values())
                    l.add(Json.obj("cid", c.id, "title", c.name, "icon_url", "", "number", data.roomsOf(c.id).size()));
                return ok(Json.obj("total", l.size(), "list", l));
            }
            case "/roomlist/getroomlist.aspx":
                return ok(rooms(data.roomsOf(num(q.get("cid"))), null));
            case "/roomlist/searchrooms.aspx":
                return ok(rooms(data.roomsOf(0), gbk(ex, "key")));
            case "/v2/room/searchgtroom.aspx": {
                String key = gbk(ex, "keywords");
                List<Object> l = new ArrayList<>();
                for (Data.Topic t : data.topics.values())
                    if (t.title.contains(key) || data.rooms.get(t.roomId).name.contains(key)) l.add(topic(t));
                return ok(Json.obj("total", l.size(), "list", l));
            }
            case "/roomlist/gettuiguangrandomroomid.aspx": {
                List<Data.Room> l = data.roomsOf(data.classes.keySet().iterator().next());
                return Json.obj("roomid", l.get(ThreadLocalRandom.current().nextInt(l.size())).id);
            }
            case "/user/getuserinfo_v22.aspx": {
                Data.Account a = data.account(q.getOrDefault("tid", "")), u = data.account(q.getOrDefault("uid", ""));
                if (a == null) a = u;
                if (a == null) return err("A00001", "用户不存在");
                Map<String, Object> m = user(a);
                // seen by another user, gender tells the follow as the profile reads it: 0 not
                // followed yet (the follow button works), else the followed user's gender (1 his, 2 her)
                if (u != null && u != a) m.put("gender", u.follows.contains(a.id) ? num(a.gender) : 0);
                return ok(m);
            }
            case "/user/updateinfo.aspx": {
                Data.Account a = data.account(q.getOrDefault("uid", ""));
                if (a == null) return refused("用户不存在");
                if (!a.password.equals(Wire.des(q.getOrDefault("pwd", "")))) return refused("密码错误");
                if (q.containsKey("gender")) a.gender = "女".equals(q.get("gender")) ? "2" : "1";
                a.birthday = q.getOrDefault("birthday", a.birthday);
                a.nickname = q.getOrDefault("name", a.nickname);
                a.province = q.getOrDefault("province", a.province);
                a.city = q.getOrDefault("city", a.city);
                data.save();
                return ok(Json.obj("result", true, "reason", ""));
            }
            case "/user/getuserphotobuyidx.aspx": {
                Data.Account a = data.account(q.getOrDefault("uidx", ""));
                if (a == null) return err("A00001", "用户不存在");
                Map<String, Object> m = Json.obj("code", OK, "msg", "", "hasPhoto", a.photo.isEmpty() ? 0 : 1,
                        "photo", a.photo);
                m.putAll(user(a));
                return m;
            }
            case "/avatar/avatarservice.ashx":
                return avatar(q, body, type);
            case "/mobile_changepwd.aspx": {
                String id = q.get("id"), oldPwd = Wire.des(q.getOrDefault("oldpwd", "")),
                        newPwd = Wire.des(q.getOrDefault("newpwd", ""));
                if (id == null || oldPwd == null || newPwd == null || newPwd.isEmpty()) return Json.obj("rusult", "5");
                Data.Account a = data.account(id);
                if (a == null) return Json.obj("rusult", "1");
                // ChangePwd's key: md5 of the user name (the id) between its prefix and suffix
                String key = md5("KEY_PREFIX_PLACEHOLDER" + a.id + "KEY_SUFFIX_PLACEHOLDER");
                if (!key.equalsIgnoreCase(q.getOrDefault("key", ""))) return Json.obj("rusult", "2");
                if (!a.password.equals(oldPwd)) return Json.obj("rusult", "3");
                a.password = newPwd;
                data.save();
                return Json.obj("rusult", "4");
            }
            case "/user/talkcomment.aspx":
                return talkComment(q);
            case "/v2/room/getvoice_new.aspx": {
                Data.Topic t = data.topics.get(num(q.get("topicid")));
                if (t == null) return err("A00002", "话题不存在");
                List<Object> l = voices(t.voices);
                // without pageindex: every voice
                return ok(q.containsKey("pageindex") ? page(l, num(q.get("pageindex")))
                        : Json.obj("total", l.size(), "list", l));
            }
            case "/v2/room/gettalkroomlist.aspx": {
                // the debate tabs: 0 newest, 1 most played, 2 over (history)
                int tab = num(q.get("type"));
                List<Data.Topic> ts = new ArrayList<>();
                for (Data.Topic t : data.topics.values()) if (tab != 2 || state(t) < 0) ts.add(t);
                ts.sort(tab == 1 ? (a, b) -> b.plays - a.plays : (a, b) -> Long.compare(b.start, a.start));
                List<Object> l = new ArrayList<>();
                for (Data.Topic t : ts) l.add(topic(t));
                return ok(page(l, num(q.get("page"))));
            }
            case "/user/pushmessage.aspx": {
                List<Object> l = new ArrayList<>();
                for (Data.Notice n : data.notices.getOrDefault(num(q.get("userid")), List.of()))
                    l.add(Json.obj("id", n.id, "title", n.title, "content", n.content, "type", 0, "time", n.time));
                return ok(l);
            }
            case "/user/get7dayvip.aspx": {
                String open = q.getOrDefault("openuid", "");
                String sign = md5(md5(open + "SIGN_SALT_PLACEHOLDER").toUpperCase()).toUpperCase();
                for (Data.Account a : data.accounts.values())
                    if (!open.isEmpty() && a.bind.endsWith(":" + open) && sign.equals(q.get("sign")))
                        return Json.obj("userid", "" + a.id, "nickname", a.nickname, "password", a.password);
                return err("A00001", "用户不存在");
            }
            case "/user/get_simple_userinfo":
                return qqUser(q);
            case "/oauth/qqauthforphone.aspx":
            case "/oauth/sinaauthforphone.aspx": {
                String open = q.getOrDefault("openid", "");
                if (open.isEmpty() || q.getOrDefault("token", "").isEmpty()) return Json.obj("msg", "参数错误");
                Data.Account a = data.bound(path.contains("qq") ? "qq" : "sina", open, q.getOrDefault("nickname", ""),
                        q.getOrDefault("gender", ""));
                return Json.obj("userid", "" + a.id, "pwd", a.password);
            }
            case "/v2/room/gethistoryvideodates.aspx": {
                Data.Topic t = data.topics.get(num(q.get("topicid")));
                if (t == null) return err("A00002", "话题不存在");
                List<Object> l = new ArrayList<>();
                for (Data.Voice v : t.voices) l.add((v.posted - t.start) / 1000);
                return ok(Json.obj("list", l));
            }
            case "/v2/room/updateplaytimes.aspx": {
                Data.Topic t = data.topics.get(num(q.get("topicid")));
                if (t == null) return err("A00002", "话题不存在");
                synchronized (t) {
                    return ok(Json.obj("play_num", ++t.plays));
                }
            }
            case "/v2/room/talkevent.aspx":
                return talkEvent(q);
            case "/v2/room/gettalkimage.aspx": {
                Data.Topic t = data.topics.get(num(q.get("id")));
                if (t == null) return err("A00002", "话题不存在");
                List<Object> l = new ArrayList<>();
                for (Data.Voice v : t.voices) if (!v.image.isEmpty()) l.add(v.image);
                return ok(Json.obj("list", l));
            }
            case "/register/reg.aspx":
                return register(q);
            case "/api/index.php":
                return upload(q, body, type);
            case "/user/concern.aspx":
                return concern(q.getOrDefault("url", ""));
            case "/mobile_info_return.aspx":
                return "" + counter.computeIfAbsent(q.getOrDefault("type", ""), k -> new AtomicInteger()).incrementAndGet();
            default:
                return null;
        }
    }

    /** Uploads under /files/ and published apks under /11/android/VERSION/, by their case-kept path. */
    byte[] file(String path) throws IOException {
        Path f = null, root = null;
        if (path.startsWith("/files/"))
            f = (root = data.dir.resolve("uploads")).resolve(path.substring(7)).normalize();
        String[] p = path.split("/");
        if (p.length == 5 && path.startsWith("/11/android/") && p[4].equals(Data.apkName(p[3])))
            f = (root = data.dir.resolve("apk")).resolve(p[4]).normalize();
        return f != null && f.startsWith(root) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    String baseConfig() {
        String h = server.host;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Root>\n"
                + "<Info><ID>1</ID><Name>stub</Name><IP>" + h + "</IP><IP2>" + h + "</IP2><Port>" + server.loginPort
                + "</Port></Info>\n<BickerOpen>1</BickerOpen>\n"
                + "<ItemConfigURL>http://img.chatapp.example/ClientConfigX/item/itemconfig.xml</ItemConfigURL>\n"
                + "<ItemPicRootURL>http://img.live-hall.example/ClientConfigX/item/</ItemPicRootURL>\n"
                + "<HostYu>" + h + "</HostYu>\n<Dianxin>" + h + "</Dianxin>\n<WangTong>" + h + "</WangTong>\n</Root>\n";
    }

    byte[] itemConfig() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB2312\"?>\n<items><NewVer>"
                + data.items.size() + "</NewVer>\n");
        for (Data.Item it : data.items.values())
            sb.append("<item index=\"").append(it.index).append("\" picname=\"").append(it.pic)
                    .append("\" itemname=\"").append(it.name).append("\" itemvalue=\"").append(it.price)
                    .append("\" unitname=\"").append(it.unit).append("\" type=\"1\" sort=\"").append(it.index)
                    .append("\" luxurious=\"").append(it.price >= 10000 ? 1 : 0).append("\" score=\"")
                    .append(it.price).append("\"><picname>").append(it.pic).append("</picname></item>\n");
        return sb.append("</items>\n").toString().getBytes(Wire.GB);
    }

    /** A plain square in the item's own colour. */
    byte[] itemPicture(String name) throws IOException {
        for (Data.Item it : data.items.values())
            if (it.pic.equalsIgnoreCase(name)) return square(Color.getHSBColor(it.index * 0.27f, 0.7f, 0.9f));
        return null;
    }

    static byte[] square(Color c) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    Map<String, Object> rooms(List<Data.Room> list, String key) {
        List<Object> l = new ArrayList<>();
        for (Data.Room r : list) {
            if (key != null && !r.name.contains(key) && !("" + r.id).equals(key)) continue;
            l.add(Json.obj("rid", r.id, "title", r.name, "icon_url", "", "member_count", server.room.online(r.id),
                    "cid", r.classId, "room_ip", server.host, "room_port", "" + server.roomPort));
        }
        return Json.obj("total", l.size(), "list", l);
    }

    Map<String, Object> user(Data.Account a) {
        int fans = server.room.fans(a.id);
        return Json.obj("userid", a.id, "account", "" + a.id, "nickname", a.nickname, "level", 0,
                "gender", "2".equals(a.gender) ? 0 : 1, "fans", fans, "follow", a.follows.size(),
                "region", (a.province + " " + a.city).trim(), "signature", "", "birthday", a.birthday,
                "hasPhoto", a.photo.isEmpty() ? 0 : 1, "photo", a.photo);
    }

    Map<String, Object> topic(Data.Topic t) {
        Data.Room r = data.rooms.get(t.roomId);
        return Json.obj("talkid", t.id, "rid", t.roomId, "mainuidx", "" + r.ownerId, "room_name", r.name,
                "title", t.title, "icon_url", topicImage(t), "room_icon_url", "", "state", state(t), "room_ip",
                server.host, "room_port", "" + server.roomPort, "video_url", "", "voice_url",
                t.voices.isEmpty() ? "" : t.voices.get(0).url, "play_num", t.plays, "create_time", Data.time(t.start),
                "member_count", server.room.online(r.id), "cid", r.classId);
    }

    /** 2 while the debate runs in its room, -1 once it is over. */
    static int state(Data.Topic t) {
        return System.currentTimeMillis() < t.start + Data.Topic.LENGTH ? 2 : -1;
    }

    String topicImage(Data.Topic t) {
        for (Data.Voice v : t.voices) if (!v.image.isEmpty()) return v.image;
        return "";
    }

    List<Object> voices(List<Data.Voice> list) {
        List<Object> l = new ArrayList<>();
        int floor = 0;
        for (Data.Voice v : list) {
            Data.Account a = data.accounts.get(v.userId);
            l.add(Json.obj("id", "" + v.id, "topicid", "" + v.topicId, "parent", "" + v.parent, "uid", "" + v.userId,
                    "nickname", v.userName, "face", a == null ? "" : a.photo, "url", v.url, "seconds", "" + v.seconds,
                    "content", v.type == 3 && v.txt.isEmpty() ? v.image : v.txt, "time", v.date, "type", v.type,
                    "floor", "" + ++floor, "points", 0,
                    "level", "" + v.level, "role", "0", "touid", v.at, "toname", v.atName, "image", v.image,
                    "listened", 0, "state", 1));
        }
        return l;
    }

    static Map<String, Object> page(List<Object> all, int page) {
        int size = 20, from = Math.max(0, page - 1) * size;
        List<Object> l = from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
        return Json.obj("total", all.size(), "page", Math.max(1, page), "list", l);
    }

    Object talkComment(Map<String, String> q) {
        Data.Topic t = data.topics.get(num(q.get("topicid")));
        if (t == null) return err("A00002", "话题不存在");
        if (!"add".equals(q.get("action"))) {
            // newest first: page 1 holds the newest comments, each later page the ones before them
            List<Object> l = voices(t.comments);
            Collections.reverse(l);
            return ok(page(l, num(q.get("page"))));
        }
        Data.Account a = data.account(q.getOrDefault("uid", ""));
        if (a == null || q.getOrDefault("url", "").isEmpty()) return err("A00001", "参数错误");
        Data.Voice v = new Data.Voice();
        v.id = data.nextId();
        v.topicId = t.id;
        v.userId = a.id;
        v.userName = a.nickname;
        v.url = q.get("url");
        v.seconds = num(q.get("seconds"));
        v.level = num(q.get("level"));
        v.parent = num(q.get("sourceid"));
        v.date = Data.now();
        v.type = 1;
        t.comments.add(v);
        data.answered(t, v);
        return ok(Json.obj("result", true, "id", v.id));
    }

    Object talkEvent(Map<String, String> q) {
        List<Data.Topic> l = new ArrayList<>(data.topics.values());
        if (l.isEmpty()) return err("A00002", "暂无活动");
        Data.Topic t = l.get(ThreadLocalRandom.current().nextInt(l.size()));
        String pic = "http://img.live-hall.example/ClientConfigX/item/" + data.items.values().iterator().next().pic;
        if ("banner".equals(q.get("action")))
            return Json.obj("pic", pic, "url", "http://m.service.example/v2/room/talkevent.aspx?action=page&id=" + t.id + "&");
        if ("page".equals(q.get("action"))) {
            Data.Topic p = data.topics.get(num(q.get("id")));
            if (p == null) return null;
            return html("<h3>" + Wire.xml(p.title) + "</h3><p>" + Wire.xml(p.tip1) + " " + p.vote1 + " : " + p.vote2
                    + " " + Wire.xml(p.tip2) + "</p><p>" + Wire.xml(data.rooms.get(p.roomId).name) + "</p>");
        }
        return ok(Json.obj("list", List.of(Json.obj("rid", t.roomId, "title", t.title, "message", t.tip1 + " / " + t.tip2,
                "img_url", pic, "icon_url", pic, "pos", 0, "room_ip", server.host, "room_port", "" + server.roomPort))));
    }

    /**
     * QQ's user info (graph.qq.com), for the sign-in stand-in's openid and token: the name and
     * gender (m or f) of the account already tied to that openid, else a name made from the openid.
     */
    Object qqUser(Map<String, String> q) {
        String open = q.getOrDefault("openid", ""), token = q.getOrDefault("access_token", "");
        // Any openid with any non-empty access_token passes this check, unlike graph.qq.com, which
        // refuses a token it did not issue. Here the "access token check failed" answer (ret
        // 100016) comes only when one of the two parameters is missing or empty.
        if (open.isEmpty() || token.isEmpty()) return Json.obj("ret", 100016, "msg", "access token check failed");
        for (Data.Account a : data.accounts.values())
            if (a.bind.equals("qq:" + open))
                return Json.obj("ret", 0, "msg", "", "nickname", a.nickname, "gender",
                        "2".equals(a.gender) ? "f" : "m");
        return Json.obj("ret", 0, "msg", "", "nickname", "QQ" + open.substring(0, Math.min(6, open.length())),
                "gender", "m");
    }

    /** The sign-up page: its form creates an account and hands it to the app's "Android" bridge. */
    Object register(Map<String, String> q) {
        if (!"create".equals(q.get("act")))
            return html("<form onsubmit=\"var x=new XMLHttpRequest();x.open('POST','reg.aspx?act=create',false);"
                    + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                    + "x.send('name='+encodeURIComponent(this.name.value)+'&pwd='+encodeURIComponent(this.pwd.value));"
                    + "var r=JSON.parse(x.responseText);Android.RegistResult(r.flag,r.message,r.idx,r.password);"
                    + "return false;\">昵称 <input name=\"name\"><br>密码 <input name=\"pwd\" type=\"password\"><br>"
                    + "<input type=\"submit\" value=\"注册\"></form>");
        String name = q.getOrDefault("name", "").trim(), pwd = q.getOrDefault("pwd", "");
        if (name.isEmpty() || name.length() > 20 || pwd.length() < 6 || pwd.length() > 20)
            return Json.obj("flag", "1", "message", "昵称或密码不合要求", "idx", "", "password", "");
        Data.Account a = data.newAccount(name, pwd);
        return Json.obj("flag", "0", "message", "" + a.id, "idx", "" + a.id, "password", pwd);
    }

    static byte[] html(String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>happy</title></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    Object avatar(Map<String, String> q, byte[] body, String type) throws IOException {
        String key = q.getOrDefault("key", "");
        if ("upload".equals(q.get("act"))) {
            Part p = part(body, type, "avatarFile");
            if (p == null || !p.name.matches("headurl_\\d+\\.jpg")) return Json.obj("result", 0);
            int id = Integer.parseInt(p.name.replaceAll("\\D", ""));
            String k = Wire.des(key);
            Data.Account a = data.accounts.get(id);
            if (a == null || k == null || !k.startsWith(a.password + "|11|")) return Json.obj("result", 0);
            store("avatar/" + p.name, p.bytes);
            avatarKeys.put(key, id);
            return Json.obj("result", 1);
        }
        Integer id = avatarKeys.remove(key);
        if (id == null) return Json.obj("ret", 0);
        data.accounts.get(id).photo = "http://media.example/files/avatar/headurl_" + id + ".jpg";
        data.save();
        return Json.obj("ret", 1);
    }

    /**
     * Follow over HTTP: url is Des2Code("uid=..&tuid=..&pwd=md5") with one random number put in
     * at 3 and after 9 more characters, and the same in the md5.
     */
    Object concern(String url) {
        String plain = null;
        for (int n = 1; n <= 2 && plain == null; n++) plain = Wire.des(unsalt(url, n));
        if (plain == null) return err("A00003", "参数错误");
        Map<String, String> p = params(plain, StandardCharsets.UTF_8);
        Data.Account a = data.account(p.getOrDefault("uid", "")), t = data.account(p.getOrDefault("tuid", ""));
        String pwd = p.getOrDefault("pwd", "");
        if (a == null || t == null || a == t) return err("A00001", "用户不存在");
        String md5 = md5(a.password);
        if (!md5.equalsIgnoreCase(unsalt(pwd, 1)) && !md5.equalsIgnoreCase(unsalt(pwd, 2)))
            return err("A00004", "密码错误");
        if (a.follows.add(t.id)) data.notify(t.id, "新粉丝", a.nickname + "(" + a.id + ")关注了你");
        data.save();
        return Json.obj("code", OK, "msg", "", "data", Json.obj("follow", a.follows.size()));
    }

    static String unsalt(String s, int n) {
        return s.length() < 12 + 2 * n ? "" : s.substring(0, 3) + s.substring(3 + n, 12 + n) + s.substring(12 + 2 * n);
    }

    static String md5(String s) {
        try {
            return java.util.HexFormat.of().formatHex(
                    java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    Object upload(Map<String, String> q, byte[] body, String type) throws IOException {
        Part p = part(body, type, "uploadedfile");
        if (p == null || p.bytes.length == 0) return Json.obj("ret", 0, "msg", "没有文件");
        if (data.account(q.getOrDefault("userid", "")) == null) return Json.obj("ret", 0, "msg", "用户不存在");
        String rel = "files/" + data.nextId() + "_" + p.name.replaceAll("[^A-Za-z0-9._-]", "_");
        store(rel.substring(6), p.bytes);
        int w = 0, h = 0;
        BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(p.bytes));
        if (img != null) {
            w = img.getWidth();
            h = img.getHeight();
        }
        return Json.obj("ret", 1, "url", rel, "id", data.nextId(), "w", w, "h", h);
    }

    void store(String rel, byte[] bytes) throws IOException {
        Path f = data.dir.resolve("uploads").resolve(rel);
        Files.createDirectories(f.getParent());
        Files.write(f, bytes);
    }

    static final class Part {
        String name;
        byte[] bytes;
    }

    /** The named part of a multipart/form-data body. */
    static Part part(byte[] body, String type, String field) {
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : s.split(java.util.regex.Pattern.quote(boundary))) {
            int end = chunk.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = chunk.substring(0, end);
            if (!head.contains("name=\"" + field + "\"")) continue;
            Part p = new Part();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            p.name = m.find() ? m.group(1) : field;
            String content = chunk.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            p.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            return p;
        }
        return null;
    }

    static Map<String, Object> ok(Object data) {
        return Json.obj("code", OK, "msg", "", "data", data);
    }

    /** A refused profile update: the client shows data.reason. */
    static Map<String, Object> refused(String reason) {
        Map<String, Object> m = err("A00001", reason);
        m.put("data", Json.obj("result", false, "reason", reason));
        return m;
    }

    static Map<String, Object> err(String code, String msg) {
        return Json.obj("code", code, "msg", msg);
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String gbk(HttpExchange ex, String name) {
        String v = params(query(ex), Charset.forName("GBK")).get(name);
        return v == null ? "" : v;
    }

    /** The raw query: taken from the whole target, as "//v2/..." paths would read as a host. */
    static String query(HttpExchange ex) {
        String t = ex.getRequestURI().toString();
        return t.contains("?") ? t.substring(t.indexOf('?') + 1) : null;
    }

    static Map<String, String> params(String query, Charset cs) {
        Map<String, String> m = new HashMap<>();
        if (query == null) return m;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            try {
                m.put(URLDecoder.decode(kv.substring(0, i), cs), URLDecoder.decode(kv.substring(i + 1), cs));
            } catch (IllegalArgumentException e) {
                m.put(kv.substring(0, i), kv.substring(i + 1));
            }
        }
        return m;
    }

    static void reply(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
