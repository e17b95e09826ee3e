/*
 * Uploads a voice clip or an image on a background thread and reports the parsed reply to the
 * caller's Handler. The constructor resolves the upload directory, picks a timestamped file name
 * from the type and shows a loading dialog at once; doInBackground saves the bitmap into that
 * directory when there is one and calls ApiClient.uploadFile. onPostExecute hides the dialog,
 * reads the JSON reply, fills a VoiceInfo, renames the local file after its remote URL and sends
 * message 1237 to the handler. The type string given at construction decides the file extension,
 * the URL handling and the message's first argument.
 */
package happy.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import happy.model.VoiceInfo;
import happy.util.ApiClient;
import happy.util.CodecUtil;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;
import happy.view.LoadingDialog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class AsyncUploadTask extends AsyncTask {
    /** Reference to the activity. */
    private Context context = null;
    /** ProgressDialog. **/
    private LoadingDialog progressDialog = null;
    /** Absolute path for upload parent. */
    private String filesDir = null;
    /** Absolute path for upload directory. */
    private String uploadDir;
    /** Name of the upload file. */
    private String fileName;
    /** Bitmap to upload. */
    private Bitmap bitmap = null;
    /** The handler to communicate with the current activity. */
    private Handler handler = null;
    /** Type of the upload, e.g. "voice" or "icon". */
    private String type ;
    /**
     * Constructor.
     *
     * @param activity
     *            Reference to the activity.
     * @param name
     *            Type of the upload task.
     * @param bitmap
     *            The image to upload.
     * @param handler
     *            The handler to communicate with the current activity.
     */
    public AsyncUploadTask(Activity activity, String name, Bitmap bitmap,
                           Handler handler) {
        context = activity;
        // Failures while resolving the directory are ignored, leaving uploadDir unset.
        try {
            filesDir = this.context.getFilesDir().getAbsolutePath();
            uploadDir = FileUtil.resolveDir("/happy88/" + name + "/", filesDir
                    + "/" + name + "/");
        } catch (Exception ex) {
        }
        this.bitmap = bitmap;
        // Only "voice" gets an .mp3 name; any other type gets a .jpg name. Both embed the current
        // time in milliseconds, so uploads made at different moments get different names.
        if(name.equals("voice")){
            fileName ="voice" + System.currentTimeMillis() + ".mp3";
        }else{
            fileName ="icon" + System.currentTimeMillis() + ".jpg";
        }
        this.handler = handler;
        this.type = name;
        showProgress("正在努力上传...");
    }

    /**
     * Save the uploading image into the upload directory.
     *
     * @param bitmap
     *            The image to upload.
     */
    private void saveBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                FileUtil.saveBitmap(bitmap, uploadDir + fileName);
                // The bitmap is recycled right after saving, so the caller must not draw it again
                // once the task has run.
                bitmap.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Save the image and send the uploading request to server.
     */
    protected Object upload(HashMap... hashMaps) {
        Logger.debug("AsyncUpBickerTask", "doInBackground");
        Object result = null;
        try {
            if (bitmap != null) {
                saveBitmap(bitmap);
            }
            result = ApiClient.getInstance()
                    .uploadFile(uploadDir, fileName);
        } catch (Exception ex) {

        }
        return result;
    }

    protected void showProgress(String msg) {
        // The dialog is created once per task and reused on later calls.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context, msg);
        }
        progressDialog.showLoading();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // AsyncTask passes an Object array, so it is copied into a HashMap array to match upload's
        // varargs; the copy throws ArrayStoreException if any element is not a HashMap.
        return upload(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        Logger.debug("AsyncUpBickerTask", "onPostExecute, result = " + result);
        progressDialog.hideLoading();
        // A null result means the upload failed or threw, and it is reported as a network error.
        if (result == null) {
            Toast.makeText(context, "网络连接异常...",
                    Toast.LENGTH_LONG).show();
            return;
        }
        try {
            String audioUrl = "";
            JSONObject json = new JSONObject(result.toString());
            int ret = json.getInt("ret");
            // Any ret other than 1 counts as a server-side error, and its msg field is shown.
            if (ret != 1) {
                String errMsg = json.getString("msg");
                Toast.makeText(context, errMsg,
                        Toast.LENGTH_LONG).show();
            }
            else {
                VoiceInfo info = new VoiceInfo();
                if(!json.isNull("url")){
                    audioUrl = "http://media.example/"
                            + json.getString("url");
                    if(type.equals("voice")){
                        info.setVoiceUrl(audioUrl);
                        info.setImageUrl("");
                    }else{
                        info.setVoiceUrl("");
                        // For images the URL's GB2312 bytes go through CodecUtil.encode before
                        // being stored, while voice URLs are stored as plain text.
                        byte[] bstr = audioUrl.getBytes("GB2312");
                        info.setImageUrl(new String(CodecUtil.encode(bstr)));
                    }
                }
                if(!json.isNull("id")){
                    info.setId(json.getString("id"));
                }
                // A missing width or height becomes an empty string, while id is left unset when
                // absent.
                if(!json.isNull("w")){
                    info.setWidth(json.getString("w"));
                }else{
                    info.setWidth("");
                }
                if(!json.isNull("h")){
                    info.setHeight(json.getString("h"));
                }else{
                    info.setHeight("");
                }

                File file = new File(uploadDir+fileName);
                // For icons the "_s." marker is removed before the name is derived, so the local
                // file is keyed to the URL without that suffix.
                if(type.equals("icon")){
                    audioUrl = audioUrl.replace("_s.", ".");
                }
                // The local file is renamed to FileNameUtil.md5 of the URL; the rename result is
                // not checked, so on failure the file keeps its timestamped name.
                file.renameTo(new File(uploadDir+ FileNameUtil.md5(audioUrl)));

                // arg1 is 1 for voice and 3 for any other type, arg2 is always 0, and obj carries
                // the VoiceInfo.
                int uploadType = type.equals("voice") ? 1 : 3;
                handler.sendMessage(handler.obtainMessage(
                        1237,
                        uploadType, 0,info));
            }

        } catch (Exception ex) {
            Toast.makeText(context, "网络连接异常...",
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


}
