/*
 * Uploads the latest recorded voice clip in the background and posts it to the room. The file
 * voice plus lastTickTime plus ".mp3" in room.voiceDir is uploaded to a fixed endpoint, and the
 * JSON reply's ret goes into room.pendingCount. When ret is 1 and url is non-empty, the url
 * becomes room.voiceTag, the file is renamed after it, and a voice message is sent with the clip
 * length in seconds. A failed first attempt is retried once with the same request. onPostExecute
 * reads the room fields, not the task result, to decide whether to warn.
 */
package happy;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import happy.net.FileUploader;
import happy.util.FileNameUtil;

public class VoiceUploadTask2 extends AsyncTask {
    final ChatRoom room;
    private Activity activity;

    /**
     * 初始化上传录音文件
     */
    public VoiceUploadTask2(ChatRoom room, Activity activity) {
        this.room = room;
        this.activity = activity;
    }

    /**
     * Results reach the room through its fields voiceFilePath, pendingCount and voiceTag, which
     * onPostExecute reads afterwards.
     */
    protected Object uploadVoice(HashMap... object) {
        // 指定要上传的文件
        String uploadFile = room.voiceDir + "voice" + room.lastTickTime
                + ".mp3";

        File file = new File(uploadFile);
        // The milliseconds between lastTickTime and lastRefreshTime become whole seconds, with
        // anything under a second counted as 1. For example, 2500 ms gives 2 and 400 ms gives 1.
        long sec = (room.lastRefreshTime - room.lastTickTime);
        int s = sec / 1000 == 0 ? 1 : (int) (sec / 1000);

        String action = "upload";
        String username = room.connection.self.getUserName();
        String password = room.connection.self.getPassword();
        String userID = room.connection.self.id;
        String platformid = "1";

        Map params = new HashMap();
        params.put("act", action);
        params.put("username", username);
        params.put("password", password);
        params.put("platformid", platformid);
        params.put("userid", userID);


        // 服务器上接收文件的处理页面
        String requestURL = "http://v.voiceupload.example/api/index.php?act=upload&platformid="
                + platformid
                + "&username="
                + encodeParam(username)
                + "&password="
                + encodeParam(password)
                + "&userid=" + encodeParam(userID);

        String AttachName = "uploadedfile";

        String voiceUrl;
        try {
            // The upload's return value is stored and then parsed below as a JSON reply.
            room.voiceFilePath = FileUploader.uploadFile(requestURL, AttachName,
                    "voice" + room.lastTickTime + ".mp3", file);
            Log.i("Up1", "上传成功:" + room.voiceFilePath + ",params:"
                    + object.toString());
            JSONObject jsonObject = null;
            voiceUrl = "";
            // If parsing fails before url is read, voiceUrl stays empty, so the success check
            // below fails.
            try {
                jsonObject = new JSONObject(room.voiceFilePath);
                if (jsonObject.isNull("ret")) {
                    room.pendingCount = 0;
                } else {
                    room.pendingCount = jsonObject.getInt("ret");
                }
                if (jsonObject.isNull("url")) {
                    voiceUrl = "";
                } else {
                    voiceUrl = jsonObject.getString("url");
                }
                Log.i("Up1", "ret:" + room.pendingCount + ",voiceUrl:"
                        + voiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            room.pendingCount = 0;
            voiceUrl = "";
            Log.i("Up1", "上传失败:" + e);
        }
        Object result;
        // Success needs ret exactly 1 and a non-empty url. For example, {"ret":1,"url":"a/b.mp3"}
        // makes voiceTag the fixed file base followed by "a/b.mp3".
        if (room.pendingCount == 1 && !voiceUrl.equals("")) {
            room.voiceTag = "http://v.voicefiles.example/" + voiceUrl;
            // The local copy is renamed to FileNameUtil.md5 of the full tag inside voiceDir,
            // before the message goes out.
            file.renameTo(new File(room.voiceDir
                    + FileNameUtil.md5(room.voiceTag)));
            room.sendVoiceMessage(room.voiceTag,
                    s);
            // A first-try success returns null, since onPostExecute checks the room fields
            // instead.
            result = null;
        } else {
            // This is the single retry; it repeats the same upload and parse steps.
            try {
                room.voiceFilePath = FileUploader.uploadFile(requestURL,
                        AttachName, "voice" + room.lastTickTime + ".mp3", file);
                Log.i("Up2",
                        "上传成功:" + room.voiceFilePath + ",params:"
                                + params.keySet());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(room.voiceFilePath);
                    if (jsonObject.isNull("ret")) {
                        room.pendingCount = 0;
                    } else {
                        room.pendingCount = jsonObject.getInt("ret");
                    }
                    if (jsonObject.isNull("url")) {
                        voiceUrl = "";
                    } else {
                        voiceUrl = jsonObject.getString("url");
                    }
                    Log.i("Up2", "ret:" + room.pendingCount + ",voiceUrl:"
                            + voiceUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Clearing voiceTag on a thrown retry makes onPostExecute show the failure toast.
                room.pendingCount = 0;
                room.voiceTag = "";
                Log.i("Up2", "上传失败:" + e);
            }
            if (room.pendingCount == 1 && !voiceUrl.equals("")) {
                room.voiceTag = "http://v.voicefiles.example/" + voiceUrl;
                file.renameTo(new File(room.voiceDir
                        + FileNameUtil.md5(room.voiceTag)));
                room.sendVoiceMessage(room.voiceTag,
                        s);
            }
            // The retry path returns room.voiceTag as the task result.
            result = room.voiceTag;
        }

        return result;
    }


    /**
     * String.valueOf turns null into "null" before encoding. UTF-8 is always supported by Java, so
     * the fallback to the raw text is not reached in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    protected Object doInBackground(Object... object) {
        return uploadVoice((HashMap[]) object);
    }

    @Override
    protected void onPostExecute(Object result) {
        room.anchorPanelLeft.setVisibility(View.GONE);
        if (room.pendingCount != 1 || room.voiceTag.equals("")) {
            Toast.makeText(room, "语音文件上传失败,请重新发送",
                    Toast.LENGTH_LONG).show();
        }
        room.mainHandler.postDelayed(room.closeRunnable, 500L);
        super.onPostExecute(result);
    }
}
