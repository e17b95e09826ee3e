/*
 * Builds the vote popup in code: a vertical column holds the tip and help texts, then a blue row
 * and a red row, each a colored text with its vote button. Both buttons share one listener, which
 * tells them apart by their ids. The static isShowing flag turns true when the popup is shown as a
 * drop-down and false on any dismissal. The text getters let the caller fill the popup while it is
 * open.
 */
package happy.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import happy.R;

/**
 * The debate vote popup: the user's vote props (tip text), the blue and red sides, a help link and
 * the two vote buttons (R.id.buleVote, R.id.redVote), which go to the given listener. isShowing
 * tells the room's handler whether the tip text may be updated.
 */
public class ChatTipView extends PopupWindow {

	/**
	 * Static, so one flag covers every instance; it stays true from showAsDropDown until the
	 * dismiss listener runs.
	 */
	public static boolean isShowing = false;

	private final TextView tipText;
	private final TextView helpText;
	private final TextView blueText;
	private final TextView redText;

	public ChatTipView(Context context, View.OnClickListener voteListener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 10 density-independent pixels converted to screen pixels, e.g. 20 at density 2.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);

		tipText = addText(context, layout, Color.WHITE);
		helpText = addText(context, layout, Color.WHITE);

		LinearLayout blueRow = new LinearLayout(context);
		blueText = addText(context, blueRow, 0xFF66AAFF);
		blueRow.addView(makeButton(context, R.id.buleVote, "投蓝方", voteListener));
		layout.addView(blueRow);

		LinearLayout redRow = new LinearLayout(context);
		redText = addText(context, redRow, 0xFFFF6666);
		redRow.addView(makeButton(context, R.id.redVote, "投红方", voteListener));
		layout.addView(redRow);

		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable, together with outside-touchable and focusable, lets a tap
		// outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xEE333333));
		setOutsideTouchable(true);
		setFocusable(true);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isShowing = false;
			}
		});
	}

	private static TextView addText(Context context, LinearLayout parent, int color) {
		TextView text = new TextView(context);
		text.setTextColor(color);
		parent.addView(text);
		return text;
	}

	private static Button makeButton(Context context, int id, String text, View.OnClickListener click) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(click);
		return button;
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		isShowing = true;
	}

	public TextView getTipText() {
		return tipText;
	}

	public TextView getHelpText() {
		return helpText;
	}

	public TextView getBlueText() {
		return blueText;
	}

	public TextView getRedText() {
		return redText;
	}
}
