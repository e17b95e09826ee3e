package happy;

import android.view.View;

/**
 * Clicks on the album option perform no action.
 */
class AlbumClickListener implements View.OnClickListener {
	final AvatarPickerClickListener owner;
	AlbumClickListener(AvatarPickerClickListener owner){
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {

	}

}
