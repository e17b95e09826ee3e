package happy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.task.ApkDownloadTask;

import java.io.File;

import org.json.JSONObject;

/**
 * Two jobs around the app's own state.
 *
 * Update: new AppConfig(server, appId, appKey).checkUpdate asks the update server for the
 * newest version (GET server?appid=..&appkey=.., answered with JSON {"version": "1.2.3",
 * "apkName": "..."}), keeps it in version and apkName, and when it differs from the installed
 * version starts ApkDownloadTask, which downloads the apk and then calls finishDownload to open
 * the installer.
 *
 * Saved state: new AppConfig(context).save() writes the process-wide login state of AppStatus
 * to private preferences, and load() puts it back after Android has restarted the process.
 */
public class AppConfig {

	/** Newest version named by the last update check, and the file name of its apk. */
	public static String version;
	public static String apkName;

	private static boolean downloading;

	private static final String PREFS = "happy88Global";

	private String server;
	private String appId;
	private String appKey;
	private Context context;

	public AppConfig(String server, String appId, String appKey) {
		this.server = server;
		this.appId = appId;
		this.appKey = appKey;
	}

	public AppConfig(Context context) {
		this.context = context;
	}

	/** The activity on top, which hosts the download notice and the installer. */
	private static Activity topActivity() {
		if (AppStatus.activityStack == null || AppStatus.activityStack.isEmpty()) {
			return null;
		}
		return (Activity) AppStatus.activityStack.get(AppStatus.activityStack.size() - 1);
	}

	/**
	 * Asks for the newest version and starts its download when it is not the installed one.
	 * With tell set, the user also hears when there is nothing to update.
	 */
	public void checkUpdate(boolean tell) throws NetworkException {
		String url = server + (server.indexOf('?') < 0 ? "?" : "&") + "appid=" + appId + "&appkey=" + appKey;
		String body = HttpUtil.get(url);
		try {
			JSONObject json = new JSONObject(body);
			version = json.getString("version");
			apkName = json.optString("apkName", "XLiaoV" + version + "_14_0.apk");
		} catch (Exception e) {
			throw new NetworkException("bad update answer from " + server, e);
		}
		Activity activity = topActivity();
		if (activity == null) {
			return;
		}
		String installed;
		try {
			installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			installed = null;
		}
		if (version.equals(installed)) {
			if (tell) {
				Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
		} else if (!downloading) {
			downloading = true;
			new ApkDownloadTask(activity).execute();
		}
	}

	/** Called when the apk download has ended: opens the installer on the downloaded file. */
	public static void finishDownload() {
		downloading = false;
		File apk = new File(Environment.getExternalStorageDirectory(), String.valueOf(apkName));
		Activity activity = topActivity();
		if (activity != null && apk.isFile() && apk.length() > 0) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(install);
		}
	}

	/** Writes AppStatus's login state to private preferences. */
	public void save() {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putLong("appIndex", AppStatus.appIndex)
				.putString("mobileIndex", AppStatus.mobileIndex)
				.putString("sessionToken", AppStatus.sessionToken)
				.putString("serverAddress", AppStatus.serverAddress)
				.putString("deviceId", AppStatus.deviceId)
				.putString("roomTitle", AppStatus.roomTitle)
				.putInt("loginNumber", AppStatus.loginNumber)
				.putBoolean("loggedIn", AppStatus.isGuest)
				.commit();
	}

	/** Puts back what save wrote; values never saved keep their present state. */
	public void load() {
		SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!p.contains("appIndex")) {
			return;
		}
		AppStatus.appIndex = p.getLong("appIndex", AppStatus.appIndex);
		AppStatus.mobileIndex = p.getString("mobileIndex", AppStatus.mobileIndex);
		AppStatus.sessionToken = p.getString("sessionToken", AppStatus.sessionToken);
		AppStatus.serverAddress = p.getString("serverAddress", AppStatus.serverAddress);
		AppStatus.deviceId = p.getString("deviceId", AppStatus.deviceId);
		AppStatus.roomTitle = p.getString("roomTitle", AppStatus.roomTitle);
		AppStatus.loginNumber = p.getInt("loginNumber", AppStatus.loginNumber);
		AppStatus.isGuest = p.getBoolean("loggedIn", AppStatus.isGuest);
	}
}
