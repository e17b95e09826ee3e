package happy;

/**
 * Started once the offline server has the login: the socket's own reader receives, so this starts
 * the 10 s heartbeat that keeps the link and counts reconnects from zero again.
 */
class ReceiveThread extends Thread {

	final MainActivity activity;

	ReceiveThread(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.attemptCount = 0;
		activity.startHeartbeat();
	}
}
