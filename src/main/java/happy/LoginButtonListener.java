/*
 * Checks the typed credentials, then starts a login with true as the last flag. The account is
 * trimmed but the password is not, so an empty value or one longer than 20 characters gets the
 * length tip.
 */
package happy;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

class LoginButtonListener implements View.OnClickListener {
    final Login owner;

    LoginButtonListener(Login login) {
        owner = login;
    }

    public void onClick(View v) {
        owner.account = owner.accountEdit.getText().toString().trim();
        owner.password = owner.passwordEdit.getText().toString();
        if (owner.account.length() <= 0 || owner.account.length() > 20 ||
                owner.password.length() <= 0 || owner.password.length() > 20) {
            Toast.makeText(owner, owner.getString(R.string.input_long_tips), 0)
                    .show();
        } else if (TextUtils.isEmpty(owner.accountEdit.getText().toString().trim()) ||
                TextUtils.isEmpty(owner.passwordEdit.getText().toString().trim())) {
            Toast.makeText(owner, owner.getString(R.string.login_fail), 0)
                    .show();
        } else {
            owner.startLogin(owner.account, owner.password, true);
        }
    }
}
