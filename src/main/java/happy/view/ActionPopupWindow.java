/*
 * Builds a full-width popup panel with two action icons and a close icon. Both action icons report
 * to the one listener the caller passes in, so the caller tells them apart by view id. The close
 * icon dismisses the popup, and so does a release above the panel, which PopupTouchListener
 * handles. A translucent black background dims the area around the panel.
 */
package happy.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import happy.R;

public class ActionPopupWindow extends PopupWindow
{
	View contentView;
	private ImageView firstIcon,secondIcon,closeIcon;
	
	public ActionPopupWindow(Activity activity,View.OnClickListener listener)
	{
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.action_popwindow, null);
		
		firstIcon = (ImageView)contentView.findViewById(R.id.action_first_icon);
		secondIcon = (ImageView)contentView.findViewById(R.id.action_second_icon);
		closeIcon = (ImageView)contentView.findViewById(R.id.close_iv);
		closeIcon.setOnClickListener(new PopupDismissClickListener(this));
		secondIcon.setOnClickListener(listener);
		firstIcon.setOnClickListener(listener);
		
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		contentView.setOnTouchListener(new PopupTouchListener(this));
	}	
}
