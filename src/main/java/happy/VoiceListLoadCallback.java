/*
 * Task callback that loads one page of voice comments for the owner screen. onRun fetches the page
 * into result for the owner's roomId, topId and pageIndex. onEnd then shows the empty image, binds
 * a new VoiceHistoryAdapter for a first page, or appends a later page to the adapter and voice
 * player and scrolls to it. Page index 1 or -1 counts as a first page, and scrollPosition tracks
 * how many rows are already loaded.
 */
package happy;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import happy.model.CommentList;
import happy.task.TaskCallback;
import happy.util.ApiClient;
import happy.util.Logger;

/**
 * 回调方法
 * 
 *
 */
class VoiceListLoadCallback implements TaskCallback {
    final HistoryVoice_1 owner;
    /**
     * Holds the fetched CommentList; it stays null when the fetch throws, and onEnd treats that as
     * no data.
     */
    Object result;

    VoiceListLoadCallback(HistoryVoice_1 owner) {
        this.owner = owner;
        this.result = null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRun() {
        // 主播留言列表
        try {
            // 如果有视频，读取所有的数据
    		if (owner.videoUrl.trim().length() > 0) {
    			owner.pageIndex = -1;
    		}
            result = ApiClient.getInstance().getVoiceComments(owner.roomId, owner.topId,
                    owner.pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnd() {
        // A null result on a first page swaps the list for the empty image; on a later page it
        // only shows a toast and leaves the loaded rows in place.
        if (result == null) {
            if (owner.pageIndex == 1 || owner.pageIndex == -1) {
                owner.imageView.setVisibility(View.VISIBLE);
                owner.listView.setVisibility(View.GONE);
                owner.refreshView.setVisibility(View.GONE);
            } else {
                Toast.makeText(owner, "暂无更多数据可供加载", Toast.LENGTH_SHORT).show();
            }
        } else {
            owner.commentList = (CommentList) result;
            owner.items = owner.commentList.getItems();
            // 调用数据，如果是第一次调用，直接重新绑定适配器就可以了，如果不是，需要更新适配器的内容
            if (owner.pageIndex == 1 || owner.pageIndex == -1) {
                // scrollPosition counts the items loaded so far and is the scroll target for the
                // next page.
                owner.scrollPosition = owner.commentList.getItems().size();
                // 第一次加载数据，直接重新绑定适配器就可以了
                if (owner.commentList.getItems() != null && owner.commentList.getItems().size() <= 0) {
                    // An empty first page shows the empty image and hides the list and refresh
                    // view.
                    owner.imageView.setVisibility(View.VISIBLE);
                    owner.listView.setVisibility(View.GONE);
                    owner.refreshView.setVisibility(View.GONE);
                } else {
                    // The adapter is rebuilt only for a first page. Message 9 on workHandler then
                    // asks for the voice player, which VoicePlayerHandler creates once.
                    owner.voiceAdapter = new VoiceHistoryAdapter(owner, owner, owner.commentList
                            .getItems());
                    owner.listView.setAdapter(owner.voiceAdapter);
                    // 通知第一次在屏幕上显示语音播放页面
                    owner.workHandler.sendMessage(owner.workHandler.obtainMessage(9));
                }
            } else {
                // Later pages append to the existing adapter and voice player, then scroll to the
                // first new row. For example, a 20-item first page sets scrollPosition to 20; a
                // 20-item second page scrolls to row 20, and scrollPosition becomes 40.
                if (owner.items == null || owner.items.size() > 0) {
                	Logger.info("HistoryVoice_1", "不是第一页");
                    if (owner.voiceAdapter != null) {
                        owner.voiceAdapter.addItems(owner.items);
                        owner.voiceAdapter.notifyDataSetChanged();
                    }
                    
                    if (owner.voicePlayer != null) {
                        owner.voicePlayer.updateItems(owner.items);
                    }
                    // 设置加载之后滚动条的焦点位置
                    if (Build.VERSION.SDK_INT >= 11) {
                        owner.listView
                                .smoothScrollToPositionFromTop(owner.scrollPosition, 0);
                    } else if (Build.VERSION.SDK_INT >= 8) {
                        owner.listView.smoothScrollToPosition(owner.scrollPosition, 0);
                    } else {
                        owner.listView.setSelectionFromTop(owner.scrollPosition, 0);
                    }
                    // 修正最后一个可见页的索引数值
                    owner.scrollPosition += owner.items.size();
                }
            }
        }
    }
}
