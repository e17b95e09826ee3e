/*
 * Handles the vote popup's buttons, reaching the chat room through the VoteOpenListener that
 * created it; the voting logic matches VoteClickListener.
 */
package happy;

import android.view.View;
import android.widget.Toast;

import happy.application.AppStatus;

class VoteOptionListener implements View.OnClickListener {

    final VoteOpenListener owner;

    VoteOptionListener(final VoteOpenListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String msg = null;
        switch (v.getId()) {
        case R.id.vote_man_btn:
            // AppStatus.isUpdating is shared with VoteClickListener, so a vote cast from either
            // the popup or the direct buttons blocks the other.
            if (AppStatus.isUpdating) {
                msg = "已经投过票,投票失败";
            } else {
                AppStatus.isUpdating = true;
                msg = "投票成功";
                // The choice, 1 for the man button and 2 for the woman button, goes to setVote
                // before sendVote is called.
                owner.owner.connection.setVote(1);
                owner.owner.connection.sendVote();
            }
            break;
        case R.id.vote_woman_btn:
            if (AppStatus.isUpdating) {
                msg = "已经投过票,投票失败";
            } else {
                AppStatus.isUpdating = true;
                msg = "投票成功";
                owner.owner.connection.setVote(2);
                owner.owner.connection.sendVote();
            }
            break;
        default:
            break;
        }
        Toast.makeText(owner.owner, msg, Toast.LENGTH_SHORT).show();
    }
}
