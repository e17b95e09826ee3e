/*
 * Handles a tap on a voice item by recording the selected position. For an unread item in display
 * mode 0, it marks the item read, posts code 1260 when the item is addressed to this user and is
 * in their own list, and writes a voice-history row. It then passes the item's file URL and
 * position to the callback, if one is set.
 */
package happy.view;

import android.view.View;

import happy.model.VoiceInfo;

class ItemClickListener implements View.OnClickListener
{
	private int position;
	private ItemViewHolder item;
	
	final ChatAdapter host;
	
	ItemClickListener(ChatAdapter adapter,int position,ItemViewHolder item)
	{
		host=adapter;
		this.position = position;
		this.item = item;
	}

	@Override
	public void onClick(View view)
	{
		host.selectedPosition = position;
		if (!((VoiceInfo) host.visibleItems.get(position)).read && host.displayMode == 0)
		{
			//查看自己列表中是否含有position项的ID
			if (((VoiceInfo) host.visibleItems.get(position)).receiverId.equals(
					host.userId)
					&& host.myItems.contains(host.visibleItems.get(position)))
			{
				host.handler.sendMessage(host.handler.obtainMessage(
						1260, 0, 0, 0));
			}
			((VoiceInfo) host.visibleItems.get(position)).read = true;
			// The read flag is already set, so a failed insert still leaves the item read. Ids are
			// parsed as integers, and a bad id ends up in the catch.
			try
			{
				host.database.open();
				host.database.beginTransaction();	
				host.database.insertVoiceHistory(Integer.valueOf(
						((VoiceInfo) host.visibleItems.get(position)).fromId).intValue(),
					    Integer.valueOf(((VoiceInfo) host.visibleItems.get(position)).msgId).intValue(),
						Integer.valueOf(host.userId).intValue(), System.currentTimeMillis());
				host.database.commitTransaction();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Runs whether or not open and the insert succeeded.
			host.database.close();
		}
		if (host.callback != null)
		{
			host.callback.onItemClicked(
					((VoiceInfo) host.visibleItems.get(host.selectedPosition)).fileUrl,
					host.selectedPosition);
		}		
	}	
}
