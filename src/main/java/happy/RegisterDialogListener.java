/*
 * Positive-button handler for the guest notice from RechargeSpan; it starts the Regist activity,
 * using the span's room as the context.
 */
package happy;

import android.content.DialogInterface;
import android.content.Intent;

// 注册
class RegisterDialogListener implements
        DialogInterface.OnClickListener {
    final RechargeSpan span;

    RegisterDialogListener(RechargeSpan rechargespan) {
        super();
        this.span = rechargespan;
    }

    public void onClick(DialogInterface dialoginterface,
                        int which) {
        Intent intent2 = new Intent(span.room, Regist.class);
        span.room.startActivity(intent2);
    }
}
