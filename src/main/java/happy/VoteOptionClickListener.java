/*
 * Handles the blue and red vote buttons in the voting popup. A vote needs a nonzero
 * room.frameIndex; it is sent over the connection, followed by a refresh packet. The vote may make
 * the user follow the host, guarded by the static AppStatus.notifyOnMessage, which is set when the
 * follow is sent. Finally a local per-side counter is bumped and copied into chatPanel and
 * roomInfo.
 */
package happy;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import happy.application.AppStatus;

class VoteOptionClickListener implements OnClickListener {
    final VoteDialogClickListener owner;
    /**
     * Copied from AppStatus.appIndex when the listener is built, so it keeps that value even if
     * appIndex changes later.
     */
    Long userId;

    VoteOptionClickListener(VoteDialogClickListener voteDlgClickListener){
        this.owner = voteDlgClickListener;
        this.userId = AppStatus.appIndex;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buleVote:
                // A frameIndex of 0 blocks the vote with a not-enough-vote-props toast and sends
                // nothing.
                if (this.owner.room.frameIndex == 0) {
                    Toast.makeText(this.owner.room, "投票道具不足!", 0).show();
                    return;
                }
                this.owner.room.connection.vote(1);
                this.owner.room.connection.sendRefreshPacket();
                // The follow step is skipped once notifyOnMessage is true; satelliteIndex is read
                // right after queryRelation is sent, within the same call.
                if (!AppStatus.notifyOnMessage) {
                    this.owner.room.connection.queryRelation((int) AppStatus.appIndex, 0);
                    if (this.owner.room.satelliteIndex == 0) {
                        AppStatus.notifyOnMessage = true;
                        // getUserIdx must parse as a decimal int, or parseInt throws
                        // NumberFormatException.
                        this.owner.room.connection.followUser(Integer.parseInt(this.owner.room.connection.room.roomInfo.getUserIdx()));
                        Toast.makeText(this.owner.room, "谢谢参与,您已成为杠主" + this.owner.room.connection.room.roomInfo.getUserIdx() + "的粉丝", 0).show();
                    }
                }
                // Blue keeps its local tally in room.cacheCount. For example, 4 becomes 5,
                // chatPanel.vote1 becomes "5" and roomInfo's vote1 becomes 5.
                this.owner.room.cacheCount = this.owner.room.cacheCount + 1;
                ChatRoom.chatPanel.vote1 = String.valueOf(this.owner.room.cacheCount);
                this.owner.room.connection.room.roomInfo.setVote1(this.owner.room.cacheCount);
                return;
            case R.id.redVote:
                if (this.owner.room.frameIndex == 0) {
                    Toast.makeText(this.owner.room, "投票道具不足!", 0).show();
                    return;
                }
                this.owner.room.connection.vote(2);
                this.owner.room.connection.sendRefreshPacket();
                if (!AppStatus.notifyOnMessage) {
                    this.owner.room.connection.queryRelation((int) AppStatus.appIndex, 0);
                    if (this.owner.room.satelliteIndex == 0) {
                        AppStatus.notifyOnMessage = true;
                        this.owner.room.connection.followUser(Integer.parseInt(this.owner.room.connection.room.roomInfo.getUserIdx()));
                        Toast.makeText(this.owner.room, "谢谢参与,您已成为杠主" + this.owner.room.connection.room.roomInfo.getUserIdx() + "的粉丝", 0).show();
                    }
                }
                // Red mirrors blue using room.retryIndex and vote2, then falls through to default,
                // which just returns.
                this.owner.room.retryIndex = this.owner.room.retryIndex + 1;
                ChatRoom.chatPanel.vote2 = String.valueOf(this.owner.room.retryIndex);
                this.owner.room.connection.room.roomInfo.setVote2(this.owner.room.retryIndex);
            default:
                return;
        }
    }
}
