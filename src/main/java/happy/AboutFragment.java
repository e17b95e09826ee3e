/*
 * Builds the About page for AboutActivity. onCreateView inflates the layout; onActivityCreated
 * then sets up the title bar, shows the static AboutActivity.versionName, and attaches the
 * feedback, rate and update click listeners. onAttach passes the attached Activity back into
 * aboutActivity.attachedActivity, so the owner is supplied through the constructor or taken from the attached Activity.
 */
package happy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import happy.util.Logger;
import happy.view.TitleBar;

public class AboutFragment extends Fragment {
	//版本号
	private TextView versionText;
	private TextView feedbackText;
	private TextView rateText;
	private TextView updateText;
	
	private View rootView;
	AboutActivity aboutActivity;
	
	public AboutFragment(){
		this(null);
	}
	
	public AboutFragment(AboutActivity aboutActivity){
		this.aboutActivity = aboutActivity;
	}
	
	private void bindClickListeners(){
		feedbackText.setOnClickListener(new FeedbackClickListener(this));
		rateText.setOnClickListener(new RateClickListener(this));
		updateText.setOnClickListener(new AboutUpdateClickListener(this));
	}
	
	private void setupTitleBar(){
		TitleBar localTitleBar = 
				new TitleBar((RelativeLayout)this.rootView.findViewById(R.id.titlelayout1), "关于我们", true);
		localTitleBar.getLeftButton().setText("");
        localTitleBar.getLeftButton().setBackgroundResource(2130837806);
        localTitleBar.getLeftButton().setOnClickListener(new CloseActivityListener(this));
	}
	
	private void bindViews(){
		versionText = (TextView)rootView.findViewById(R.id.version_id);
		feedbackText = (TextView)rootView.findViewById(R.id.feedback_id);
		rateText = (TextView)rootView.findViewById(R.id.rate_id);
		updateText = (TextView)rootView.findViewById(R.id.update_id);
	
		// The version is prefixed with "V", so "1.2" is shown as "V1.2".
		versionText.setText("V"+AboutActivity.versionName);
	}
	
	@Override
	public void onActivityCreated(Bundle paramBundle)
	{
		super.onActivityCreated(paramBundle);
		// rootView was set in onCreateView, which runs earlier, and the views must be bound before
		// bindClickListeners uses them.
		setupTitleBar();
		bindViews();
		bindClickListeners();
	}
	
	@Override
	public void onAttach(Activity activity){
	    super.onAttach(activity);
	    if (this.aboutActivity == null && activity instanceof AboutActivity) {
	        this.aboutActivity = (AboutActivity) activity;
	    }
	    this.aboutActivity.attachedActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
	{
		Logger.debug("AboutFragment", "onCreateView");
		// Inflated without a parent view, so the root is not attached to the container.
		this.rootView = paramLayoutInflater.inflate(R.layout.about_page, null);
		return this.rootView;
	}
	
	@Override
	public void onDestroyView(){
		    super.onDestroyView();
		    Logger.debug("AboutFragment", "onDestroyView");
		  }
	
	@Override
	public void onStart(){
			super.onStart();
			Logger.debug("AboutFragment", "onStart");
		}

}
