/*
 * Toggles a row's contentView open or closed on click, the same way ItemClickListener2 does but
 * without its animation or ownership checks, then sends message 1246 with a Bundle holding the
 * entry's userName and userId. Expanding a row collapses the adapter's currently expanded one and
 * makes this row current.
 */
package happy.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import happy.model.VoiceInfo;

/**
 * <p/>
 * Title: 本类专门完成切换时，播放动画事件
 * </p>
 */
class ToggleMessageListener implements View.OnClickListener
{
	final ChatAdapter adapter;

	/**
	 * The holder.
	 */
	private final ItemViewHolder holder;
	
	/**
	 * The view.
	 */
	private final View view;
	
	/**
	 * The entry.
	 */
	private final VoiceInfo entry;
	
	/**
	 * The position.
	 */
	private final int position;
	
	/**
	 * Create a new instance of ToggleMessageListener.
	 */
	ToggleMessageListener(ChatAdapter adapter, ItemViewHolder holder, int position, View view, VoiceInfo entry)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
		this.view = view;
		this.entry = entry;
	}
	
	@Override
	public void onClick(View v)
	{
		int visibility;
		
		// 1 collapses the item, 0 expands it
		if (holder.contentView.getVisibility() == View.VISIBLE)
			visibility = 1;
		else
			visibility = 0;
		if (visibility == 0)
		{
			adapter.expandedPositions.set(position, true);
		}
		else
		{
			adapter.expandedPositions.set(position, false);
		}
		if (visibility == 0)
		{
			// Another row is open, so it is animated closed and its flag cleared before this one
			// takes over.
			if (adapter.currentPosition != -1 && adapter.currentPosition != position)
			{
				if (adapter.expandedView != null)
				{
					adapter.startItemAnimation(view, adapter.expandedView, 1);
					adapter.dispatchClick(1, adapter.expandedView, adapter.currentPosition);
				}
				adapter.expandedPositions.set(adapter.currentPosition, false);
			}
			adapter.expandedView = holder.contentView;
			adapter.currentPosition = position;
		}
		else if (adapter.currentPosition == position)
		{
			// Closing the current row leaves currentPosition at -1, meaning none is open.
			adapter.currentPosition = -1;
		}
		adapter.startItemAnimation(view, holder.contentView, visibility);
		adapter.dispatchClick(visibility, holder.contentView, position);
		// The Bundle is sent on every click, whether the row opened or closed.
		Bundle bundle = new Bundle();
		
		bundle.putString("userusername", entry.userName);
		bundle.putString("useruseridx", entry.userId);
		Message msg = adapter.handler.obtainMessage(1246, 0, 0, bundle);
		adapter.handler.sendMessage(msg);
	}
}
