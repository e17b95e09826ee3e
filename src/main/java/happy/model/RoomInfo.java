package happy.model;

import org.json.JSONObject;

/**
 * A chat room, a debate topic ("bicker") held in a room, or a banner ad for one: the rows of
 * tables room, bicker and bicker_ad, and the items of the room and topic lists. Callers read
 * each value under several names; every name of a value is filled together (see the groups
 * below).
 * <p>
 * JSON keys (the objects in "list", see BickerList), the same as the table columns:
 * room: rid, title, icon_url, member_count, cid, room_ip, room_port;
 * topic: talkid, rid, mainuidx, room_name, title, icon_url, room_icon_url, state, room_ip,
 * room_port, video_url, voice_url, play_num, create_time;
 * ad: rid, title, message, img_url, icon_url, pos, room_ip, room_port.
 */
public class RoomInfo {
    /** Room id. */
    public Integer roomId, bickerTalkRoomId, id;
    /** Topic id. */
    public int topId, bickerAdId, bickerId;
    /** Topic owner's user index. */
    public String mainUserIdx, userImageUrl, nickName;
    public int userId;
    /** Room name. */
    public String roomName, chatTitle, roomTitle;
    /** Item name: the topic (or ad text); for a plain room, the room name. */
    public String bickerName, bickerTalkRoomName, name, title;
    /** Item image: the topic's (or ad's) picture; for a plain room, the room icon. */
    public String bickerUrl, chatImageUrl, icon;
    /** Room icon. */
    public String roomCover, chatMaster, imageUrl, roomIcon, iconName, defaultImageUrl;
    /** Topic state (2 live in its room, -1 over). */
    public Integer userCount = 0, content = 0;
    public int type, roomType, isLive;
    /** Room server address. */
    public String serverIp, coverUrl, chatMasterAccount, onlineCount;
    public String serverPort, anchorName, chatMasterId, capacity;
    public String videoUrl, singMode;
    public String voiceUrl, difficulty;
    /** Times the topic was played. */
    public int playNum, singCount, width;
    public String createTime, roomStatus, height;
    /** Users in the room. */
    public long createdAt, chatRoomContent, ownerId;
    /** Hall category of the room. */
    public long updatedAt, roomImageUrl, ownerName;
    /** Position of an ad. */
    public Integer adLink = 0;
    public String roomCode, roomPassword = "", level = "";
    private String notice = "";

    /** A topic (table bicker), with its room's name, icon and address. */
    public RoomInfo(int talkId, Integer rid, String mainUidx, String roomName, String title, String image,
            String roomImage, Integer state, String ip, String port, String videoUrl, String voiceUrl,
            int playNum, String createTime) {
        setRoom(rid, roomName, roomImage, 0, 0, ip, port);
        setItem(title, image);
        topId = bickerAdId = bickerId = talkId;
        mainUserIdx = userImageUrl = nickName = mainUidx;
        try {
            userId = Integer.parseInt(mainUidx);
        } catch (NumberFormatException e) {
            userId = 0;
        }
        setState(state);
        this.videoUrl = singMode = videoUrl;
        this.voiceUrl = difficulty = voiceUrl;
        this.playNum = singCount = width = playNum;
        this.createTime = roomStatus = height = createTime;
    }

    /** A favourite room, with the name of its topic as the notice. */
    public RoomInfo(Integer rid, String title, Integer members, String icon, Integer state, String topic,
            String ip, String port) {
        setRoom(rid, title, icon, members, 0, ip, port);
        setState(state);
        notice = topic;
    }

    /** A room of a hall category (table room). */
    public RoomInfo(Integer rid, String title, String icon, long members, long cid, String ip, String port) {
        setRoom(rid, title, icon, members, cid, ip, port);
    }

    /** A banner ad for a room (table bicker_ad); kind is "ad". */
    public RoomInfo(Integer rid, String title, String message, String image, String icon, Integer pos,
            String ip, String port, String kind) {
        setRoom(rid, title, icon, 0, 0, ip, port);
        setItem(message, image);
        adLink = pos;
    }

    /** A room known only by its id, name and server address, such as an invitation. */
    public RoomInfo(Integer rid, String title, String ip, String port) {
        setRoom(rid, title, "", 0, 0, ip, port);
    }

    /** Builds an item of a list: kind 1 a room, 2 a topic, 3 an ad. */
    public static RoomInfo fromJson(JSONObject o, int kind) {
        Integer rid = o.optInt("rid");
        String ip = o.optString("room_ip");
        String port = o.optString("room_port");
        if (kind == 2) {
            RoomInfo r = new RoomInfo(o.optInt("talkid"), rid, o.optString("mainuidx"), o.optString("room_name"),
                    o.optString("title"), o.optString("icon_url"), o.optString("room_icon_url"), o.optInt("state"),
                    ip, port, o.optString("video_url"), o.optString("voice_url"), o.optInt("play_num"),
                    o.optString("create_time"));
            r.createdAt = r.chatRoomContent = r.ownerId = o.optLong("member_count");
            r.updatedAt = r.roomImageUrl = r.ownerName = o.optLong("cid");
            return r;
        }
        if (kind == 3) {
            return new RoomInfo(rid, o.optString("title"), o.optString("message"), o.optString("img_url"),
                    o.optString("icon_url"), o.optInt("pos"), ip, port, "ad");
        }
        return new RoomInfo(rid, o.optString("title"), o.optString("icon_url"), o.optLong("member_count"),
                o.optLong("cid"), ip, port);
    }

    private void setRoom(Integer rid, String title, String icon, long members, long cid, String ip, String port) {
        roomId = bickerTalkRoomId = id = rid;
        roomCode = String.valueOf(rid);
        roomName = chatTitle = roomTitle = title;
        roomCover = chatMaster = imageUrl = roomIcon = iconName = defaultImageUrl = icon;
        setItem(title, icon);
        createdAt = chatRoomContent = ownerId = members;
        updatedAt = roomImageUrl = ownerName = cid;
        serverIp = coverUrl = chatMasterAccount = onlineCount = ip;
        serverPort = anchorName = chatMasterId = capacity = port;
    }

    private void setItem(String title, String image) {
        bickerName = bickerTalkRoomName = name = this.title = title;
        bickerUrl = chatImageUrl = icon = image;
    }

    private void setState(Integer state) {
        userCount = content = state;
        type = roomType = state;
        isLive = state == 2 ? 1 : 0;
    }

    public int getId() { return roomId; }
    public int getRoomId() { return roomId; }
    public int getRoomKey() { return roomId; }
    public int getRoomIndex() { return roomId; }
    public String getName() { return roomName; }
    public String getRoomName() { return roomName; }
    public String getTitle() { return title; }
    public String getRoomIp() { return serverIp; }
    public String getRoomPort() { return serverPort; }
    public String getIconUrl() { return icon; }
    public String getImageUrl() { return icon; }
    public int getUserCount() { return (int) createdAt; }
    public String getNotice() { return notice; }

    public void setNotice(String notice) {
        this.notice = notice == null ? "" : notice;
    }
}
