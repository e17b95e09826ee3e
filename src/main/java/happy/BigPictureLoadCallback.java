/*
 * Callback for the task that ThumbnailClickListener starts. The background step downloads the
 * image at the listener's bigUrl and writes it to the cache file named by its md5. The UI step
 * hides the progress bar, then either shows the image in the shared dialog or shows a network
 * error toast.
 */
package happy;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Toast;

import happy.task.TaskCallback;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;

import java.io.File;
import java.net.URL;

class BigPictureLoadCallback implements TaskCallback {
    BitmapDrawable bitmapDrawable;
    final ThumbnailClickListener owner;
    boolean loaded;

    BigPictureLoadCallback(ThumbnailClickListener infoClickListener) {
        owner = infoClickListener;
        loaded = false;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRun() {
        // These are reset so that results from an earlier run of this reused callback never reach
        // onPostExecute.
        bitmapDrawable = null;
        loaded = false;
        try {
            bitmapDrawable = FileUtil.loadBitmapDrawable
                    (new URL(owner.bigUrl));
            if (bitmapDrawable != null) {
                FileUtil.saveBitmap(bitmapDrawable.getBitmap(),
                        owner.owner.activity.imageFileDir + FileNameUtil.md5(owner.bigUrl));
            }
            loaded = true;
        } catch (Exception e) {
            Logger.log("downPic", "error");
        }
    }

    @Override
    public void onEnd() {
        owner.owner.progressBar.setVisibility(View.GONE);
        // The image is shown only when the drawable exists, the download finished without an
        // exception and the cache file is now on disk; any missing piece gives the toast.
        if (bitmapDrawable == null || !loaded || !new File(owner
                .owner.activity.imageFileDir +
                FileNameUtil.md5(owner.bigUrl)).exists()) {
            Toast.makeText(owner.owner.context, "大图片下载异常,请查看网络！", 0).show();
        } else {
            owner.owner.imageView.setImageBitmap(bitmapDrawable.getBitmap());
        }
    }
}
