/*
 * Runs off the main thread to fetch gift images. It appends the text of each node's first child to
 * the fragment's shared pendingItems list. For each entry it then downloads rootUrl plus that
 * entry into an item folder under the app's files directory, unless a file with the MD5-derived
 * name is already there. Afterwards it moves AppStatus.hostType into AppStatus.port, resets
 * hostType to 0 and, if a chat room is open, sends message 1206 to its handler.
 */
package happy;

import android.os.Handler;
import android.os.Message;

import happy.application.AppStatus;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class GiftImageDownloadThread extends Thread {
   private final NodeList nodes;
   private final String rootUrl;
   final HallFragment fragment;

   GiftImageDownloadThread(HallFragment fragment, String rootUrl, NodeList nodes) {
      super();
      this.fragment = fragment;
      this.rootUrl = rootUrl;
      this.nodes = nodes;
   }

   public void run() {
      String baseUrl = this.rootUrl;
      String rootPrefix = "下载新的礼物图片的根目录：";
      StringBuilder rootBuilder = new StringBuilder(String.valueOf(rootPrefix));
      String root = this.rootUrl;
      String rootMessage = rootBuilder.append(root).toString();
      Logger.info("hallFragment", rootMessage);

      // Appends without clearing pendingItems, so entries from earlier runs stay and are checked
      // again below.
      for(int index = 0; index < this.nodes.getLength(); ++index) {
         Node node = this.nodes.item(index);
         List items = this.fragment.pendingItems;
         Node child = node.getFirstChild();
         String value = child.getNodeValue();
         items.add(value);
      }

      String countPrefix = "解析新的礼物图片的数量---";
      StringBuilder countBuilder = new StringBuilder(String.valueOf(countPrefix));
      int count = this.fragment.pendingItems.size();
      String countMessage = countBuilder.append(count).toString();
      Logger.info("hallFragment", countMessage);
      String filesPath = this.fragment.getActivity().getFilesDir().getAbsolutePath();

      for(int index = 0; index < this.fragment.pendingItems.size(); ++index) {
         try {
            StringBuilder dirBuilder = new StringBuilder(String.valueOf(filesPath));
            String itemPath = dirBuilder.append("/item/").toString();
            String itemDir = FileUtil.createDir(itemPath);
            // The local file name is the MD5 of the relative item path, so an entry a/b.png is
            // stored as itemDir followed by md5("a/b.png").
            String fileName = FileNameUtil.md5((String)this.fragment.pendingItems.get(index));
            // Items already on disk are skipped, so a rerun only fetches the files that are still
            // missing.
            boolean exists = (new File(new StringBuilder(String.valueOf(itemDir)).append(fileName).toString())).exists();
            if(!exists) {
               StringBuilder urlBuilder = new StringBuilder(String.valueOf(baseUrl));
               String item = (String)this.fragment.pendingItems.get(index);
               String url = urlBuilder.append(item).toString();
               StringBuilder targetBuilder = new StringBuilder(String.valueOf(itemDir));
               String target = targetBuilder.append(fileName).toString();
               this.fragment.downloadFile(url, target);
               String downloadPrefix = "礼物图片下载--";
               StringBuilder downloadBuilder = new StringBuilder(String.valueOf(downloadPrefix));
               String downloadedItem = (String)this.fragment.pendingItems.get(index);
               String downloadMessage = downloadBuilder.append(downloadedItem).toString();
               Logger.warn("hallFragment", downloadMessage);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      Logger.info("hallFragment", "礼物图片加载完毕。");
      // ItemConfigLoader stores the parsed NewVer value in hostType. Once the images are done,
      // that value becomes port and hostType goes back to 0.
      int newVersion = AppStatus.hostType;
      AppStatus.port = newVersion;
      AppStatus.hostType = 0;
      if(AppStatus.chatRoom != null) {
         Handler handler = AppStatus.chatRoom.getHandler();
         Message message = handler.obtainMessage(1206);
         handler.sendMessage(message);
      }

   }
}
