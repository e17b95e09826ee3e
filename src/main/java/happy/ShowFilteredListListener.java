/*
 * Switches the chat list to the mine filter for the current chat mode and sets isFullscreen. It
 * shows the side panel and hides the emoji panel, the emotion and heart images, the toolbar and
 * the hint layout, reversing ShowAllMessagesListener.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;

class ShowFilteredListListener implements OnClickListener {
    final ChatRoom room;

    ShowFilteredListListener(ChatRoom chatroom){ room = chatroom; }

    @Override
    public void onClick(View view) {
        if (ChatRoom.chatPanel != null) {
            ChatRoom.chatPanel.setFilterMine(true, room.isChatMode);
            room.isFullscreen = true;
            room.sidePanel.setVisibility(0);
            room.emojiPanel.setVisibility(8);
            room.emotionImage.setVisibility(8);
            room.heartImage.setVisibility(8);
            room.toolbarLayout.setVisibility(8);
            room.hintLayout.setVisibility(8);
            ChatRoom.chatPanel.notifyDataSetChanged();
            room.messageList.setSelection(ChatRoom.chatPanel.getCount() - 1);
            // bookIcon appears only when the filtered list is empty; a count of 0 then also gives
            // a scroll target of -1 above.
            if (ChatRoom.chatPanel == null || ChatRoom.chatPanel.getCount() != 0) {
                room.bookIcon.setVisibility(8);
            } else {
                room.bookIcon.setVisibility(0);
            }
        }
    }
}
