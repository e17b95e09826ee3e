/*
 * Shows a loading dialog, then posts ExitRoomRunnable to the fragment's handler, which does the
 * exit and dismisses that dialog.
 */
package happy;

import android.view.View;

class ExitRoomClickListener implements View.OnClickListener {
	final BickerFragment fragment;
	ExitRoomClickListener(BickerFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.showLoading("正在退出房间...");
		fragment.handler.post(
				new ExitRoomRunnable(this)
	        	 );
	}

}
