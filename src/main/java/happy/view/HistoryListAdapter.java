/*
 * Lists stored room records, from history or from favorites when type is 1, as rows showing an
 * icon, name, room index, notice placeholder and user count. getView inflates a fresh row on each
 * call and binds it through the shared holder field, giving its delete button a
 * RecordDeleteClickListener for that position. Deletions remove the database entry under
 * AppStatus.lock. Once the list is empty, updateEmptyView swaps the grid for the empty view in the
 * matching activity's static widgets.
 */
package happy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import happy.FavoriteActivity;
import happy.HistoryActivity;
import happy.R;
import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.exception.SimpleException;
import happy.model.RoomInfo;
import happy.util.ConfigUtil;
import happy.util.FileNameUtil;
import happy.util.FileUtil;

import java.io.File;
import java.util.List;

public class HistoryListAdapter extends BaseAdapter
{
	private Context context;
	List records;
	
	/**
	 * Holder of the row bound most recently: bindItem writes only into it, and
	 * RecordDeleteClickListener reads its delete button id.
	 */
	RecordViewHolder holder = null;
	
	private ChatDatabase dbHelper = null;
	
	private boolean deleteHidden=true;
	
	/**
	 * A value of 1 selects FavoriteActivity's widgets in updateEmptyView; the value is also passed
	 * to removeFavorite.
	 */
	private Integer type=0;
	
	public HistoryListAdapter(Context context, List records,boolean deleteHidden, Integer type)
	{
		this.context = context;
		this.records = records;
		this.deleteHidden = deleteHidden;
		this.type = type;
	}
	
	private void bindItem(final int position) 
	{
		try
		{
			//聊天室头像的ImageView
			String path = context.getFilesDir().getAbsolutePath();
			String dirPath = FileUtil.getDirPath(
					"/happy88/icon/", path+"/icon/");	
			// Cached icons are named by the md5 of the room's icon URL. A missing file or an
			// unreadable bitmap leaves the inflated icon, and a SimpleException is ignored.
			String iconPath = FileNameUtil
					.md5(((RoomInfo) records.get(position)).getIconUrl());
			if (new File(dirPath+iconPath).exists())
			{
				Bitmap bit = FileUtil.loadBitmap(dirPath + iconPath);
				if (bit != null)
				{
					holder.iconView.setImageBitmap(bit);
				}
			}
		}
		catch (SimpleException e1)
		{}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		holder.infoText.setText(
				String.valueOf(((RoomInfo) records.get(position)).getName()));
		holder.indexText.setText(String.valueOf(((RoomInfo) records.get(position)).getRoomIndex()));
		// An empty notice gets the placeholder text, in the muted history_blank colour, only when
		// the BickerOpen setting is "1"; a non-empty notice also shows no text here.
		if (((RoomInfo) records.get(position)).getNotice().length() == 0)
		{
			//如果没有公告显示暂无
			if("1".equals(ConfigUtil.getValue(context, "BickerOpen"))){
				holder.bickerText.setText("暂无抬杠");
			}else{
				holder.bickerText.setText("");
			}
			holder.bickerText.setTextColor(context.getResources().getColor(
					R.color.history_blank));
		}
		else
		{
			holder.bickerText.setText("");
		}
		
		holder.userText.setText(String.valueOf(((RoomInfo) records.get(position)).getUserCount()));
		if (!deleteHidden)
		{
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.deleteButton.setVisibility(View.GONE);
		}
		// A new listener on each bind carries the current position, so after a removal and refresh
		// the positions match the list again.
		holder.deleteButton.setOnClickListener(
				new RecordDeleteClickListener(this,position));
		
		//最后一条不显示分隔线
		if(!(records.size()>1&&position<records.size()-1)){
			// With three records, rows 0 and 1 keep the divider and only row 2 hides it; a single
			// record hides it too.
			holder.lineView.setVisibility(View.GONE);
		}else{
			holder.lineView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens a new ChatDatabase under AppStatus.lock and removes the entry for index and type. Any
	 * failure is ignored, and close runs even when open failed.
	 */
	void deleteFromDb(Integer index)
	{
		synchronized (AppStatus.lock)
		{
			dbHelper = new ChatDatabase(context);
			try
			{
				dbHelper.open();
				dbHelper.removeFavorite(index,type);
			}
			catch (Exception e)
			{
			}
			dbHelper.close();
		}
	}
	
	public List getRecords()
	{
		return records;
	}
	
	public void setDeleteHidden(boolean hide)
	{
		deleteHidden = hide;
		notifyDataSetChanged();
	}
	
	public boolean isListEmpty()
	{
		return records.isEmpty();
	}
	
	/**
	 * Passes index 0 to deleteFromDb, then empties the list and shows the empty view.
	 */
	public void clearAll()
	{
		deleteFromDb(0);
		records.clear();
		updateEmptyView();
	}
	
	/**
	 * Hides the grid, shows the empty view and disables the edit button in grey. It uses
	 * FavoriteActivity's static widgets for type 1 and HistoryActivity's otherwise, so that
	 * activity must already have set them.
	 */
	public void updateEmptyView(){
		if(type.intValue()==1){
			FavoriteActivity.gridView.setVisibility(View.GONE);
			FavoriteActivity.emptyView.setVisibility(View.VISIBLE);
			FavoriteActivity.editButton.setEnabled(false);
			FavoriteActivity.editButton.setTextColor(
					context.getResources().getColor(R.color.history_blank));
		}else{
			HistoryActivity.historyGrid.setVisibility(View.GONE);
			HistoryActivity.emptyText.setVisibility(View.VISIBLE);
			HistoryActivity.editButton.setEnabled(false);
			HistoryActivity.editButton.setTextColor(
					context.getResources().getColor(R.color.history_blank));
		}
	}
	
	@Override
	public int getCount()
	{
		return records.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * convertView is never reused: each call inflates record_list3, fills a fresh holder, stores
	 * it as the row tag and binds the row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		holder = new RecordViewHolder();
		View v;
		v= LayoutInflater.from(context).inflate(R.layout.record_list3, null);
		
		holder.iconView = (ImageView) v.findViewById(R.id.room_head_icon_iv);
		holder.infoText = (TextView) v.findViewById(R.id.room_info_tv);
		holder.userText = (TextView) v.findViewById(R.id.room_user_tv);
		holder.indexText=(TextView)v.findViewById(R.id.record_room_index_tv);
		holder.bickerText=(TextView)v.findViewById(R.id.record_room_bicker_tv);
		holder.topicText=(TextView)v.findViewById(R.id.record_room_topic_tv);
		holder.deleteButton = (Button)v.findViewById(R.id.record_delete);
		holder.lineView=v.findViewById(R.id.record_line_v);
		// 将自定义实体对象的属性值赋予
		v.setTag(holder);
		bindItem(position);
		return v;
	}
}
