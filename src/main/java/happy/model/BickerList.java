package happy.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list of rooms (kind 1), topics (kind 2) or ads (kind 3), as ApiClient's room, topic, search
 * and ad calls return it. JSON: the "data" object holds "list", an array of RoomInfo objects.
 */
public class BickerList {
    private final ArrayList<RoomInfo> items = new ArrayList<RoomInfo>();

    public BickerList(JSONObject data, int kind) {
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) {
                items.add(RoomInfo.fromJson(o, kind));
            }
        }
    }

    public ArrayList<RoomInfo> getItems() {
        return items;
    }

    public ArrayList<RoomInfo> getList() {
        return items;
    }
}
