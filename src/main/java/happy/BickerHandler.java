/*
 * Routes messages for the owning fragment by their what code. Code 2 shows or hides the fragment's
 * empty text from arg1, code 3 refreshes the shared static adapter, code 1 does nothing, and 0 or
 * any unmatched code closes the chat room.
 */
package happy;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class BickerHandler extends Handler {
    final BickerFragment fragment;

    BickerHandler(BickerFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                break;
            }
            case 2: {
                // Only arg1 equal to 1 shows the empty text; any other value hides it.
                if (msg.arg1 == 1) {
                    fragment.emptyText.setVisibility(View.VISIBLE);
                } else {
                    fragment.emptyText.setVisibility(View.GONE);
                }
                break;
            }
            case 3: {
                BickerFragment.bickerAdapterFirst.notifyDataSetChanged();
                break;
            }
            case 0: {
                fragment.closeChatRoom();
                break;
            }
            default: {
                fragment.closeChatRoom();
                break;
            }
        }
    }
}
