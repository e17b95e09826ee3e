/*
 * Switches the chat list back to all messages. It clears the mine filter for the current chat mode
 * and clears isFullscreen, restores the emotion, heart and hint views, hides the side panel and
 * scrolls to the last item. ShowFilteredListListener does the reverse.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;

class ShowAllMessagesListener implements OnClickListener {
    final ChatRoom room;

    ShowAllMessagesListener(ChatRoom chatroom){ room = chatroom; }
    @Override
    public void onClick(View view) {
        if (ChatRoom.chatPanel != null) {
            ChatRoom.chatPanel.setFilterMine(false, this.room.isChatMode);
            room.isFullscreen = false;
            this.room.emotionImage.setVisibility(0);
            this.room.heartImage.setVisibility(0);
            this.room.hintLayout.setVisibility(0);
            ChatRoom.chatPanel.notifyDataSetChanged();
            this.room.messageList.setSelection(ChatRoom.chatPanel.getCount()-1);
            // bookIcon is shown only while the list is empty; in that case the scroll target above
            // is getCount()-1 = -1.
            if (ChatRoom.chatPanel == null || ChatRoom.chatPanel.getCount() != 0) {
                this.room.bookIcon.setVisibility(8);
            } else {
                this.room.bookIcon.setVisibility(0);
            }
            this.room.sidePanel.setVisibility(8);
        }
    }
}
