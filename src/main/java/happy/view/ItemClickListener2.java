/*
 * Handles a row click: for items whose userId differs from AppStatus.appIndex it notifies the
 * adapter's handler, then toggles the row's contentView, collapsing the previously expanded row
 * when another opens. State is shared with the adapter through holder, mediaUrl,
 * expandedPositions, expandedView and currentPosition.
 */
package happy.view;

import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import happy.application.AppStatus;
import happy.model.VoiceInfo;

class ItemClickListener2 implements View.OnClickListener
{
	final ChatAdapter adapter;

	private final ItemViewHolder holder;

	private final int position;

	private final View view;

	ItemClickListener2(ChatAdapter adapter, ItemViewHolder holder, int position, View view)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		adapter.holder = holder;
		int teloc = position;

		System.err.println("postion" + teloc);
		int visibility;
		Animation anim = holder.contentView.getAnimation();
		// mediaUrl is recorded for every click, including on the user's own items, which do
		// nothing else.
		adapter.mediaUrl = ((VoiceInfo) adapter.visibleItems.get(position)).mediaUrl;
		VoiceInfo xInfo = (VoiceInfo) adapter.visibleItems.get(position);
		if (!xInfo.userId.equals(String.valueOf(AppStatus.appIndex)))
		{
			adapter.holder.voteText.setText("");
			Message info = adapter.handler.obtainMessage(1247, 0, 0, xInfo);
			adapter.handler.sendMessage(info);
			// While the row is still animating, the toggle is deferred:
			// ClickAfterAnimationListener clicks v again when the animation ends, and that click
			// runs this method anew.
			if (anim != null && anim.hasStarted() && !anim.hasEnded())
			{
				anim.setAnimationListener(new ClickAfterAnimationListener(this, v));
			}
			else
			{
				holder.contentView.setAnimation(null);
				// 1 collapses the item, 0 expands it
				if (holder.contentView.getVisibility() == View.VISIBLE)
					visibility = 1;
				else
					visibility = 0;
				if (visibility == 0)
				{
					Message msg = adapter.handler.obtainMessage(1263, teloc, 0, null);
					adapter.handler.sendMessage(msg);
					adapter.expandedPositions.set(teloc, true);
				}
				else
				{
					adapter.expandedPositions.set(teloc, false);
				}
				if (visibility == 0)
				{
					// Another row is open, so it is animated closed and its flag cleared before
					// this row becomes the current one.
					if (adapter.currentPosition != -1 && adapter.currentPosition != teloc)
					{
						if (adapter.expandedView != null)
						{
							adapter.startItemAnimation(view, adapter.expandedView, 1);
							adapter.dispatchClick(1, adapter.expandedView, adapter.currentPosition);
						}
						adapter.expandedPositions.set(adapter.currentPosition, false);
					}
					
					adapter.expandedView = holder.contentView;
					adapter.currentPosition = teloc;
				}
				else if (adapter.currentPosition == teloc)
				{
					// Collapsing the current row leaves no row current.
					adapter.currentPosition = -1;
				}
				adapter.startItemAnimation(view, holder.contentView, visibility);
				adapter.dispatchClick(visibility, holder.contentView, teloc);
			}
		}
	}
}
