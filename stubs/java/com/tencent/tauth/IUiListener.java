/*
 * Stand-in for the Tencent open SDK's callback for a QQ action such as sign-in: the answer comes
 * as JSON (ret 0, openid, access_token, expires_in on a sign-in).
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
    void onComplete(JSONObject response);

    void onError(UiError error);

    void onCancel();
}
