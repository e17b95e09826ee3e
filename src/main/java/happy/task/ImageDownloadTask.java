/*
 * Downloads one image, saves it, then refreshes whichever on-screen adapter shows it. The first
 * HashMap gives "image_url" and "path_icon". A blank URL, a null bitmap or any exception leaves
 * nothing saved, and failures are only printed. The constructor's tag picks which grid or static
 * adapter gets notifyDataSetChanged in onPostExecute, and the refresh runs whether or not the
 * download worked.
 */
package happy.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.GridView;

import happy.BickerFragment;
import happy.ChatOffline;
import happy.ChatRoom;
import happy.HistoryBicker;
import happy.HistoryVoice_1;
import happy.MessageFragment;
import happy.R;
import happy.util.FileUtil;
import happy.view.BickerAdapter;
import happy.view.ChannelAdapter;
import happy.view.MessageGridAdapter;

import java.net.URL;
import java.util.HashMap;

public class ImageDownloadTask extends AsyncTask{
	private Activity activity;
	private String tag;
	
	public ImageDownloadTask(Activity activity,String tag){
		this.activity = activity;
		this.tag = tag;
	}
	
	protected Object downloadImage(HashMap ...params) {
		try{
			// A missing "image_url" key throws inside the try and is printed. A blank value is
			// skipped without an exception.
			if(!params[0].get("image_url").toString().trim().equals("")){
				Bitmap result = FileUtil.downloadBitmap(new URL(params[0].get("image_url").toString()));
				if(result != null)
					FileUtil.saveBitmap(result, (String)params[0].get("path_icon"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected Object doInBackground(Object... params) {  
		return downloadImage(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
	}  
	@Override  
	protected void onPostExecute(Object result) {  
		super.onPostExecute(result);
		// Tags are matched exactly and case-sensitively, and an unknown tag refreshes nothing. The
		// "TabBicker" and "TabHall" branches expect the grid and its adapter to exist in this
		// Activity, while the later branches check for null.
		if(tag.equals("TabBicker")){//bicker
			GridView	bickerGrid = (GridView)activity.findViewById( R.id.Bicker_gridview);
			BickerAdapter bickerAdapter =  (BickerAdapter)bickerGrid.getAdapter();
			bickerAdapter.notifyDataSetChanged();
		}else if(tag.equals("TabHall")){ //channel  
			GridView channelGrid = (GridView)activity.findViewById( R.id.Hall_gridview);
			ChannelAdapter channelAdapter = (ChannelAdapter)channelGrid.getAdapter();
			channelAdapter.notifyDataSetChanged();
		}else if(tag.equals("msgUserHead")){//msg_fragment头像
			GridView msgUserGrid = (GridView)activity.findViewById(R.id.messageContainer);
			if(msgUserGrid != null){
				MessageGridAdapter userAdapter = (MessageGridAdapter)msgUserGrid.getAdapter();
				if(userAdapter != null)
					userAdapter.notifyDataSetChanged();
			}
			// The offline chat list is refreshed only when MessageFragment.tipCount is exactly 1.
			if(MessageFragment.tipCount == 1){
				if(ChatOffline.messageAdapter != null)
					ChatOffline.messageAdapter.notifyDataSetChanged();
			}
		}else if(tag.equals("bicker_ad")){
			if(BickerFragment.bannerAdapter != null)
				BickerFragment.bannerAdapter.notifyDataSetChanged();
		}else if(tag.equals("history_bicker_ad")){
			if(HistoryBicker.picAdapter != null)
				HistoryBicker.picAdapter.notifyDataSetChanged();
		}else if(tag.equals("history_bicker_image")){
			if(HistoryVoice_1.voiceAdapter != null)
				HistoryVoice_1.voiceAdapter.notifyDataSetChanged();
		}else if(tag.equals("RoomBickerList")){
			if(ChatRoom.chatPanel != null){
				ChatRoom.chatPanel.notifyDataSetChanged();
			}
		}
	}
}
