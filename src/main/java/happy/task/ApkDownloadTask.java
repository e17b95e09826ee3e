/*
 * Downloads an APK over HTTP on a background thread and writes it to external storage while a
 * notification shows percentage progress. doInBackground calls downloadApk, which builds the URL
 * from AppConfig.version, posts the notification, streams the response into a file and returns
 * success as a Boolean. onPostExecute passes that Boolean to onDownloadFinished, which calls
 * AppConfig.finishDownload whatever the outcome. The notification fields are set inside
 * downloadApk and reused by the progress loop, and downloadedLength starts at zero and only grows
 * across the read loop.
 */
package happy.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.RemoteViews;

import happy.MainActivity;
import happy.util.AppConfig;
import happy.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkDownloadTask extends AsyncTask {

    private Context context = null;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Content length reported by the server entity; when it is unknown it is not positive, and
     * progress updates are then skipped.
     */
    private long totalLength = 0L;
    private long downloadedLength = 0L;

    public ApkDownloadTask(Context cxt){
        context = cxt;
    }
    /**
     * Returns true unless building the URL or any step of the request, copy or notification
     * throws; the stream, file and connection manager are closed in finally either way.
     */
    protected Boolean downloadApk(Void... params) {
        String sAPKUrl = "";
        Boolean flag = true;
        try {
            // The version appears twice, once as a path segment and once inside the file name.
            sAPKUrl = "http://downloads.example/11/android/" + AppConfig.version
                    + "/XLiaoV" + AppConfig.version + "_14_0.apk";
        } catch (Exception ex) {
            return false;
        }
        Logger.debug("下载地址sAPKUrl = " + sAPKUrl + "\n" + "下载中...");

        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(sAPKUrl);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent, 0);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
            notification.icon = 2130837785;
            notification.tickerText = "正在下载";
            // Layout with the apk name, a progress bar and a progress text
            notification.contentView = new RemoteViews(context.getPackageName(), 2130903102);
            notification.contentIntent = contentIntent;
            notification.contentView.setTextViewText(2131362093, AppConfig.apkName);
            // The notification is posted with id 0 before the request starts, and every later
            // notify and cancel uses the same id so one entry is updated in place.
            notificationManager.notify(0, notification);
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            totalLength = entity.getContentLength();
            Logger.debug("length " + totalLength);
            is = entity.getContent();
            if (is != null) {
                // The file is named after AppConfig.apkName in the external storage root, and
                // FileOutputStream replaces any existing file of that name.
                File apk = new File(Environment.getExternalStorageDirectory(), AppConfig.apkName);
                fos = new FileOutputStream(apk);
                byte[] buf = new byte[1024];
                int ch = -1;
                while ((ch = is.read(buf)) != -1) {
                    Logger.debug("APk正在下载中");
                    fos.write(buf, 0, ch);
                    downloadedLength += ch;
                    if (totalLength > 0) {
                        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes
                        // gives 51200 / 2048 = 25 percent; the long arithmetic keeps the product
                        // from overflowing on large files.
                        int percentage = (int)((downloadedLength * 100) / totalLength);
                        notification.contentView.setProgressBar(2131362094, 100, percentage, false);
                        notification.contentView.setTextViewText(2131362092,percentage+"%");
                        notificationManager.notify(0, notification);
                    }
                }
            }
            fos.flush();
            if (fos != null) {
                fos.close();
            }
            // The completion text is posted and then the notification is cancelled at once, so it
            // disappears as soon as the file is written.
            notification.contentView.setTextViewText(2131362092,"下载完成");
            notificationManager.notify(0, notification);
            notificationManager.cancel(0);

        } catch (ClientProtocolException e) {
            flag = false;
            e.printStackTrace();
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The client is created per call, so shutting down its connection manager releases all
            // of its connections.
            client.getConnectionManager().shutdown();
        }
        return flag;
    }

    protected void onDownloadFinished(Boolean result) {
        // Runs on the UI thread, so finishDownload is called there for both true and false
        // results.
        super.onPostExecute(result);
        AppConfig.finishDownload();
    }


    @Override
    protected Object doInBackground(Object... params) {
        // The passed params are ignored; downloadApk takes its inputs from AppConfig.
        return downloadApk();
    }

    @Override
    protected void onPostExecute(Object result) {
        onDownloadFinished((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
