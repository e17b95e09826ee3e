/*
 * Fetches one page of talk comments for topId and page in the background, then chooses on the UI
 * thread between the empty-state image and the list. Page 1 creates the resource manager once and
 * a fresh ChatAdapter, and sets loading. Later pages hand their items to the existing adapter.
 * Afterwards the list scrolls to its last row when canRefresh is set; otherwise it scrolls to the
 * row before scrollOffset.
 */
package happy;

import android.view.View;
import android.widget.Toast;

import happy.model.CommentList;
import happy.task.TaskCallback;
import happy.util.AdapterCallback;
import happy.util.ApiClient;
import happy.view.ChatAdapter;

class HistoryVoiceLoadCallback implements TaskCallback {
    final HistoryVoice_2 owner;
    Object result;

    HistoryVoiceLoadCallback(HistoryVoice_2 historyVoice) {
        owner = historyVoice;
        result = null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRun() {
        try {
            // Any exception leaves result null, which onPostExecute treats as no data.
            result = ApiClient.getInstance().getTalkComments(owner.topId,
                    owner.page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnd() {
        if (result == null) {
            // The empty state is shown only for page 1 before any list has been built; a failed
            // later page leaves the current list on screen.
            if (owner.page == 1 && !owner.loading) {
                owner.imageView.setVisibility(View.VISIBLE);
                owner.refreshView.setVisibility(View.GONE);
            }
        } else {
            owner.commentList = (CommentList) result;
            owner.items = owner.commentList.getItems();
            if (owner.page == 1) {
                if (owner.commentList.getItems() != null && owner.commentList.getItems().size() <= 0) {
                    if (!owner.loading) {
                        owner.imageView.setVisibility(View.VISIBLE);
                        owner.refreshView.setVisibility(View.GONE);
                    }
                    return;
                }
                owner.imageView.setVisibility(View.GONE);
                owner.refreshView.setVisibility(View.VISIBLE);
                // Once set, loading makes HistoryVoiceHandler skip message 1 and stops the empty
                // state from replacing a built list.
                owner.loading = true;
                // The resource manager is created only once and is reused by each new adapter on
                // later page-1 reloads.
                if (owner.voicePlayer == null) {
                    owner.voicePlayer = AdapterCallback.create(owner.items,
                            owner.uiHandler, owner, owner.voiceFileDir);
                }
                owner.chatAdapter = new ChatAdapter(owner, owner.mainUid,
                        owner.imageFileDir, owner.voiceFileDir, owner.uiHandler,
                        owner.voicePlayer, 1, 0);
                owner.listView.setAdapter(owner.chatAdapter);
                owner.chatAdapter.setItems(owner.items, 1);
            } else {
                if (owner.items != null && owner.items.size() <= 0) {
                    Toast.makeText(owner, "暂无数据", 0).show();
                    return;
                }
                // scrollOffset is the size of the newly fetched page; for example, 10 items
                // selects row 9 below when canRefresh is false.
                owner.scrollOffset = owner.items.size();
                if (owner.chatAdapter != null) {
                    owner.chatAdapter.setItems(owner.items, 0);
                }
            }
            // Selection changes only when the adapter has more than one row.
            if (owner.chatAdapter != null && owner.chatAdapter.getCount() > 1) {
                if (owner.canRefresh) {
                    owner.listView.setSelection(owner.chatAdapter.getCount()
                            - 1);
                } else {
                    owner.listView.setSelection(owner.scrollOffset - 1);
                }
            }
        }
    }
}
