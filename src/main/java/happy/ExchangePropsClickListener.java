/*
 * Starts ExchangePropsActivity from the room activity. VoteDialogClickListener attaches this to
 * the vote popup's help text, and it reaches the ChatRoom through that owner.
 */
package happy;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class ExchangePropsClickListener implements OnClickListener {
    final VoteDialogClickListener owner;

    ExchangePropsClickListener(VoteDialogClickListener dialogClickListener){ owner = dialogClickListener; }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.owner.room, ExchangePropsActivity.class);
        this.owner.room.startActivity(intent);
    }
}
