/*
 * Checkbox handler on the password-change screen that shows or masks the old, new and confirmation
 * password fields together, depending on the checked state.
 */
package happy;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    final ChangePwd owner;

    PasswordVisibilityListener(final ChangePwd owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // HideReturnsTransformationMethod displays the characters as typed and hides only
            // carriage returns; all three fields switch at once so they always match.
            owner.oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置为明文显示
            owner.newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置为明文显示
            owner.confirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置为明文显示
        } else {
            // PasswordTransformationMethod masks every character, restoring the hidden form in all
            // three fields.
            owner.oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置成暗码方式，即隐藏方式
            owner.newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置成暗码方式，即隐藏方式
            owner.confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置成暗码方式，即隐藏方式
        }
    }
}
