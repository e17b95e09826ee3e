/*
 * Runs off the UI thread: it makes one HTTP GET and streams the body in 1024-byte chunks into a
 * private file, then reports back through the activity's two handlers. Any exception after the
 * request is sent skips the rest of the work and takes the same failure path as a missing account,
 * which is message 1032 on uiHandler. The finally block closes both streams on every path.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the config XML into app-private storage and refreshes the login server. It then posts
 * 1033 to workHandler when the account and its password are present, and 1032 to uiHandler otherwise.
 */
class ConfigDownloadThread3 extends Thread {
	final UserInfoActivity activity;
private final String url;
 ConfigDownloadThread3(UserInfoActivity activity,String url){
	 this.activity=activity;
	 this.url=url;
 }
    @Override
    public void run() {
     DefaultHttpClient httpClient = new DefaultHttpClient();
     HttpGet getRequest = new HttpGet(url);
     FileOutputStream fileoutput = null;
     InputStream input = null;
     try {
        HttpResponse getResponse = httpClient.execute(getRequest);
        HttpEntity getEntity = getResponse.getEntity();
        long getLength = getEntity.getContentLength();
        input = getEntity.getContent();
        if (input != null) {
         // private to this app
         fileoutput = activity. openFileOutput("baseconfig.xml", Context.MODE_PRIVATE); 
             byte _byte[] = new byte[1024];
            int len = -1;
            // read returns -1 at end of stream; each write copies only the len bytes actually
            // read, so a short final chunk adds no stale bytes.
            while((len = input.read(_byte)) != -1) {
             Logger.info("UserInfoActivity", "ConfigXml下载中...");
               fileoutput.write(_byte, 0, len);
            }


         }
        // The stream is flushed and closed before loadServerConfig runs, so that call reads a
        // complete file. The close in finally then runs again, and any error it raises is ignored.
        fileoutput.flush();
         if(fileoutput!= null) {
            fileoutput.close(); //关闭数据流   
         }
        Logger.info("UserInfoActivity", "ConfigXml下载完成");
            Logger.info("UserInfoActivity", "更新登录服务器IP");
          //更新登录服务器IP
          FileNameUtil.loadServerConfig(activity);
          // Both must be non-empty. A null or empty one takes the 1032 path.
          if(!TextUtils.isEmpty(activity. account.account)&&!TextUtils.isEmpty(activity. account.password)){
           // Success goes to workHandler, while every failure below goes to uiHandler, so the two
           // outcomes are handled on separate handlers.
           activity.workHandler.sendMessage(activity.workHandler.obtainMessage(1033));
           }else{
           activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(1032));
          }


     } catch (ClientProtocolException e) {
        e.printStackTrace();
        activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(1032));
     } catch (Exception e) {
        e.printStackTrace();
        activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(1032));
     } finally {
        // Runs on every path. Close failures are swallowed so they cannot replace the message
        // already posted.
        if (fileoutput != null) {
           try { fileoutput.close(); } catch (Exception ignored) { }
        }
        if (input != null) {
           try { input.close(); } catch (Exception ignored) { }
        }
     }

    }
}
