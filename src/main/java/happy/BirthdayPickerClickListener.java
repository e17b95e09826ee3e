/*
 * Opens a date picker on UserInfoActivity preset to the account's stored birthday and shows the
 * mask view behind it; the picked date goes to the activity's dateSetListener.
 */
package happy;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

/**
 * 活动"UserInfoActivity"的生日点击事件
 *
 */
class BirthdayPickerClickListener implements View.OnClickListener {
	final UserInfoActivity activity;

	BirthdayPickerClickListener(UserInfoActivity userInfoActivity) {
        activity = userInfoActivity;
    }

	@Override
	public void onClick(View v) {
		// Nothing happens when the account or its birthday is null.
		if (activity.account != null && activity.account.birthday != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(activity.account.birthday);
			// Calendar.MONTH is zero-based, which is the form DatePickerDialog takes, so no offset
			// is added.
			activity.datePickerDialog = new DatePickerDialog(activity, activity.dateSetListener, cal
					.get(Calendar.YEAR), cal
					.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			activity.datePickerDialog.show();
			activity.maskView.setVisibility(View.VISIBLE);
		}

	}
}
