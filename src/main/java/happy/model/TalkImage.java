package happy.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a topic, as ApiClient.getTalkImage returns them. JSON: the "data" object holds
 * "list", an array of image URLs.
 */
public class TalkImage {
    private final List<String> list = new ArrayList<String>();

    public TalkImage(JSONObject data) {
        JSONArray urls = data.optJSONArray("list");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            String url = urls.optString(i, "");
            if (url.length() > 0) {
                list.add(url);
            }
        }
    }

    public List<String> getList() {
        return list;
    }
}
