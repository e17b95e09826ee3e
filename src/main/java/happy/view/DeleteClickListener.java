/*
 * Deletes one stored message when its row's delete button is pressed: it removes the database
 * record by message id, drops the item from the adapter's list and refreshes the list.
 */
package happy.view;

import android.view.View;

import happy.net.ChatMessage;

class DeleteClickListener implements View.OnClickListener
{
	private int position;
	final MessageAdapter adapter;
	
	DeleteClickListener(MessageAdapter adapter,int position)
	{
		this.adapter=adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view)
	{
		// Every row's delete button has the same id, so comparing with the adapter's last bound
		// holder matches a press on any row.
		if(view.getId()==adapter.holder.deleteButton.getId()){
			adapter.deleteFromDb(((ChatMessage) adapter.items.get(position)).id);
			adapter.items.remove(position);
			if(adapter.isListEmpty()){
				adapter.handler.sendMessage(adapter.handler.obtainMessage(3, 0, 0, 0));
			}
			if(adapter.items.size()==0){
				adapter.deleteHidden=true;
			}
			adapter.notifyDataSetChanged();
		}		
	}	
}
