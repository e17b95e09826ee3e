package happy.view;

import android.view.Gravity;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.SharePopupWindow;

import happy.R;
import happy.model.VoiceInfo;

class SharePopupClickListener implements View.OnClickListener
{
	final ChatAdapter adapter;
	private final int position;
	private final VoiceInfo entry;	
	
	SharePopupClickListener(ChatAdapter adapter, int position, VoiceInfo entry)
	{
		this.adapter = adapter;
		this.position = position;
		this.entry = entry;
	}

	@Override
	public void onClick(View v)
	{
		int viewType = adapter.getItemViewType(position);
		// Only view types 2 and 3 open the share popup, anchored at the bottom centre of the
		// window (the room's layout has no Boardirect view). Other types ignore the click.
		if (viewType == 3 || viewType == 2)
		{
				OnekeyShare oks = new OnekeyShare();
				adapter.sharePopup = new SharePopupWindow(adapter.activity, new SharePlatformItemListener(this, oks, entry));
				adapter.sharePopup.showAtLocation(adapter.activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
}
