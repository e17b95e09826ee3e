package happy.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of the room the room server connection is in: its users (keyed by user id), admins,
 * hosts by mic position, the mic queue, the room's settings from the login answer, the topic
 * being debated and the media servers.
 */
public class RoomData {
    /** The topic being debated in the room and its vote. */
    public static class TopicInfo {
        /** Milliseconds until the vote ends. */
        public long countdown;
        private String topicId;
        private String userIdx;
        private String userName;
        private String title;
        private String time1;
        private String time2;
        private String tip1;
        private String tip2;
        private int vote1;
        private int vote2;
        private int voteTime;
        private int enableTxt;
        private int state;
        /** Start of the next debate, "yyyy-MM-dd HH:mm:ss" (the notice's <time>); serverTimeOffset is the server's clock less ours. */
        public String startTime;
        public long serverTimeOffset;

        public void setTopicId(String topicId) { this.topicId = topicId; }
        public String getTopicId() { return topicId; }
        public void setUserIdx(String userIdx) { this.userIdx = userIdx; }
        public String getUserIdx() { return userIdx; }
        public String getUserName() { return userName; }
        public String getStartTimeText() { return startTime; }
        public void setUserName(String userName) { this.userName = userName; }
        public void setTitle(String title) { this.title = title; }
        public String getTitle() { return title; }
        public void setTime1(String time1) { this.time1 = time1; }
        public void setTime2(String time2) { this.time2 = time2; }
        public void setTip1(String tip1) { this.tip1 = tip1; }
        public String getTip1() { return tip1; }
        public void setTip2(String tip2) { this.tip2 = tip2; }
        public String getTip2() { return tip2; }
        public void setVote1(int vote1) { this.vote1 = vote1; }
        public int getVote1() { return vote1; }
        public void setVote2(int vote2) { this.vote2 = vote2; }
        public int getVote2() { return vote2; }
        public void setVoteTime(int voteTime) { this.voteTime = voteTime; }
        public int getVoteTime() { return voteTime; }
        public void setEnableTxt(int enableTxt) { this.enableTxt = enableTxt; }
        public int getEnableText() { return enableTxt; }
        public void setState(int state) { this.state = state; }
        public int getState() { return state; }
    }

    /** Video settings of the room's media server. */
    public static class VideoConfig {
        public int videoType, width, height, frameRate, videoRate;

        @Override
        public String toString() {
            return videoType + "," + width + "x" + height + "," + frameRate + "," + videoRate;
        }
    }

    /** Audio settings of the room's media server. */
    public static class AudioConfig {
        public int audioType, sampleRate, channels, bitsPerSample, audioRate, audioBitrate, bufferTime;

        @Override
        public String toString() {
            return audioType + "," + sampleRate + "," + channels + "," + bitsPerSample + "," + audioRate + ","
                    + audioBitrate + "," + bufferTime;
        }
    }

    public final Map<String, UserInfo2> userMap = new HashMap<String, UserInfo2>();
    public final Map<String, UserInfo2> adminMap = new HashMap<String, UserInfo2>();
    public final Map<String, UserInfo2> compereMap = new HashMap<String, UserInfo2>();
    /** Host user id at each mic position, 0 for a free one. */
    public int[] compereIds = new int[3];
    public final List<UserInfo2> micQueue = new ArrayList<UserInfo2>();
    /** Users who posted voices: user id to their username, userid and imageUrl. */
    public final Map<String, Map<String, String>> voiceUserMap = new HashMap<String, Map<String, String>>();
    public final TopicInfo roomInfo = new TopicInfo();
    public final VideoConfig videoConfig = new VideoConfig();
    public final AudioConfig audioConfig = new AudioConfig();

    public String roomName;
    public String roomIntro;
    public String roomPassword;
    /** The room's debate topic (RT); empty while it has none, as the fireworks request sends it. */
    public String announcement = "";
    public String telecomIp, cncIp, videoIp;
    public int telecomPort, cncPort, videoPort;
    public int voicePort, videoPortCount;
    public boolean textChatEnabled, privateChatEnabled, uploadPicEnabled, showPicEnabled;
    public boolean sendVoiceEnabled, showVoiceEnabled, listenEnabled, hasMicrophone, privateRoom, vipOnly;
    public byte queueState;
    public int roomType, maxUsers, minutePrice, waitingUsers, grabMicTime, roomPrice, minInterval, roomLevel;
    public Integer roomFlag, roomMode;

    /** Adds a user; false when there is no user or it has no id. */
    public boolean addUser(UserInfo2 user) {
        if (user == null || user.id == null) {
            return false;
        }
        userMap.put(user.id, user);
        return true;
    }

    /** Removes the user while the id still maps to it (a later entry of the same id stays). */
    public void removeUser(String id, UserInfo2 user) {
        userMap.remove(id, user);
    }

    public UserInfo2 findUser(String id) {
        return userMap.get(id);
    }

    public void addAdmin(UserInfo2 user) {
        if (user != null && user.id != null) {
            adminMap.put(user.id, user);
        }
    }

    public void removeAdmin(String id) {
        adminMap.remove(id);
    }

    public void addCompere(UserInfo2 user) {
        if (user != null && user.id != null) {
            compereMap.put(user.id, user);
        }
    }

    public void removeCompereEntry(String id) {
        compereMap.remove(id);
    }

    /** Puts host id at mic position pos. */
    public void setComperePosition(int id, int pos) {
        if (pos < 0) {
            return;
        }
        if (pos >= compereIds.length) {
            compereIds = Arrays.copyOf(compereIds, pos + 1);
        }
        compereIds[pos] = id;
    }

    /** Frees the mic position of host id; false when the id holds none. */
    public boolean removeCompere(int id) {
        boolean found = false;
        for (int i = 0; i < compereIds.length; i++) {
            if (compereIds[i] == id) {
                compereIds[i] = 0;
                found = true;
            }
        }
        compereMap.remove(String.valueOf(id));
        return found;
    }

    public void addToMicQueue(UserInfo2 user) {
        if (user != null && !micQueue.contains(user)) {
            micQueue.add(user);
        }
    }

    public void removeFromMicQueue(UserInfo2 user) {
        micQueue.remove(user);
    }

    public void setRoomName(String name) { roomName = name; }
    public void setRoomDesc(String desc) { roomIntro = desc; }
    public void setRoomPassword(String password) { roomPassword = password; }
    public void setRoomTopic(String topic) { announcement = topic; }
}
