/*
 * Holds one user's values as plain fields with getters and setters. Nothing is checked or derived,
 * so an unset String reads null, an unset int 0 and an unset boolean false. Several getters read
 * one field under other names: getId, getUid, getUserId and getIdx all return id, getAccount
 * returns userName and getName returns nickName. The public fields (id through titleType) can also
 * be written directly, with no setter involved.
 */
package happy.model;

/**
 * A user: the logged-in user (AppStatus.defaultSettings: id, userName, password, nickName) and
 * each user in a room, filled from the room server's user records (ID, UN, NM, RN, SX, INFO).
 */
public class UserInfo2 {
    /** User id (idx). */
    public String id;
    /** Account name. */
    public String userName;
    public String nickName;
    public String password;
    public int cash;
    public int earned;
    public int spent;
    public int titleId;
    public int titleType;
    private int coin;
    private String roomNickName;
    private String sex;
    private int role;
    private int anchorLevel;
    private int roomUserIndex;
    private boolean vip;
    private boolean anchor;
    private String memberType;
    private String statusInfo;
    private String micInfo;
    private String followInfo;
    private int levelValue;
    private int handle;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    /**
     * Returns the same id field as getId, so setting the id changes what getUid, getUserId and
     * getIdx return too.
     */
    public String getUid() { return id; }
    public String getUserId() { return id; }
    public String getIdx() { return id; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    /** The account name shown on the user's page. */
    public String getAccount() { return userName; }
    /**
     * There is no setPassword; password is only filled by writing the public field.
     */
    public String getPassword() { return password; }

    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    /** The name shown for the user. */
    public String getName() { return nickName; }
    public void setRoomNickName(String roomNickName) { this.roomNickName = roomNickName; }
    public void setSex(String sex) { this.sex = sex; }

    public int getRole() { return role; }
    public boolean isVip() { return vip; }
    public String getSex() { return sex; }
    public void setRole(int role) { this.role = role; }
    public int getAnchorLevel() { return anchorLevel; }
    public void setAnchorLevel(int anchorLevel) { this.anchorLevel = anchorLevel; }
    public void setRoomUserIndex(int roomUserIndex) { this.roomUserIndex = roomUserIndex; }
    public void setVip(boolean vip) { this.vip = vip; }
    public void setAnchor(boolean anchor) { this.anchor = anchor; }
    public void setMemberType(String memberType) { this.memberType = memberType; }
    public void setStatusInfo(String statusInfo) { this.statusInfo = statusInfo; }
    public void setMicInfo(String micInfo) { this.micInfo = micInfo; }
    public void setFollowInfo(String followInfo) { this.followInfo = followInfo; }
    /**
     * Returns levelValue, the field that setLevelValue writes; there is no setLevel, so the two
     * names must stay paired.
     */
    public int getLevel() { return levelValue; }
    public void setLevelValue(int levelValue) { this.levelValue = levelValue; }
    public int getHandle() { return handle; }
    public void setHandle(int handle) { this.handle = handle; }
    /**
     * cash has no getter here, so callers read the public field that this setter writes.
     */
    public void setCash(int cash) { this.cash = cash; }
    public void setCoin(int coin) { this.coin = coin; }
    public int getCoin() { return coin; }
}
