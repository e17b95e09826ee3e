package happy;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import happy.util.FileNameUtil;

/**
 * Checks the nickname's length while it is typed, against the limits the save button applies:
 * a rounded width of 10 up to level 10 and of 20 above it. A longer name only shows the toast;
 * the save still refuses it. Nothing is checked before the profile has loaded.
 */
class NicknameTextWatcher implements TextWatcher {
	final UserInfoActivity activity;
	NicknameTextWatcher(UserInfoActivity activity){
		this.activity=activity;
	}
	@Override
	public void afterTextChanged(Editable s) {
		if (activity.account == null)
			return;
		boolean vip = activity.account.level > 10;
		if (Math.round(FileNameUtil.textWidth(s.toString().trim())) > (vip ? 20 : 10)) {
			Toast.makeText(activity, activity.getString(vip ? R.string.err_nickname_vip_length_max
					: R.string.err_nickname_length_max), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
