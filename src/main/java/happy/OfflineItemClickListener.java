/*
 * Inserts the tapped emoji into the offline chat input: the grid item's text is parsed as an
 * integer and passed to insertEmoji.
 */
package happy;

import android.view.View;
import android.widget.AdapterView;

class OfflineItemClickListener implements AdapterView.OnItemClickListener {

    final ChatOffline owner;

    OfflineItemClickListener(final ChatOffline owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String faceName = parent.getItemAtPosition(position).toString();
        owner.insertEmoji(Integer.parseInt(faceName));
    }
}
