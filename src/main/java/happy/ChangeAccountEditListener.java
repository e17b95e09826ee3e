package happy;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

/**
 * Toggles the ChangeAccount edit button and the editable state of accountAdapter.
 */
class ChangeAccountEditListener implements View.OnClickListener {
   final ChangeAccount account;
   private final Button button;

   ChangeAccountEditListener(ChangeAccount account, Button button) {
      this.account = account;
      this.button = button;
   }

   @Override
   public void onClick(View view) {
      // With no stored account to edit, the tap opens Login for a new account instead of entering
      // edit mode.
      if(this.account.editing) {
         if(this.account.accountAdapter == null || !this.account.accountAdapter.isEmpty()) {
            this.account.editing = false;
            this.button.setText("完成");
            if(this.account.accountAdapter != null) {
               this.account.accountAdapter.setEditable(true);
               return;
            }
         } else {
            Intent intent = new Intent();
            intent.putExtra("new_account", true);
            intent.putExtra("com_from", 2);
            intent.setClass(this.account, Login.class);
            this.account.startActivity(intent);
            return;
         }
      } else {
         // accountAdapter may be null. Then only the flag and the button label change.
         this.account.editing = true;
         this.button.setText("编辑");
         if(this.account.accountAdapter != null) {
            this.account.accountAdapter.setEditable(false);
         }

         this.account.login(false);
      }
   }
}
