package happy.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The hall categories ApiClient.getRoomClasses returns. JSON: the "data" object holds "list",
 * an array of RoomClassInfo objects (keys cid, title, icon_url, number).
 */
public class RoomClassList {
    private final List<RoomClassInfo> list = new ArrayList<RoomClassInfo>();

    public RoomClassList(JSONObject data) {
        JSONArray items = data.optJSONArray("list");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null) {
                list.add(new RoomClassInfo(o));
            }
        }
    }

    public List<RoomClassInfo> getList() {
        return list;
    }
}
