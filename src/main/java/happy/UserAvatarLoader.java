/*
 * Task callbacks that load the current user's avatar for UserActivity: onRun fetches the user's
 * photo info by user id, puts it and the head image address into UserActivity's static fields, and
 * downloads the picture to a cache file named by the md5 of "headurl_" plus the id. onEnd then
 * shows that file or the default picture. Both steps share userInfo and UserActivity's statics, so
 * onEnd relies on onRun having run first. When needReload is set, onRun skips the download and
 * onEnd only clears the flag.
 */
package happy;

import happy.application.AppStatus;
import happy.model.UserInfo;
import happy.exception.NetworkException;
import happy.task.TaskCallback;
import happy.util.ApiClient;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

class UserAvatarLoader implements TaskCallback {
	final UserActivity activity;

	UserAvatarLoader(UserActivity userActivity) {
        activity = userActivity;
        userInfo = null;
    }

	Object userInfo;

	/**
	 * Uses the cached file only when it exists and isGuest is false; otherwise it shows the
	 * default picture.
	 */
	private void refreshAvatar(){
		Logger.info("UserActivity", "path_icon + imageName :"
				+ UserActivity.iconDir + UserActivity.headUrl);
		File refreshIconFile = new File(UserActivity.iconDir + UserActivity.headUrl);
		if (refreshIconFile.exists()
				&& !AppStatus.isGuest) {
			((UserActivity)activity).avatarView.setImageBitmap(FileUtil.loadBitmap(UserActivity.iconDir + UserActivity.headUrl));
		} else {
			((UserActivity)activity).avatarView.setImageResource(R.drawable.ic_user_picture);
		}
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onRun() {
		try {
			AppStatus curStatus = (AppStatus) activity.getApplicationContext();
			final long userId = Long.valueOf(AppStatus.defaultSettings.getUserId());
			Logger.info("UserActivity", "ID ：" + UserActivity.sessionCount);
			userInfo = ApiClient.getInstance().getUserPhotos(userId);
			Logger.info("UserActivity", "result :" + userInfo);
			if (userInfo != null) {
				((UserActivity)activity).userModel = (UserInfo) userInfo;
				UserActivity.userName = ((UserActivity)activity).userModel.headImageUrl;
				if ("".equals(UserActivity.userName)) {
					UserActivity.headUrl = "";
				} else {
					if(!UserActivity.userName.substring(0,4).equals("http")){
						UserActivity.userName="http://"+UserActivity.userName;
					}
					AppStatus.serverAddress = UserActivity.userName;
					if (UserActivity.needReload) {
						Logger.info("UserActivity", "修改头像后实时更细本地头像的网络地址 =>" + UserActivity.userName);
					} else {
						// The cache name depends only on the user id, so a new download overwrites
						// the previous avatar file.
						UserActivity.headUrl = FileNameUtil.md5("headurl_" + userId);
						if (UserActivity.userName != null && !UserActivity.userName.equals("")) {
							((UserActivity)activity).avatarDrawable = FileUtil.loadDrawable(new URL(UserActivity.userName)); // 头像下载
							FileUtil.saveBitmap(((UserActivity)activity).avatarDrawable.getBitmap(), UserActivity.iconDir + UserActivity.headUrl); // 写到本地文件; 
						}
					}
				}
			}

		} catch (NetworkException ex) {
			ex.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEnd() {
		try {
			if (UserActivity.needReload) {
				UserActivity.needReload = false;
			} else {
				// The default picture is shown when no info came back or the address was empty;
				// otherwise refreshAvatar checks the cached file.
				if (userInfo == null) {
					((UserActivity)activity).avatarView.setImageResource(R.drawable.ic_user_picture);
				} else if ("".equals(UserActivity.userName)) {
					((UserActivity)activity).avatarView.setImageResource(R.drawable.ic_user_picture);
				} else {
					refreshAvatar();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
