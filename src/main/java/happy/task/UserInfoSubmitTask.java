/*
 * Submits profile fields and an optional head image for a user on a background thread and reports
 * the combined outcome to UserInfoActivity. submitUserInfo calls ApiClient.updateUserInfo, then
 * uploadUserHead when a "headimg" value is present, and encodes both results in a dot-separated
 * string: the first part is the image result and the rest is the profile result. onPreExecute
 * shows the loading dialog, and onPostExecute hides it, splits the string and sends 1 or 0 to the
 * activity's login handler along with a toast.
 */
package happy.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import happy.UserInfoActivity;
import happy.application.AppStatus;
import happy.exception.NetworkException;
import happy.util.ApiClient;
import happy.view.LoadingDialog;

import java.util.HashMap;

/**
 * Submit user related information to server.
 *
 */
public class UserInfoSubmitTask extends AsyncTask {

    private Activity activity;
    /** Temporary dialog shown before the client's response is received. */
    private LoadingDialog progressDialog;

    public UserInfoSubmitTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the application context cast to AppStatus, or null if the cast throws.
     */
    private AppStatus getAppStatus() {
        AppStatus appStatus;
        try {
            appStatus = (AppStatus) activity.getApplicationContext();
        } catch (Exception ex) {
            ex.printStackTrace();
            appStatus = null;
        }
        return appStatus;
    }

    @SuppressWarnings("unchecked")
    protected Object submitUserInfo(HashMap... hashMaps) {
        StringBuilder result = new StringBuilder();
        // The default reply starts with "0.", so a null server reply counts as a failed profile
        // update.
        result.append("0.").append(activity.getString(2131230981));

        // "uid" must be a Long in the first map; a missing value fails on unboxing before any
        // request is made.
        long uid = (Long) hashMaps[0].get("uid");
        boolean uploadResult = false;
        HashMap hashMap = hashMaps[0];
        String sex = "";
        String nickName = "";
        String birthday = "";
        String province = "";
        String city = "";
        // The returned AppStatus is discarded; the credentials are read from the static
        // AppStatus.defaultSettings.
        getAppStatus();
        String uidL = AppStatus.defaultSettings.password;
        getAppStatus();
        String pass = AppStatus.defaultSettings.password;

        ApiClient udClient;
        try {
            udClient = ApiClient.getInstance();
            String reluselt = "" ;
            sex = (String) hashMap.get("gender");
            nickName = (String) hashMap.get("screen_name");
            birthday = (String) hashMap.get("birthday");
            province = (String) hashMap.get("province");
            city = (String) hashMap.get("city");
            reluselt = udClient.updateUserInfo(uid, uidL, sex, nickName,birthday, province, city);
            if(reluselt != null){
                result = new StringBuilder(reluselt);
            }
        } catch (NetworkException nex) {
            // A network failure replaces the reply with a "0." prefixed message, so onPostExecute
            // still finds three dot-separated parts.
            result = new StringBuilder("0.网络异常");
            nex.printStackTrace();
        }
        try {
            String headUrl = (String) hashMap.get("headimg");
            // A missing or empty image URL counts as a failed image upload, and so does any
            // exception.
            if ((headUrl != null) && (!headUrl.equals(""))) {
                uploadResult = ApiClient.getInstance().uploadUserHead(uid,pass, uidL, headUrl);
            } else {
                uploadResult = false;
            }
        } catch (Exception ex) {
            uploadResult = false;
        }
        String sign = uploadResult ? "1." : "0.";
        // Only the text before the first dot of the profile reply decides success; on success the
        // rest of the server message is dropped.
        if (result.toString().split("\\.")[0].equals("1")) {
            return sign + "1";
        } else {
            return sign + result;
        }
    }

    /**
     * Show progress dialog.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity, "正在提交,请稍候…");
        }
        progressDialog.showLoading();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return submitUserInfo(java.util.Arrays.copyOf(params, params.length, HashMap[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        progressDialog.hideLoading();
        // response[0] is the image status and response[1] the profile status; response[2] holds
        // the message only when the profile update failed.
        String[] response = result.toString().split("\\.");
        if (response[1].equals("1")) { // successfully submitted user data
            ((UserInfoActivity) activity).getLoginHandler().obtainMessage(1)
                    .sendToTarget();
            Toast.makeText(activity, activity.getString(2131230982),
                    Toast.LENGTH_SHORT).show();
        } else if (response[0].equals("1")) {
            // The profile update failed but the image uploaded: a toast is shown and no handler
            // message is sent.
            Toast.makeText(activity, activity.getString(2131230983),
                    Toast.LENGTH_SHORT).show();
        } else { // failed to submit both user data and img
            ((UserInfoActivity) activity).getLoginHandler().obtainMessage(0)
                    .sendToTarget();
            // Both steps failed, so the handler gets 0 and the toast shows the message part of the
            // profile reply.
            Toast.makeText(activity, response[2], Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown on the UI thread before doInBackground starts and is hidden in
        // onPostExecute.
        showProgress();
    }

}
