/*
 * A background thread that fetches a configuration file from url and writes it to the app-private
 * file baseconfig.xml. It then reloads the server list from that file and routes the next step.
 * With no cached account or password it sends 1032 to loginHandler; otherwise it sends 1033 to
 * workHandler. Any failure while downloading or loading also sends 1032, so the login screen never
 * waits silently.
 */
package happy;

import android.content.Context;
import android.text.TextUtils;

import happy.util.FileNameUtil;
import happy.util.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ConfigDownloadThread4 extends Thread {
    final Login owner;
    private final String url;

    ConfigDownloadThread4(Login login, String url) {
        owner = login;
        this.url = url;
    }

    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(this.url);
        try {
            HttpEntity entity = client.execute(get).getEntity();
            entity.getContentLength();
            InputStream is = entity.getContent();
            FileOutputStream fileOutputStream = null;
            if (is != null) {
                try {
                    // MODE_PRIVATE replaces any earlier copy of the file rather than appending to it.
                    fileOutputStream = owner.openFileOutput("baseconfig.xml",
                            Context.MODE_PRIVATE);
                    byte[] buf = new byte[1024];
                    // Copies the body in chunks of up to 1024 bytes until read returns -1, writing
                    // only the ch bytes actually read.
                    while (true) {
                        int ch = is.read(buf);
                        if (ch == -1) {
                            break;
                        }
                        Logger.log("Login", "ConfigXml下载中...");
                        fileOutputStream.write(buf, 0, ch);
                    }
                } finally {
                    try {
                        is.close();
                    } finally {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }
                }
            }
            fileOutputStream.flush();
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            Logger.log("Login", "ConfigXml下载完成");
            Logger.log("Login", "更新登录服务器IP");
            // The server list is reloaded only after the stream is closed, so it reads the
            // complete file.
            FileNameUtil.loadServerConfig(owner);
            // TextUtils.isEmpty treats null and "" alike, so either missing value means no
            // automatic login.
            if (TextUtils.isEmpty(owner.cachedUser.account) || TextUtils.isEmpty
                    (owner.cachedUser.password)) {
                owner.loginHandler.sendMessage(owner.loginHandler.obtainMessage
                        (1032));
            } else {
                owner.workHandler.sendMessage(owner.workHandler.obtainMessage
                        (1033));
            }
        } catch (ClientProtocolException e2) {
            e2.printStackTrace();
            owner.loginHandler.sendMessage(owner.loginHandler.obtainMessage
                    (1032));
        } catch (Exception e22) {
            e22.printStackTrace();
            owner.loginHandler.sendMessage(owner.loginHandler.obtainMessage
                    (1032));
        }
    }
}
