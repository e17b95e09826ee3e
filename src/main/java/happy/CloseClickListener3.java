/*
 * Finishes the Login activity when the view this listener is attached to is clicked.
 */
package happy;

import android.view.View;

class CloseClickListener3 implements View.OnClickListener {
    final Login owner;

    CloseClickListener3(Login login) {
        owner = login;
    }

    public void onClick(View v) {
        owner.finish();
    }
}
