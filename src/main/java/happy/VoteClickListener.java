/*
 * Vote button handler in the chat room: the man button sends vote 1 and the woman button vote 2,
 * but only while AppStatus.isUpdating is false. A toast reports the outcome.
 */
package happy;

import android.view.View;
import android.widget.Toast;

import happy.application.AppStatus;

class VoteClickListener implements View.OnClickListener {

    final ChatRoom owner;

    VoteClickListener(final ChatRoom owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String msg = null;
        switch (v.getId()) {
        case R.id.vote_man_btn:
            if (AppStatus.isUpdating) {
                msg = "已经投过票,投票失败";
            } else {
                // The shared flag is set before the vote is sent, so any later tap is refused with
                // the already-voted message until the flag is cleared.
                AppStatus.isUpdating = true;
                msg = "投票成功";
                owner.connection.setVote(1);
                owner.connection.sendVote();
            }
            break;
        case R.id.vote_woman_btn:
            if (AppStatus.isUpdating) {
                msg = "已经投过票,投票失败";
            } else {
                AppStatus.isUpdating = true;
                msg = "投票成功";
                owner.connection.setVote(2);
                owner.connection.sendVote();
            }
            break;
        default:
            break;
        }
        Toast.makeText(owner, msg, Toast.LENGTH_SHORT).show();
    }
}
