/*
 * Fetches the server configuration with a blocking HTTP GET, copies the body into an app-private
 * file, reloads the server settings, then picks the next login step. The ChangeAccount screen
 * learns the outcome only through its two handlers: 1033 on workHandler, or 1032 on
 * messageHandler. Any exception, including a failed request or a write error, ends in 1032 rather
 * than 1033. Because run does network and file work, it is meant to be started as a thread.
 */
package happy;

import android.content.Context;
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

/**
 * Downloads the config from url into the private file baseconfig.xml, parses it, then posts 1033
 * to workHandler when the account's name and password are both non-empty, else 1032 to messageHandler.
 */
class ConfigDownloadThread extends Thread {

    final ChangeAccount account;
    private final String url;

    ConfigDownloadThread(final ChangeAccount account, final String url) {
        super();
        this.account = account;
        this.url = url;
    }

    @Override
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        HttpResponse response;
        try {
            response = client.execute(get);
            HttpEntity entity = response.getEntity();
            entity.getContentLength();
            InputStream is = entity.getContent();
            FileOutputStream fileOutputStream = null;
            try {
            if (is != null) {
                // MODE_PRIVATE overwrites any earlier baseconfig.xml, so each download replaces
                // the previous copy instead of appending to it.
                fileOutputStream = account.openFileOutput("baseconfig.xml", Context.MODE_PRIVATE);
                byte[] buf = new byte[1024];
                int ch;
                // read returns the number of bytes it filled, which can be under 1024, so write
                // uses ch rather than buf.length; -1 marks end of stream.
                while ((ch = is.read(buf)) != -1) {
                    Logger.log("ChangeAccount", "ConfigXml下载中...");
                    fileOutputStream.write(buf, 0, ch);
                }
            }
            fileOutputStream.flush();
            } finally {
                // The nested finally makes the output file close even when closing the input
                // stream throws.
                try {
                    if (is != null) {
                        is.close();
                    }
                } finally {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }
            }
            Logger.log("ChangeAccount", "ConfigXml下载完成");
            Logger.log("ChangeAccount", "更新登录服务器IP");
            // 下载完成，执行操作
            FileNameUtil.loadServerConfig(account);
            // Both the stored account name and password must be non-empty; a null or empty value
            // in either sends 1032 instead.
            if (!TextUtils.isEmpty(ChangeAccount.currentAccount.account)
                    && !TextUtils.isEmpty(ChangeAccount.currentAccount.password)) {
                account.workHandler.sendMessage(account.workHandler.obtainMessage(1033));
            } else {
                account.messageHandler.sendMessage(account.messageHandler.obtainMessage(1032));
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException is caught separately but handled like any other exception:
            // stack trace, then 1032.
            e.printStackTrace();
            account.messageHandler.sendMessage(account.messageHandler.obtainMessage(1032));
        } catch (Exception e) {
            e.printStackTrace();
            account.messageHandler.sendMessage(account.messageHandler.obtainMessage(1032));
        }
    }
}
