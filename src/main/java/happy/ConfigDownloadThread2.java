/*
 * Downloads a server config over HTTP on a background thread, writes it to the private file
 * baseconfig.xml, reloads the server settings from it, and then tells Start what to do next
 * through its handlers. When a stored account and password both exist, code 1033 goes to
 * workHandler; when either is empty, nothing further is sent. Any failure, protocol or other,
 * sends code 1032 to uiHandler.
 */
package happy;

import android.app.Activity;
import android.text.TextUtils;

import happy.util.FileNameUtil;
import happy.util.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ConfigDownloadThread2 extends Thread {
	final Start start;
	private final String url;

	ConfigDownloadThread2(Start start, String url) {
        super();
        this.start = start;
        this.url = url;
    }

	@Override
	public void run() {

		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		HttpResponse response;
		try {
			response = client.execute(getRequest);
			HttpEntity respEntity = response.getEntity();
			long len = respEntity.getContentLength();
			InputStream is = respEntity.getContent();
			FileOutputStream os = null;
			try {
			if (is != null) {
				os = start.openFileOutput("baseconfig.xml", Activity.MODE_PRIVATE);

				// Copies in 1 KB chunks, writing only the ch bytes each read returned.
				byte[] buf = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {

					Logger.info("Start", "ConfigXml下载中...");
					os.write(buf, 0, ch);
				}
			}
			os.flush();
			if (os != null) {
				os.close();
			}
			} finally {
				// The nested finally closes the input stream even if closing the output throws.
				try {
					if (os != null) {
						os.close();
					}
				} finally {
					if (is != null) {
						is.close();
					}
				}
			}
			Logger.info("Start", "ConfigXml下载完成");
			Logger.info("Start", "更新登录服务器IP");
			FileNameUtil.loadServerConfig(start);
			if (TextUtils.isEmpty(start.user.account) || TextUtils.isEmpty(start.user.password)) {
			} else {
				start.workHandler.sendMessage(start.workHandler.obtainMessage(1033));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			start.uiHandler.sendMessage(start.uiHandler.obtainMessage(1032));
		} catch (Exception e) {
			e.printStackTrace();
			start.uiHandler.sendMessage(start.uiHandler.obtainMessage(1032));
		}
	}
}
