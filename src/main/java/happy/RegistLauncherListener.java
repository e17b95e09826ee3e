package happy;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button handler that starts the Regist activity from the prompt's host activity.
 */
class RegistLauncherListener implements DialogInterface.OnClickListener {
   final LoginPromptDialog prompt;

   RegistLauncherListener(LoginPromptDialog prompt) {
      this.prompt = prompt;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.prompt.activity, Regist.class);
      this.prompt.activity.startActivity(intent);
   }
}
