package happy.model;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A login account (table login: user, pass, uid, isguest) and the profile the user info API
 * returns. Profile JSON keys (the "data" object of user/getUserInfo_v22.aspx): userid, account,
 * nickname, level, gender (0 female, 1 male, as the profile shows it), birthday ("yyyyMMdd" as the profile
 * update sends it, or "yyyy-MM-dd"), fans, follow, region, signature.
 */
public class Account {
    public String account;
    public String password;
    public long userId;
    /** 1 for a guest account, 0 otherwise. */
    public int loginType;
    public String nickname;
    public int level;
    public int gender;
    public Date birthday;
    public int fansCount;
    public int followCount;
    public String region;
    public String signature;

    public Account() {
    }

    public Account(String account, String password, long userId) {
        this(account, password, userId, 0);
    }

    public Account(String account, String password, long userId, int loginType) {
        this.account = account;
        this.password = password;
        this.userId = userId;
        this.loginType = loginType;
    }

    public Account(JSONObject o) {
        userId = o.optLong("userid");
        account = o.optString("account", String.valueOf(userId));
        nickname = o.optString("nickname");
        level = o.optInt("level");
        gender = o.optInt("gender");
        fansCount = o.optInt("fans");
        followCount = o.optInt("follow");
        region = o.optString("region");
        signature = o.optString("signature");
        try {
            birthday = new SimpleDateFormat("yyyyMMdd").parse(o.optString("birthday").replace("-", ""));
        } catch (ParseException e) {
            birthday = null;
        }
    }

    @Override
    public String toString() {
        return "Account[" + account + "," + userId + "," + loginType + "," + nickname + "]";
    }
}
