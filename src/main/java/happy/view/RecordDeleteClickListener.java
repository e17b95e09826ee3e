/*
 * Deletes a room record when its delete button is pressed: it removes the database entry by
 * roomId, drops the item, shows the empty view once nothing is left and refreshes the list.
 */
package happy.view;

import android.view.View;

import happy.model.RoomInfo;

class RecordDeleteClickListener implements View.OnClickListener
{
	private int position;
	final HistoryListAdapter adapter;
	
	RecordDeleteClickListener(HistoryListAdapter adapter,int position)
	{
		this.adapter=adapter;
		this.position=position;
	}
	
	@Override
	public void onClick(View view)
	{
		if(view.getId()==adapter.holder.deleteButton.getId()){
			adapter.deleteFromDb(((RoomInfo) adapter.records.get(position)).roomId);
			adapter.records.remove(position);
			if(adapter.isListEmpty()){
				adapter.updateEmptyView();
			}
			adapter.notifyDataSetChanged();
		}
	}

}
