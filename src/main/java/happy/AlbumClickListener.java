package happy;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Opens the gallery to pick an image. The result returns with request code 2.
 */
class AlbumClickListener implements View.OnClickListener {
	final AvatarPickerClickListener owner;
	AlbumClickListener(AvatarPickerClickListener owner){
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		owner.activity.startActivityForResult(intent, 2);
	}

}
