/*
 * On tap, shows the nickname field's cursor and puts it after the last character, e.g. at position
 * 5 for a five-character nickname.
 */
package happy;

import android.view.View;

class NicknameFocusListener implements View.OnClickListener {
	final UserInfoActivity activity;
	NicknameFocusListener(UserInfoActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		activity.nicknameEdit.setCursorVisible(true);
		activity.nicknameEdit.setSelection(activity.nicknameEdit.getText().length());
	}

}
