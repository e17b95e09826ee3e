/*
 * Downloads the full-size picture for ThumbnailClickListener and shows it in the shared dialog.
 * onRun clears the previous result, downloads from picUrl and saves a non-null bitmap under roomId
 * plus the md5 of picUrl; downloaded becomes true only if nothing threw. onEnd hides the progress
 * bar and shows the bitmap only when it exists, the download finished and a file with that name
 * exists. Otherwise it shows a network-error toast.
 */
package happy.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import happy.task.TaskCallback;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;

import java.io.File;
import java.net.URL;

class PicDownloadCallback implements TaskCallback
{
	Bitmap bitmap;
	boolean downloaded;
	final ThumbnailClickListener owner;
	
	PicDownloadCallback(ThumbnailClickListener owner)
	{
		this.owner=owner;
		downloaded = false;		
	}
	
	@Override
	public void onStart()
	{
	}

	@Override
	public void onRun()
	{
		bitmap = null;
		downloaded = false;
		try
		{
			bitmap = FileUtil.downloadBitmap(new URL(owner.picUrl));
			if (bitmap != null)
			{
				FileUtil.saveBitmap(bitmap,
						owner.host.roomId+ FileNameUtil.md5(owner.picUrl));
			}
			downloaded = true;
		}
		catch (Exception e)
		{
			Logger.debug("downPic", "error");
		}
		
	}

	@Override
	public void onEnd()
	{
		owner.host.progressBar.setVisibility(View.GONE);
		if (bitmap != null
				&& downloaded
				&& new File(owner.host.roomId
						+ FileNameUtil.md5(owner.picUrl)).exists())
		{
			owner.host.imageView.setImageBitmap(bitmap);
		}
		else
		{
			Toast.makeText(owner.host.activity, "大图片下载异常,请查看网络！",
                  Toast.LENGTH_SHORT).show();
		}		
	}	
}
