/*
 * Shows a horizontal popup with two vote buttons. One wrapper listener serves both buttons: it
 * forwards the tapped button to the caller's listener, which tells them apart by id, and then
 * dismisses the popup.
 */
package happy.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import happy.R;

/**
 * Drop-down with the two vote buttons (R.id.vote_man_btn, R.id.vote_woman_btn). A tap on one
 * hands it to the room's vote listener and closes the popup.
 */
public class VotePopup extends PopupWindow {

	public VotePopup(Context context, final View.OnClickListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				// Dismissed only after the caller's listener has run, so the listener still sees
				// the button while the popup is open.
				dismiss();
			}
		};
		layout.addView(makeButton(context, R.id.vote_man_btn, "投男方", click));
		layout.addView(makeButton(context, R.id.vote_woman_btn, "投女方", click));
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xEE333333));
		// With a background drawable set, an outside touch dismisses the popup; being focusable
		// lets the back key close it.
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * The id is set here because the shared listener has no other way to know which button was
	 * tapped.
	 */
	private static Button makeButton(Context context, int id, String text, View.OnClickListener click) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(click);
		return button;
	}
}
