/*
 * Wraps the app's HTTP API: each method builds a URL on the test or production host according to
 * AppStatus.testMode, requests it through HttpUtil (GET or form POST) or MultipartUploader, parses
 * the JSON answer and turns its "data" object into a model such as BickerList, CommentList,
 * Account or RoomClassList. Most answers carry a "code" compared with successCode. The methods up
 * to get7DayVip check it inline and differ in whether a failure is thrown as ApiException,
 * returned as null or returned as a string, while the methods after it share apiUrl and getData.
 * Callers obtain the one shared instance through getInstance; the class keeps only static
 * configuration, and getGuestUser and updateUserInfo also write to the local database or
 * AppStatus.
 */
package happy.util;

import android.content.Context;
import android.text.TextUtils;

import happy.application.AppStatus;
import happy.db.UserDao;
import happy.exception.ApiException;
import happy.exception.NetworkException;
import happy.model.CommentList;
import happy.model.BickerList;
import happy.model.RoomClassList;
import happy.model.TalkImage;
import happy.model.Account;
import happy.model.UserInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Tag passed to Logger.debug by some calls; the other calls log without a tag.
     */
    private static String logTag = "chatRoomAPI";
    /**
     * Production host prefix; it is public and not final, so reassigning it redirects apiUrl and
     * the methods that concatenate it (getUserInfo, followUser, updateUserInfo, getRoomClasses),
     * but not the methods with a literal host.
     */
    public static String baseUrl = "http://m.service.example/";
    private static ApiClient instance = null;

    /**
     * Every checked answer's code is compared with this exact string; anything else counts as
     * failure, including a missing code in getData, where optString yields an empty string.
     */
    private static String successCode = "A00006";

    /**
     * Lazy creation under the class lock, so concurrent first calls still produce a single
     * instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * 获取房间列表
     */
    public BickerList getRoomList(long cid) throws ApiException {
        BickerList rTotal = null;
        // The host follows testMode, and cid is appended as a raw number.
        String sURL =
                AppStatus.testMode ? "http://mtest.staging.example/RoomList/getRoomList.aspx?" : "http://m.service.example/RoomList/getRoomList.aspx?";
        sURL += "cid=" + cid;
        try {
            String sRes = HttpUtil.get(sURL);
            Logger.debug("获取房间列表res::::::" + sRes);
            if (!TextUtils.isEmpty(sRes)) {
                JSONObject jsonRes = new JSONObject(sRes);
                if (!jsonRes.isNull("code")) {
                    String sCode = jsonRes.getString("code");
                    // On another code the msg is read with getString, so an answer without msg
                    // raises JSONException, which the generic catch below wraps into an
                    // ApiException carrying its message.
                    if (!sCode.equals(successCode)) {
                        String sMsg = jsonRes.getString("msg");
                        throw new ApiException(sCode, sMsg);
                    }
                    if (!jsonRes.isNull("data")) {
                        JSONObject jsonData = jsonRes.getJSONObject("data");
                        // The second argument is a list type passed through unchanged: searchRooms
                        // passes 1 or 2, getTalkRoomList 2 and getTalkAd 3.
                        rTotal = new BickerList(jsonData, 1);
                    }
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
            throw new ApiException(e.getErrorCode(), e.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException(e.getMessage(), e);
        }
        return rTotal;
    }

    /**
     * 搜索房间或群聊
     */
    public BickerList searchRooms(String skey, String curTabTag) throws ApiException {
        BickerList rTotal = null;
        String sURL = null;

        // List type handed to BickerList; each tab branch below sets its own value.
        int curCHConnectionType = 1;
        // curTabTag must not be null, because equals runs outside the try and a
        // NullPointerException would reach the caller; an unknown tag leaves sURL null.
        if (curTabTag.equals("TabBicker")) {
            sURL = AppStatus.testMode ? "http://mtest.staging.example/v2/Room/searchGtRoom.aspx?" : "http://m.service.example/v2/Room/searchGtRoom.aspx?";

            try {
                // The keyword is encoded as GBK; if that encoding is unsupported, the exception is
                // only logged and the query goes out without the keyword.
                String sTemp = URLEncoder.encode(skey, "GBK");
                sURL += "keywords=" + sTemp + "&type=1";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            curCHConnectionType = 2;
        } else if (curTabTag.equals("TabHall")) {
            sURL = AppStatus.testMode ? "http://mtest.staging.example/RoomList/searchRooms.aspx?" : "http://m.service.example/RoomList/searchRooms.aspx?";
            try {
                String sTemp = URLEncoder.encode(skey, "GBK");
                sURL += "key=" + sTemp;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            curCHConnectionType = 1;
        }
        Logger.debug("sURL::" + sURL);
        try {
            String sRes = HttpUtil.get(sURL);
            Logger.debug("获取搜索结果res::::::" + sRes);
            if ((sRes != null) && (!TextUtils.isEmpty(sRes))) {
                JSONObject jsonRes = new JSONObject(sRes);
                if (!jsonRes.isNull("code")) {
                    String sCode = jsonRes.getString("code");
                    if (!sCode.equals(successCode)) {
                        String sMsg = jsonRes.getString("msg");
                        throw new ApiException(sCode, sMsg);
                    }
                    if (!jsonRes.isNull("data")) {
                        JSONObject jsonData = jsonRes.getJSONObject("data");
                        rTotal = new BickerList(jsonData, curCHConnectionType);
                    }
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
            throw new ApiException(e.getErrorCode(), e.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike getRoomList, non-API failures here become a bare ApiException with no message
            // or cause.
            throw new ApiException();
        }
        return rTotal;
    }

    /**
     * 根据用户ID获取用户信息
     */
    public Account getUserInfo(long tid, long tuid) throws ApiException {
        Account u = null;
        String sURL = "";
        sURL = AppStatus.testMode ? "http://mtest.staging.example/user/getUserInfo_v22.aspx" : baseUrl + "user/getUserInfo_v22.aspx";
        try {
            Logger.debug("获取用户信息:tid: " + tuid);
            // The parameter tid is sent as "uid" and tuid as "tid".
            String sParam = "uid=" + String.valueOf(tid) + "&tid=" + tuid;
            sURL += "?" + sParam;
            String sRes = HttpUtil.get(sURL);
            if (TextUtils.isEmpty(sRes)) {
                return u;
            }
            JSONObject jsonRes = new JSONObject(sRes);
            if (!jsonRes.isNull("code")) {
                String sCode = jsonRes.getString("code");
                if (!sCode.equals(successCode)) {
                    String sMsg = jsonRes.getString("msg");
                    throw new ApiException(sCode, sMsg);
                }
                if (!jsonRes.isNull("data")) {
                    JSONObject jsonData = jsonRes.getJSONObject("data");
                    Logger.debug(logTag, "code::::get:" + jsonData.toString());
                    u = new Account(jsonData);
                }
            }
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return u;
    }


    /**
     * 获取游客帐号，如果游客帐号不存在并创建
     */
    public Account getGuestUser(Context context) throws ApiException {
        UserDao ud = new UserDao(context);
        Account u = null;
        try {
            // Database access is serialized with every other block synchronized on AppStatus.lock;
            // a failed read closes the DAO and is reported as ApiException.
            synchronized (AppStatus.lock) {
                ud.open();
                u = ud.queryUser();
                ud.close();
            }
        } catch (Exception e) {
            ud.close();
            e.printStackTrace();
            throw new ApiException();
        }
        // The network is used only when no account is stored, so a stored guest is returned
        // without any request.
        if (u == null) {
            u = new Account();
            try {
                String sURL = "http://mroom.service.example/guest_info.aspx";
                String sRes = HttpUtil.get(sURL);
                Logger.debug("获取游客账号res::::::" + sRes);
                if (!TextUtils.isEmpty(sRes)) {
                    // The answer is scanned as text: the account starts 3 characters after "id"
                    // and the password 5 after "pass". If "id" begins at index 10, index1 is 13
                    // and the account is characters 13 to 21.
                    int index1 = sRes.indexOf("id") + 3;
                    int index2 = sRes.indexOf("pass") + 5;
                    // A missing key gives indexOf -1, so index1 becomes 2 or index2 becomes 4, and
                    // both fall below the limits; the limits also reject "id" found before index 2
                    // or "pass" before index 5.
                    if (index1 < 5 || index2 < 10) {
                        return null;
                    }
                    // The account and password have fixed widths of 9 and 6. A shorter answer
                    // throws StringIndexOutOfBoundsException, and non-digit account text makes
                    // Long.valueOf throw; the generic catch turns both into ApiException.
                    u.account = sRes.substring(index1, index1 + 9);
                    u.password = sRes.substring(index2, index2 + 6);
                    u.userId = Long.valueOf(u.account);
                    u.nickname = "游客" + u.account;
                    // Guest accounts use loginType 1, while get7DayVip sets 0.
                    u.loginType = 1;
                    Logger.debug("user id: " + u.userId);
                    synchronized (AppStatus.lock) {
                        try {
                            ud.open();
                            // Creation and update times get the same current time. An insert
                            // failure is swallowed by the empty catch, and the fetched account is
                            // still returned. close runs again in finally.
                            ud.insertUser(u.account, u.password, u.userId, u.loginType, System.currentTimeMillis(), System.currentTimeMillis());
                            ud.close();
                        } catch (Exception e) {
                        } finally {
                            ud.close();
                        }
                    }
                    return u;
                }
            } catch (ApiException e) {
                e.printStackTrace();
                throw new ApiException(e.getErrorCode(), e.getErrorMsg());
            } catch (Exception e) {
                e.printStackTrace();
                throw new ApiException();
            }
            // Reached only when the guest answer was empty, so the caller gets null.
            u = null;
        }

        return u;
    }

    /**
     * 获取评论列表,分页获取
     */
    public CommentList getTalkComments(Integer topicid, int pageIndex) {
        CommentList cTotal = null;
        String sURL = "";
        sURL = AppStatus.testMode ? "http://mtest.staging.example/user/TalkComment.aspx?action=list" : "http://m.service.example/user/TalkComment.aspx?action=list";
        try {
            Map<String, String> pp = new HashMap<String, String>();
            pp.put("topicid", String.valueOf(topicid));
            pp.put("page", String.valueOf(pageIndex));
            Logger.debug(logTag, "历史抬杠：url,topicid,pageindex = " + sURL + ", " + topicid + ", " + pageIndex);
            // The topic and page are sent as form fields "topicid" and "page", while
            // getVoiceComments uses "pageindex".
            String sRes = HttpUtil.post(sURL, pp);
            Logger.debug("获取评论res::::::" + sRes);
            JSONObject json = new JSONObject(sRes);
            if (TextUtils.isEmpty(sRes)) {
                return cTotal;
            }
            if (!json.isNull("code")) {
                String sCode = json.getString("code");
                // Codes other than successCode fall through and give null. When the code is
                // successCode but data is absent, the ApiException thrown below is caught by this
                // method's own catch, so that case also returns null.
                if (sCode.equals(successCode)) {
                    if (!json.isNull("data")) {
                        JSONObject jsonData = json.getJSONObject("data");
                        cTotal = new CommentList(jsonData, 2);
                    } else {
                        String sMsg = json.getString("msg");
                        throw new ApiException(sCode, sMsg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cTotal;
    }

    /**
     * 获取语音评论列表,分页获取
     *
     * @param pageIndex 小于0时不传分页参数
     */
    public CommentList getVoiceComments(Integer roomid, Integer topicid, int pageIndex) {
        CommentList cTotal = null;
        String sURL = "";
        sURL = AppStatus.testMode ? "http://mtest.staging.example/v2/Room/getVoice_new.aspx" : "http://m.service.example/v2/Room/getVoice_new.aspx";
        try {
            Map<String, String> pp = new HashMap<String, String>();
            pp.put("roomid", String.valueOf(roomid));
            pp.put("topicid", String.valueOf(topicid));
            // With pageIndex at -1 or below, no paging field is sent.
            if (pageIndex > -1) {
                pp.put("pageindex", String.valueOf(pageIndex));
            }
            Logger.debug(logTag, "历史抬杠：url,roomid,topicid,pageindex = " + sURL + ", " + roomid + ", " + topicid + ", " + pageIndex);
            String sRes = HttpUtil.post(sURL, pp);
            JSONObject json = new JSONObject(sRes);
            Logger.debug("获取抬杠语音信息res::::::" + sRes);
            if (TextUtils.isEmpty(sRes)) {
                return cTotal;
            }
            if (!json.isNull("code")) {
                String sCode = json.getString("code");
                if (sCode.equals(successCode)) {
                    if (!json.isNull("data")) {
                        JSONObject jsonData = json.getJSONObject("data");
                        // Voice comments are built with list type 1; text comments in
                        // getTalkComments use 2.
                        cTotal = new CommentList(jsonData, 1);
                    } else {
                        String sMsg = json.getString("msg");
                        throw new ApiException(sCode, sMsg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cTotal;
    }

    /**
     * 获取用户头像的URL地址
     */
    public String getUserPhotoUrl(int uidx) throws ApiException {
        // The answer's "photo" is returned only when code is successCode and "hasPhoto" is 1;
        // every other case gives null.
        String sURL = "http://m.photos.example/user/getUserPhotoBuyidx.aspx?uidx=" + uidx;
        String sPhotoUrl = null;
        try {
            String sRes = HttpUtil.get(sURL);
            Logger.debug("获取用户头像地址::::::" + sRes);
            if (!TextUtils.isEmpty(sRes)) {
                JSONObject json = new JSONObject(sRes);
                if (!json.isNull("code")) {
                    String sCode = json.getString("code");
                    if (sCode.equals(successCode)) {
                        if (!json.isNull("hasPhoto")) {
                            int iHasPhoto = json.getInt("hasPhoto");
                            if (iHasPhoto == 1) {
                                sPhotoUrl = json.getString("photo");
                            }
                        }
                    }
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
            throw new ApiException(e.getErrorCode(), e.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sPhotoUrl;
    }

    /**
     * 关注用户
     */
    public String followUser(long uid, String pwd, long tuid) throws ApiException {
        String sRes = null;
        String sURL = "";
        sURL = AppStatus.testMode ? "http://mtest.staging.example/user/Concern.aspx?url=" : baseUrl + "user/Concern.aspx?url=";
        try {
            Logger.debug("获取用户信息:uid: " + uid);
            Logger.debug("获取用户信息:tuid: " + tuid);
            // A digit from Math.round(Math.random() * 10), between 0 and 10 and so one or two
            // characters, is inserted after the third and after the twelfth original character.
            // With hash "abcdefghijklmnop" and digit 7, the result is "abc7defghijkl7mnop". The
            // hash must have at least 12 characters.
            String sHashPwd = FileNameUtil.md5(pwd);
            String sRandomInt = String.valueOf(Math.round(Math.random() * 10));
            sHashPwd =
                    sHashPwd.substring(0, 3) + sRandomInt + sHashPwd.substring(3, 12) + sRandomInt
                            + sHashPwd.substring(12, sHashPwd.length());
            String sParams = "uid=" + String.valueOf(uid) + "&tuid=" + tuid + "&pwd=" + sHashPwd;
            // The whole parameter string is Des2Code-encoded, and then the same digit is inserted
            // at the same two places. The result is appended to the "url=" query without further
            // encoding.
            sParams = Des2Code.encode(sParams);
            sParams = sParams.substring(0, 3) + sRandomInt + sParams.substring(3, 12) + sRandomInt
                    + sParams.substring(12, sParams.length());
            sURL += sParams;

            sRes = HttpUtil.get(sURL);
            Logger.debug("获取关注信息res::::::" + sRes);
            if (TextUtils.isEmpty(sRes)) {
                return null;
            }
            JSONObject jsonRes = new JSONObject(sRes);
            if (!jsonRes.isNull("code")) {
                // From here sRes holds the code, so success returns successCode. The ApiException
                // thrown for any other code is caught by this method's own catch, which leaves
                // that code as the result. An answer without a code is returned as its raw text.
                sRes = jsonRes.getString("code");
                if (!sRes.equals(successCode)) {
                    throw new ApiException(sRes, "关注失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRes;
    }

    /**
     * 更新用户信息
     *
     * @return 如果出错则在开头返回0.加错误信息,成功返回1
     */
    public String updateUserInfo(long uid, String pwd, String sex, String name, String birthday, String province, String city) throws ApiException {
        String sRes = null;
        String sURL = baseUrl + "user/updateInfo.aspx?";
        try {
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("uid", String.valueOf(uid));
            // Only the password is Des2Code-encoded; the other fields are posted as given.
            mapParams.put("pwd", Des2Code.encode(pwd));
            mapParams.put("gender", sex);
            mapParams.put("birthday", birthday);
            mapParams.put("name", name);
            mapParams.put("province", province);
            mapParams.put("city", city);
            Logger.debug("更新用户信息:API.updateUserInfo(): " + sURL + ", 参数：" + mapParams.toString());
            String sResponse = HttpUtil.post(sURL, mapParams);
            Logger.debug("更新用户信息res::::::" + sResponse);
            if (!TextUtils.isEmpty(sResponse)) {
                JSONObject jsonRes = new JSONObject(sResponse);
                if (!jsonRes.isNull("code")) {
                    String sCode = jsonRes.getString("code");
                    if (sCode.equals(successCode)) {
                        if (!jsonRes.isNull("data")) {
                            JSONObject jsonData = jsonRes.getJSONObject("data");
                            // getBoolean throws when "result" is missing, and that case ends in
                            // the "0.网络异常" result. A false result leaves the return value null.
                            if (jsonData.getBoolean("result")) {
                                // The stored nickname changes only after the server confirms the
                                // update.
                                AppStatus.defaultSettings.setNickName(name);
                                sRes = "1";
                            }

                        }
                    } else {
                        // A failure answer with data yields "0." followed by its reason, for
                        // example "0.xyz" for reason "xyz"; a failure without data yields null.
                        if (!jsonRes.isNull("data")) {
                            JSONObject jsonData = jsonRes.getJSONObject("data");
                            sRes = "0." + jsonData.getString("reason");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every local or network exception is reported as this fixed error text instead of
            // being thrown.
            sRes = "0.网络异常";
        }
        return sRes;
    }

    /**
     * 修改用户密码
     */
    public String changePassword(String skey, String oldpwd, String newpwd, String uid) throws ApiException {
        String sURL1 = AppStatus.testMode ? "http://mtest.staging.example/Mobile_changepwd.aspx?" : "http://www.service.example/Mobile_changepwd.aspx?";

        // The values are concatenated into the query without URL encoding.
        sURL1 += "id=" + uid + "&newpwd=" + newpwd + "&oldpwd=" + oldpwd + "&key=" + skey;

        Logger.debug(logTag, "changePwd id = " + uid);
        String sRes = null;
        try {
            String sResponse = HttpUtil.get(sURL1);
            Logger.debug("修改密码返回::::::" + sResponse);
            if (!TextUtils.isEmpty(sResponse)) {
                JSONObject jsonRes = new JSONObject(sResponse);
                // The value of key "rusult" is returned as the result; it is null when the key is
                // missing or the answer is empty.
                sRes = !jsonRes.isNull("rusult") ? jsonRes.getString("rusult") : null;
            }
        } catch (ApiException e) {
            e.printStackTrace();
            throw new ApiException(e.getErrorCode(), e.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException(e.getMessage(), e);
        }
        return sRes;
    }

    /**
     * 上传用户头像
     */
    public boolean uploadUserHead(long id, String oldpwd, String skey, String filePath) throws ApiException {
        boolean result = false;
        try {
            // One key built from the old password and the md5 of skey authorizes both the upload
            // and the save request below.
            String strKey = Des2Code.encode(oldpwd + "|11|" + FileNameUtil.md5(skey));
            String uploadUrl = "http://mroom.service.example/Avatar/AvatarService.ashx?act=upload&key=" + strKey + "&time=" + System.currentTimeMillis();

            File file = new File(filePath);
            // The uploaded file name comes from id; id 42 gives "headurl_42.jpg".
            String sRes = MultipartUploader.upload(uploadUrl, "avatarFile", "headurl_" + id + ".jpg", file);
            Logger.debug("uploadUserHead", "上传头像返回:" + sRes);
            if (!TextUtils.isEmpty(sRes)) {
                JSONObject json = new JSONObject(sRes);
                if (!json.isNull("result")) {
                    int iRet = json.getInt("result");
                    if (iRet == 1) {
                        // The save step runs only after the upload reports result 1 and sends
                        // fixed crop values; the method returns true only when this step also
                        // answers ret 1.
                        sRes = HttpUtil.get("http://mroom.service.example/Avatar/AvatarService.ashx?act=save&key=" + strKey + "&time="
                                + System.currentTimeMillis() + "&x=0&y=0&w=140&h=140&size=1");
                        Logger.debug("saveUserHead", "保存头像返回:" + sRes);
                        if (TextUtils.isEmpty(sRes)) {
                            return result;
                        }
                        JSONObject json1 = new JSONObject(sRes);
                        if (!json1.isNull("ret")) {
                            iRet = json1.getInt("ret");
                            if (iRet == 1) {
                                result = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException();
        }
        return result;
    }

    /**
     * 获取房间分区列表
     */
    public RoomClassList getRoomClasses() throws ApiException {
        // This URL always uses baseUrl, whatever testMode is.
        String sURL = baseUrl + "RoomList/getRoomClasses.aspx";
        Logger.debug("获取分区列表:" + sURL);
        RoomClassList rc = null;
        try {
            String sRes = HttpUtil.get(sURL);
            Logger.debug("获取分区列表res::::::" + sRes);
            if (!TextUtils.isEmpty(sRes)) {
                JSONObject jsonRes = new JSONObject(sRes);
                if (!jsonRes.isNull("code")) {
                    String sCode = jsonRes.getString("code");
                    if (!sCode.equals(successCode)) {
                        String sMsg = jsonRes.getString("msg");
                        throw new ApiException(sCode, sMsg);
                    }
                    if (!jsonRes.isNull("data")) {
                        JSONObject jsonData = jsonRes.getJSONObject("data");
                        rc = new RoomClassList(jsonData);
                    }
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
            throw new ApiException(e.getErrorCode(), e.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException();
        }

        return rc;
    }

    /**
     * 获取用户资信息图片
     */
    public UserInfo getUserPhotos(long userId) throws ApiException {
        try {
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("uidx", String.valueOf(userId));
            Logger.debug("获取用户信息图片:showUserByPost(): " + mapParams.toString());
            // The whole answer, without any code check, is handed to UserInfo; an empty answer
            // gives null, and any exception becomes ApiException.
            String sRes = HttpUtil.post("http://m.service.example/user/getUserPhotoBuyidx.aspx?", mapParams);
            Logger.debug("获取用户信息图片res::::::" + sRes);
            if (TextUtils.isEmpty(sRes)) {
                return null;
            }
            JSONObject jsonRes = new JSONObject(sRes);
            return new UserInfo(jsonRes);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException();
        }
    }

    public String uploadFile(String localPath, String fileName) {// 上传公共接口api
        String ret = null;
        // The path is plain concatenation, so localPath must end with a separator, for example
        // "/tmp/" with "a.jpg". A missing file returns null without any request.
        File photoFile = new File(localPath + fileName);
        if (photoFile.exists()) {
            String url = "http://v.upload.example/api/index.php?";
            Map<String, String> params = new HashMap<String, String>();
            String platformid = "11";
            params.put("act", "upload");
            params.put("platformid", "" + Integer.parseInt(platformid));
            params.put("userid", AppStatus.appIndex + "");

            try {
                // The query string carries act, platformid and AppStatus.appIndex as userid. The
                // raw answer is returned, or null when the upload throws.
                ret = MultipartUploader.upload(url + "act=upload&platformid=" + Integer.parseInt(platformid) + "&userid=" + AppStatus.appIndex,
                        "uploadedfile", fileName, photoFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 根据OpenUid获取用户信息
     **/
    public Account get7DayVip() throws ApiException {
        String openuid = AppStatus.openUid;
        // The sign is the uppercase md5 of the uppercase md5 of openuid joined with a fixed
        // suffix.
        String sign = FileNameUtil.md5(FileNameUtil.md5(openuid + "SIGN_SALT_PLACEHOLDER").toUpperCase()).toUpperCase();
        String sURL;
        if (AppStatus.testMode) {
            sURL = "http://mtest.staging.example//user/get7DayVip.aspx?openuid=" + openuid + "&sign=" + sign;
        } else {
            sURL = "http://m.service.example//user/get7DayVip.aspx?openuid=" + openuid + "&sign=" + sign;
        }
        Account u = new Account();
        try {
            String sRes = HttpUtil.get(sURL);
            if (TextUtils.isEmpty(sRes)) {
                u = null;
            } else {
                // getString throws JSONException when "userid" or "nickname" is absent, and that
                // becomes a bare ApiException.
                JSONObject json = new JSONObject(sRes);
                String sNewId = json.getString("userid");
                String sNewNickname = json.getString("nickname");
                // An id starting with "4000" gives null, like an empty answer.
                if (sNewId.startsWith("4000")) {
                    u = null;
                } else {
                    String sNewPwd = json.getString("password");
                    u.userId = Long.parseLong(sNewId);
                    u.account = sNewId;
                    u.password = sNewPwd;
                    u.nickname = sNewNickname;
                    // Accounts from this call use loginType 0, and the id string is reused as the
                    // account name.
                    u.loginType = 0;
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
            throw new ApiException(e.getErrorCode(), e.getErrorMsg());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException();
        }
        return u;
    }

    /**
     * 抬杠列表,分页获取 (page from 1; type is the tab: 0 all, 1 live, 2 over)
     */
    public BickerList getTalkRoomList(int page, int type) throws ApiException {
        // page and type go into the query unchanged; getData guarantees a non-null object for
        // BickerList.
        return new BickerList(getData(apiUrl("v2/Room/getTalkRoomList.aspx?page=" + page + "&type=" + type), null), 2);
    }

    /**
     * 抬杠页广告
     */
    public BickerList getTalkAd() throws ApiException {
        return new BickerList(getData(apiUrl("v2/Room/talkevent.aspx?action=ad"), null), 3);
    }

    /**
     * 话题的图片
     */
    public TalkImage getTalkImage(int topicId) throws ApiException {
        return new TalkImage(getData(apiUrl("v2/Room/getTalkImage.aspx?id=" + topicId), null));
    }

    /**
     * Second of the topic's replay at which each of its voices starts, keyed by the voice's position.
     */
    public Map<Integer, Integer> getHistoryVideoDates(int topicId) throws ApiException {
        // "list" may be absent, in which case the map stays empty. A list [0, 12, 30] gives {0=0,
        // 1=12, 2=30}.
        JSONArray list = getData(apiUrl("v2/Room/getHistoryVideoDates.aspx?topicid=" + topicId), null).optJSONArray("list");
        Map<Integer, Integer> dates = new HashMap<Integer, Integer>();
        for (int i = 0; list != null && i < list.length(); i++) {
            // optInt stores 0 for entries that are not numbers.
            dates.put(i, list.optInt(i));
        }
        return dates;
    }

    /**
     * Counts one play of the topic.
     */
    public void updatePlayTimes(int topicId) {
        try {
            // The answer is ignored, and failures are only logged, so callers never see an error.
            getData(apiUrl("v2/Room/updatePlayTimes.aspx?topicid=" + topicId), null);
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发表语音评论; sourceId is the voice answered, 0 for none.
     */
    public boolean addComment(int roomId, int topicId, long uid, String nickName, String voiceUrl, int seconds, int level,
            int sourceId) throws ApiException {
        Map<String, String> pp = new HashMap<String, String>();
        pp.put("roomid", String.valueOf(roomId));
        pp.put("topicid", String.valueOf(topicId));
        pp.put("uid", String.valueOf(uid));
        pp.put("nickname", nickName);
        pp.put("url", voiceUrl);
        pp.put("seconds", String.valueOf(seconds));
        pp.put("level", String.valueOf(level));
        pp.put("sourceid", String.valueOf(sourceId));
        // optBoolean gives false when "result" is absent, while a non-success code throws from
        // getData.
        return getData(apiUrl("user/TalkComment.aspx?action=add"), pp).optBoolean("result");
    }

    /**
     * The banner answer at url: its "pic" and "url", or null on failure.
     */
    public String getBannerUrl(String url) {
        try {
            // The body is returned raw, with no JSON or code check; any exception gives null.
            return HttpUtil.get(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Paths must not start with a slash, since both host prefixes already end with one.
     */
    private static String apiUrl(String path) {
        return (AppStatus.testMode ? "http://mtest.staging.example/" : baseUrl) + path;
    }

    /**
     * GETs url, or POSTs params to it, and returns the "data" object of the answer. Another code
     * than successCode is thrown with its msg; a failed request or answer keeps code "-1".
     */
    private JSONObject getData(String url, Map<String, String> params) throws ApiException {
        try {
            // A null params selects GET; any map, even an empty one, selects POST.
            String sRes = params == null ? HttpUtil.get(url) : HttpUtil.post(url, params);
            JSONObject json = new JSONObject(sRes);
            String sCode = json.optString("code");
            if (!sCode.equals(successCode)) {
                throw new ApiException(sCode, json.optString("msg"));
            }
            JSONObject data = json.optJSONObject("data");
            // An empty object replaces a missing data object, so the model constructors in the
            // callers never receive null.
            return data == null ? new JSONObject() : data;
        } catch (ApiException e) {
            throw e;
        } catch (NetworkException e) {
            throw new ApiException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }
}
