package happy.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of a topic's messages, as ApiClient.getVoiceComments (kind 1) and getTalkComments
 * (kind 2) return it. JSON: the "data" object holds "list", an array of VoiceInfo objects.
 */
public class CommentList {
    private final ArrayList<VoiceInfo> items = new ArrayList<VoiceInfo>();

    public CommentList(JSONObject data, int kind) {
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) {
                items.add(new VoiceInfo(o));
            }
        }
    }

    public ArrayList<VoiceInfo> getItems() {
        return items;
    }
}
