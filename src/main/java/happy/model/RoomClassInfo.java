/*
 * Holds one hall category, built either from stored column values or from one item of the category
 * list's JSON.
 */
package happy.model;

import org.json.JSONObject;

/**
 * A hall category (table room_class). JSON keys: cid, title, icon_url, number.
 */
public class RoomClassInfo {
    public long classId;
    public String className;
    public String classIcon;
    public long sortOrder;

    public RoomClassInfo(long classId, String className, String classIcon, long sortOrder) {
        this.classId = classId;
        this.className = className;
        this.classIcon = classIcon;
        this.sortOrder = sortOrder;
    }

    /**
     * Missing keys fall back to 0 or an empty string, and the JSON "number" becomes sortOrder;
     * package-private, so only code in happy.model can build one from JSON.
     */
    RoomClassInfo(JSONObject o) {
        this(o.optLong("cid"), o.optString("title"), o.optString("icon_url"), o.optLong("number"));
    }
}
