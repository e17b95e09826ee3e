/*
 * Stores and reads the local SQLite data behind rooms, room classes, bickers and their ads,
 * favorites, search keywords, logins, per-user settings, system messages and offline chat
 * messages. open must run before any other method except close, because every query and write goes
 * through the db field that open sets. Reads build SQL text, walk a Cursor row by row into model
 * objects such as RoomInfo, Account and ChatMessage, then close the cursor. Writes fill
 * ContentValues and call replaceOrThrow, so a row that clashes on a unique key replaces the stored
 * one. Several list queries return null instead of an empty list when asked for a non-positive
 * count, and the chat-history and notice readers mark the rows they return as read.
 */
package happy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import happy.model.Account;
import happy.model.ChatSession;
import happy.model.RoomClassInfo;
import happy.model.RoomInfo;
import happy.net.ChatMessage;
import happy.util.Logger;

import java.util.ArrayList;

public class ChatDatabase 
{
	private static ChatDatabase instance = null;

	private DatabaseHelper helper;
	/**
	 * Null until open runs. Every method other than close dereferences it, so calling one of them
	 * first throws a NullPointerException.
	 */
	private SQLiteDatabase db;

	public ChatDatabase(Context context) 
	{
		helper = new DatabaseHelper(context, "happy88.db", null, 31);
	}
	
	public ChatDatabase open() 
	{
		db = helper.getWritableDatabase();
		// Returning this lets a caller construct and open in one expression, for example new
		// ChatDatabase(context).open().
		return this;
	}

	/**
	 * Safe to call more than once, or before open, because of the null and isOpen checks. A
	 * transaction that a failed step left open is rolled back first; else its lock would keep
	 * every other connection out of the file.
	 */
	public void close() 
	{
		if (db != null && db.isOpen()) 
		{
			if (db.inTransaction()) db.endTransaction();
			db.close();
		}
	}

	/**
	 * Pairs with commitTransaction. No rollback method is offered, so a transaction that is begun
	 * but never committed is ended without success only by close, which discards its writes.
	 */
	public void beginTransaction() 
	{
		db.beginTransaction();
	}

	public void commitTransaction() 
	{
		// The success mark must come before endTransaction; ending without it rolls back every
		// write made since beginTransaction.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public boolean hasBicker() 
	{
		boolean hasBicker = false;
		// Counts every bicker row, whatever its state and whether or not its room is stored.
		// hasBicker(int) differs because it needs a matching room row.
		String sql = " select rid from bicker;";
		Cursor result = db.rawQuery(sql, null);
		int k = result.getCount();
		result.close();
		if (k > 0) 
		{
			hasBicker = true;
		}
		return hasBicker;
	}
	
	/**
	 * 判断是否有不同状态的聊系
	 * @param state 1：state = 2，2：state = -1，其他：不限状态
	 */
	public boolean hasBicker(int state) 
	{
		boolean hasBicker = false;
		
		// The inner join counts a bicker only when a room row with the same rid exists. limit 1
		// stops at the first match, so getCount is 0 or 1.
		String sql = " select a.rid from bicker a inner join room b on a.rid = b.rid limit 1;";
		
		if(state == 1)
		{
			sql = " select a.rid from bicker a inner join room b on a.rid = b.rid where state = 2 limit 1;";
		}
		else if(state == 2)
		{
			sql = " select a.rid from bicker a inner join room b on a.rid = b.rid where state = -1 limit 1;";
		}

		Cursor result = db.rawQuery(sql, null);
		int k = result.getCount();
		result.close();
		if (k > 0) 
		{
			hasBicker = true;
		}
		return hasBicker;
	}
	
	public boolean hasBickerAds() 
	{
		boolean hasBickerAds = false;
		// Only ads whose rid matches a stored room count, the same rows queryBickerAds can return.
		String sql = " select a.rid from bicker_ad a inner join room b on a.rid=b.rid limit 1;";
		Cursor result = db.rawQuery(sql, null);
		int k = result.getCount();
		result.close();
		if (k > 0) 
		{
			hasBickerAds = true;
		}
		return hasBickerAds;
	}
	
	
	public boolean hasBickerHistoryAd(int talkid) 
	{
		boolean hasBickerHistoryAds = false;
		// talkid is an int, so the concatenated text is always a plain number.
		String sql = " select _id from bicker_history_ad where talkid="+talkid+" limit 1;";
		Cursor result = db.rawQuery(sql, null);
		int k = result.getCount();
		result.close();
		if (k > 0) 
		{
			hasBickerHistoryAds = true;
		}
		return hasBickerHistoryAds;
	}
	
	public long insertBickerHistoryAd(int talkid,String img_url) 
	{
		ContentValues cv = new ContentValues();
		cv.put("talkid", talkid);
		cv.put("img_url", img_url);
		// replaceOrThrow returns the row id of the written row and throws SQLException on failure
		// instead of returning -1; all other insert methods here behave the same.
		return db.replaceOrThrow("bicker_history_ad", null, cv);
	}	
	
	public ArrayList<String> queryBickerHistoryAds(int talkid) 
	{
		String sql = " select img_url from bicker_history_ad where talkid=" + talkid;
		ArrayList<String> bs = new ArrayList<String>();
		Cursor result = db.rawQuery(sql, null);
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list comes back.
		result.moveToFirst();
		while (!result.isAfterLast()) 
		{
			String img_url = result.getString(result.getColumnIndexOrThrow("img_url"));
			bs.add(img_url);
			result.moveToNext();
		}
		result.close();
		return bs;
	}

	public boolean hasRoomClasses() 
	{
		boolean hasBicker = false;
		// getCount forces the whole table to be read just to test for one row.
		String sql = " select * from room_class;";
		Cursor result = db.rawQuery(sql, null);
		int k = result.getCount();
		result.close();
		if (k > 0) 
		{
			hasBicker = true;
		}
		return hasBicker;
	}
	
	public boolean hasRoomsByClass(long cid) 
	{
		boolean hasRooms = false;
		// Any room row with this cid counts, with no join to room_class.
		String sql = " select * from room where cid = " + cid + ";";
		Cursor result = db.rawQuery(sql, null);
		int k = result.getCount();
		result.close();
		if (k > 0) 
		{
			hasRooms = true;
		}
		return hasRooms;
	}
	
	public boolean hasMessage(long mid) 
	{
		boolean hasMessage = false;
		String sql = " select 1 from message where mid = "+ mid + "; ";
		Cursor result = db.rawQuery(sql, null);
		int k = result.getCount();
		result.close();
		if (k > 0) 
		{
			hasMessage = true;
		}
		return hasMessage;
	}

	/**
	 * rid -1 switches to an any-room check, for example uid 5, type 1, rid -1 asks whether user 5
	 * has any type-1 favorite whose room is stored, while rid 7 asks only about room 7 and needs
	 * no room row.
	 */
	public boolean hasFavorite(long uid, Integer type,int rid) 
	{
		boolean has_favorite = false;
		String sql = " select rid from favorite where uid=" + uid 
				+ " and state=" + type+" and rid= "+rid+" limit 1;";
		if(rid == -1)
		{
			sql = " select a.rid from favorite a inner join room b on a.rid=b.rid where a.uid=" + uid
				+ " and a.state=" + type+" limit 1;";	
		}

		Cursor result = db.rawQuery(sql, null);
		int k = result.getCount();
		result.close();
		if (k > 0) 
		{
			has_favorite = true;
		}
		return has_favorite;
	}

	public boolean hasSearchKeyWord(int uid, String kw,int flag) 
	{
		boolean hasSearchKeyWord = false;
		// Only the keyword is bound as a query argument; uid and flag are ints concatenated into
		// the text.
		String sql = " select _id from search_key_word  where key_word=? and uid="+uid+" and flag="+flag+" limit 1; ";
		// A null kw is matched as the text null, because String.valueOf turns a null reference
		// into that string.
		Cursor result = db.rawQuery(sql, new String[] { String.valueOf(kw) });
		int k = result.getCount();
		result.close();
		if (k > 0) 
		{
			hasSearchKeyWord = true;
		}
		return hasSearchKeyWord;
	}

	public ArrayList<RoomInfo> queryBickers(int type, int top) 
	{
		ArrayList<RoomInfo> bs = null;
		// A top of 0 or less returns null, not an empty list, so callers must check for null.
		if (top > 0) 
		{
			// Any type other than 1 or 2 takes every bicker, highest state first. Types 1 and 2
			// keep only state 2 or state -1 and order by newest talkid.
			String sql = " select * from bicker order by state desc limit " + top + " ; ";
			if(type==1)
			{
				sql = " select * from bicker where state = 2 order by talkid desc limit " + top + " ; ";
			}
			else if(type==2)
			{
				sql = " select * from bicker where state = -1 order by talkid desc limit " + top + " ; ";
			}
			
			bs = new ArrayList<RoomInfo>();
			Cursor result = db.rawQuery(sql, null);
			result.moveToFirst();
			while (!result.isAfterLast()) 
			{
				int id = result.getInt(result.getColumnIndexOrThrow("talkid"));
				Integer rid = result.getInt(result.getColumnIndexOrThrow("rid"));
				String mainUidx = result.getString(result.getColumnIndexOrThrow("mainuidx"));
				String title = result.getString(result.getColumnIndexOrThrow("title"));
				String bg_img = result.getString(result.getColumnIndexOrThrow("icon_url"));
				Integer state = result.getInt(result.getColumnIndexOrThrow("state"));

				String room_name 	= "";
				String room_bg_img	= "";
				String room_ip		= "";
				String room_port 	= "";

				// Room name, image, address and port are looked up only for state-2 bickers; all
				// other rows keep empty strings. This costs one extra query per state-2 row.
				if(state==2)
				{
					String sqlRoom = "select title,icon_url,room_ip,room_port from room where rid = "+rid;
					Cursor resRoom = db.rawQuery(sqlRoom, null);
					// If no room row has this rid, the four room fields stay empty strings rather
					// than null.
					if (null != resRoom && resRoom.moveToFirst()) 
					{
						room_name	= resRoom.getString(resRoom.getColumnIndexOrThrow("title"));
						room_bg_img	= resRoom.getString(resRoom.getColumnIndexOrThrow("icon_url"));
						room_ip		= resRoom.getString(resRoom.getColumnIndexOrThrow("room_ip"));
						room_port 	= resRoom.getString(resRoom.getColumnIndexOrThrow("room_port"));
					}
					resRoom.close();
				}

				String video_url = result.getString(result.getColumnIndexOrThrow("video_url"));
				String voice_url = result.getString(result.getColumnIndexOrThrow("voice_url"));
				int play_num = result.getInt(result.getColumnIndexOrThrow("play_num"));
				String create_time = result.getString(result.getColumnIndexOrThrow("create_time"));

				bs.add(new RoomInfo(id, rid, mainUidx, room_name, title, bg_img,room_bg_img,state,room_ip,room_port,video_url,voice_url,play_num,create_time));
				result.moveToNext();
			}
			result.close();
		}
		return bs;
	}	
	
	public ArrayList<RoomInfo> queryAllBickers() 
	{
		ArrayList<RoomInfo> bs = new ArrayList<RoomInfo>();
		String sql = "select * from bicker;";
		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) 
		{
			int id = result.getInt(result.getColumnIndexOrThrow("talkid"));
			int rid = result.getInt(result.getColumnIndexOrThrow("rid"));
			String mainUidx = result.getString(result.getColumnIndexOrThrow("mainuidx"));
			String title = result.getString(result.getColumnIndexOrThrow("title"));
			String bg_img = result.getString(result.getColumnIndexOrThrow("icon_url"));
			int state = result.getInt(result.getColumnIndexOrThrow("state"));
			String video_url = result.getString(result.getColumnIndexOrThrow("video_url"));
			String voice_url = result.getString(result.getColumnIndexOrThrow("voice_url"));
			int play_num = result.getInt(result.getColumnIndexOrThrow("play_num"));
			String create_time = result.getString(result.getColumnIndexOrThrow("create_time"));

			// No room lookup is made, so the room name, room image, address and port are always
			// empty strings here, whatever the state.
			bs.add(new RoomInfo(id, rid, mainUidx, "", title, bg_img, "", state, "", "", video_url, voice_url, play_num, create_time));
			result.moveToNext();
		}
		result.close();
		return bs;
	}
	
	public ArrayList<String> querySearchKeyWords(int uid,int top,int flag) 
	{
		ArrayList<String> bs = null;
		if (top > 0) 
		{
			// _id desc returns the newest keywords first. Example: top 3 over rows with _id 1 to 5
			// gives 5, 4 and 3.
			String sql = " select * from search_key_word  where uid="+uid+" and flag="+flag+" order by _id desc limit " + top + " ; ";
			bs = new ArrayList<String>();
			Cursor result = db.rawQuery(sql, null);
			result.moveToFirst();
			while (!result.isAfterLast()) 
			{
				String key_word = result.getString(result.getColumnIndexOrThrow("key_word"));
				bs.add(key_word);
				result.moveToNext();
			}
			result.close();
		}
		return bs;
	}		

	public ArrayList<RoomClassInfo> queryRoomClasses(int top) 
	{
		ArrayList<RoomClassInfo> bs = null;
		if (top > 0) 
		{
			// Classes come back in ascending sort_field order, the value insertRoomClass stores.
			String sql = " select * from room_class order by sort_field asc limit " + top + " ; ";
			bs = new ArrayList<RoomClassInfo>();
			Cursor result = db.rawQuery(sql, null);
			result.moveToFirst();
			while (!result.isAfterLast()) 
			{
				long cid = result.getLong(result.getColumnIndexOrThrow("cid"));
				String title = result.getString(result.getColumnIndexOrThrow("title"));
				String icon_url = result.getString(result.getColumnIndexOrThrow("icon_url"));
				long num = result.getLong(result.getColumnIndexOrThrow("number"));
				RoomClassInfo room_class = new RoomClassInfo(cid, title,icon_url, num);
				bs.add(room_class);
				result.moveToNext();
			}
			result.close();
		}
		return bs;
	}

	public ArrayList<RoomInfo> queryFavoriteRooms(long uid, int top, int type) 
	{
		ArrayList<RoomInfo> bs = null;
		if (top > 0) 
		{
			// Favorites join stored rooms and left join one bicker per room taken from the grouped
			// subquery. Rooms without a bicker get an empty bicker_name and state 0 through
			// ifnull. The outer group by a.rid keeps each room once even if it was favorited
			// twice, and the newest favorite _id comes first.
			String sql = " select distinct a.rid,ifnull(c.title,'') as bicker_name,ifnull(c.state,0) as state,b.title,b.icon_url,b.member_count,b.room_ip,b.room_port from favorite a inner join room b on a.rid=b.rid left join (select * from (select rid,title,state from bicker order by talkid asc) t1 group by t1.rid) c on a.rid=c.rid  where a.uid=" + uid + " and a.state=" + type
					+ " group by a.rid order by a._id desc  limit " + top + " ; ";
			
			bs = new ArrayList<RoomInfo>();
			Cursor result = db.rawQuery(sql, null);
			result.moveToFirst();
			while (!result.isAfterLast()) 
			{
				Integer rid = result.getInt(result.getColumnIndexOrThrow("rid"));
				String title = result.getString(result.getColumnIndexOrThrow("title"));
				String icon_url = result.getString(result.getColumnIndexOrThrow("icon_url"));
				Integer state = result.getInt(result.getColumnIndexOrThrow("state"));
				String bicker_title = result.getString(result.getColumnIndexOrThrow("bicker_name"));
				Integer member_count = result.getInt(result.getColumnIndexOrThrow("member_count"));
				String room_ip = result.getString(result.getColumnIndexOrThrow("room_ip"));
				String room_port = result.getString(result.getColumnIndexOrThrow("room_port"));
				RoomInfo room = new RoomInfo(rid, title, member_count, icon_url, state,bicker_title,room_ip,room_port);
				bs.add(room);
				result.moveToNext();
			}
			result.close();
		}
		return bs;
	}

	public ArrayList<RoomInfo> queryRoomsByClass(long cid, int top) 
	{
		ArrayList<RoomInfo> bs = null;
		if (top > 0) 
		{
			// Rooms of the class come back busiest first, by member_count.
			String sql = " select * from room where cid = " + cid + " order by member_count desc limit " + top + " ; ";
			bs = new ArrayList<RoomInfo>();
			Cursor result = db.rawQuery(sql, null);
			result.moveToFirst();
			while (!result.isAfterLast()) 
			{
				Integer rid = result.getInt(result.getColumnIndexOrThrow("rid"));
				String title = result.getString(result.getColumnIndexOrThrow("title"));
				String icon_url = result.getString(result.getColumnIndexOrThrow("icon_url"));
				long member_count = result.getLong(result.getColumnIndexOrThrow("member_count"));
				long rcid = result.getLong(result.getColumnIndexOrThrow("cid"));
				String room_ip = result.getString(result.getColumnIndexOrThrow("room_ip"));
				String room_port = result.getString(result.getColumnIndexOrThrow("room_port"));
				RoomInfo room = new RoomInfo(rid, title, icon_url, member_count, rcid,room_ip,room_port);
				bs.add(room);
				result.moveToNext();
			}
			result.close();
		}
		return bs;
	}

	public long insertVoiceHistory(int vid, int bid, int uid,long time) 
	{
		ContentValues cv = new ContentValues();
		cv.put("vid", vid);
		cv.put("bid", bid);
		cv.put("uid", uid);
		cv.put("create_time", time);
		// Each call records one play of voice vid for user uid under bicker bid; queryVoiceHistory
		// reads these back and clearVoiceHistory removes them all.
		return db.replaceOrThrow("bicker_voice_history", null, cv);
	}

	public long insertBicker(int talkid, long rid, String mainUidx, String title, String bg_img,Integer state,String video_url,String voice_url,int play_num,String create_time) 
	{
		ContentValues cv = new ContentValues();
		cv.put("talkid", talkid);
		cv.put("rid", rid);
		cv.put("mainuidx", mainUidx);
		cv.put("title",title);
		cv.put("video_url", video_url);
		cv.put("voice_url", voice_url);
		cv.put("play_num", play_num);
		cv.put("icon_url", bg_img);
		cv.put("state", state);
		cv.put("create_time", create_time);
		// bg_img is stored in the icon_url column, which the query methods read back as the bicker
		// image.
		return db.replaceOrThrow("bicker", null, cv);
	}
	
	public long insertBickerAd(Integer rid,String message,String img_url,Integer pos) 
	{
		ContentValues cv = new ContentValues();
		cv.put("rid", rid);
		cv.put("message",message);
		cv.put("img_url", img_url);
		cv.put("pos", pos);

		return db.replaceOrThrow("bicker_ad", null, cv);
	}	
	
	public long insertFavorite(long uid, int rid, int state) 
	{
		ContentValues cv = new ContentValues();
		cv.put("rid", rid);
		cv.put("uid", uid);
		cv.put("state", state);
		return db.replaceOrThrow("favorite", null, cv);
	}

	public long insertSearchKeyWord(int uid,String kw, int flag) 
	{
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("key_word", kw);
		cv.put("flag", flag);
		return db.replaceOrThrow("search_key_word", null, cv);
	}	
	/**
	 * id主键，直接作为请求的消息id
	 */
	public long insertMessage(int tid, long mid, String title, String content, long createdAt, int type) 
	{
		ContentValues cv = new ContentValues();
		// _id is set to mid, so a second insert with the same mid replaces the stored message
		// instead of adding a copy.
		cv.put("_id", mid);
		// The tid argument lands in the uid column, which markRead filters on.
		cv.put("uid", tid);
		cv.put("mid", mid);
		cv.put("title", title);
		cv.put("content", content);
		cv.put("created_at", createdAt);
		cv.put("type", type);
		return db.replaceOrThrow("message", null, cv);
	}
	
	public long insertOfflineMessage(int touid, int fromuid, String fromname, int fromsex, int roomid, int type, String content, long created_at,int hasRead) 
	{
		ContentValues cv = new ContentValues();
		cv.put("touid", touid);
		cv.put("fromuid", fromuid);
		cv.put("fromname", fromname);
		cv.put("fromsex", fromsex);
		cv.put("roomid", roomid);
		cv.put("type", type);
		cv.put("has_read", hasRead);
		cv.put("content", content);
		cv.put("created_at", created_at);
		// No _id is supplied. getChatHistory orders these rows by _id, so the order of inserts
		// decides which messages count as newest there.
		return db.replaceOrThrow("offline_message", null, cv);
	}
		

	public long insertRoom(Integer rid, String title, String icon_url, long member_count, long cid, String room_ip, String room_port) 
	{
		ContentValues cv = new ContentValues();
		// _id is set to rid, so inserting a room again overwrites its title, member count and
		// address in place.
		cv.put("_id", rid);
		cv.put("rid", rid);
		cv.put("title", title);
		cv.put("icon_url", icon_url);
		cv.put("member_count", member_count);
		cv.put("cid", cid);
		cv.put("room_ip", room_ip);
		cv.put("room_port", room_port);
		return db.replaceOrThrow("room", null, cv);
	}
	
	public int removeFavorite(Integer rid,Integer type)
	{
		// rid 0 deletes every favorite of that state for all users, with no uid filter. Any other
		// rid deletes only that room's favorites of that state. A null rid throws a
		// NullPointerException when it is unboxed for the comparison.
		return rid==0?db.delete("favorite", "state="+type, null):db.delete("favorite", "rid="+rid+" and state="+type, null);
	}
	
	public int clearBickerAds()
	{
		return db.delete("bicker_ad", null, null);
	}
	
	public int deleteBickerHistoryAd(int talkid)
	{
		// Deletes every history ad of the bicker, the rows queryBickerHistoryAds returns.
		return db.delete("bicker_history_ad", "talkid="+talkid, null);
	}
	
	public int clearRoomClasses()
	{
		return db.delete("room_class", null, null);
	}	
	
	public int deleteSearchKeyWords(int uid,int flag)
	{
		// Deletes the user's whole keyword list for one flag value, the rows querySearchKeyWords
		// reads.
		return db.delete("search_key_word", "uid="+uid+" and flag="+flag, null);
	}	
	
	public int clearVoiceHistory() 
	{
		return db.delete("bicker_voice_history", null, null);
	}
	
	public int deleteOfflineMessage(int id)
	{
		// id is the offline_message _id, which getChatHistory returns as each message's idx.
		return db.delete("offline_message", "_id="+id, null);
	}	
	
	public int deleteOfflineMessages(int fromuid,long touid)
	{
		// Deletes only one direction, messages from fromuid to touid; replies from touid to
		// fromuid stay.
		return db.delete("offline_message", "touid="+touid+" and fromuid="+fromuid, null);
	}		
	
	
	public ChatSession queryAttributes(long uid) 
	{
		// With no row for the user, the ChatSession keeps its own defaults. With several rows,
		// each pass overwrites the flags, so the last row wins.
		String sql = " select * from set_attribute where uid="+uid+" ; ";
		ChatSession attributes = new ChatSession();
		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) 
		{
			// Column-to-field mapping: msg_shake to vibrateEnabled, msg_sound to notifyEnabled,
			// receive_msg to alarmEnabled, receiveofflin_msg to messageTipEnabled, room_video to
			// pushEnabled, room_voice to cacheEnabled. Any value above 0 means true.
			int msg_shake = result.getInt(result.getColumnIndexOrThrow("msg_shake"));
			if(msg_shake>0)
			{
				attributes.vibrateEnabled = true;
			}
			else
			{
				attributes.vibrateEnabled = false;
			}
			
			int msg_sound = result.getInt(result.getColumnIndexOrThrow("msg_sound"));
			if(msg_sound>0)
			{
				attributes.notifyEnabled = true;
			}
			else
			{
				attributes.notifyEnabled = false;
			}			
			//接收聊天消息
			int receive_msg = result.getInt(result.getColumnIndexOrThrow("receive_msg"));
			if(receive_msg>0)
			{
				attributes.alarmEnabled = true;
			}
			else
			{
				attributes.alarmEnabled = false;
			}			
			
			int receiveofflin_msg = result.getInt(result.getColumnIndexOrThrow("receiveofflin_msg"));
			if(receiveofflin_msg>0)
			{
				attributes.messageTipEnabled = true;
			}
			else
			{
				attributes.messageTipEnabled = false;
			}		
			
			int room_video = result.getInt(result.getColumnIndexOrThrow("room_video"));
			if(room_video>0)
			{
				attributes.pushEnabled = true;
			}
			else
			{
				attributes.pushEnabled = false;
			}		
			
			int room_voice = result.getInt(result.getColumnIndexOrThrow("room_voice"));
			if(room_voice>0)
			{
				attributes.cacheEnabled = true;
			}
			else
			{
				attributes.cacheEnabled = false;
			}				
			result.moveToNext();
		}
		result.close();
		return attributes;
	}		
	
	

	public ArrayList<Account> queryAccounts() 
	{
		ArrayList<Account> bs = new ArrayList<Account>();
		// Only non-guest logins are listed, most recent login_time first; guests are read by
		// queryGuestAccount.
		String sql = " select user, pass, uid from login where isguest = 0 order by login_time desc ;";
		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) 
		{
			String user = result.getString(result.getColumnIndexOrThrow("user"));
			String pass = result.getString(result.getColumnIndexOrThrow("pass"));
			long uid = result.getLong(result.getColumnIndexOrThrow("uid"));
			Account a = new Account(user, pass, uid);
			bs.add(a);
			result.moveToNext();
		}
		result.close();
		return bs;
	}

	/**
	  * 查询最后一次登陆
	 */
	public Account queryAccount() 
	{
		Account a = null;
		// Same query as queryAccounts, but the loop breaks after the first row, so only the latest
		// non-guest login is built. null comes back when there is none.
		String sql = " select user, pass, uid from login where isguest = 0 order by login_time desc ;";
		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) 
		{
			String user = result.getString(result.getColumnIndexOrThrow("user"));
			String pass = result.getString(result.getColumnIndexOrThrow("pass"));
			long uid = result.getLong(result.getColumnIndexOrThrow("uid"));
			a = new Account(user, pass, uid);
			break;
		}
		result.close();
		return a;
	}
    /**
    * 
    * 查询游客帐号  获取游客登陆信息
    */
	public Account queryGuestAccount() 
	{
		Account a = null;
		//添加时间超过5天的游客信息 不显示
		String sql = " select user, pass, uid from login where isguest = 1 and add_time >"+(System.currentTimeMillis()-1000*60*60*24*5) +"  order by login_time desc ;";
		Logger.debug("获取游客账号res2::::::sql:"+sql);
		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) 
		{
			String user = result.getString(result.getColumnIndexOrThrow("user"));
			String pass = result.getString(result.getColumnIndexOrThrow("pass"));
			long uid = result.getLong(result.getColumnIndexOrThrow("uid"));
			// Only the newest matching guest is used, because the loop breaks after one row.
			a = new Account(user, pass, uid, 1);
			a.nickname = "游客"+a.account;
			break;
		}
		result.close();
		if(a==null)
		  Logger.debug("获取游客账号res2::::::[空]");
		else {
			Logger.debug("获取游客账号res2::::::"+a.toString());
		}
		
		return a;
	}	
	
	
	
	public Long queryLatestVoiceTime()
	{
		Long time = null;
		// Ordered ascending, so the first row, the only one read, holds the smallest create_time,
		// the oldest record. null comes back when the table is empty.
		String sql = "select create_time from bicker_voice_history order by create_time ASC;";
		Cursor result = db.rawQuery(sql, null);
		if(result.getCount()>0)
		{
			boolean firstLoop = true;
			result.moveToFirst();
			// The loop walks the remaining rows without reading them; firstLoop ensures that only
			// the first row's value is kept.
			while (!result.isAfterLast()) 
			{
				if(firstLoop)
				{
					time = result.getLong(result.getColumnIndexOrThrow("create_time"));
					Logger.debug("SQL", "create_time:"+time);
					firstLoop = false;
				}
				result.moveToNext();
			}
			result.close();
		}
		else
		{
			result.close();
		}
		return time;
	}
	
	public ArrayList<Integer> queryVoiceHistory(int bid,int uid)
	{
		ArrayList<Integer> bs = null;
		String sql = " select vid from bicker_voice_history where bid = "+bid+" and uid = "+uid+"; ";
		Cursor result = db.rawQuery(sql, null);
		// An empty result gives null, not an empty list, so callers must check for null before
		// iterating.
		if(result.getCount()>0)
		{
			bs = new ArrayList<Integer>();
			result.moveToFirst();
			while (!result.isAfterLast()) 
			{
				int vid = result.getInt(result.getColumnIndexOrThrow("vid"));
				Logger.debug("SQL", "vid:"+vid);
				bs.add(vid);
				result.moveToNext();
			}
			result.close();
		}
		else
		{
			result.close();
		}
		return bs;		
	}
	

	public ArrayList<RoomInfo> queryBickerAds(int top) 
	{
		ArrayList<RoomInfo> bs = null;
		if (top > 0) 
		{
			// Ads whose rid has no stored room are dropped by the inner join. The rest come back
			// in ascending pos order, at most top of them.
			String sql = " select a.rid,b.title,a.message,a.img_url,b.icon_url,a.pos,b.room_ip,b.room_port from bicker_ad a inner join  room b on a.rid=b.rid order by a.pos asc limit " + top + " ; ";
			bs = new ArrayList<RoomInfo>();
			Cursor result = db.rawQuery(sql, null);
			result.moveToFirst();
			while (!result.isAfterLast()) 
			{
				Integer rid = result.getInt(result.getColumnIndexOrThrow("rid"));
				String message = result.getString(result.getColumnIndexOrThrow("message"));
				String title = result.getString(result.getColumnIndexOrThrow("title"));
				String img_url = result.getString(result.getColumnIndexOrThrow("img_url"));
				String icon_url = result.getString(result.getColumnIndexOrThrow("icon_url"));
				Integer pos = result.getInt(result.getColumnIndexOrThrow("pos"));
				String room_ip = result.getString(result.getColumnIndexOrThrow("room_ip"));
				String room_port = result.getString(result.getColumnIndexOrThrow("room_port"));
				RoomInfo ad = new RoomInfo(rid, title, message, img_url, icon_url, pos,room_ip,room_port,"ad");
				bs.add(ad);
				result.moveToNext();
			}
			result.close();
		}
		return bs;
	}
	
	
	public long insertAttributes(long uid,boolean msg_shake,boolean msg_sound,boolean receive_msg,boolean room_video,boolean room_voice,boolean receiveofflin_msg)
	{
		ContentValues cv = new ContentValues();
		// _id is set to uid, so each user has one settings row and a second insert replaces it.
		// The boolean values are stored as 1 or 0, which queryAttributes reads as greater than 0
		// or not.
		cv.put("_id", uid);
		cv.put("uid", uid);
		cv.put("msg_shake", msg_shake);
		cv.put("msg_sound", msg_sound);
		cv.put("receive_msg", receive_msg);
		cv.put("room_video", room_video);
		cv.put("room_voice", room_voice);
		cv.put("receiveofflin_msg", receiveofflin_msg);
		return db.replaceOrThrow("set_attribute", null, cv);	
	}
	
	public int deleteAttributes(long uid)
	{
		return db.delete("set_attribute", "uid="+uid, null);
	}	
	
	
	/**
	 * 插入直播间类型信息
	 */
	public long insertRoomClass(long cid, String title, String icon_url, long number,long sort_field)
	{
		ContentValues cv = new ContentValues();
		// _id is set to cid, so refreshing a class replaces its row. sort_field fixes the order
		// used by queryRoomClasses.
		cv.put("_id", cid);
		cv.put("cid", cid);
		cv.put("title", title);
		cv.put("icon_url", icon_url);
		cv.put("number", number);
		cv.put("sort_field", sort_field);
		return db.replaceOrThrow("room_class", null, cv);		
	}
	
	
	public long insertLogin(String user, String pass, long uid, int isguest, long login_time, long add_time)
	{
		ContentValues cv = new ContentValues();
		// _id is set to uid, so logging in again replaces the user's row and updates login_time,
		// which moves it to the top of queryAccounts.
		cv.put("_id", uid);
		cv.put("user", user);
		cv.put("pass", pass);		
		cv.put("uid", uid);
		cv.put("isguest", isguest);
		cv.put("login_time", login_time);
		cv.put("add_time", add_time);
		return db.replaceOrThrow("login", null, cv);		
	}
	
	
	public int deleteLogin(long uid)
	{
		return db.delete("login", "uid="+uid, null);
	}	
	
	

	public ArrayList getChatHistory(int curuid,long otheruid)
	{
		// The inner query takes the 20 highest _id values between the two users in either
		// direction, and the outer order flips them to oldest first. Example: ids 1 to 25 give 6
		// to 25, in ascending order.
		String sql = " select * from (select _id as idx,fromuid,touid,fromname,fromsex,roomid,type,content,created_at from offline_message " +
					"where (touid = "+otheruid+" and fromuid="+curuid+") or (touid="+curuid+" and fromuid="+otheruid+") order by _id desc limit 20) as t1 ";
		sql += " order by idx asc;";
		ArrayList<ChatMessage> bs = new ArrayList<ChatMessage>();
		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) 
		{
			int idx = result.getInt(result.getColumnIndexOrThrow("idx"));
			int fromuid = result.getInt(result.getColumnIndexOrThrow("fromuid"));
			int touid = result.getInt(result.getColumnIndexOrThrow("touid"));
			String fromname = result.getString(result.getColumnIndexOrThrow("fromname"));
			int fromsex = result.getInt(result.getColumnIndexOrThrow("fromsex"));
			int roomid = result.getInt(result.getColumnIndexOrThrow("roomid"));
			int type = result.getInt(result.getColumnIndexOrThrow("type"));
			String content = result.getString(result.getColumnIndexOrThrow("content"));
			long createdat = result.getLong(result.getColumnIndexOrThrow("created_at"));
			ChatMessage msg = new ChatMessage(idx, fromuid, touid,fromname, fromsex, roomid, type, content,createdat);
			bs.add(msg);
			result.moveToNext();
		}
		result.close();
		
		ContentValues cv = new ContentValues();
		cv.put("has_read", 1);
		// AND binds tighter than OR, so this matches both directions, the same rows as the
		// parenthesised filter above.
		String wr =" touid = "+otheruid+" and fromuid="+curuid+" or touid="+curuid+" and fromuid="+otheruid;
		// Every message between the two users is marked read, including ones older than the 20
		// returned. The update runs after the cursor is closed, so countUnread and
		// countUnreadFromUser drop to 0 for this pair.
		db.update("offline_message", cv, wr, null);
		
		return bs;
	}	
	
	
	public ArrayList getConversationList(long curuid)
	{
		// Each sender appears once because only that sender's newest message row is kept. The left join leaves cnt
		// NULL for a sender whose messages are all read. Only messages received by curuid are
		// counted; messages sent by curuid are never listed.
		String sql = "select t1.*,t2.cnt from (select fromuid,fromname,fromsex,roomid,type,content,created_at "
				+ "from offline_message m where touid = "+curuid+" and _id = (select m2._id from offline_message m2 where m2.touid = m.touid"
				+ " and m2.fromuid = m.fromuid order by m2.created_at desc, m2._id desc limit 1) order by created_at desc) as t1 "
				+ "left join (select fromuid,count(1) as cnt from offline_message where touid=  "+curuid
				+" and has_read=0 group by fromuid ) as t2 on t1.fromuid=t2.fromuid;";


		ArrayList<ChatMessage> bs = new ArrayList<ChatMessage>();
		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) 
		{
			int fromuid = result.getInt(result.getColumnIndexOrThrow("fromuid"));
			String fromname = result.getString(result.getColumnIndexOrThrow("fromname"));
			int fromsex = result.getInt(result.getColumnIndexOrThrow("fromsex"));
			int roomid = result.getInt(result.getColumnIndexOrThrow("roomid"));
			int type = result.getInt(result.getColumnIndexOrThrow("type"));
			String content = result.getString(result.getColumnIndexOrThrow("content"));
			long createdat = result.getLong(result.getColumnIndexOrThrow("created_at"));
			int cnt = result.getInt(result.getColumnIndexOrThrow("cnt"));
			// idx and touid are passed as 0, because the grouped rows do not carry them. cnt is
			// the received-and-unread count for this sender.
			ChatMessage msg = new ChatMessage(0, fromuid, 0,fromname, fromsex, roomid, type, content,createdat,cnt);
			bs.add(msg);
			result.moveToNext();
		}
		result.close();
		return bs;
	}	
	
	
	
	public int countUnread(long uid)
	{

		int cnt = 0;
		
		// Senders are not filtered, so system notices with fromuid 0 are counted too until
		// getSystemNotice marks them read.
		String sql = " select count(1) as cnt from offline_message where touid="+uid+" and has_read=0 ;";
		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		// count(1) always yields exactly one row, so the loop runs once and cnt stays 0 only when
		// nothing matches.
		while (!result.isAfterLast()) 
		{
			cnt = result.getInt(result.getColumnIndexOrThrow("cnt"));
			result.moveToNext();
		}
		result.close();
		return cnt;
	}
	
	public int countUnreadFromUser(int fromuid,long touid)
	{
		int cnt = 0;
		
		// Counts only messages from fromuid to touid with has_read 0; getChatHistory clears these
		// by marking them read.
		String sql = " select count(1) as cnt from offline_message where touid="+touid+" and fromuid="+fromuid+" and has_read=0 ;";
		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) 
		{
			cnt = result.getInt(result.getColumnIndexOrThrow("cnt"));
			result.moveToNext();
		}
		result.close();
		return cnt;		
	}
	
	public int markRead(long uid,int type)
	{
		ContentValues cv = new ContentValues();
		cv.put("has_read", 1);
		// Rows stored with uid -1 are marked along with the user's own. Example: uid 8 and type 2
		// update type-2 rows whose uid is 8 or -1. The return value is the number of rows changed.
		String wr ="type="+type+" and uid in ("+uid+", -1) ";
		return db.update("message", cv, wr, null);
	}	
	
	

	public ArrayList getSystemNotice(long curuid)
	{
		// fromuid 0 selects system notices sent to curuid, newest first. These rows are also
		// listed by getConversationList under sender 0.
		String sql = "select _id,fromuid,fromname,fromsex,roomid,type,content,created_at "
				+ " from offline_message where touid = "+curuid+" and fromuid = 0 order by _id desc";


		ArrayList<ChatMessage> bs = new ArrayList<ChatMessage>();
		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) 
		{
			int idx = result.getInt(result.getColumnIndexOrThrow("_id"));
			int fromuid = result.getInt(result.getColumnIndexOrThrow("fromuid"));
			String fromname = result.getString(result.getColumnIndexOrThrow("fromname"));
			int fromsex = result.getInt(result.getColumnIndexOrThrow("fromsex"));
			int roomid = result.getInt(result.getColumnIndexOrThrow("roomid"));
			int type = result.getInt(result.getColumnIndexOrThrow("type"));
			String content = result.getString(result.getColumnIndexOrThrow("content"));
			long createdat = result.getLong(result.getColumnIndexOrThrow("created_at"));
			ChatMessage msg = new ChatMessage(idx, fromuid, 0,fromname, fromsex, roomid, type, content,createdat,0);
			bs.add(msg);
			result.moveToNext();
		}
		result.close();
		
		
		ContentValues cv = new ContentValues();
		cv.put("has_read", 1);
		String wr =" touid = "+curuid+" and fromuid = 0";
		// All of the user's notices are marked read after the list is built, so each call clears
		// their unread count.
		db.update("offline_message", cv, wr, null);		
		
		return bs;
	}	
	
}
