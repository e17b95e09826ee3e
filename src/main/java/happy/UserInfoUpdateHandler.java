/*
 * Applies profile changes to the activity's views on this handler's thread. Message 0 copies the
 * account nickname into both nickname views. Message 1 parses the birthday text back into the
 * account, trims and locks the nickname, hides the upload progress, copies the head image into the
 * icon directory and flags UserActivity for reload. Any other what value reaches only the base
 * handler.
 */
package happy;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import happy.application.AppStatus;
import happy.exception.SimpleException;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class UserInfoUpdateHandler extends Handler {
	final UserInfoActivity activity;
	UserInfoUpdateHandler(UserInfoActivity activity){
		this.activity=activity;
	}
	@Override
	public void handleMessage(Message msg) {
		if(msg.what==0)
		{
			activity.nicknameText.setText(activity.account.nickname);
			activity.nicknameEdit. setText(activity.account.nickname);
			activity.nicknameEdit.setSelection(activity.nicknameEdit.getText().length());
		}
		if(msg.what==1)
		{
			Logger.error("S", activity.birthdayText. getText().toString());
			// The pattern matches the yyyy-MM-dd text written by BirthdayDateSetListener; text
			// that cannot be parsed is printed and leaves the old birthday.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				activity.account.birthday=formatter.parse(activity.birthdayText.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			} 

			activity.nicknameText. setText(activity.nicknameEdit.getText().toString().trim());
			activity.nicknameEdit.setText(activity. nicknameEdit.getText().toString().trim());
			activity.nicknameEdit.setCursorVisible(false);
			activity.uploadProgress.setVisibility(View.GONE);
			String icon_name="";
			String local_icon_url="";	
			String path = activity.getFilesDir().getAbsolutePath();
			try {
			   icon_name = FileUtil.ensureDir("/happy88/icon/", path+"/icon/");
			   // The name depends only on headurl_ plus appIndex, so for a given appIndex each
			   // copy overwrites the same file.
			   local_icon_url=FileNameUtil.md5("headurl_"+AppStatus.appIndex);			 
			   FileUtil.copyFile(activity.headImagePath, icon_name+local_icon_url);
			} catch (SimpleException e) {
				e.printStackTrace();
			}	
			// Set after the copy attempt, whether or not the copy succeeded.
			UserActivity.needReload=true;
		}
		super.handleMessage(msg);
	}

}
