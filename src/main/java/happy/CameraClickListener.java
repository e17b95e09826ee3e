/*
 * Starts the camera to capture an avatar into a new file, and stores that file's path and Uri on
 * the activity for when request code 1 returns.
 */
package happy;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import happy.exception.SimpleException;
import happy.util.FileUtil;

import java.io.File;

class CameraClickListener implements View.OnClickListener {
	final AvatarPickerClickListener owner;
	CameraClickListener(AvatarPickerClickListener owner){
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {
		owner.activity. uploadProgress.setVisibility(View.VISIBLE);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = "";
		try
		{
   		  path = FileUtil.ensureDir("/happy88/icon/", owner.activity. getFilesDir().getAbsolutePath()+"/icon/");
   		  // The ensureDir result is used as a directory prefix, and the current millisecond time
   		  // in the name gives each capture its own file.
   		  owner.activity.tempFilePath = path + System.currentTimeMillis() +"_temp.jpg";
   		  owner.activity.cameraImageUri = Uri.fromFile(new File(owner.activity.tempFilePath));
          intent.putExtra(MediaStore.EXTRA_OUTPUT, owner.activity.cameraImageUri);
          owner.activity.startActivityForResult(intent, 1);
		} catch (SimpleException e1)
		{
   		  e1.printStackTrace();
   		  // If the directory cannot be prepared the camera is never started, so the progress shown
   		  // above is hidden again.
   		  owner.activity. uploadProgress.setVisibility(View.GONE);
		}

	}

}
