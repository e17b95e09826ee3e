/*
 * Opens a new VotePopup below the anchor button on each click, keeps it in dropdownPopup and
 * connects its buttons to a VoteOptionListener.
 */
package happy;

import android.view.View;

import happy.view.VotePopup;

class VoteOpenListener implements View.OnClickListener {

    final ChatRoom owner;

    VoteOpenListener(final ChatRoom owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dropdownPopup = new VotePopup(owner, new VoteOptionListener(VoteOpenListener.this));
        // 点击弹出下拉菜单
        owner.dropdownPopup.showAsDropDown(owner.findViewById(R.id.anchorButton), 0, 0);
    }
}
