package happy;

import android.view.View;

class ChangeAccountSaveListener implements View.OnClickListener {
   final ChangeAccount account;

   ChangeAccountSaveListener(ChangeAccount account) {
      this.account = account;
   }

   @Override
   public void onClick(View view) {
      // Any click runs the automatic login with finishing allowed, as the back key does.
      this.account.login(true);
   }
}
