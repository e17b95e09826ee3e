package happy;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final ChangePwd owner;

    SubmitClickListener(final ChangePwd owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(android.view.View v) {
        // Disabled before validateAndSubmit so repeated taps do not call it again.
        owner.submitButton.setEnabled(false);
        owner.validateAndSubmit();
    }
}
