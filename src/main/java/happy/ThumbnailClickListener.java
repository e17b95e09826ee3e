/*
 * Opens a larger version of a thumbnail in a dialog that the adapter shares. The first listener
 * builds the dialog, image view and progress bar and stores them on the adapter, and every later
 * listener reuses them. On a click, a cached full-size image is shown at once. Otherwise the
 * cached thumbnail is shown as a placeholder, and a background task is started whose
 * BigPictureLoadCallback downloads bigUrl into the same image view. The activity's cachedBitmap
 * holds the one decoded bitmap; it is recycled before each new decode and when the dialog is
 * dismissed.
 */
package happy;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import happy.task.CallbackProgressTask;
import happy.task.TaskCallback;
import happy.util.FileNameUtil;

import java.io.File;

class ThumbnailClickListener implements View.OnClickListener {
    final VoiceHistoryAdapter owner;
    /**
     * The callback reads bigUrl from this listener when the task runs, so bigUrl must be set
     * before the task executes.
     */
    private TaskCallback callback;
    String bigUrl;
    private String thumbUrl;

    ThumbnailClickListener(VoiceHistoryAdapter adapter, String url) {
        owner = adapter;
        callback = new BigPictureLoadCallback(this);
        thumbUrl = url;
        // Only the first listener for an adapter inflates the dialog layout; later listeners find
        // owner.dialog set and share it.
        if (owner.dialog == null) {
            View v = LayoutInflater.from(owner.context).inflate(R.layout.image_show,
                    null);
            owner.imageView = (ImageView) v.findViewById(R.id.img);
            owner.progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            owner.dialog = new AlertDialog.Builder(owner.context).create();
            owner.dialog.setView(v);
        }
    }

    public void onClick(View v) {
        // Goes ahead only when the thumbnail itself is cached as a file named by the md5 of its
        // URL in imageFileDir; otherwise a toast asks the user to wait.
        if (thumbUrl != null && !thumbUrl.equals("") && new File
                (owner.activity.imageFileDir + FileNameUtil
                        .md5(thumbUrl)).exists()) {
            // The full-size URL drops "_s" before a dot: "p_s.jpg" becomes "p.jpg". replace
            // changes every such occurrence, not only the last one.
            bigUrl = thumbUrl.replace("_s" + ".", ".");
            // The previous bitmap is recycled first, so only one decoded image is held at a time.
            if (owner.activity.cachedBitmap != null) {
                owner.imageView.setImageDrawable(null);
                owner.activity.cachedBitmap.recycle();
                owner.activity.cachedBitmap = null;
            }
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                // The full-size image is already cached, so it is shown straight away with no
                // download and no progress bar.
                if (new File(owner.activity.imageFileDir +
                        FileNameUtil.md5(bigUrl)).exists()) {
                    owner.progressBar.setVisibility(View.GONE);
                    owner.activity.cachedBitmap = BitmapFactory
                            .decodeFile(owner.activity.imageFileDir + FileNameUtil
                                    .md5(bigUrl), opts);
                    if (owner.activity.cachedBitmap != null) {
                        owner.imageView.setImageBitmap(owner.activity.cachedBitmap);
                    }
                } else {
                    if (new File(owner.activity.imageFileDir +
                            FileNameUtil.md5(thumbUrl)).exists()) {
                        owner.activity.cachedBitmap = BitmapFactory.decodeFile
                                (owner.activity.imageFileDir + FileNameUtil.md5
                                        (thumbUrl), opts);
                        if (owner.activity.cachedBitmap != null) {
                            owner.imageView.setImageBitmap(owner.activity
                                    .cachedBitmap);
                        }
                    }
                    // The thumbnail stays visible as a placeholder while the progress bar shows
                    // the download.
                    owner.progressBar.setVisibility(View.VISIBLE);
                    try {
                        // Only one loader runs at a time: a download still running from an earlier
                        // click is cancelled before the new task replaces it.
                        if (owner.loader != null && owner.loader
                                .getStatus() == AsyncTask.Status.RUNNING) {
                            owner.loader.cancel(true);
                        }
                        owner.loader = new CallbackProgressTask(owner.activity, callback, false);
                        owner.loader.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // If decoding fails, the progress bar is hidden, but the dialog is still shown
                // below.
                owner.progressBar.setVisibility(View.GONE);
            }
            owner.dialog.show();
            // Tapping the image closes the dialog; a new dismiss listener is attached on every
            // click.
            owner.imageView.setOnClickListener(new DialogDismissListener(this));
        } else {
            Toast.makeText(owner.context, "等待缩略图下载完成...", 0).show();
        }
    }
}
