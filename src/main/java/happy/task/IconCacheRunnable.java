/*
 * Runs on BickerAdLoadTask's handler once the ads are shown and walks that task's items. For each
 * item whose icon file is not yet on disk, it starts an ImageDownloadTask.
 */
package happy.task;

import happy.exception.SimpleException;
import happy.model.RoomInfo;
import happy.util.FileNameUtil;
import happy.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

class IconCacheRunnable implements Runnable
{
	final BickerAdLoadTask outer;

	IconCacheRunnable(BickerAdLoadTask outer)
	{
		this.outer = outer;
	}

	@Override
	public void run()
	{
		// outer.items is always set before this runnable is posted.
		for (Iterator iterator = outer.items.iterator(); iterator.hasNext();)
		{
			RoomInfo bean = (RoomInfo) iterator.next();
			try
			{
				String path = outer.activity.getFilesDir().getAbsolutePath();
				String newPath2 = FileUtil.getDirectory("/happy88/icon/", path + "/icon/");

				// The file name is the md5 of the icon URL, so a URL already downloaded maps to an
				// existing file and is skipped.
				String newPath3 = FileNameUtil.md5(bean.getIconUrl());
				if (!new File(newPath2 + newPath3).exists())
				{
					HashMap params = new HashMap();
					params.put("image_url", bean.getIconUrl());
					params.put("path_icon", newPath2 + newPath3);
					// An AsyncTask runs only once, so each missing icon gets its own task.
					outer.iconTask = new ImageDownloadTask(outer.activity, "not_refresh");
					outer.iconTask.execute(new HashMap[] { params });
				}

			}
			catch (SimpleException e)
			{
				// Caught per item, so one failed lookup doesn't stop the rest.
				e.printStackTrace();
			}
		}
	}
}
