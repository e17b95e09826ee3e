/*
 * Goes through each ChatMessage in the constructor's list on the background thread. For each user,
 * it checks whether an icon file named by the MD5 of "headurl_" plus the user id exists in the
 * icon directory. If the file is missing, it asks ApiClient for the photo URL and starts an
 * ImageDownloadTask tagged "msgUserHead" to save the image at that path. The execute parameters
 * are ignored.
 */
package happy.task;

import android.app.Activity;
import android.os.AsyncTask;

import happy.net.ChatMessage;
import happy.exception.NetworkException;
import happy.exception.SimpleException;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class HeadIconDownloadTask extends AsyncTask{

	private Activity activity;
	private List userList;
	private ImageDownloadTask downloadTask;
	
	public HeadIconDownloadTask(Activity activity,List list){
		this.activity = activity;
		userList = list;
	}
	
	protected Object downloadHeadIcons(HashMap ...params) {
		for (ChatMessage info : (List<ChatMessage>)userList) {
			try{
				String basePath = activity.getFilesDir().getAbsolutePath();
				String iconDirPath = FileUtil.resolveDir("/happy88/icon/", basePath+"/icon/");
				String filename = FileNameUtil.md5("headurl_"+info.userId);
				File targetfile = new File(iconDirPath+filename);
				if(!targetfile.exists()){
					HashMap imageParams = new HashMap();
					String url = null;
					try {
						url = ApiClient.getInstance().getUserPhotoUrl(info.userId);
					} catch (NetworkException e) {
					}
					if( url != null && url.trim().length() != 0 ){
						if( url.indexOf("http://", 0) == -1 && url.indexOf("https://", 0) == -1 )
							url = "http://" + url;
						imageParams.put("image_url", url);
						imageParams.put("path_icon", iconDirPath+filename);
						downloadTask = new ImageDownloadTask(activity,"msgUserHead");
						downloadTask.execute(new HashMap[]{imageParams});
					}
				}
			}catch(SimpleException e){
				 e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return downloadHeadIcons(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
	}
	
	@Override  
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
