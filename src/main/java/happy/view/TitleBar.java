/*
 * Builds a title bar inside a RelativeLayout that a screen supplies. The constructor adds a
 * centred TextView and two Buttons, each placed only by RelativeLayout rules, and the getters hand
 * them back so the screen can attach click listeners or change texts. Both buttons are added in
 * every case; showLeft and showRight only choose VISIBLE or GONE, so no getter returns null and a
 * hidden button can be shown later by changing its visibility.
 */
package happy.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Fills a screen's title container (an empty RelativeLayout in its layout) with a left button, the
 * centred title text and a right button. A button that is not shown is GONE, not missing.
 */
public class TitleBar {

	private final Button leftButton;
	private final Button rightButton;
	private final TextView titleView;

	public TitleBar(RelativeLayout layout, String title, boolean showLeft) {
		// The short form hides the right button and gives it empty text; only the left button's
		// visibility comes from the caller.
		this(layout, title, showLeft, false, "");
	}

	public TitleBar(RelativeLayout layout, String title, boolean showLeft, boolean showRight,
			String rightText) {
		Context context = layout.getContext();
		// 8 dp converted to pixels for this screen's density, e.g. 16 px at density 2.0; the float
		// result is truncated by the cast.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());

		titleView = new TextView(context);
		titleView.setText(title);
		// Given in sp, so the title follows the user's font scale.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centred on the whole layout, independent of the buttons' widths, since the title has no
		// rule tying it to either button.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The title is added first, so where a button and the title overlap the button is drawn on
		// top.
		layout.addView(titleView, titleParams);

		leftButton = new Button(context);
		leftButton.setText("返回");
		leftButton.setVisibility(showLeft ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftParams.leftMargin = margin;
		layout.addView(leftButton, leftParams);

		rightButton = new Button(context);
		rightButton.setText(rightText);
		rightButton.setVisibility(showRight ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightParams.rightMargin = margin;
		layout.addView(rightButton, rightParams);
	}

	public Button getLeftButton() {
		return leftButton;
	}

	/** The left button: screens with a single (close) button use this name. */
	public Button getButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public TextView getTitleView() {
		return titleView;
	}
}
