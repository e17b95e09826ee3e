package happy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import happy.util.Logger;

class ExchangeBroadcastReceiver extends BroadcastReceiver {

    final ChatRoom owner;

    ExchangeBroadcastReceiver(final ChatRoom owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("ChatRoom", "执行兑换道具广播，兑换数量： " + intent.getIntExtra("num", 0));
        if (owner.connection != null) {
            // num defaults to 0 when absent; with no connection the broadcast is only logged. The
            // lucky-bag packet carries the price, num x 10 coins as the exchange dialog shows it.
            owner.connection.buyLuckyBag(intent.getIntExtra("num", 0) * 10, intent.getIntExtra("num", 0));
        }
    }
}
