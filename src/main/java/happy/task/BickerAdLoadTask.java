/*
 * Loads the ads for a banner gallery in the background and shows them on completion. On success
 * the ads go into statics shared with BickerFragment and into the local database.
 * IconCacheRunnable is then posted to fetch missing icons. If the fetch fails, it shows the ads
 * cached in the database instead, or a toast when none are cached. Database work holds
 * AppStatus.lock.
 */
package happy.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import happy.BickerFragment;
import happy.application.AppStatus;
import happy.db.ChatDatabase;
import happy.exception.NetworkException;
import happy.model.BickerList;
import happy.model.RoomInfo;
import happy.util.ApiClient;
import happy.util.Logger;
import happy.view.BannerAdapter;
import happy.view.GuideGallery;
import happy.view.PageIndicator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BickerAdLoadTask extends AsyncTask
{

	/**
	 * IconCacheRunnable reassigns this for each download it starts, so it ends up holding the last
	 * one.
	 */
	ImageDownloadTask iconTask;
	/**
	 * Set just before IconCacheRunnable is posted, because that runnable iterates it.
	 */
	List items;
	private ChatDatabase localDb = null;
	Activity activity;
	private View adView;
	private GuideGallery gallery;
	private PageIndicator indicator;
	/**
	 * Built at construction, so posted work runs on the constructing thread's looper.
	 */
	private Handler handler = new Handler();

	public BickerAdLoadTask(Activity activity, View adView, GuideGallery gallery, PageIndicator indicator)
	{
		this.activity = activity;
		this.adView = adView;
		this.gallery = gallery;
		this.indicator = indicator;
	}

	/**
	 * Returns null when anything in the database read throws, and the caller then falls back to a
	 * toast.
	 */
	private List loadLocalAds()
	{
		List list = null;
		try
		{
			synchronized (AppStatus.lock)
			{
				localDb = new ChatDatabase(activity);
				localDb.open();
				list = localDb.queryBickerAds(6);
				localDb.close();
				Logger.debug("AsyncBickerAdDataTask", "本地取得广告数：" + list.size());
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
	 * An empty list leaves the cached ads as they are. Otherwise the cache is cleared and refilled
	 * in one transaction. A room row is also written whenever userCount isn't -1. Per-item
	 * exceptions are swallowed so one bad ad doesn't stop the rest.
	 */
	private void saveAds(List ads)
	{
		try
		{
			synchronized (AppStatus.lock)
			{
				localDb = new ChatDatabase(activity);
				localDb.open();
				localDb.beginTransaction();
				if (!ads.isEmpty())
				{
					localDb.clearBickerAds();
					for (Iterator iterator = ads.iterator(); iterator.hasNext();)
					{
						RoomInfo ad = (RoomInfo) iterator.next();
						try
						{
							localDb.insertBickerAd(ad.bickerTalkRoomId, ad.bickerTalkRoomName, ad.chatImageUrl, ad.adLink);
							if (ad.userCount.intValue() != -1)
							{
								localDb.insertRoom(ad.bickerTalkRoomId, ad.chatTitle, ad.chatMaster, ad.chatRoomContent, ad.roomImageUrl,
										ad.chatMasterAccount, ad.chatMasterId);
							}
						}
						catch (Exception e)
						{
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
	 * params is not read. NetworkException code "-1" maps to null and any other code to its hint
	 * string; onPostExecute tells these two apart.
	 */
	protected Object fetchAds(HashMap... params)
	{
		Object result = null;
		try
		{
			result = ApiClient.getInstance().getTalkAd();
		}
		catch (NetworkException e)
		{
			String code = e.getCode();
			result = code.equals("-1") ? null : e.getHint();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		// Retypes AsyncTask's Object varargs as HashMap[]. This throws ArrayStoreException if an
		// element isn't a HashMap.
		return fetchAds(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);

		// Null or a hint string means the network fetch failed, so the cached ads are tried first.
		if (null == result || result instanceof String)
		{
			List ads = loadLocalAds();
			if (null != ads && !ads.isEmpty())
			{
				BickerFragment.adList = ads;
				indicator.setMaxPage(ads.size());
				BickerFragment.bannerAdapter = new BannerAdapter(activity, ads);
				gallery.setAdapter(BickerFragment.bannerAdapter);
			}
			else
			{
				if (result instanceof String)
				{
					Toast.makeText(activity, (String) result, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Neither cached ads nor a hint are available, so a string resource is shown.
					Toast.makeText(activity, activity.getString(2131230989), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{

			// Any other result is cast to BickerList.
			BickerList list = (BickerList) result;

			BickerFragment.adList = list.getItems();
			indicator.setMaxPage(list.getItems().size());
			BickerFragment.bannerAdapter = new BannerAdapter(activity, list.getItems());
			gallery.setAdapter(BickerFragment.bannerAdapter);
			// Saves only after the gallery is set, so a database failure doesn't block display.
			saveAds(list.getItems());

			if (!list.getItems().isEmpty())
			{
				items = list.getItems();
				// Fetching icons waits 1000 ms and runs on handler's thread.
				handler.postDelayed(new IconCacheRunnable(this), 1000);

			}

		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

}
