/*
 * Shows a horizontally centered avatar-source dialog when clicked, unless AppStatus.soundEnabled
 * is false, in which case only a toast is shown. A click inflates the picker layout, builds the
 * dialog and stores both in fields of the owning UserInfoActivity. It then reads the three radio
 * buttons from that layout and attaches the camera, album and cancel listeners, each of which
 * reaches the activity back through this object.
 */
package happy;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import happy.application.AppStatus;

class AvatarPickerClickListener implements View.OnClickListener {
	final UserInfoActivity activity;
	AvatarPickerClickListener(UserInfoActivity activity){
		this.activity=activity;
	}
	/**
	 * Reads the buttons from activity.pickerLayout, so it has to run after onClick has inflated
	 * the layout.
	 */
	private void initRadioButtons() {
        activity.radioCancel = (RadioButton) activity.pickerLayout.findViewById(R.id.radio_cancel);
        activity.radioCamera = (RadioButton) activity.pickerLayout.findViewById(R.id.radio_camera);
        activity.radioAlbum = (RadioButton) activity.pickerLayout.findViewById(R.id.radio_album);
    }
    
    private void bindRadioListeners() {
        activity.radioCamera.setOnClickListener(new CameraClickListener(this));
        activity.radioAlbum.setOnClickListener(new AlbumClickListener(this));
        activity.radioCancel.setOnClickListener(new DialogCancelClickListener(this));
    }

	@Override
	public void onClick(View v) {
		if(AppStatus.soundEnabled == false){
			
			// A duration of 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(activity,"sd卡不存在",0).show();
			
		}else{
			activity.pickerLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.avatar_picker_layout, null);
			activity.dialog = new Dialog(activity,R.style.avatar_picker_style);
			activity.dialog.setContentView(activity.pickerLayout);
			//调整dialog背景大小
			 Window dialogWindow = activity.dialog.getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			 WindowManager m = activity.getWindowManager();
			 Display d = m.getDefaultDisplay();  //为获取屏幕宽、高 
			 dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
			 // Width is three quarters of the display width, truncated to int: a 1080-pixel-wide
			 // display gives an 810-pixel dialog.
			 params.width = (int)(d.getWidth() * 0.75); //宽度为屏幕的0.75
			 params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			 dialogWindow.setAttributes(params);
			activity.dialog.show();
			// These two calls come after show and in this order, because the listeners are bound
			// to the buttons that initRadioButtons has just stored.
			initRadioButtons();
			bindRadioListeners();
		}
	}

}
