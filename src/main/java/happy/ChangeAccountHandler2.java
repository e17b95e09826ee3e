/*
 * Binds to the Looper it is given and forwards every message to ChangeAccount.handleMessage on
 * that looper's thread.
 */
package happy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ChangeAccountHandler2 extends Handler
{
  final ChangeAccount owner;
  
  ChangeAccountHandler2(ChangeAccount paramChangeAccount, Looper paramLooper)
  {
    super(paramLooper);
    this.owner = paramChangeAccount;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    this.owner.handleMessage(paramMessage);
  }
}
