/*
 * Handles exchange results on the activity's looper. For message 1, the text of obj is parsed as
 * an integer, sent as the "num" extra of a "coinbag" broadcast, and then the activity finishes.
 * Every message, including 1, is then passed to the base handler.
 */
package happy;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import happy.util.Logger;

class ExchangeHandler extends Handler {
    final ExchangePropsActivity activity;

    ExchangeHandler(ExchangePropsActivity exchangepropsactivity) {
        super();
        activity = exchangepropsactivity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 1: {
                Logger.debug("ExchangePropsActivity", "发送兑换道具广播");
                Intent exintent = new Intent("coinbag");
                // obj must be non-null with an integer text form; otherwise the parse throws.
                exintent.putExtra("num",
                        Integer.valueOf(message.obj.toString()));
                activity.sendBroadcast(exintent);
                activity.finish();
                break;
            }
        }
        super.handleMessage(message);
    }
}
