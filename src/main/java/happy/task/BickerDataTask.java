/*
 * Loads one page of rooms for one of three tabs and shows it in a grid. The constructor starts a
 * loading dialog, which onPostExecute stops. Page 1 replaces the tab's BickerFragment adapter, and
 * later pages append to the adapter passed in. Successful results are cached in the database under
 * AppStatus.lock, and IconCacheRunnable2 is posted to cache their icons. The caller's handler gets
 * message 2 with arg1 0 when data is shown, or 1 for the empty second tab.
 */
package happy.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import happy.BickerFragment;
import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.exception.NetworkException;
import happy.model.BickerList;
import happy.model.RoomInfo;
import happy.util.ApiClient;
import happy.util.Logger;
import happy.view.BickerAdapter;
import happy.view.GridViewMy;
import happy.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BickerDataTask extends AsyncTask
{

	private GridViewMy gridView;
	private LoadingDialog loadingDialog;
	private ChatDatabase localDb = null;
	private BickerAdapter adapter;
	/**
	 * 1 means the first page, which replaces the adapter; any other page appends.
	 */
	private int pageIndex = 1;
	/**
	 * Chooses the adapter slot: 0 first, 1 second, anything else third.
	 */
	private int curIndex = 0;
	/**
	 * The caller's handler, which receives the message-2 notices.
	 */
	private Handler handler2;
	/**
	 * Posts IconCacheRunnable2 on the thread that built this task.
	 */
	private Handler handler = new Handler();
	Activity activity;
	ImageDownloadTask iconTask;
	List items;

	public BickerDataTask(Activity activity, GridViewMy gridView, BickerAdapter gridAdapter, int pageIndex, int curIndex, Handler handler)
	{
		this.activity = activity;
		this.gridView = gridView;
		this.adapter = gridAdapter;
		this.pageIndex = pageIndex;
		this.curIndex = curIndex;
		this.handler2 = handler;
		// The dialog is up from construction until onPostExecute.
		this.showLoading("正在加载数据");
	}

	/**
	 * Reads cached rooms via queryBickers(curIndex, 20) and returns null on any exception.
	 */
	private List loadLocal()
	{
		List list = null;
		try
		{
			synchronized (AppStatus.lock)
			{
				localDb = new ChatDatabase(activity);
				localDb.open();
				list = localDb.queryBickers(curIndex, 20);
				localDb.close();
				Logger.debug("AsyncBickerDataTask", "本地取得抬杠数：" + list.size());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			localDb.close();
			list = null;
		}
		return list;
	}

	/**
	 * 保存抬杠列表
	 */
	private void saveBickers(List bickers)
	{
		// An empty table gets every fetched room, with per-item failures swallowed. Otherwise a
		// fetched room is inserted only when a local row has its bickerTalkRoomId with a different
		// bickerAdId. Example: local (room 5, ad 1) plus fetched (room 5, ad 2) gives an insert;
		// fetched room 7 with no local match inserts no bicker row.
		try
		{
			synchronized (AppStatus.lock)
			{
				localDb = new ChatDatabase(activity);
				localDb.open();
				localDb.beginTransaction();
				if (!localDb.hasBicker())
				{
					for (Iterator iterator = bickers.iterator(); iterator.hasNext();)
					{
						RoomInfo bicker = (RoomInfo) iterator.next();
						try
						{
							localDb.insertBicker(bicker.bickerAdId, bicker.bickerTalkRoomId.intValue(), bicker.userImageUrl, bicker.bickerTalkRoomName,
									bicker.chatImageUrl, bicker.userCount, bicker.singMode, bicker.difficulty, bicker.singCount,
									bicker.roomStatus);
							if (bicker.userCount.intValue() != -1)
							{
								localDb.insertRoom(bicker.bickerTalkRoomId, bicker.chatTitle, bicker.chatMaster, bicker.chatRoomContent,
										bicker.roomImageUrl, bicker.chatMasterAccount, bicker.chatMasterId);
							}
						}
						catch (Exception e)
						{
						}
					}
				}
				else
				{

					ArrayList rooms = new ArrayList();
					ArrayList localrooms = localDb.queryAllBickers();
					for (Iterator iterator = bickers.iterator(); iterator.hasNext();)
					{
						RoomInfo bicker = (RoomInfo) iterator.next();
						for (Iterator iterator2 = localrooms.iterator(); iterator2.hasNext();)
						{
							RoomInfo localroom = (RoomInfo) iterator2.next();
							if ((bicker.bickerAdId != localroom.bickerAdId) && bicker.bickerTalkRoomId.equals(localroom.bickerTalkRoomId))
							{
								Logger.debug("AsyncBickerDataTask", "添加新的抬杠");
								localDb.insertBicker(bicker.bickerAdId, bicker.bickerTalkRoomId.intValue(), bicker.userImageUrl, bicker.bickerTalkRoomName,
										bicker.chatImageUrl, bicker.userCount, bicker.singMode, bicker.difficulty, bicker.singCount,
										bicker.roomStatus);
								// Stops at the first match, so at most one insert happens per
								// fetched room.
								break;
							}
						}
						// A room row is written even when no bicker row was inserted. Here an
						// exception is not caught per item, so it skips the commit.
						if (bicker.userCount.intValue() != -1)
						{
							localDb.insertRoom(bicker.bickerTalkRoomId, bicker.chatTitle, bicker.chatMaster, bicker.chatRoomContent,
									bicker.roomImageUrl, bicker.chatMasterAccount, bicker.chatMasterId);
						}
					}
				}

				localDb.commitTransaction();
				localDb.close();
			}
		}
		catch (Exception e)
		{
			localDb.close();
		}

	}

	/**
	 * params is not read. Maps NetworkException code "-1" to null and any other code to its hint
	 * string.
	 */
	protected Object fetchBickers(HashMap... params)
	{
		Logger.debug("AsyncBickerDataTask", "doInBackground");
		Object result = null;
		try
		{
			result = ApiClient.getInstance().getTalkRoomList(pageIndex, curIndex);
		}
		catch (NetworkException e)
		{
			String code = e.getCode();
			result = code.equals("-1") ? null : e.getHint();
		}
		return result;
	}

	/**
	 * Reuses an existing dialog, so a later call's message is ignored.
	 */
	protected void showLoading(String message)
	{
		if (loadingDialog == null)
		{
			this.loadingDialog = new LoadingDialog(activity, message);
		}
		loadingDialog.startLoading();
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return fetchBickers(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
	}

	@SuppressWarnings({ "unchecked", "rawtypes", "boxing" })
	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		loadingDialog.stopLoading();

		if (null == result || result instanceof String)
		{
			// A null result shows a string resource and still reaches the bickerLoaded flag at the
			// end.
			if (result == null)
			{
				Toast.makeText(activity, activity.getString(2131230989), Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (pageIndex == 1 && result instanceof String)
				{
					// On the second tab a failed first page shows an empty grid and sends arg1 1.
					// It returns early, so bickerLoaded is not set.
					if (curIndex == 1)
					{
						List bickers = new ArrayList();
						BickerFragment.bickerAdapterSecond = new BickerAdapter(activity, bickers);
						gridView.setAdapter(BickerFragment.bickerAdapterSecond);

						this.handler2.sendMessage(handler2.obtainMessage(2, 1, 0, Integer.valueOf(0)));
						return;
					}

					// Reached only for tabs other than the second. The cached rooms replace the
					// adapter for that tab.
					List list = loadLocal();
					if (null != list && !list.isEmpty())
					{
						this.handler2.sendMessage(handler2.obtainMessage(2, 0, 0, Integer.valueOf(0)));
						if (curIndex == 0)
						{
							BickerFragment.bickerAdapterFirst = new BickerAdapter(activity, list);
							gridView.setAdapter(BickerFragment.bickerAdapterFirst);
						}
						else if (curIndex == 1)
						{
							BickerFragment.bickerAdapterSecond = new BickerAdapter(activity, list);
							gridView.setAdapter(BickerFragment.bickerAdapterSecond);
						}
						else
						{
							BickerFragment.bickerAdapterThird = new BickerAdapter(activity, list);
							gridView.setAdapter(BickerFragment.bickerAdapterThird);
						}
					}
					else
					{
						if (curIndex != 1)
						{
							if (result instanceof String)
								Toast.makeText(activity, (String) result, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(activity, "暂无更多数据", Toast.LENGTH_SHORT).show();
						}
						// With nothing cached this returns before bickerLoaded is set.
						return;
					}
				}
				else
				{
					// A failed later page shows a "no more data" toast and keeps the current
					// items.
					Logger.info("pageindex =>" + pageIndex + ", curIndex=>" + curIndex);
					Toast.makeText(activity, "暂无更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{
			// Notifies the caller before the cast and the display.
			this.handler2.sendMessage(handler2.obtainMessage(2, 0, 0, Integer.valueOf(0)));
			BickerList list = (BickerList) result;

			if (pageIndex == 1)
			{
				if (curIndex == 0)
				{
					BickerFragment.bickerAdapterFirst = new BickerAdapter(activity, list.getItems());
					gridView.setAdapter(BickerFragment.bickerAdapterFirst);
				}
				else if (curIndex == 1)
				{
					BickerFragment.bickerAdapterSecond = new BickerAdapter(activity, list.getItems());
					gridView.setAdapter(BickerFragment.bickerAdapterSecond);
				}
				else
				{
					BickerFragment.bickerAdapterThird = new BickerAdapter(activity, list.getItems());
					gridView.setAdapter(BickerFragment.bickerAdapterThird);
				}
			}
			else
			{
				// Later pages need the caller's adapter; when it is null the items are only saved.
				if (null != adapter)
				{
					adapter.appendItems(list.getItems());
					adapter.notifyDataSetChanged();
				}
			}

			// Runs after display, so a slow or failing database write doesn't delay the grid.
			saveBickers(list.getItems());

			if (!list.getItems().isEmpty())
			{
				items = list.getItems();
				// Icon caching starts 1000 ms later and reads items, which must be set first.
				handler.postDelayed(new IconCacheRunnable2(this), 1000);

			}
		}

		// Only the early returns skip this. It is reached after a success, a null result, a failed
		// later page, or a cache fallback that found rooms.
		BickerFragment.bickerLoaded = true;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
