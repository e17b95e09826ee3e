package happy.model;

import org.json.JSONObject;

/**
 * A message of a debate: a voice, text or picture posted to a topic, from the room server's
 * voice records or from the comment lists of the HTTP API. Callers read some values under several
 * names; every name of a value is filled together.
 * <p>
 * JSON keys (the objects in "list", see CommentList): id, topicid, parent, uid, nickname, face,
 * url (the voice file), seconds, content (the text, or the picture URL), time
 * ("yyyy-MM-dd HH:mm:ss"), type (1 voice, 2 text, 3 picture), floor, points, level, role, touid,
 * toname, image, listened (1 once played), state, mode (2 a loudspeaker message).
 */
public class VoiceInfo {
    /** Voice id. */
    public String msgId, voiceIndex, voiceIdx, index;
    /** Poster's user id. */
    public String userId, userIdx, fromUserId, fromId;
    /** Poster's name. */
    public String userName, nickName, name;
    public String faceUrl = "", avatarUrl = "";
    /** Voice file. */
    public String url, voiceUrl, fileUrl, mediaUrl;
    /** Length of the voice in seconds. */
    public String duration, voiceLength;
    /** Addressed user's id and name. */
    public String atUserIdx = "", toUserId = "", receiverId = "", targetIdx = "";
    public String atUserName = "", toUserName = "";
    /** Coins given to the message. */
    public int points, rewardCount;
    public boolean read, listened;
    public int state;
    public String content;
    public String time;
    public int msgType;
    /** 2 for a loudspeaker message. */
    public int displayMode;
    public String floor;
    public String role;
    public String imageUrl = "";
    public int playState;
    public int playTimes;
    private String topicId;
    private String parent;
    private String level;
    private String width;
    private String height;
    private boolean liked;

    public VoiceInfo() {
    }

    VoiceInfo(JSONObject o) {
        setId(o.optString("id"));
        topicId = o.optString("topicid");
        parent = o.optString("parent");
        setUserIdx(o.optString("uid"));
        setUserName(o.optString("nickname"));
        faceUrl = avatarUrl = o.optString("face");
        setUrl(o.optString("url"));
        setSeconds(o.optString("seconds", "0"));
        content = o.optString("content");
        time = o.optString("time");
        msgType = o.optInt("type");
        floor = o.optString("floor");
        setScore(o.optInt("points"));
        level = o.optString("level");
        role = o.optString("role");
        atUserIdx = toUserId = receiverId = targetIdx = o.optString("touid");
        atUserName = toUserName = o.optString("toname");
        imageUrl = o.optString("image");
        setRead(o.optInt("listened") == 1);
        state = o.optInt("state");
        displayMode = o.optInt("mode");
    }

    public void setId(String id) {
        msgId = voiceIndex = voiceIdx = index = floor = id;
    }

    public void setVoiceIndex(String id) {
        setId(id);
    }

    public String getMsgId() { return msgId; }
    public String getIndex() { return msgId; }

    public void setUserIdx(String id) {
        userId = userIdx = fromUserId = fromId = id;
    }

    public String getUserIdx() { return userId; }

    public void setUserName(String name) {
        userName = nickName = this.name = name;
    }

    public String getUserName() { return userName; }

    public void setUrl(String url) {
        this.url = voiceUrl = fileUrl = mediaUrl = url;
    }

    public void setVoiceUrl(String url) {
        setUrl(url);
    }

    public String getUrl() { return url; }

    public void setSeconds(String seconds) {
        duration = voiceLength = seconds;
    }

    public String getSeconds() { return duration; }

    public void setText(String text) { content = text; }
    public String getText() { return content; }
    public void setDate(String date) { time = date; }
    public void setType(int type) { msgType = type; }

    public void setScore(int score) {
        points = rewardCount = score;
    }

    public void setCash(int cash) {
        setScore(cash);
    }

    public int getScore() { return points; }

    public void setRead(boolean read) {
        this.read = listened = read;
    }

    public void setStatus(int status) { state = status; }
    public void setState(int status) { state = status; }
    public int getStatus() { return state; }
    public void setTopicId(String topicId) { this.topicId = topicId; }
    public String getTopicId() { return topicId; }
    public void setParent(String parent) { this.parent = parent; }
    public String getParent() { return parent; }
    public void setLevel(String level) { this.level = level; }
    public String getLevel() { return level; }
    /** Key of the level badge in AppStatus.roomMap. */
    public String getIconKey() { return level; }
    public String getFloor() { return floor; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setWidth(String width) { this.width = width; }
    public String getWidth() { return width; }
    public void setHeight(String height) { this.height = height; }
    public String getHeight() { return height; }
    public void setLiked(boolean liked) { this.liked = liked; }

    @Override
    public String toString() {
        return "VoiceInfo[" + msgId + "," + userId + "," + userName + "," + msgType + "," + url + "," + content + "]";
    }
}
