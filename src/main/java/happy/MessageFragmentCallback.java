package happy;

import happy.task.TaskListener;

/**
 * MessageFragment's load task: reads the gift table (items XML) in the background.
 */
class MessageFragmentCallback implements TaskListener {

	final MessageFragment fragment;

	MessageFragmentCallback(MessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRun() {
		fragment.loadItemsXml3();
	}

	@Override
	public void onEnd() {
	}
}
