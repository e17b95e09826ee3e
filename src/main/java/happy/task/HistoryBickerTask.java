/*
 * Fetches the talk images for one bicker id and shows them in a GuideGallery. loadHistory returns
 * a TalkImage, null for error code "-1", or the exception message for other codes; onPostExecute
 * shows a toast for both failure cases. A non-empty list becomes HistoryBicker.picAdapter and
 * replaces the cached rows for this id. Each image not yet on disk is queued to an
 * ImageDownloadTask tagged "history_bicker_ad", which refreshes that adapter when it finishes.
 */
package happy.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import happy.HistoryBicker;
import happy.R;
import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.exception.SimpleException;
import happy.model.TalkImage;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.view.GuideGallery;
import happy.view.PicAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class HistoryBickerTask extends AsyncTask{

	private Activity activity;
	private int bickerId;
	private happy.db.ChatDatabase historyDb = null;
	private GuideGallery gallery;
	private ImageDownloadTask iconTask;

	public HistoryBickerTask(Activity activity,int bickerId,GuideGallery gallery){
		this.activity = activity;
		this.bickerId = bickerId;
		this.gallery = gallery;
	}
	 
	/**
	 * Old rows for bickerId are deleted and new ones inserted in one transaction under
	 * AppStatus.lock. A failed single insert is skipped, while a failure anywhere else skips the
	 * commit and closes the database.
	 */
	private void saveToDatabase(List adverList){
		try{
			synchronized (AppStatus.lock) {
				historyDb = new happy.db.ChatDatabase(activity);
				historyDb.open();
				historyDb.beginTransaction();
				historyDb.deleteBickerHistoryAd(bickerId);
				for (int i = 0; i < adverList.size(); i++) {
					try{
						historyDb.insertBickerHistoryAd(bickerId, (String)adverList.get(i));
					}catch(Exception e){}
				}
				historyDb.commitTransaction();
				historyDb.close();
			}
		}catch(Exception e){
			historyDb.close();
		}
	}
	
	protected Object loadHistory(HashMap ...params) {
		Object result = null;
		try {
			result = ApiClient.getInstance().getTalkImage(bickerId);
		} catch (NetworkException e) {
			if( e.getCode().equals("-1"))
				result = null;
			else //显示错误
				result = e.getMessage();
		}
		return result;
	}

	
	
	@Override
	protected Object doInBackground(Object... params) {
		return loadHistory(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Unlike the hall and room tasks, a null result here does not fall back to the cache; it
		// only shows the network error.
		if( result == null  ){
			Toast.makeText(activity, activity.getString(R.string.text_network_err), Toast.LENGTH_SHORT).show(); 
		}else if( result instanceof String ){
			Toast.makeText(activity, (String)result, Toast.LENGTH_SHORT).show();
		}else{
			List adverList = ((TalkImage)result).getList();
			// An empty list leaves the gallery's current adapter and the cache untouched.
			if(adverList.size() != 0){
				HistoryBicker.picAdapter = new PicAdapter(activity, adverList);
				gallery.setAdapter(HistoryBicker.picAdapter);
				saveToDatabase(adverList);
				for (int i=0;i<adverList.size();i++) {
					try{
						String basePath = activity.getFilesDir().getAbsolutePath();
						String dirPath = FileUtil.resolveDir("/happy88/icon/", basePath+"/icon/");
						// Files are named by the MD5 of the image URL, so the same URL always maps
						// to the same file and is fetched only while that file is missing.
						String filename = FileNameUtil.md5((String)adverList.get(i));
						File targetfile = new File(dirPath+filename);
						if(!targetfile.exists()){
							HashMap imageParams = new HashMap();
							imageParams.put("image_url", adverList.get(i));
							imageParams.put("path_icon", dirPath+filename);
							iconTask = new ImageDownloadTask(activity,"history_bicker_ad");
							iconTask.execute(new HashMap[]{imageParams});
						}
					}catch(SimpleException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
