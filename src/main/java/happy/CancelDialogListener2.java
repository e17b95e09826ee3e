/*
 * Negative-button handler for the guest notice that RechargeSpan builds; a click only dismisses
 * the dialog, and the held span is never read.
 */
package happy;

import android.content.DialogInterface;

class CancelDialogListener2 implements
        DialogInterface.OnClickListener {
    final RechargeSpan span;

    CancelDialogListener2(RechargeSpan rechargespan) {
        super();
        this.span = rechargespan;
    }

    public void onClick(DialogInterface dialoginterface,
                        int which) {
        dialoginterface.dismiss();
    }
}
