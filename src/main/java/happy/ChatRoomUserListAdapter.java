/*
 * Backs the room's user list. Each row is a map with keys such as levelID, leaderID, name,
 * special, id and leader, and getView binds it into a recycled row through a UserListViewHolder
 * kept in the row's tag. The name is built as HTML: one inline image is prefixed for each set
 * special flag, plus one when the row's id is in micUserIds. It is rendered through the room's
 * emojiImageGetter. micUserIds reflects room.connection.room.compereIds only as they stood at
 * construction or at the last notifyDataSetChanged.
 */
package happy;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tiange.hz.xliao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import happy.util.Logger;

// 适配器
class ChatRoomUserListAdapter extends BaseAdapter {
    final ChatRoom room;
    /**
     * Holder of the row bound most recently; UserActionClickListener compares against its action
     * button's id.
     */
    UserListViewHolder holder = null;
    /**
     * Ids are kept as strings so they can match the string form of a row's id.
     */
    List micUserIds = new ArrayList();
    /**
     * A value of -1 means no row is highlighted. setSelectedPosition only stores the value, so the
     * highlight shows on the next bind.
     */
    private int selectedPosition = -1;
    private LayoutInflater inflater;
    Context context;
    List list;

    public ChatRoomUserListAdapter(ChatRoom room, Context context,
                                   List list) {
        this.room = room;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        // Only ids above zero are kept. For example, compereIds {1001, 0} yields ["1001"].
        for (int i = 0; i < room.connection.room.compereIds.length; i++) {
            if (room.connection.room.compereIds[i] > 0)
                micUserIds.add(String
                        .valueOf(room.connection.room.compereIds[i]));
        }
    }

    public List getList() {
        return list;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Replaces the list without notifying observers. The log reads its size, so the new list must
     * not be null.
     */
    public void setList(List list) {
        this.list = list;
        Logger.debug("ChatRoom", "UserListViewAdapter mList.size(): "
                + this.list.size());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // A row is inflated only when there is nothing to recycle; a recycled row reuses the
        // holder from its tag instead of calling findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(2130903084, null);
            holder = new UserListViewHolder(
                    ChatRoomUserListAdapter.this);
            holder.levelIcon = (ImageView) convertView
                    .findViewById(R.id.levelID);
            holder.leaderIcon = (ImageView) convertView
                    .findViewById(R.id.wealthLevelID);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.userName);
            holder.idText = (TextView) convertView
                    .findViewById(R.id.userID);
            holder.actionButton = (ImageButton) convertView
                    .findViewById(R.id.userAction);
            convertView.setTag(holder);
        } else {
            holder = (UserListViewHolder) convertView.getTag();
        }
        // A value of the wrong type, such as a non-Integer levelID, throws a ClassCastException.
        // The catch logs it and leaves the rest of this row unbound for this pass.
        try {

            // levelID and leaderID hold drawable resource ids, which are used directly as
            // backgrounds.
            if (((Map) list.get(position)).get("levelID") != null) {
                holder.levelIcon
                        .setBackgroundResource(((Integer) ((Map) list
                                .get(position)).get("levelID"))
                                .intValue());
            }

            if (((Map) list.get(position)).get("leaderID") != null) {
                holder.leaderIcon
                        .setBackgroundResource(((Integer) ((Map) list
                                .get(position)).get("leaderID"))
                                .intValue());
            }
            // special stays 0 unless both name and special are present, so the colour step below
            // then treats the row as having no flags.
            int special = 0;
            if (((Map) list.get(position)).get("name") != null
                    && ((Map) list.get(position)).get("special") != null) {

                special = ((Integer) ((Map) list.get(position))
                        .get("special")).intValue();
                String userName = (String) ((Map) list.get(position))
                        .get("name");

                Logger.print("mList special--"
                        + ((Map) list.get(position)).get("special")
                        + ",name--" + userName);
                // Each set flag prepends its image, so later checks land further left. With
                // special 0x101, the 0x1 image comes first, then the 0x100 image, then the name.
                if ((special & 0x100) > 0)
                    userName = "<img src='2130838158'/>" + userName;
                if ((special & 0x80) > 0)
                    userName = "<img src='2130837639'/>" + userName;
                if ((special & 0x200) > 0)
                    userName = "<img src='2130838175'/>" + userName;
                if ((special & 0x2) > 0)
                    userName = "<img src='2130837848'/>" + userName;
                if ((special & 0x1) > 0)
                    userName = "<img src='2130837828'/>" + userName;

                // The mic image is prepended last, so it sits leftmost.
                if (micUserIds.size() > 0
                        && ((Map) list.get(position)).get("id") != null
                        && micUserIds.contains(((Map) list.get(position))
                        .get("id").toString())) {
                    userName = "<img src='2130838049'/>" + userName;
                    Logger.print("公麦 id--"
                            + ((Map) list.get(position)).get("id")
                            .toString());
                }

                Logger.print("mList name--" + userName);
                // fromHtml passes each img src string to the room's image getter to obtain its
                // drawable.
                Spanned spanned = Html.fromHtml(userName, room.emojiImageGetter,
                        null);
                holder.nameText.setText(spanned);
            } else {
                // Without special, the name is shown as plain text with no images, or empty when
                // missing.
                Object name = ((Map) list.get(position)).get("name");
                holder.nameText.setText(name != null ? name.toString() : "");
            }

            // id must be stored as a String for this cast to succeed.
            if (((Map) list.get(position)).get("id") != null)
                holder.idText.setText(
                        (String) ((Map) list.get(position)).get("id"));
            else
                holder.idText.setText("");

            // Colour priority: flag 0x1 gives 0xFFF66100 to both texts; otherwise a leader value
            // of 50 or more gives 0xFFFF0000; otherwise the name and id get two greys.
            if ((special & 0x1) > 0) {
                holder.nameText.setTextColor(0xFFF66100);
                holder.idText.setTextColor(0xFFF66100);
            } else {
                if (((Map) list.get(position)).get("leader") != null
                        && (((Integer) ((Map) list.get(position)).get("leader")))
                        .intValue() >= 50) {
                    holder.nameText.setTextColor(0xFFFF0000);
                    holder.idText.setTextColor(0xFFFF0000);
                } else {
                    holder.nameText.setTextColor(0xFF474747);
                    holder.idText.setTextColor(0xFFA5A5A5);
                }
            }
            // Both branches set a background, so a recycled row never keeps another position's
            // highlight.
            if (position == selectedPosition) {
                convertView.setBackgroundColor(Color.YELLOW);
            } else {
                convertView
                        .setBackgroundResource(2130838146);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new listener is set on every bind so that a recycled button always refers to the
        // position it now shows.
        holder.actionButton.setOnClickListener(new UserActionClickListener(
                this, position));

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        micUserIds.clear();
        for (int i = 0; i < room.connection.room.compereIds.length; i++) {
            if (room.connection.room.compereIds[i] > 0)
                micUserIds.add(String
                        .valueOf(room.connection.room.compereIds[i]));
        }
        Logger.error("ChatRoom", "UserListViewAdapter notifyDataSetChanged micList.size(): "
                + micUserIds.size());
    }
}
