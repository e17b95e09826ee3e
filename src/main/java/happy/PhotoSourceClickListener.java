/*
 * Handles a choice in the photo source popup. It dismisses the popup, prepares a timestamped temp
 * JPEG path and its file Uri on the room, then starts the camera or a gallery pick with crop
 * options, both told to write to that Uri. room.hasPendingImage marks that an image is expected,
 * and room.isCropping is true only after the camera choice.
 */
package happy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import happy.util.FileUtil;

import java.io.File;

class PhotoSourceClickListener implements OnClickListener {
    final PhotoPickClickListener owner;

    PhotoSourceClickListener(PhotoPickClickListener photoPickClickListener){ owner = photoPickClickListener; }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();

        String ICONPATH;
        try {
            // If the folder lookup throws, no photo action is started.
            ICONPATH = FileUtil.getDirPath("/happy88/icon/", this.owner.room.getFilesDir().getAbsolutePath() + "/icon/");
            // The path is the icon folder plus the current time in milliseconds, e.g.
            // <dir>/<millis>_temp.jpg, so each click gets a new file name; it is stored in
            // room.audioPath.
            this.owner.room.audioPath = ICONPATH + System.currentTimeMillis() + "_temp.jpg";
        } catch (Exception e) {
            this.owner.room.isCropping = false;
            return;
        }
        // isCropping is reset on both paths, so a true value left by an earlier camera click does
        // not carry over.
        this.owner.room.isCropping = false;
        this.owner.room.imageUri = Uri.fromFile(new File(this.owner.room.audioPath));
        Intent intent;
        // Any other view id returns at default, after audioPath and imageUri have already been
        // replaced.
        switch (v.getId()) {
            case R.id.action_first_icon:
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The extra flags are added only on API level 19 and above.
                if (Build.VERSION.SDK_INT >= 19) {
                    intent.addFlags(268468224);
                }
                intent.putExtra("output", this.owner.room.imageUri );
                intent.putExtra("return-data", false);
                this.owner.room.isCropping = true;
                this.owner.room.hasPendingImage = true;
                this.owner.room.startActivity(intent);
                return;
            case R.id.action_second_icon:
                if (Build.VERSION.SDK_INT >= 19) {
                    intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                } else {
                    intent = new Intent("android.intent.action.GET_CONTENT", null);
                }
                intent.setType("image/*");
                // The crop extras ask the picker to crop and scale, then write a JPEG to imageUri
                // rather than return the image data.
                intent.putExtra("crop", "true");
                intent.putExtra("scale", "true");
                intent.putExtra("aspectX", 0);
                intent.putExtra("aspectY", 0);
                intent.putExtra("return-data", false);
                intent.putExtra("output", this.owner.room.imageUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true);
                this.owner.room.hasPendingImage = true;
                this.owner.room.startActivity(intent);
                return;
            default:
                return;
        }
    }
}
