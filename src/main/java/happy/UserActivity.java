/*
 * Drives the user panel shown behind the sliding menu, where it displays login state, the cached
 * avatar and entry points to other screens. onCreate sets up the menu, finds the views, shows the
 * login state, names the avatar file and starts a user-info task. onResume then redraws the panel
 * and restarts that task as AppStatus and the cached file require. doLogin keeps at most one task
 * reference, cancelling a running one first. Static fields such as headUrl, iconDir and needReload
 * are shared with other classes, and onClick sends each row to its screen or refuses it with a
 * toast.
 */
package happy;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import happy.application.AppStatus;
import happy.model.UserInfo;
import happy.task.CallbackProgressTask;
import happy.task.TaskCallback;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;

import java.io.File;
import java.util.Date;

public class UserActivity extends SlidingFragmentActivity implements
		View.OnClickListener {

	/**
	 * Holds the latest user-info task so doLogin can cancel it before starting the next one; only
	 * one reference is kept.
	 */
	private CallbackProgressTask userInfoTask;
	public static String userName = "";
	private RelativeLayout favoriteLayout, historyLayout, rechargeLayout,
			depositLayout, hallLayout, helpLayout, feedbackLayout,
			aboutLayout, setLayout, memberLayout, infoLayout;
	private Button loginButton;
	private TextView nameText, accountText, guestText;

	public static int sessionCount;
	/** The voice a recorded comment answers (ApiClient.addComment), 0 for none. */
	public static int sourceId;
	public static Date lastUpdateTime;
	/**
	 * Avatar file name, set in onCreate to the md5 of "headurl_" plus AppStatus.appIndex, so each
	 * app index gets its own file; onResume looks for iconDir + headUrl.
	 */
	public static String headUrl = "";
	/**
	 * Filled by findViews from FileUtil.resolveIconDir; if that throws, it keeps its previous
	 * value, which is "" on first load.
	 */
	public static String iconDir = "";
	private String filesDir;
	ImageView avatarView;
	
	/**
	 * Read only in onResume, and only when AppStatus.loginSucceeded is false; true forces another
	 * doLogin. This class never clears it.
	 */
	public static Boolean needReload = false;

	/**
	 * Bound to this activity and handed out through getHandler.
	 */
	Handler handler = new UserActivityHandler(this);

	/**
	 * Receives the results of every task doLogin starts.
	 */
	private TaskCallback userInfoListener = new UserAvatarLoader(this);

	BitmapDrawable avatarDrawable;
	
	FeedBackListener feedbackListener = new UserFeedbackListener(this);

	/**
	 * 执行一个异步任务，正在运行的旧任务先取消
	 */
	private void doLogin() {

		/** 执行任务 */
		try {

			// Only a RUNNING task is cancelled; a pending or finished one is simply replaced. A
			// new task is built on each call because an AsyncTask can be executed only once.
			if (userInfoTask != null
					&& userInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				userInfoTask.cancel(true);
			}

			userInfoTask = new CallbackProgressTask(this, userInfoListener,false);

			userInfoTask.execute();

		} catch (Exception e) {
			// The exception is printed and swallowed, so userInfoTask may still point at the old
			// task.
			e.printStackTrace();
		}
	}

	UserInfo userModel;

	/**
	 * Three display states. With AppStatus.isGuest set, a null or empty account shows the guest
	 * text, and any other account shows name and account. Without it, isLogin() alone decides
	 * between the guest view and the member view.
	 */
	private void showLoggedInState() {
		if (AppStatus.isGuest) {

			// In guest mode the member rows stay visible whether or not an account is saved.
			memberLayout.setVisibility(View.VISIBLE);

			if (AppStatus.defaultSettings.getAccount() == null
					|| "".equals(AppStatus.defaultSettings.getAccount())) {

				infoLayout.setVisibility(View.GONE);
				guestText.setVisibility(View.VISIBLE);

				loginButton.setText("登录");
			} else {

				infoLayout.setVisibility(View.VISIBLE);
				guestText.setVisibility(View.GONE);

				nameText.setText(AppStatus.defaultSettings.getName());

				accountText.setText(AppStatus.defaultSettings.getAccount());

				loginButton.setText("登录");
			}

		} else {
			// isOnline is read from the application object, so the application class must be
			// AppStatus or this cast fails.
			Boolean isLogin = ((AppStatus) getApplicationContext())
					.isOnline();
			if (!isLogin) {
				memberLayout.setVisibility(View.GONE);

				infoLayout.setVisibility(View.GONE);
				guestText.setVisibility(View.VISIBLE);

				loginButton.setText("登录");
			} else {
				guestText.setVisibility(View.GONE);
				infoLayout.setVisibility(View.VISIBLE);
				memberLayout.setVisibility(View.VISIBLE);

				FileNameUtil.startServerTest(this);
				nameText.setText(AppStatus.defaultSettings.getName());
				FileNameUtil.startServerTest(this);
				accountText.setText(AppStatus.defaultSettings.getAccount());

				// Only an online, non-guest user sees "管理", which onClick turns into opening
				// UserInfoActivity.
				loginButton.setText("管理");
			}
		}
	}

	/**
	 * Routes all ten clickable views to onClick. It must run after findViews, because the fields
	 * are null until then; memberLayout and infoLayout get no listener.
	 */
	private void bindListeners() {
		loginButton.setOnClickListener(this);
		hallLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		depositLayout.setOnClickListener(this);
		rechargeLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		favoriteLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
	}
	
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Must run before showLoggedInState and bindListeners, which dereference these fields.
	 */
	private void findViews() {
		setLayout = (RelativeLayout) findViewById(R.id.btnSetting);
		aboutLayout = (RelativeLayout) findViewById(R.id.btnAbout);
		depositLayout = (RelativeLayout) findViewById(R.id.btnDeposit);
		rechargeLayout = (RelativeLayout) findViewById(R.id.btnRecharge);
		hallLayout = (RelativeLayout) findViewById(R.id.fav_game);
		feedbackLayout = (RelativeLayout) findViewById(R.id.btnFeedback);
		helpLayout = (RelativeLayout) findViewById(R.id.btnHelp);
		favoriteLayout = (RelativeLayout) findViewById(R.id.btnMyFav);
		historyLayout = (RelativeLayout) findViewById(R.id.btnMyHistory);
		avatarView = (ImageView)findViewById(R.id.imgUserAvatar);
		nameText = (TextView) findViewById(R.id.userName);
		accountText = (TextView) findViewById(R.id.userAccount);
		loginButton = (Button) findViewById(R.id.mCommBtnLoginReg);
		memberLayout = (RelativeLayout) findViewById(R.id.member_info);
		infoLayout = (RelativeLayout) findViewById(R.id.userInfoLayout);
		guestText = (TextView) findViewById(R.id.txtGuestLogin);
		try {
			// The private files directory is passed as a second choice for the icon folder, next
			// to "/happy88/icon/".
			filesDir = this.getFilesDir().getAbsolutePath();
			iconDir = FileUtil.resolveIconDir("/happy88/icon/", filesDir
					+ "/icon/");
		} catch (Exception ex) {
		}


	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.mCommBtnLoginReg:
			// With AppStatus.isGuest set, the button always opens Login. Only the isLogin() path
			// opens UserInfoActivity, with intype 0.
			if (AppStatus.isGuest) {
				startActivity(new Intent(this, Login.class));
			} else {
				Boolean isLogin = ((AppStatus) this
						.getApplicationContext()).isOnline();
				if (!isLogin) {
					startActivity(new Intent(this, Login.class));

				} else {
					intent = new Intent(this, UserInfoActivity.class);
					intent.putExtra("intype", 0);
					startActivity(intent);
				}
			}

			break;
		case R.id.fav_game:
			((MainActivity) AppStatus.findActivity("MainActivity")).switchTab("TabHall");
			toggle();
			break;
		case R.id.btnMyFav:
			// Favorites and history check isOnline only and ignore AppStatus.isGuest, unlike
			// deposit and recharge.
			Boolean isLoginFav = ((AppStatus) this
					.getApplicationContext()).isOnline();
			if (!isLoginFav) {
				Toast.makeText(this, "您还未登录", Toast.LENGTH_SHORT).show();
				break;
			} else {
				startActivity(new Intent(this, FavoriteActivity.class));
			}
			break;

		case R.id.btnMyHistory:
			Boolean isLoginHis = ((AppStatus) this
					.getApplicationContext()).isOnline();
			if (!isLoginHis) {
				Toast.makeText(this, "您还未登录", Toast.LENGTH_SHORT).show();
				break;
			} else {
				startActivity(new Intent(this, HistoryActivity.class));
			}
			break;
		case R.id.btnDeposit:
			// With AppStatus.isGuest set, the user is treated as a guest. Deposit is refused with
			// a message asking them to log in or register. btnRecharge follows the same rule.
			if (AppStatus.isGuest) {
				Toast.makeText(this, "您是游客，不能充值，请先登录或注册!",
						Toast.LENGTH_LONG).show();
			} else {
				Boolean isdeposit = ((AppStatus) this
						.getApplicationContext()).isOnline();
				if (!isdeposit) {
					Toast.makeText(this, "您还未登录", Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(this, NewRechargeActivity.class));

				}
			}
			break;
		case R.id.btnRecharge:
			if (AppStatus.isGuest) {
				Toast.makeText(this, "您是游客，不能充值，请先登录或注册!",
						Toast.LENGTH_LONG).show();
			} else {
				Boolean isRecharge = ((AppStatus) this
						.getApplicationContext()).isOnline();
				if (!isRecharge) {
					Toast.makeText(this, "您还未登录", Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(this, NewRechargeActivity.class)
							);
				}
			}
			break;
		case R.id.btnHelp:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.btnAbout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.btnFeedback:
			// The back button is made visible and the feedback screen opened before
			// feedbackListener is registered for its results.
			UMFeedbackService.setGoBackButtonVisible();
			UMFeedbackService.openUmengFeedbackSDK(UserActivity.this);
			UMFeedbackService.setFeedBackListener(feedbackListener);
			break;
		case R.id.btnSetting:
			startActivity(new Intent(this, SetActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.log("UserActivity", "onCreate");

		// The user layout is installed as the view behind the sliding menu, not as the main
		// content.
		this.setBehindContentView(R.layout.main_tab_user);

		getSupportActionBar().hide();

		// customize the SlidingMenu
		SlidingMenu menu = getSlidingMenu();
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		// Lets a swipe anywhere on the screen open the menu, with 0.35 fade on the content behind.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Order matters: views are found first, then the state is drawn and headUrl named, and
		// doLogin starts before listeners are bound, so headUrl is set before onResume builds the
		// avatar path from it.
		findViews();
		
		showLoggedInState();
		
		//init user icon
		headUrl = FileNameUtil.md5("headurl_"+AppStatus.appIndex);

		// load user info
		doLogin();

		bindListeners();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Logger.log("UserActivity", "onNewIntent");
	}

	@Override
	protected void onStart() {
		super.onStart();

		Logger.log("UserActivity", "onStart");

	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.log("UserActivity", "onResume");

		// After a successful login the panel is redrawn and the task restarted. Otherwise the
		// cached avatar, name and account are shown directly.
		if (AppStatus.loginSucceeded) {
			// refresh user name, user account and portrait
			showLoggedInState();

			doLogin();

		} else {
			// The path joins iconDir and headUrl with no separator, so iconDir must end in one.
			File f = new File(iconDir + headUrl);
			if (f.exists()) {
				avatarView.setImageBitmap(FileUtil
						.loadBitmap(iconDir + headUrl));
			}

			nameText.setText(AppStatus.defaultSettings.getName());

			accountText.setText(AppStatus.defaultSettings.getAccount());
			
			// A missing avatar file triggers a reload. For example, with no file and needReload
			// true, doLogin runs twice, and the second call cancels the first if it is still
			// RUNNING.
			if (!f.exists()){
				doLogin();
			}
			
			if (needReload) {
				doLogin();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
