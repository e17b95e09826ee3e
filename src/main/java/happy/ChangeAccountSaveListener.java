package happy;

import android.view.View;

class ChangeAccountSaveListener implements View.OnClickListener {
   final ChangeAccount account;

   ChangeAccountSaveListener(ChangeAccount account) {
      this.account = account;
   }

   @Override
   public void onClick(View view) {
      // Any click turns edit mode on. The clicked view is ignored.
      ChangeAccount.setEditMode(this.account, true);
   }
}
