package happy;

import android.view.View;
import android.view.View.OnClickListener;

import happy.view.ChatTipView;

/**
 * Opens the vote popup under the badge text, building a new ChatTipView on every click.
 */
class VoteDialogClickListener implements OnClickListener {
    final ChatRoom room;

    VoteDialogClickListener(ChatRoom chatroom){ room = chatroom; }
    private void showVoteViews() {
        this.room.badgeText.setVisibility(0);
        this.room.badgeTextExtra.setVisibility(0);
    }

    private void bindVoteTexts() {
        this.room.dialogAdapter.getBlueText().setText("蓝方:" + this.room.connection.roomData.topic.getBlueTitle());
        this.room.dialogAdapter.getRedText().setText("红方 :" + this.room.connection.roomData.topic.getRedTitle());
        // Styles the help text as a link that opens the props exchange screen.
        this.room.dialogAdapter.getHelpText().getPaint().setFlags(8);
        this.room.dialogAdapter.getHelpText().setTextColor(-16776961);
        this.room.dialogAdapter.getHelpText().setText("如何获取?");
        this.room.dialogAdapter.getHelpText().setOnClickListener(new ExchangePropsClickListener(this));
    }

    @Override
    public void onClick(View view) {
        // The popup's vote buttons are routed to VoteOptionClickListener.
        this.room.dialogAdapter = new ChatTipView(room, new VoteOptionClickListener(this));
        this.room.loadingBar.setVisibility(0);
        this.room.countdownText.setVisibility(View.GONE);
        bindVoteTexts();
        showVoteViews();
        this.room.updateProgressBar();
        // Texts are bound and a vote refresh is requested before the popup shows. The toolbar is
        // hidden if it is visible.
        this.room.connection.refreshVotes();
        if (this.room.toolbarLayout.getVisibility() == View.VISIBLE) {
            this.room.toolbarLayout.setVisibility(View.GONE);
        }
        this.room.dialogAdapter.showAsDropDown(this.room.findViewById(R.id.badgeText), 0, 0);
    }
}
