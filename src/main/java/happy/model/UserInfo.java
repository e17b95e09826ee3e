package happy.model;

import org.json.JSONObject;

/**
 * A user's photo, from user/getUserPhotoBuyidx.aspx. JSON keys: hasPhoto (1 when the user has
 * one) and photo (its URL); headImageUrl stays null without a photo.
 */
public class UserInfo {
    public String headImageUrl;

    public UserInfo(JSONObject o) {
        if (o.optInt("hasPhoto") == 1) {
            headImageUrl = o.optString("photo", null);
        }
    }
}
