/*
 * Task that refreshes the gift item configuration, with all work in onRun. In test mode it only
 * asks the fragment to download item images. Otherwise it downloads itemconfig.xml to private
 * storage, parses it as GB2312 and stores the NewVer value of the items node in
 * AppStatus.hostType. On a good parse it posts ItemConfigUpdateTask to fetch images.
 */
package happy;

import android.util.Log;

import happy.application.AppStatus;
import happy.task.TaskListener;
import happy.util.ConfigUtil;
import happy.util.Logger;
import happy.util.XmlParser;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;

class ItemConfigLoader implements TaskListener {
   final HallFragment fragment;

   ItemConfigLoader(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   @Override
   public void onEnd() {
   }

   @Override
   public void onRun() {
      try {
          int v = 0;
          if (AppStatus.testMode) {
              this.fragment.downloadItemPics();
          } else {
              // The fragment's current config version goes into port before the download;
              // GiftImageDownloadThread later replaces it with hostType.
              AppStatus.port = this.fragment.getItemConfigVersion();
              String url = ConfigUtil.getValue(this.fragment.getActivity(), "ItemConfigURL");
              // A missing setting, or one not starting with http, falls back to the built-in
              // address.
              if (url == null || !url.startsWith("http")) {
                  url = "http://img.chatapp.example/ClientConfigX/item/itemconfig.xml";
              }
              Calendar calendar = Calendar.getInstance();
              Logger.warn("hallFragment", "礼物表下载 tempUrl==" + url);
              DefaultHttpClient client = new DefaultHttpClient();
              // Calendar fields 1, 2 and 5 are year, zero-based month and day, joined with no
              // separator. Year Y, month index 2 and day 5 give ?Y25, so the query changes each
              // day.
              HttpGet request = new HttpGet(url + "?" + calendar.get(1) + calendar.get(2) + calendar.get(5));
              try {
                  HttpResponse resp = client.execute(request);
                  HttpEntity entity = resp.getEntity();
                  entity.getContentLength();
                  InputStream in = entity.getContent();
                  FileOutputStream out = null;
                  try {
                  if (in != null) {
                      // Mode 0 is MODE_PRIVATE, and each download replaces the stored file, copied
                      // in 1 KB chunks.
                      out = this.fragment.getActivity().openFileOutput("itemconfig.xml", 0);
                      byte[] buffer = new byte[1024];
                      int cnt = -1;
                      while ((cnt = in.read(buffer)) != -1) {
                          out.write(buffer, 0, cnt);
                      }
                  }
                  out.flush();
                  if (out != null) {
                      out.close();
                  }
                  } finally {
                      if (out != null) {
                          out.close();
                      }
                      if (in != null) {
                          in.close();
                      }
                  }
                  XmlParser parser = new XmlParser();
                  boolean parseFlag = true;
                  try {
                      // The config is parsed from the saved file, not from the response. Any
                      // failure to open or parse it clears parseFlag.
                      parseFlag = parser.parse(this.fragment.getActivity().openFileInput("itemconfig.xml"), "GB2312");
                  } catch (Exception e) {
                      parseFlag = false;
                      Logger.warn("hallFragment", "没有找到下载的itemconfig.xml文件");
                  }
                  if (parseFlag) {
                      // NewVer is read only when //items is found and queryNode(false) returns
                      // non-null; either failure clears parseFlag.
                      if (parser.selectNodeList("//items")) {
                          parser.queryNode(true);
                          if (parser.queryNode(false) != null) {
                              // parseInt throws on a missing or non-numeric value. The catch below
                              // then skips the update post.
                              v = Integer.parseInt(parser.getValue("NewVer"));
                              Log.i("hallFragment", "getItemConfigVer新版本号:" + v);
                          } else {
                              Logger.warn("hallFragment", "QueryNode 失败");
                              parseFlag = false;
                          }
                      } else {
                          Logger.warn("hallFragment", "SelectNodeToList 失败");
                          parseFlag = false;
                      }
                  }
                  // Set even when parsing failed; hostType is then 0.
                  AppStatus.hostType = v;
                  if (parseFlag) {
                      this.fragment.handler.post(new ItemConfigUpdateTask(this));
                  }
                  Logger.warn("hallFragment", "itemconfig.xml下载完成");
              } catch (ClientProtocolException e) {
                  e.printStackTrace();
              } catch (Exception e) {
                  e.printStackTrace();
              } catch (OutOfMemoryError e) {
                  e.printStackTrace();
                  System.gc();
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
   }

   @Override
   public void onStart() {
   }
}
