/*
 * Dialog button handler whose onClick is empty, so only the dialog's default button handling
 * happens.
 */
package happy;

import android.content.DialogInterface;

class HallNoOpDialogListener implements DialogInterface.OnClickListener {
   final HallFragment fragment;

   HallNoOpDialogListener(HallFragment fragment) {
      super();
      this.fragment = fragment;
   }

   public void onClick(DialogInterface dialog, int which) {
   }
}
