/*
 * Settings screen fragment with six on/off options plus clear-cache and delete-data rows, all
 * bound to the app-wide AppStatus.session. onAttach records the context and the SetActivity, and
 * onCreateView inflates the layout. onActivityCreated then wires the title bar, finds the views,
 * loads the settings and only after that binds the listeners. Each checkbox listener updates one
 * session flag and calls saveSettings, which writes all six flags for the current user to
 * ChatDatabase; loadSettingsFromDb reads them back. Both database paths hold AppStatus.lock.
 */
package happy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import happy.application.AppStatus;
import happy.model.ChatSession;
import happy.db.ChatDatabase;
import happy.util.Logger;
import happy.view.TitleBar;

public class SettingsFragment extends Fragment {
	private CheckBox pushCheckBox;
	private CheckBox cacheCheckBox;
	private CheckBox alarmCheckBox;
	private CheckBox messageTipCheckBox;
	private CheckBox soundCheckBox;
	private CheckBox vibrateCheckBox;
	private RelativeLayout clearCacheLayout;
	private RelativeLayout deleteDataLayout;
	private View rootView;
    /**
     * Set in onAttach; the listeners use it for dialogs and data clearing.
     */
    Context context;
    /**
     * Comes from the constructor, or from onAttach when the host is a SetActivity; loading and
     * saving need it to reach the Application.
     */
    SetActivity activity;
    /**
     * Created on the first load or save and reused afterwards, then opened and closed around each
     * access.
     */
    private ChatDatabase dbHelper = null;
    
    public SettingsFragment() { super(); }
    
    public SettingsFragment(SetActivity activity) { super(); this.activity=activity; }

    private void loadSettings() {
    	loadSettingsFromDb();
		// If the session is still null after the read, for example because the query threw before
		// any session existed, a default ChatSession fills in so the checkboxes below have values.
		if(AppStatus.session == null) AppStatus.session = new ChatSession();
		messageTipCheckBox.setChecked(AppStatus.session.messageTipEnabled);
    	alarmCheckBox.setChecked(AppStatus.session.alarmEnabled);
    	// The sound checkbox shows notifyEnabled.
    	soundCheckBox.setChecked(AppStatus.session.notifyEnabled);
    	vibrateCheckBox.setChecked(AppStatus.session.vibrateEnabled);
    	pushCheckBox.setChecked(AppStatus.session.pushEnabled);
    	cacheCheckBox.setChecked(AppStatus.session.cacheEnabled);
    }
    
	/**
	 * This runs after loadSettings, so the setChecked calls made while loading do not fire these
	 * listeners and trigger saves.
	 */
	private void bindListeners() {
		messageTipCheckBox.setOnCheckedChangeListener(new MessageTipCheckListener(this));
    	alarmCheckBox.setOnCheckedChangeListener(new AlarmCheckListener(this));
    	soundCheckBox.setOnCheckedChangeListener(new NotifyCheckListener(this));
    	vibrateCheckBox.setOnCheckedChangeListener(new VibrateCheckListener(this));
    	pushCheckBox.setOnCheckedChangeListener(new PushCheckListener(this));
    	cacheCheckBox.setOnCheckedChangeListener(new CacheCheckListener(this));
    	clearCacheLayout.setOnClickListener(new ClearCacheClickListener(this));
    	deleteDataLayout.setOnClickListener(new DeleteDataClickListener(this));
	}
    
	private void loadSettingsFromDb() {
		// Holding AppStatus.lock keeps this read from interleaving with saveSettings or other code
		// that uses the lock.
		synchronized(AppStatus.lock) {
			try{
				if (dbHelper == null) dbHelper = new ChatDatabase(context);
				dbHelper.open();
				final ChatDatabase dbHelperFinal = dbHelper;
				
				final AppStatus appSta = (AppStatus)activity.getApplication();
				// The user id comes from the default settings as a string and is parsed to a long.
				// Any failure here is swallowed and AppStatus.session keeps its previous value.
				AppStatus.session = dbHelperFinal.queryAttributes(Long.valueOf(appSta.defaultSettings.getUserId()).longValue());
			} catch (Exception e) {
				
			}     
			dbHelper.close();
		}
	}
	
	/**
	 * Writes all six flags at once, so a listener must update AppStatus.session before calling
	 * this.
	 */
	final void saveSettings() {
		synchronized(AppStatus.lock) {
			try{
				if (dbHelper == null) dbHelper = new ChatDatabase(context);
				dbHelper.open();
				final ChatDatabase dbHelperFinal = dbHelper;
				
				final AppStatus appSta = (AppStatus)activity.getApplication();
				dbHelperFinal.insertAttributes(Long.valueOf(appSta.defaultSettings.getUserId()).longValue(), AppStatus.session.vibrateEnabled, AppStatus.session.notifyEnabled, 
						AppStatus.session.alarmEnabled, AppStatus.session.pushEnabled, AppStatus.session.cacheEnabled, AppStatus.session.messageTipEnabled);
			} catch (Exception e) {}
			dbHelper.close();
		}
	}
		
	private void findViews() {
		pushCheckBox = (CheckBox) rootView.findViewById(R.id.push_checkbox);
    	cacheCheckBox = (CheckBox) rootView.findViewById(R.id.cache_checkbox);
    	messageTipCheckBox = (CheckBox) rootView.findViewById(R.id.message_tip_checkbox);
    	alarmCheckBox = (CheckBox) rootView.findViewById(R.id.alarm_checkbox);
    	soundCheckBox = (CheckBox) rootView.findViewById(R.id.notify_checkbox);
    	vibrateCheckBox = (CheckBox) rootView.findViewById(R.id.vibrate_checkbox);
    	clearCacheLayout = (RelativeLayout) rootView.findViewById(R.id.clear_cache);
    	deleteDataLayout = (RelativeLayout) rootView.findViewById(R.id.delete);
	}
    
	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(
				(RelativeLayout) rootView.findViewById(R.id.title_bar),
				"系统设置", true);
		titleBar.getLeftButton().setText("");
		titleBar.getLeftButton().setBackgroundResource(R.drawable.btn_new_back);
		titleBar.getLeftButton().setOnClickListener(new BackClickListener2(this));
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Logger.log("SetFragment", "onActivityCreated");

        // findViews must run before loadSettings and bindListeners because both use the checkbox
        // fields; setupTitleBar looks up its own view.
        setupTitleBar();
    	findViews();
    	loadSettings();
        bindListeners();
	}
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		// Any other host type leaves activity as it was, which is null when the no-argument
		// constructor was used.
		if (activity instanceof SetActivity) this.activity = (SetActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("SetFragment", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log("SetFragment", "onCreateView");
		// Inflated with a null parent, so the root's layout parameters are not resolved against
		// the container.
		rootView = inflater.inflate(R.layout.set_fragment_layout, null);
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log("SetFragment", "onDestroy");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Logger.log("SetFragment", "onStart");
	}
}
