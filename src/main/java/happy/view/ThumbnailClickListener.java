/*
 * Opens the shared full-screen image dialog when a chat thumbnail is tapped. Only the first
 * listener made for a ChatAdapter builds the dialog, image view and progress bar, and each
 * listener keeps its own PicDownloadCallback. onClick needs the thumbnail already cached. It shows
 * the cached full picture, or else the thumbnail plus a progress bar while a new download runs,
 * then shows the dialog and posts code 1265.
 */
package happy.view;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import happy.R;
import happy.task.CallbackProgressTask;
import happy.task.TaskCallback;
import happy.util.FileNameUtil;
import happy.util.FileUtil;

import java.io.File;

class ThumbnailClickListener implements View.OnClickListener
{
	private String thumbPath;
	String picUrl;

	private TaskCallback callback;
	final ChatAdapter host;
	
	ThumbnailClickListener(ChatAdapter adapter,String path)
	{
		host=adapter;
		callback = new PicDownloadCallback(this);
		thumbPath = path;
		// Later listeners for the same adapter reuse host.dialog, imageView and progressBar.
		if(host.dialog==null)
		{
			LayoutInflater inflater = LayoutInflater.from(host.activity);
			View imgEntryView = inflater.inflate(R.layout.custom_dialog, null);
			host.imageView=(FixImageView)imgEntryView.findViewById(R.id.img);
			host.progressBar = (ProgressBar) imgEntryView.findViewById(R.id.loading2);
			host.dialog = new Dialog(host.activity,R.style.progress_dialog);
			host.dialog.setContentView(imgEntryView);
			
			Window window = host.dialog.getWindow();
			WindowManager.LayoutParams lP = window.getAttributes();
			lP.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
			lP.height = android.view.WindowManager.LayoutParams.FILL_PARENT;
			window.setAttributes(lP);
			imgEntryView.setOnTouchListener(new DismissTouchListener(this));
		}
		
	}
	
	@Override
	public void onClick(View view)
	{
		// Cached files are named roomId plus the md5 of the URL; without the thumbnail's file, the
		// tap only shows a toast.
		if(thumbPath != null && !thumbPath.equals("") && new File(host.roomId+FileNameUtil.md5(thumbPath)).exists())
		{
			// A thumbnail URL ending "pic_s.jpg" gives a full picture URL ending "pic.jpg"; every
			// "_s." in the string is replaced.
			picUrl=thumbPath.replace("_s.", ".");
			// The old bitmap is detached from the view before it is recycled, so the view never
			// draws a recycled bitmap.
			if (host.placeholder != null)
			{
				host.imageView.setImageDrawable(null);
				host.placeholder.recycle();
				host.placeholder = null;
			}
			try
			{
				if (new File(host.roomId+FileNameUtil.md5(picUrl)).exists())
				{
					host.progressBar.setVisibility(View.GONE);
					host.placeholder = FileUtil.decodeBitmap(host.roomId+FileNameUtil.md5(picUrl));
					if (host.placeholder != null)
					{
						host.imageView.setImageBitmap(host.placeholder);
					}
				}
				else
				{
					if (new File(host.roomId+FileNameUtil.md5(thumbPath)).exists())
					{
						host.placeholder = FileUtil.decodeBitmap(
								host.roomId+FileNameUtil.md5(thumbPath));
						if (host.placeholder != null)
						{
							host.imageView.setImageBitmap(host.placeholder);
						}
					}
					host.progressBar.setVisibility(View.VISIBLE);
					try
					{
						// A running download is cancelled, so the single progressTask slot holds
						// only the newest request.
						if (host.progressTask != null
								&& host.progressTask.getStatus() == AsyncTask.Status.RUNNING)
						{
							host.progressTask.cancel(true);
						}
						host.progressTask = new CallbackProgressTask(host.activity, callback, false);
						host.progressTask.execute();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				// A failure while decoding hides the progress bar, and the dialog is still shown.
				host.progressBar.setVisibility(View.GONE);
			}
			host.dialog.show();
			host.handler.sendMessage(host.handler.obtainMessage(
					1265, null));
		}
		else
		{
			Toast.makeText(host.activity, "等待缩略图下载完成...", Toast.LENGTH_SHORT)
                    .show();
		}
	}

}
