package happy;

import android.view.View;

/**
 * Flips MessageFragment.enabled and the edit button's label between 完成 (editing: a tapped
 * conversation is deleted) and 编辑.
 */
class EditToggleClickListener implements View.OnClickListener {

	final MessageFragment fragment;

	EditToggleClickListener(MessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (MessageFragment.enabled) {
			MessageFragment.editButton.setText("完成");
			MessageFragment.enabled = false;
		} else {
			MessageFragment.editButton.setText("编辑");
			MessageFragment.enabled = true;
		}
	}
}
