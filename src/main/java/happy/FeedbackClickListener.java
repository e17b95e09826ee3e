package happy;

import android.view.View;

import com.umeng.fb.UMFeedbackService;

/**
 * About page: opens the feedback screen, as the user menu's feedback entry does.
 */
class FeedbackClickListener implements View.OnClickListener {

	final AboutFragment host;

	FeedbackClickListener(AboutFragment host) {
		super();
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		UMFeedbackService.setGoBackButtonVisible();
		UMFeedbackService.openUmengFeedbackSDK(host.getActivity());
	}
}
