/*
 * Registers itself for connectivity broadcasts between start and stop, and keeps the last state it
 * saw so the handler hears only real changes, not every broadcast.
 */
package happy.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Watches connectivity while started and tells the handler when it changes: message 1025 when
 * the last network goes away, 1026 when a network comes back after that.
 */
public class NetworkMonitor extends BroadcastReceiver {

	private final Context context;
	private final Handler handler;
	private boolean registered;
	private boolean connected = true;

	public NetworkMonitor(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void start() {
		if (!registered) {
			// The state is read before registering, so the first broadcast is compared with the
			// present state rather than the default true.
			connected = isConnected();
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		}
	}

	public void stop() {
		if (registered) {
			registered = false;
			context.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		boolean now = isConnected();
		// A broadcast that repeats the known state sends nothing, so losing the network twice in a
		// row gives one 1025.
		if (now != connected) {
			connected = now;
			handler.sendEmptyMessage(now ? 1026 : 1025);
		}
	}

	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing ConnectivityManager or no active network counts as disconnected.
		return info != null && info.isConnected();
	}
}
