/*
 * Shows chat messages as bubble rows. getView picks a layout by whether the sender is this app's
 * user, fills a fresh holder and calls bindItem, which loads the cached avatar, renders the text
 * through decode, sets the time's visibility and attaches a DeleteClickListener. A deletion
 * removes the stored offline message under AppStatus.lock, and the handler passed in gets a
 * message once the list is empty.
 */
package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import happy.R;
import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.exception.SimpleException;
import happy.net.ChatMessage;
import happy.util.FileNameUtil;
import happy.util.FileUtil;

import java.io.File;
import java.util.List;

public class MessageAdapter extends BaseAdapter
{
	/**
	 * Holder of the row bound last: bindItem writes only into it, and DeleteClickListener reads
	 * its delete button id.
	 */
	MessageViewHolder holder = null;
	
	Context context;
	List items;
	Handler handler;
	private ChatDatabase dbHelper = null;
	
	/**
	 * False shows the delete button on every row; DeleteClickListener sets it back to true once
	 * the list is empty.
	 */
	boolean deleteHidden=true;
	
	public Html.ImageGetter imageGetter = new ResourceImageGetter(this);
	
	public MessageAdapter(Context context, List items,Handler handler)
	{
		this.context = context;
		this.items = items;
		this.handler=handler;
	}
	
	/**
	 * A stored message's text as shown: the socket's &#N; references as characters, emoticon codes
	 * as images (through imageGetter; with none, a placeholder character).
	 */
	public static Spanned decode(String text, Context context, Html.ImageGetter imageGetter)
	{
		return Html.fromHtml(FileNameUtil.replaceEmoticons(text, context), imageGetter, null);
	}

	private void bindItem(final int position)
	{
		//加载头像图标
		try
		{
			String path = context.getFilesDir().getAbsolutePath();
			String dirPath = FileUtil.getDirPath(
					"/happy88/icon/", path+"/icon/");
			// Avatar files are named by the md5 of "headurl_" plus the sender id. A missing file
			// or bitmap keeps the layout's icon, and a SimpleException is ignored.
			String iconPath = FileNameUtil
					.md5("headurl_" + ((ChatMessage) items.get(position)).senderId);
			if (new File(dirPath+iconPath).exists()) {
				Bitmap bit = FileUtil.loadBitmap(dirPath + iconPath);
				if(bit!=null){
					holder.iconView.setImageBitmap(bit);
				}
			}
		}
		catch (SimpleException e1)
		{}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// bubbleLayout is looked up only for other senders' rows, so the sender check also keeps
		// it non-null; a level above 2 gets the leader bubble.
		if(((ChatMessage) items.get(position)).level>2&&((ChatMessage) items.get(position)).senderId!=(int)AppStatus.appIndex){
			holder.bubbleLayout.setBackgroundResource(R.drawable.leaderroombubble);
		}
		
		Spanned msgSpanned = decode(((ChatMessage) items.get(position)).text, context, imageGetter);
		
		holder.messageText.append(msgSpanned);
		// Shows the time without its first five characters. For rows after the first, the time is
		// hidden when its first 16 characters equal the previous row's; row 0 always shows it.
		holder.timeText.setText(((ChatMessage) items.get(position)).time.substring(5,((ChatMessage) items.get(position)).time.length()));
		//与上一条的时间相同则不显示时间
		if(position!=0&&(position<=0||((ChatMessage) items.get(position-1)).time.substring(0, 16).equals(((ChatMessage) items.get(position)).time.substring(0, 16)))){
			holder.timeText.setVisibility(View.GONE);
		}else{
			holder.timeText.setVisibility(View.VISIBLE);
		}
		if(!deleteHidden){
			holder.deleteButton.setVisibility(View.VISIBLE);
		}else{
			holder.deleteButton.setVisibility(View.GONE);
		}
		holder.deleteButton.setOnClickListener(
				new DeleteClickListener(this,position));
	}
	
	/**
	 * Opens a new ChatDatabase under AppStatus.lock and deletes the offline message with this id.
	 * Failures are ignored, and close always runs.
	 */
	final void deleteFromDb(int pid)
	{
		synchronized (AppStatus.lock) {
			dbHelper = new ChatDatabase(context);
	        try {
	        	dbHelper.open();
	        	dbHelper.deleteOfflineMessage(pid);
			} catch (Exception e) {
			}
	        dbHelper.close();
		}	
	}
	
	/**
	 * The list given to the constructor is the same object, so the caller's list grows too.
	 */
	public void addItem(ChatMessage entity)
	{
		items.add(entity);
		notifyDataSetChanged();
	}
	
	public void setDeleteHidden(boolean hide)
	{
		deleteHidden = hide;
		notifyDataSetChanged();
	}
	
	public boolean isListEmpty()
	{
		return items.isEmpty();
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public Object getItem(int paramInt)
	{
		return null;
	}
	
	@Override
	public long getItemId(int paramInt)
	{
		return 0;
	}
	
	/**
	 * convertView is ignored. Each call inflates chat_p_list for the user's own messages, compared
	 * with AppStatus.appIndex cast to int, and chat_list for other senders.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 获取当前位置的实体
		ChatMessage chatItem;
		holder = new MessageViewHolder();
		chatItem = (ChatMessage) items.get(position);
		View v;
		if (chatItem.senderId == (int)AppStatus.appIndex) {
			v = LayoutInflater.from(context).inflate(R.layout.chat_p_list, null);
		}else {
			v = LayoutInflater.from(context).inflate(R.layout.chat_list, null);
			holder.bubbleLayout = (RelativeLayout) v.findViewById(R.id.chat_status_bg_rl);
		}
		holder.iconView = (ImageView) v.findViewById(R.id.chat_status_img);
		holder.messageText = (TextView) v.findViewById(R.id.chat_status_tv);
		holder.timeText = (TextView) v.findViewById(R.id.time_tv);
		holder.deleteButton=(Button) v.findViewById(R.id.chat_delete_btn);
		// 将自定义实体对象的属性值赋予
		v.setTag(holder);
		bindItem(position);
		
		return v;
	}
}
