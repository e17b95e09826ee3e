/*
 * Links the feedback screen to the user's contact details: onResetFB refills the phone and second
 * contact fields from the saved contact map, and onSubmitFB reads both fields into a new map and
 * hands it to the feedback service. On submit, the user id is also attached as a remark when
 * defaultSettings is loaded.
 */
package happy;

import android.app.Activity;
import android.widget.EditText;

import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import happy.application.AppStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * 该对象为用户的反馈对象：对应的UserActivity
 *
 */
class UserFeedbackListener implements FeedBackListener {
	
	final UserActivity activity;

	UserFeedbackListener(UserActivity userActivity) {
        activity = userActivity;
    }

	@Override
	public void onResetFB(Activity currentActivity, Map contactMap,
	    Map remarkMap) {
		EditText et_phone = (EditText) currentActivity.findViewById(R.id.et_phone);// 联系方式
		EditText et_QQ = (EditText) currentActivity.findViewById(R.id.et_QQ);// QQ
		// A null contactMap leaves both fields as they are.
		if (contactMap != null) {
			et_phone.setText((CharSequence) contactMap.get("电话"));
			et_QQ.setText((CharSequence) contactMap.get("QQ"));
		}
	}

	@Override
	public void onSubmitFB(Activity currentActivity) {
		EditText et_phone = (EditText) currentActivity.findViewById(R.id.et_phone);// 联系方式
		EditText et_QQ = (EditText) currentActivity.findViewById(R.id.et_QQ);// QQ
		// 添加联系方式
		Map<String, String> contact = new HashMap<String, String>();
		// The keys written here are the same ones onResetFB reads back.
		contact.put("电话", et_phone.getText().toString());
		contact.put("QQ", et_QQ.getText().toString());
		UMFeedbackService.setContactMap(contact);

		AppStatus curStatus = (AppStatus) activity.getApplicationContext();

		// Without loaded defaultSettings no remark map is set.
		if(AppStatus.defaultSettings!=null){
			AppStatus m_curStatus = (AppStatus) activity.getApplicationContext();
			String user_id = AppStatus.defaultSettings.getUserId();
			Map<String, String> remark = new HashMap<String, String>();
			remark.put("用户id", user_id);
			UMFeedbackService.setRemarkMap(remark);
		}
	}
}
