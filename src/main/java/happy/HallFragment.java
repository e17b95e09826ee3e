/*
 * Runs the live hall screen: a grid of areas, a grid of rooms for the selected area, a bottom bar
 * for the room the user is in, an event banner, a room invitation dialog and gift item pictures.
 * onActivityCreated finds the views first, starts the background refresh runnable, then calls
 * loadArea, which tries the local ChatDatabase and otherwise starts HallDataTask; a database hit
 * goes on to loadChannel, which falls back to RoomsDataTask the same way. Database access is
 * wrapped in synchronized blocks on AppStatus.lock, and each block opens and closes dbHelper
 * itself. The adapters, channelLoaded, bottomBar and both load tasks are static, so they outlive a
 * single fragment instance and other classes can reach them.
 */
package happy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import happy.application.AppStatus;
import happy.view.PullToRefreshView;
import happy.view.AreaAdapter;
import happy.view.ChannelAdapter;
import happy.view.LoadingDialog;
import happy.view.TitleBar;
import happy.view.HeaderRefreshListener;
import happy.view.FooterRefreshListener;
import happy.task.CallbackTask;
import happy.task.TaskListener;
import happy.task.HallDataTask;
import happy.task.RoomsDataTask;
import happy.db.ChatDatabase;
import happy.exception.SimpleException;
import happy.net.RoomSocket;
import happy.util.Logger;
import happy.util.XmlParser;
import happy.util.ApiClient;
import happy.util.ConfigUtil;
import happy.util.ArrayUtil;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NodeList;

/**
 * Acts as its own pull-to-refresh listener; each refresh posts a task object that receives this
 * fragment.
 */
@SuppressLint("ShowToast") public class HallFragment extends Fragment
	implements HeaderRefreshListener, FooterRefreshListener {
	private View rootView;
	private GridView areaGrid;
	/**
	 * Replaced on every database load of areas; the fragment also passes areaGrid to HallDataTask,
	 * which sets up the grid on the network path.
	 */
	public static AreaAdapter areaAdapter = null;
	private GridView channelGrid;
	public static ChannelAdapter channelAdapter = null;
	/**
	 * Set to true only when rooms come from the database here; onResume updates the bottom bar
	 * only after that has happened.
	 */
	public static boolean channelLoaded = false;
	/**
	 * Static, but reassigned by findViews each time the view is built, so it points at the latest
	 * inflated layout.
	 */
	public static LinearLayout bottomBar;
	private ImageView iconImage;
	private ImageView hintImage;
	private TextView countText;
	private TextView nicknameText;
	private CallbackTask itemConfigTask;
	// 页面下拉滚动控件
	PullToRefreshView refreshView;
	RelativeLayout bannerLayout;
	ImageView bannerImage;
	private Button bannerButton;
	
	
	Dialog inviteDialog;
	
	private Intent notificationIntent = new Intent(
			"happy88.push.Notification_Receiver");
	/**
	 * Stays -1 until onActivityCreated sees the app online or onResume copies AppStatus.appIndex;
	 * it is sent to the load tasks as "uid".
	 */
	private long userId = -1;
	LoadingDialog loadingDialog = null;
	private final int initialArea = 1;
	// 区域tab层
	private LinearLayout areaLayout;
	/**
	 * Index of the selected area, saved under "area_num" in onSaveInstanceState and restored in
	 * onActivityCreated.
	 */
	int areaNum = 0;
	private ChatDatabase dbHelper = null;
	/**
	 * Started on a new thread each time onActivityCreated runs.
	 */
	Runnable refreshRunnable = new HallLooperTask(this);

	/**
	 * Receives message 2 with the banner bitmap from loadBanner.
	 */
	Handler handler = new HallMessageHandler(this);


	/**
	 * Static, so a new load can cancel a still-running task even if that task was started by an
	 * earlier fragment instance.
	 */
	private static HallDataTask areaTask = null;
	private static RoomsDataTask channelTask = null;

	/**
	 * 判断是否有房间邀请
	 *
	 * @return 有邀请时为true
	 */
	public static boolean hasInvitation() {
		// Returns true only when an inviter name is set, a room id is available and inviteCount is
		// above 0. An empty roomId is filled from fallbackRoomId as a side effect; for example,
		// inviterName "A", roomId "", fallbackRoomId "123" and inviteCount 1 set roomId to "123"
		// and return true. If both room ids are empty, it returns false without checking the
		// count.
		boolean hasInvite = false;

		if (AppStatus.userProfile != null && AppStatus.userProfile.inviterName != null
				&& !AppStatus.userProfile.inviterName.equals("")) {
			if (AppStatus.userProfile.roomId == null
					|| AppStatus.userProfile.roomId.equals("")) {
				if (AppStatus.userProfile.fallbackRoomId != null
						&& !AppStatus.userProfile.fallbackRoomId.equals("")) {
					AppStatus.userProfile.roomId = AppStatus.userProfile.fallbackRoomId;
				} else {
					return hasInvite;
				}
			}

			if (AppStatus.userProfile.inviteCount > 0)   { //已有邀请
							hasInvite = true;
			}

		}

		return hasInvite;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.hall, container, false);
		return rootView;
	}


	@Override
	public void onDestroyView(){
		super.onDestroyView();
		Logger.log("hallFragment", "onDestroyView");	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.log("hallFragment", "onActivityCreated");
		// A saved state means the fragment was rebuilt. The global config is always reloaded when
		// appIndex is 0 or less, and only when defaultSettings is missing otherwise; a load
		// failure is only logged.
		if (savedInstanceState != null) {
			areaNum = savedInstanceState.getInt("area_num");
			try {
				if(AppStatus.appIndex > 0){
					AppStatus globalVariable = (AppStatus) getActivity().getApplicationContext();
					if(AppStatus.defaultSettings == null){
						new AppConfig(getActivity()).load();
					}
				} else {
					new AppConfig(getActivity()).load();
				}
			} catch (Exception e) {
				Logger.log("hallFragment", "系统状态改变，读取全局文件失败！");
			}

		}
		// Must exist before loadArea, which opens it.
		dbHelper = new ChatDatabase(getActivity());

		// The title bar and views must be set up before loadArea and setListeners, which use the
		// view fields.
		initTitleBar();
		findViews();
		if (((AppStatus) getActivity().getApplicationContext()).isOnline()) {
			userId = AppStatus.appIndex;
		}
		new Thread(refreshRunnable).start();
		// false allows the database cache to be used before any network request.
		loadArea(false);
		setListeners();

		fetchItemConfig();	
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.log("hallFragment", "onResume()");
		// Refreshed on every resume because the user can log in or out while the fragment is
		// hidden.
		userId = AppStatus.appIndex;		
		// Before the first room list has loaded, the bottom bar is left untouched.
		if(channelLoaded){
			try {
				userId = AppStatus.appIndex;
				Logger.log(
						"hallFragment",
						"onResume error:AppStatus.MYID,UserName---"
								+ AppStatus.appIndex
								+ ","
								+ ((AppStatus) getActivity()
										.getApplicationContext()).defaultSettings
								+ ((((AppStatus) getActivity()
										.getApplicationContext()).defaultSettings == null) ? "m_UserInfo为空"
										: ((AppStatus) getActivity()
												.getApplicationContext()).defaultSettings
												.getUserName()));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
           if(AppStatus.chatRoom!=null){
			try {
				// A loginResult of 0 shows the bar; any other value hides it even while chatRoom
				// is set.
				if (RoomSocket.loginResult == 0) {
					bottomBar.setVisibility(View.VISIBLE);
				} else {
					bottomBar.setVisibility(View.GONE);
				}

				if (AppStatus.currentRoom != null) {
					countText.setText("("
							+ String.valueOf(AppStatus.currentRoom
									.getRoomId()) + ")"
							+ AppStatus.currentRoom.getRoomName());
				}
				// The session token is shown in the nickname field; when it is empty the field is
				// cleared.
				if (!TextUtils.isEmpty(AppStatus.sessionToken))
					nicknameText.setText(AppStatus.sessionToken);
				else
					nicknameText.setText("");
			
				// 加载当前房间的图标
				String imgPath = AppStatus.currentRoom.getIconUrl();
				// loadIcon only reads a cached file; it does not download the icon.
				loadIcon(imgPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
          }else{
			bottomBar.setVisibility(View.GONE);
		}

		}
		// Reports the resume to the analytics agent.
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onActivityCreated so the same area stays selected after recreation.
		outState.putInt("area_num", areaNum);
		Logger.log("hallFragment", "onSaveInstanceState--" + outState);
	}

	/**
	 * Saves the body of an HTTP GET to a file in 1024-byte chunks. Errors, including
	 * OutOfMemoryError, are printed and never thrown, so the caller can only judge success by the
	 * file.
	 */
	void downloadFile(String url, String file) {
		final int bufferSize = 1024;

		// Define an InputStream for reading data from the Web.
		InputStream inputStream = null;

		FileOutputStream outputStream = null;
		// Open a connection to the Web service
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet method = new HttpGet(url);

		HttpResponse response;

		try {
			response = httpClient.execute(method);
			// Integer division keeps only the status class; for example, 404 / 100 = 4, so the
			// method returns before creating the file.
			if (response.getStatusLine().getStatusCode() / 100 != 2)
				return;
			HttpEntity entity = response.getEntity();
			long totalSize = entity.getContentLength();
			inputStream = entity.getContent();
			if (inputStream != null) {
				outputStream = new FileOutputStream(file);
				// Using the bufferSize variable, define a buffer,
				// and a counter for the number of bytes that are read.
				byte data[] = new byte[bufferSize];
				int byteCount = 0;

				// Read bytes from the Web site, and write them to a file.
				// The read method will return -1 when no more data remains
				// to be read.
				while ((byteCount = inputStream.read(data)) != -1) {
					outputStream.write(data, 0, byteCount);
				}
			}
			// Ensure all the bytes have been written out to the file,
			// and close the streams.
			outputStream.flush();
			if (outputStream != null)
				outputStream.close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed separately so a failure closing one still lets the other
			// close.
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The do/while(false) lets break jump straight to the network path. Debug mode or a config
	 * change skips the cache; otherwise up to 10 cached areas fill the grid, the saved area is
	 * selected and its rooms load, and the method returns. An empty cache or any exception falls
	 * through to HallDataTask.
	 */
	void loadArea(boolean isSystemConfigChanged) {		
		do {
			if(AppStatus.isDebug
			   || isSystemConfigChanged){ 
					break;
			}
			boolean result = false;
			try{				
				// Locks on AppStatus.lock so other code that uses the same lock cannot use the
				// database at the same time.
				synchronized(AppStatus.lock){
					dbHelper.open();				
					result = dbHelper.hasRoomClasses();
					if (result) {
						ArrayList list = dbHelper.queryRoomClasses(10);
						
						Logger.log("hallFragment", "获取分区数据 from db,list = " + ArrayUtil.toText(list));
						// Divider width is set from the list before the adapter is attached.
						HallDataTask.updateDividerWidth(getActivity(), list);
						areaAdapter = new AreaAdapter(getActivity(), list);
						areaGrid.setAdapter(areaAdapter);					
						areaAdapter.setSelection((areaNum < 0) ? 0 : areaNum);
						// isSystemConfigChanged is always false at this point, so loadChannel may
						// also use its cache.
						loadChannel(isSystemConfigChanged, areaAdapter.getItemId(areaNum));
					}
					dbHelper.close();
				}
			
				// 已从数据库加载，不再异步请求
				if (result) {
					return;
				}
			} catch (Exception e){				
				// Closes the database on error, then falls through to the network request.
				dbHelper.close();		
				e.printStackTrace();
			}
		} while (false);
		
		HashMap<String, Object> channelMap = new HashMap<String, Object>();
		channelMap.put("uid", userId);

		// Only a running task is cancelled; a finished one is simply replaced.
		if(areaTask != null)
			if (areaTask.getStatus() == AsyncTask.Status.RUNNING)
				areaTask.cancel(true);
		
		areaTask = new HallDataTask(getActivity(), areaGrid, areaLayout, userId, channelGrid,areaNum, isSystemConfigChanged);
		areaTask.execute(channelMap);
	}

	/**
	 * Follows the same cache-then-network pattern as loadArea, reading up to 30 cached rooms for
	 * areaId. channelLoaded is set here only on the database path.
	 */
	void  loadChannel(boolean isSystemConfigChanged, long areaId) {
		Logger.log("hallFragment", "isSystemConfigChanged="+ isSystemConfigChanged);
		do{
			if(AppStatus.isDebug
			   || isSystemConfigChanged){ 
					break;
			}
			boolean result = false;
			try {
				// 快速加载数据				
				synchronized(AppStatus.lock){
					dbHelper.open();				
					result = dbHelper.hasRoomsByClass(areaId);
					if (result) {
						ArrayList list = dbHelper.queryRoomsByClass(areaId, 30);
						Logger.log("hallFragment", "获取分区数据 from db,list = " + ArrayUtil.join(list));
						channelAdapter = new ChannelAdapter(getActivity(), list);
						channelGrid.setAdapter(channelAdapter);
						HallFragment.channelLoaded = true;
					}
					dbHelper.close();
				}
				if (result) {
					return;
				}
			} catch (Exception e){		
				dbHelper.close();
				e.printStackTrace();
			}

		} while (false);
	
		//异步加载数据
		HashMap<String, Object> channelMap = new HashMap<String, Object>();
		channelMap.put("uid", userId);
		// "cid" selects the area whose rooms the server returns.
		channelMap.put("cid", areaId);

		if(channelTask != null)
			if (channelTask.getStatus() == AsyncTask.Status.RUNNING)
				channelTask.cancel(true);
		
		channelTask = new RoomsDataTask(getActivity(), channelGrid, false);
		channelTask.execute(channelMap);
	}

	/**
	 * Runs only when AppStatus.vibrateEnabled is set, choosing the test or production endpoint
	 * from AppStatus.testMode. A "url" field makes the banner image open that page when tapped. A
	 * "pic" field is loaded as a bitmap and sent to the handler, and the close button is wired
	 * only when the bitmap loads.
	 */
	final void loadBanner() {
		String bannerIcon = null, targetUrl = null;

		Bitmap icon = null;

		if (AppStatus.vibrateEnabled) {

			String domainUrl = "";
			if (AppStatus.testMode) {
				Logger.log("hallFragment", "test环境");
				domainUrl = "http://mtest.demo-live.example/v2/room/talkevent.aspx?action=banner";
			} else {
				Logger.log("hallFragment", "正式环境");
				domainUrl = "http://m.live-hall.example//v2/room/talkevent.aspx?action=banner";
			}
			if(domainUrl != null){
				Logger.log("hallFragment", "bannerUrl：" + domainUrl);
				// The reply is parsed as JSON; a null reply leaves the banner untouched.
				String response = ApiClient.getInstance().getBannerUrl(domainUrl);
				Logger.log("hallFragment", "banner图片路径："+ response);
				if(response != null){
					try {
						JSONObject result = new JSONObject(
								response);
						if (!result.isNull("pic"))
							bannerIcon = result.getString("pic");
						if (!result.isNull("url"))
						{
							targetUrl = result.getString("url");
							if(targetUrl != null){
								bannerImage.setOnClickListener(new SpecialActivityClickListener(this, targetUrl));
							} else {
								Toast.makeText(getActivity(), "活动跳转失败", 0).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (bannerIcon != null) {
						try {
							icon = FileUtil
									.loadBitmap(new URL(
											bannerIcon));
							if (icon != null) {
								// 2: 显示banner图片
								handler.obtainMessage(
										2, icon)
										.sendToTarget();
								bannerButton
										.setOnClickListener(new HallCloseBannerListener(
												this));
							} else {
								Toast.makeText(getActivity(), "活动图片加载失败", 0).show();
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 加载头像
	 * 
	 * @param imgPath
	 *            图片路径
	 */
	private void loadIcon(String imgPath) {
		try {

			String root = getActivity().getFilesDir().getAbsolutePath();

			String path = FileUtil.resolveDir(
					"/happy88/icon/", root + "/icon/");
			String savePath = FileNameUtil.md5(imgPath);
			File file = new File(path + savePath);
			// 创建一个代表本地文件的File对象
			if (file.exists()) {
				Bitmap icon = FileUtil
						.loadBitmap(path + savePath);
				if (icon != null) {
					iconImage.setImageBitmap(icon);
				}

			}
		} catch (SimpleException e) {
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Both buttons show images instead of text: the left one toggles the user panel and the right
	 * one opens search.
	 */
	private void initTitleBar() {
		RelativeLayout layout = (RelativeLayout) rootView
				.findViewById(R.id.hall_title);
		TitleBar titleBar = new TitleBar(layout, "直播大厅", true, true, "查找");
		titleBar.getLeftButton().setText(""); //去掉按钮文字
		titleBar.getRightButton().setText("");
		titleBar.getLeftButton().setBackgroundResource(R.drawable.title_user);
		titleBar.getRightButton().setBackgroundResource(R.drawable.title_search);
		titleBar.getLeftButton().setOnClickListener(new UserToggleListener(this));
		titleBar.getRightButton().setOnClickListener(new HallSearchClickListener(this));

	}

	private void findViews() {
		bannerLayout = (RelativeLayout) rootView.findViewById(R.id.bannerlayout);
		bannerImage = (ImageView) rootView.findViewById(R.id.banner_image);	
		bannerButton = (Button) rootView.findViewById(R.id.close_bannerbtn);
		refreshView = (PullToRefreshView) rootView.findViewById(R.id.pulltorefreshview);
		areaLayout = (LinearLayout) rootView.findViewById(R.id.area_layout);
		areaGrid = (GridView) rootView.findViewById(R.id.area_list);
		// A transparent selector hides the default highlight on grid items.
		areaGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		channelGrid = (GridView) rootView.findViewById(R.id.channel_list);
		channelGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		bottomBar = (LinearLayout) rootView.findViewById(R.id.bottom_bar);
		iconImage = (ImageView) rootView.findViewById(R.id.icon_image);
		hintImage = (ImageView) rootView.findViewById(R.id.hint_image);
		countText = (TextView) rootView.findViewById(R.id.count_text);
		nicknameText = (TextView) rootView.findViewById(R.id.nickname_text);
	}

	/**
	 * The fragment itself is registered for header and footer refresh; both are handled below.
	 */
	private void setListeners() {
		areaGrid.setOnItemClickListener(new HallItemClickListener(this));
		channelGrid.setOnItemClickListener(new HallRoomItemClickListener(this));
		bottomBar.setOnClickListener(new HallJoinRoomListener(this));
		hintImage.setOnClickListener(new HallExitRoomListener(this));
        //下拉刷新
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * Finishes and clears the global chat room, hides the bottom bar and turns off debug mode. It
	 * then asks a registered ChatRoom activity, if there is one, to exit with false; any exception
	 * there is ignored.
	 */
	final void exitRoom() {
		if (AppStatus.chatRoom != null) {
			AppStatus.chatRoom.finish();
			AppStatus.chatRoom = null;
			bottomBar.setVisibility(View.GONE);
			if (AppStatus.isDebug) {
				AppStatus.isDebug = false;
			}
		} else {
			bottomBar.setVisibility(View.GONE);
		}
		
		/*
		 * 是否有需要关闭的房间界面
		 */
			
			try {
				if(AppStatus.findActivity("ChatRoom") != null){
					((ChatRoom)AppStatus.findActivity("ChatRoom")).exitRoom(false);
				}				
			} catch (Exception e) {
			}

	}

	/**
	 * A running earlier task is cancelled before a new one starts; results go to
	 * itemConfigCallback.
	 */
	private void fetchItemConfig() {
		if (itemConfigTask != null) {
			if (itemConfigTask.getStatus() == AsyncTask.Status.RUNNING) {
				itemConfigTask.cancel(true);
				itemConfigTask = null;
			}
		}
		itemConfigTask = new CallbackTask(itemConfigCallback);
		itemConfigTask.execute();
	}

	/**
	 * Set at construction, so it exists before onActivityCreated calls fetchItemConfig.
	 */
	private TaskListener itemConfigCallback = new ItemConfigLoader(this);


	
	/**
	 * Marks the current user's messages read in one transaction; a failure is ignored. The
	 * database is still closed and the broadcast is still sent.
	 */
	final void sendNotificationBroadcast() {
		synchronized(AppStatus.lock){
			try{
				dbHelper.open();		
				dbHelper.beginTransaction();
				dbHelper.markRead(AppStatus.appIndex, 0);
				dbHelper.commitTransaction();
			} catch (Exception e){
			}
			dbHelper.close();		
			getActivity().sendBroadcast(notificationIntent);
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Both refresh paths wait 0x000000c8 milliseconds before running their task on the view's
		// thread.
		refreshView.postDelayed(new HallRefreshTask(this), 0x000000c8);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new HallDisplayTask(this), 0x000000c8);
	}

	/**
	 * hasInvitation may fill roomId first, so the dialog's enter button sees a room id.
	 */
	final void showInviteDialog() {
		if(hasInvitation()){
	 		String inviteText = AppStatus.userProfile.inviterName + "刚刚给您发来一个房间邀请~";
	 		inviteDialog = new AlertDialog.Builder(getActivity())
	                .setTitle("邀请信息")
	                .setMessage(inviteText)
	                .setPositiveButton("进入房间", new HallEnterRoomDialogListener(this))
	                .setNeutralButton("取消", new HallNoOpDialogListener(this))
	                .create();
	  		inviteDialog.show();
        }
	}
	
	/**
	 * The dialog is created once; later calls show it again with the first message.
	 */
	protected void showLoading(String message) {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(getActivity(), message);
		loadingDialog.show();
	}

	/**
	 * Test mode uses a fixed test root URL; otherwise the root comes from the "ItemPicRootURL"
	 * config value, with a fixed default when that is missing. The XML is read as GB2312 from the
	 * test resource in test mode; otherwise from the saved itemconfig.xml, then from the bundled
	 * copy. Every picname node goes to GiftImageDownloadThread.
	 */
	final void downloadItemPics() {
		String rootUrl = null;
		boolean success = false;
		if (AppStatus.testMode)
			rootUrl = "http://img.demo-live.example/ClientConfigppTest/item/";
		else {
			rootUrl = ConfigUtil.getValue(getActivity(), "ItemPicRootURL");
			if (rootUrl == null)
				rootUrl = "http://img.live-hall.example/ClientConfigX/item/";
		}
		
		XmlParser parser = new XmlParser();
		try {
			if (AppStatus.testMode) {
				success = parser.load(getResources().openRawResource(
						R.raw.itemconfig_test), "GB2312");
				if (!success) {
					Logger.log("hallFragment", "没有找到文件R.raw.itemconfig_test文件");
					return;
				}
			} else {
				try {
					success = parser.load(getActivity().openFileInput(
							"itemconfig.xml"), "GB2312");
				} catch (Exception e) {
					Logger.log("hallFragment", "没有找到文件itemconfig.xml文件");
				}
				if (!success) {
					success = parser.load(getResources().openRawResource(
							R.raw.itemconfig), "GB2312");
					if (!success) {
						Logger.log("hallFragment", "没有找到文件R.raw.itemconfig文件");
						return;
					}
				}
			}

			if (!parser.selectPath("//items")) {
				Logger.log("hallFragment", "SelectNodeToList //items 失败");
			} else {
				// Picture names are read only when the items node is found and queried.
				if (parser.queryNode(false) != null) {
					// 开始加载礼物资源
					NodeList paths = parser.selectNodes("//picname");
					new GiftImageDownloadThread(this, rootUrl, paths).start();
				} else
					Logger.log("hallFragment", "没有读取到礼物items");
			}
		} catch (Exception e) {
			Logger.log("hallFragment", "没有找到文件，或出现其他异常时");
			e.printStackTrace();
		}
	}

	/**
	 * Loads the item config from the same sources as downloadItemPics and reads the NewVer value
	 * of the items node.
	 */
	final int getItemConfigVersion() {
		boolean success = false;
		// AppStatus.port is returned unchanged when no config loads, the items node is missing, or
		// NewVer fails to parse, since the parse exception is caught below.
		int version = AppStatus.port;
		XmlParser parser = new XmlParser();
		try {
			if (AppStatus.testMode) {
				success = parser.load(getResources().openRawResource(
						R.raw.itemconfig_test), "GB2312");
				if (!success) {
					Logger.log("hallFragment", "没有找到文件R.raw.itemconfig_test文件");
					return version;
				}
			} else {
				try {
					success = parser.load(getActivity().openFileInput(
							"itemconfig.xml"), "GB2312");
				} catch (Exception e) {
					Logger.log("hallFragment", "没有找到文件itemconfig.xml文件");
				}
				if (!success) {
					success = parser.load(getResources().openRawResource(
							R.raw.itemconfig), "GB2312");
					if (!success) {
						Logger.log("hallFragment", "没有找到文件R.raw.itemconfig文件");
						return version;
					}
				}
			}
			if (!parser.selectPath("//items")) {
				Logger.log("hallFragment", "SelectNodeToList 失败");
			} else {
				parser.queryNode(true);
				if (parser.queryNode(false) != null) {
					// For example, a NewVer of "12" returns 12; text that is not a number is
					// caught below, and the fallback is kept.
					version = Integer.parseInt(parser
							.getValue("NewVer"));
					Log.i("hallFragment", "getItemConfigVer本地版本号:" + version);
				} else
					Logger.log("hallFragment", "QueryNode 失败");
			}
		} catch (Exception e) {
			Logger.log("hallFragment", "getItemConfigVer 没有找到文件，或出现其他异常时");
			e.printStackTrace();
		}
		return version;
	}

	List pendingItems = new ArrayList();
}
