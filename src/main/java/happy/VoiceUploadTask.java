/*
 * AsyncTask that uploads the last recording and then posts it as a voice comment. uploadVoice runs
 * in the background: it sends the file, reads ret and url from the JSON reply, and retries once.
 * On success it renames the local file and submits the comment with the duration in seconds.
 * onPostExecute on the UI thread reports the outcome from the pendingCount, tempName and isPaused
 * fields on HistoryBicker, then resets them.
 */
package happy;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.Logger;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 该类是继承自AsyncTask来运行后台子线程和主线程的交互的
 * 
 */
public class VoiceUploadTask extends AsyncTask 
{
	// 上传录音文件，第一次失败时重传一次，上传成功后提交语音评论
	protected Object uploadVoice(HashMap... params) 
	{
		File record = new File(bicker.voiceDir + "voice"
				+ bicker.recordStart + ".mp3");
		// The duration comes from the recordStart and recordEnd set by the touch listener or the
		// timer; for example, 45300 ms later becomes 45 s.
		long period = bicker.recordEnd - bicker.recordStart;
		
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("act", "upload");
		args.put("platformid",
				new StringBuilder().append(Integer.parseInt("11"))
						.toString());
		args.put("userid",
				new StringBuilder().append(AppStatus.appIndex).toString());

		String voiceUrl;
		try {
			// tempPath first holds the server's raw reply text, which is parsed as JSON below.
			bicker.tempPath = happy.net.FileUploader.upload("http://upload.example/api/index.php?act=upload&platformid="
					+ Integer.parseInt("11")
					+ "&userid=" + AppStatus.appIndex,
					"uploadedfile", "voice"
							+ bicker.recordStart + ".mp3",
					record);

			Log.i("Up1", "上传成功:"+bicker.tempPath+",params:"+params.toString());
			voiceUrl = "";
			try {
				JSONObject obj = new JSONObject(bicker.tempPath);
				// A missing ret counts as 0 and a missing url as empty, and either one fails the
				// success test below.
				if (obj.isNull("ret")) {
					bicker.pendingCount = 0;
				} else {
					bicker.pendingCount = obj.getInt("ret");
				}
				
				if (obj.isNull("url")) {
					voiceUrl = "";
				} else {
					voiceUrl = obj.getString("url");
				}

				Log.i("Up1", "ret:"+bicker.pendingCount+",voiceUrl:"+voiceUrl);
			} catch (Exception e) {
				// A reply that is not valid JSON leaves voiceUrl empty, so the success test fails
				// and the retry runs.
				e.printStackTrace();
			}
		} catch (Exception e) {
			bicker.pendingCount = 0;
			voiceUrl = "";
			Logger.info("Up1", "上传失败:" + e);
		}

		String result;
		// Success requires ret to be exactly 1 and url to be non-empty; anything else falls
		// through to the single retry.
		if (bicker.pendingCount == 1 && !voiceUrl.equals("")) {
			bicker.tempName = "http://voice.example/" + voiceUrl;
			// The local file is renamed into voiceDir under FileNameUtil.md5 of the full remote
			// URL stored in tempName.
			File temp = new File(bicker.voiceDir
					+ FileNameUtil.md5(bicker.tempName));
			record.renameTo(temp);

			bicker.recordHandler.post(new ClearProgressAfterUploadRunnable(this));
			// Under one second, period/1000 is 0, so 1 is sent instead: 800 ms submits 1 and 45300
			// ms submits 45.
			if (period / 1000 == 0) {
				submitRating(1);
				// The result value is not used for reporting; onPostExecute reads only the shared
				// fields.
				result = null;
			} else {
				submitRating((int) (period / 1000));
				result = null;
			}
		} else {
			// 第一次上传失败，重传一次
			try {
				bicker.tempPath = happy.net.FileUploader.upload("http://upload.example/api/index.php?act=upload&platformid="
						+ Integer.parseInt("11")
						+ "&userid=" + AppStatus.appIndex,
						"uploadedfile", "voice"
								+ bicker.recordStart + ".mp3",
						record);

				Log.i("Up2", "上传成功:"+bicker.tempPath+",params:"+args.toString());
				try {
					JSONObject obj = new JSONObject(bicker.tempPath);
					if (obj.isNull("ret")) {
						bicker.pendingCount = 0;
					} else {
						bicker.pendingCount = obj.getInt("ret");
					}
					
					if (obj.isNull("url")) {
						voiceUrl = "";
					} else {
						voiceUrl = obj.getString("url");
					}
					Log.i("Up2", "ret:"+bicker.pendingCount+",voiceUrl:"+voiceUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				// 此处不再删除该语音文件，以便重传
				bicker.pendingCount = 0;
				// An empty tempName after a failed retry makes onPostExecute report an upload
				// failure.
				bicker.tempName = "";
				Log.i("Up2", "上传失败:"+e);
			}
			if (bicker.pendingCount == 1 && !voiceUrl.equals("")) {
				bicker.tempName = "http://voice.example/" + voiceUrl;
				File temp = new File(bicker.voiceDir
						+ FileNameUtil.md5(bicker.tempName));
				record.renameTo(temp);
				bicker.recordHandler.post(new ClearProgressAfterUploadFallbackRunnable(this));
				if (period / 1000 == 0) {
					submitRating(1);
				} else {
					submitRating((int) (period / 1000));
				}
			}
			// The retry path returns tempName, which is empty unless the retry succeeded.
			result = bicker.tempName;
		}
		
		return result;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// AsyncTask passes Object varargs; they are copied into a HashMap array to match
		// uploadVoice's signature.
		return uploadVoice(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
	}

	@Override
	protected void onPostExecute(Object result) 
	{
		// pendingCount 1 with a non-empty tempName means the upload worked, and isPaused holds the
		// result of addComment.
		if (bicker.pendingCount == 1 && !bicker.tempName.equals("")) 
		{
			if (bicker.isPaused)
			{
				// After a posted comment, the pager moves from the first page to the second, and
				// the comment activity's UI handler receives message 2.
				if (bicker.viewPager.getCurrentItem() == 0) 
				{
					bicker.viewPager.setCurrentItem(1);
				} 
				
				// 查看评论
				HistoryBicker.commentActivity.getUiHandler().obtainMessage(2).sendToTarget();
			}
			else
			{
				Toast.makeText(bicker, "评论失败,请重新评论", Toast.LENGTH_SHORT).show();
			}
		} 
		else 
		{
			Toast.makeText(bicker, "语音文件上传失败,请重新发送", Toast.LENGTH_SHORT).show();
		}
		// Every outcome posts stopRecordRunnable after 500 ms, and the shared fields are reset so
		// the next upload starts from 0, empty and false.
		bicker.recordHandler.postDelayed(bicker.stopRecordRunnable, 500);
		bicker.pendingCount = 0;
		bicker.tempName = "";
		bicker.isPaused = false;
		super.onPostExecute(result);
	}

	/**
	 * The screen that owns every field this task reads and writes.
	 */
	final HistoryBicker bicker;
	private Activity activity;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            录音所在的界面
	 * @param activity
	 *            Android上下文对象
	 */
	public VoiceUploadTask(HistoryBicker context, Activity activity) {
		this.bicker = context;
		this.activity = activity;
	}

	/**
	 * 提交评论
	 * 
	 * @param stars
	 *            语音时长（秒）
	 */
	private void submitRating(final int stars) 
	{
		// stars is the duration in seconds, and uploadVoice passes at least 1. A non-positive
		// value skips the request and sets isPaused false.
		if (stars > 0) 
		{	
			try {
				String nickName = ((AppStatus) bicker.getApplicationContext()).defaultSettings.nickName;
				int level = ((AppStatus) bicker.getApplicationContext()).defaultAccount.level;
				// Exceptions from addComment are swallowed, so on failure isPaused keeps its
				// previous value.
				bicker.isPaused = ApiClient.getInstance().addComment(
						bicker.roomId, bicker.topId, AppStatus.appIndex, nickName, bicker.tempName, stars, level,
						UserActivity.sourceId);
				
			} catch (NetworkException e) {
			} catch (Exception e) {
			}
		}
		else
		{
			bicker.isPaused = false;
		}
	}
}
