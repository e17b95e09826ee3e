package happy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

import happy.util.Logger;

/**
 * The About screen: hosts AboutFragment as SetActivity hosts SettingsFragment. versionName, appId
 * (the package name) and appKey (the version code) come from the package info; the update check
 * asks serverAddress, the host that the update apks come from (task.ApkDownloadTask).
 */
@SuppressLint("ValidFragment")
public class AboutActivity extends FragmentActivity {

	public static String appId = "";
	public static String appKey = "";
	public static String versionName = "";

	String serverAddress = "http://downloads.example/11/android/";
	/** The activity AboutFragment is attached to (set in its onAttach). */
	Activity attachedActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("AboutActivity", "onCreate");
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			appId = info.packageName;
			appKey = String.valueOf(info.versionCode);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.set_layout);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, new AboutFragment(this)).commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
