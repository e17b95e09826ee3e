/*
 * Closes the password-change screen when clicked by finishing the ChangePwd activity passed to its
 * constructor.
 */
package happy;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final ChangePwd owner;

    CancelClickListener(final ChangePwd owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(android.view.View v) {
        owner.finish();
    }
}
