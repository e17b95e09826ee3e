package happy.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The chat room's user list in the right drawer. Each user is a Map with "userid" and "username"
 * (and "imageUrl"); the list shows those whose name contains the search keyword, all of them for
 * an empty keyword. getUserList() is the list as shown, so row positions index it.
 */
public class SlideMenu extends ItemListAdapter<Map> {

	private final List<Map> allUsers = new ArrayList<Map>();

	public SlideMenu(Context context, List users) {
		super(context, new ArrayList<Map>());
		update(users, "");
	}

	/** Replaces all users and shows those matching keyword. */
	public void update(List users, String keyword) {
		allUsers.clear();
		if (users != null) {
			allUsers.addAll(users);
		}
		filterUsers(keyword);
	}

	/** Adds a user who has just come in, unless already listed, and refilters. */
	public void showResult(Map user, String keyword) {
		for (Map known : allUsers) {
			if (known.get("userid") != null && known.get("userid").equals(user.get("userid"))) {
				return;
			}
		}
		allUsers.add(user);
		filterUsers(keyword);
	}

	public void filterUsers(String keyword) {
		items.clear();
		for (Map user : allUsers) {
			Object name = user.get("username");
			if (keyword == null || keyword.length() == 0
					|| (name != null && name.toString().contains(keyword))) {
				items.add(user);
			}
		}
		notifyDataSetChanged();
	}

	public List<Map> getUserList() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		Object name = items.get(position).get("username");
		row.setText(name == null ? "" : name.toString());
		return row;
	}
}
