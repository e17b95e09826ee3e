/*
 * A Fragment that shows topics or rooms in three tabbed grids under an advertising banner gallery,
 * and a bar for the chat room the user is in. When the "BickerOpen" config value is "1",
 * onActivityCreated binds the views, loads the banner ads and loads the first tab's list. Offline,
 * lists and ads come from ChatDatabase under AppStatus.lock. Online, they come from BickerDataTask
 * and BickerAdLoadTask, which report back through the handler. Tab clicks slide a cursor, recolor
 * the labels, and load an empty grid on first view. onResume applies play counts saved in
 * SharedPreferences and shows or hides the room bar.
 */
package happy;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import happy.application.AppStatus;
import happy.format.ListFormatter;
import happy.model.RoomInfo;
import happy.db.ChatDatabase;
import happy.exception.SimpleException;
import happy.net.RoomSocket;
import happy.task.BickerAdLoadTask;
import happy.task.BickerDataTask;
import happy.util.ConfigUtil;
import happy.util.FileNameUtil;
import happy.util.FileUtil;
import happy.util.Logger;
import happy.view.BannerAdapter;
import happy.view.BickerAdapter;
import happy.view.FooterRefreshListener;
import happy.view.GridViewMy;
import happy.view.GuideGallery;
import happy.view.HeaderRefreshListener;
import happy.view.LoadingDialog;
import happy.view.NoticeDialog;
import happy.view.PageIndicator;
import happy.view.PullToRefreshView;
import happy.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BickerFragment extends Fragment implements View.OnClickListener,HeaderRefreshListener,
FooterRefreshListener {
	/**
	 * currentTab is 0 to 2, matching the tags and the index order of tabLayouts and tabTextViews;
	 * pageOne to pageThree are each tab's page number handed to BickerDataTask, reset to 1 on
	 * header refresh.
	 */
	int currentTab=0,pageOne=1,pageTwo=1,pageThree=1;
	private final int startTab=0;
	/**
	 * Static, so it is shared by every instance; here it is set only after a list is filled from
	 * the database, and onResume shows the room bar only while it is true.
	 */
	public static boolean bickerLoaded=false;
	private View rootView;
	private BickerDataTask listTask;
	private ChatDatabase bickerDao=null;
	PullToRefreshView refreshView;
	/**
	 * Static, so a new fragment instance reuses them; a null adapter is passed straight into
	 * BickerDataTask when a tab has not been loaded yet.
	 */
	public static BickerAdapter bickerAdapterFirst=null,bickerAdapterSecond=null,
						bickerAdapterThird=null;
	public static BannerAdapter bannerAdapter=null;
	public static List adList;
	private BickerAdLoadTask adTask;
	LoadingDialog loadingDialog=null;
	private GridViewMy gridOne,gridTwo,gridThree;
	private GuideGallery bannerGallery;
	PageIndicator pageIndicator;
	private ImageView avatarImage,actionImage,cursorImage;
	public static LinearLayout bickerContainer;
	TextView titleText;
	private TextView textviewTab1,textviewTab2,textviewTab3;
	private TextView userInfoText,nickText;
	TextView emptyText;
	private boolean welcomeShown=false;
	/**
	 * Pixel width of the screen, set in onActivityCreated before bindViews, because setupCursor
	 * divides it by three.
	 */
	private int screen_w;
	/**
	 * Cursor x positions for tabs 1 and 2, one and two thirds of screen_w; for a 1080-pixel width
	 * they are 360 and 720, and tab 0 sits at 0.
	 */
	private int offset_one;
	private int offset_two;
	private List tabTextViews=new ArrayList();
	private List tabLayouts=new ArrayList();
	private Animation animation=null;
	/**
	 * Passed to each BickerDataTask; onResume also sends it message 3 after changing play counts.
	 */
	Handler handler=new BickerHandler(this);
		int unusedW;
		int unusedX;
		int unusedY;
		int unusedZ;
		String unusedA;
		String unusedB;
		String unusedC;
		String unusedD;
		String unusedE;
		String unusedF;
		String unusedG;
	/**
	 * The topic or room tapped last in a grid. The open runnables hand these to HistoryBicker,
	 * and roomType 2 or 5 (a live room) opens ChatRoom instead.
	 */
	int topId,roomId,playNum,roomType;
	String bickerName,bickerUrl,roomName,mainUidx,videoUrl,voiceUrl,createTime,selectedRoomCode;
	/** A voice still playing when a replay opens; it is stopped first. */
	happy.util.AdapterCallback currentTask;
	
	/**
	 * The new tab turns black and the old one the blue color; only the current tab is made
	 * unclickable, so onClick fires only for a different tab.
	 */
	private void updateTabColors(int position,int oldPosition){
		((TextView) tabTextViews.get(position)).setTextColor(Color.BLACK);
		int fontColor=Color.parseColor("#3280c1");
		((TextView) tabTextViews.get(oldPosition)).setTextColor(fontColor);
		((View) tabLayouts.get(oldPosition)).setClickable(true);
		((View) tabLayouts.get(position)).setClickable(false); 
	}
	
	/**
	 * When not in debug and not forced, reads up to 6 ads from the database; if there are any, it
	 * builds the banner from them and skips the network. Otherwise a new BickerAdLoadTask fills
	 * the gallery, and a running one is cancelled first.
	 */
	private void initAd(boolean forceRefresh){
		boolean useDb=false;
		Logger.debug("BickerFragment","initAd start");
		boolean isNetTask=true;
		if(!AppStatus.isDebug){
			if(!forceRefresh){
				try
				{ 
					// Database access is serialized with any other code that locks AppStatus.lock.
					synchronized(AppStatus.lock){
						bickerDao.open();
						useDb=bickerDao.hasBickerAds();
						if(useDb){
							adList=bickerDao.queryBickerAds(6);
							Logger.debug("BickerFragment", "获取抬杠页广告数据 from db,list = "+ListFormatter.formatAds(adList));
							pageIndicator.setMaxPage(adList.size());
							bannerAdapter=new BannerAdapter(getActivity(),adList);
							bannerGallery.setAdapter(bannerAdapter);
							isNetTask=false;
						}
						bickerDao.close();
					}
				}catch(Exception e)
				{
					bickerDao.close();
					e.printStackTrace();
				}
			}
		}
	
		if(isNetTask){
			if(adTask!=null&&adTask.getStatus()==AsyncTask.Status.RUNNING){
				adTask.cancel(true); //如果Task还在运行，则先取消它
			}
			adTask=new BickerAdLoadTask(getActivity(),rootView,bannerGallery,pageIndicator);
			adTask.execute(new HashMap[] {});
		}
	}
	
	/**
	 * The button texts are blanked so only the background drawables show; the left button toggles
	 * the menu and the right one goes to BickerTabClickListener.
	 */
	private void initTitleBar(){
		RelativeLayout header=(RelativeLayout)rootView.findViewById(R.id.rl_micro_talkonlineheaderzone);
		TitleBar titleBar=new TitleBar(header,"真想聊",true,true,"查找");
		titleBar.getLeftButton().setText(""); 
		titleBar.getRightButton().setText("");  
		titleBar.getLeftButton().setBackgroundResource(
				R.drawable.create_btn_selecter
				);
		titleBar.getRightButton().setBackgroundResource(R.drawable.menu_btn_selecter);  
		titleBar.getLeftButton().setOnClickListener(new ToggleMenuListener(this));
		titleBar.getRightButton().setOnClickListener(new BickerTabClickListener(this));
	}
	
	/**
	 * The cached avatar file is named by the md5 of the icon name inside the icon directory; the
	 * avatar is replaced only when that file exists and decodes to a bitmap, and a SimpleException
	 * is silently ignored.
	 */
	private void loadIcon(String icon){
		try
		{

			String file_path = getActivity().getFilesDir().getAbsolutePath();
			String iconPath=FileUtil.getDirPath("/happy88/icon/", file_path
					+ "/icon/");
			iconPath=iconPath+FileNameUtil.md5(icon);
			if(new File(iconPath).exists()){
				Bitmap bitmapIconImg=FileUtil.loadBitmap(iconPath);
				if(bitmapIconImg!=null)
				avatarImage.setImageBitmap(bitmapIconImg); 
			}
		}
		 catch(SimpleException se1){
			// 不报错
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Offline, it reads up to 20 rows for the current tab and puts a new adapter into that tab's
	 * grid; if the database has none, the grid is left as it was. Online, it starts a
	 * BickerDataTask with the tab's grid, adapter, page and tab index, after cancelling one still
	 * running.
	 */
	final void loadBickerList(){
		Logger.debug("BickerFragment", "initBickerList.. 刷新抬杠");
		AppStatus myApp=(AppStatus)getActivity().getApplicationContext();
		int bickerState=currentTab;
		boolean useDb=false;
		int getPageCount=20;
		/**判断有无网络，无网络使用数据库*/
		if(!myApp.isOnline()){
			try
			{
				synchronized(AppStatus.lock){
					bickerDao.open();
					useDb=bickerDao.hasBicker(currentTab);
					if(useDb){
						ArrayList list=bickerDao.queryBickers(bickerState,getPageCount);
						Logger.debug("BickerFragment", "获取抬杠数据 from db,list = "+ListFormatter.formatBickers(list));
						// bickerState is a copy of currentTab, so each branch fills only the grid
						// of the tab on screen.
						if(bickerState==0){
							bickerAdapterFirst=new BickerAdapter(getActivity(), list);
							gridOne.setAdapter(bickerAdapterFirst);
						}
						else if(bickerState==1){
							bickerAdapterSecond=new BickerAdapter(getActivity(), list);
							gridTwo.setAdapter(bickerAdapterSecond);
						}
						else if(bickerState==2){
							bickerAdapterThird=new BickerAdapter(getActivity(), list);
							gridThree.setAdapter(bickerAdapterThird);
						}
						emptyText.setVisibility(View.GONE);
						bickerLoaded=true;
					}
					bickerDao.close();
				}
			}catch(Exception e)
			{
				bickerDao.close();
				e.printStackTrace();
			}
		}else{
			HashMap postParames=new HashMap();
			if(listTask!=null&&listTask.getStatus()==AsyncTask.Status.RUNNING){
				listTask.cancel(true);
			}
			if(currentTab ==0){
				listTask=new BickerDataTask(getActivity(),gridOne,bickerAdapterFirst,pageOne,currentTab,
						handler);
			}else if(currentTab ==1){
				listTask=new BickerDataTask(getActivity(),gridTwo,bickerAdapterSecond,pageTwo,currentTab,
						handler);
			}
			else if(currentTab ==2){
				listTask=new BickerDataTask(getActivity(),gridThree,bickerAdapterThird,pageThree,currentTab,
						handler);
			}
			// The parameter map passed to the task is empty.
			listTask.execute(new HashMap[]{postParames});
		}
	}

	/**
	 * Needs rootView from onCreateView and screen_w from onActivityCreated. The banner height is
	 * 124 dp converted to pixels with rounding: at density 2.0 that is (int)(248 + 0.5) = 248.
	 */
	private void bindViews(){
		refreshView=(PullToRefreshView) rootView.findViewById(R.id.pullrapdadd_refresh_root);
		gridOne=(GridViewMy)rootView.findViewById(R.id.content_grid_first);
		gridTwo=(GridViewMy)rootView.findViewById(R.id.content_grid_second);
		gridThree=(GridViewMy)rootView.findViewById(R.id.content_grid_three); 
		
		emptyText=(TextView)rootView.findViewById(R.id.textview_empty);
		titleText=(TextView)rootView.findViewById(R.id.sdkRoomTitle);
		bannerGallery=(GuideGallery)rootView.findViewById(R.id.bannerGallery);
		pageIndicator=(PageIndicator)rootView.findViewById(R.id.bickerPageIndicator);
		bickerContainer=(LinearLayout)rootView.findViewById(R.id.bickerContainer);
		avatarImage=(ImageView)rootView.findViewById(R.id.avatarImage);
		actionImage=(ImageView)rootView.findViewById(R.id.actionImage);
		userInfoText=(TextView)rootView.findViewById(R.id.userInfoText);
		nickText=(TextView)rootView.findViewById(R.id.nickText);
		DisplayMetrics dm=getActivity().getResources().getDisplayMetrics();
		float density=dm.density;
		int gallery_H=(int) (124*density+0.5f);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)bannerGallery.getLayoutParams();
		lp.height=gallery_H;
		bannerGallery.setLayoutParams(lp);
		Logger.debug("BickerFragment", "广告的高度:"+gallery_H+",窗口比例:"+density);
		cursorImage=(ImageView)rootView.findViewById(R.id.cursor);
		setupCursor();
		bindTabs();
		bindTabClicks();
	}
	
	/**
	 * The cursor is one third of the screen wide, the width of one tab; the matrix shifts its
	 * drawn image right by that width inside the view.
	 */
	private void setupCursor(){
		int ww=screen_w/3;//ww为滚动线宽度
		cursorImage.getLayoutParams().width=ww;
		Matrix matrix=new Matrix();
		matrix.postTranslate(ww, 0);
		cursorImage.setImageMatrix(matrix);
	}					
	
	/**
	 * The lists are cleared before filling so a second call does not double them; list index, tag
	 * and tab number all agree, and tab 0 starts black as the first tab.
	 */
	private void bindTabs(){
		textviewTab1=(TextView)rootView.findViewById(R.id.text_tab_one);
		textviewTab2=(TextView)rootView.findViewById(R.id.text_tab_second);
		textviewTab3=(TextView)rootView.findViewById(R.id.text_tab_third);
		LinearLayout tabLayoutOne=(LinearLayout)rootView.findViewById
				(R.id.tab_layout_one);
		LinearLayout tabLayoutTwo=(LinearLayout)rootView.findViewById
				(R.id.tab_layout_two);
		LinearLayout tabLayoutThree=(LinearLayout)rootView.findViewById
				(R.id.tab_layout_three);
		tabLayoutOne.setTag(0);
		tabLayoutTwo.setTag(1);
		tabLayoutThree.setTag(2);
		tabTextViews.clear();
		tabLayouts.clear();
		tabTextViews.add(textviewTab1);
		tabTextViews.add(textviewTab2);
		tabTextViews.add(textviewTab3);
		tabLayouts.add(tabLayoutOne);
		tabLayouts.add(tabLayoutTwo);
		tabLayouts.add(tabLayoutThree);
		textviewTab1.setTextColor(Color.BLACK);
	}
	
	/**
	 * All three tab layouts route to this fragment's onClick; the starting tab is made unclickable
	 * to match updateTabColors.
	 */
	private void bindTabClicks(){
		for(int i=0;i<tabLayouts.size();i++){
			((View) tabLayouts.get(i)).setOnClickListener(this);
		}
		((View) tabLayouts.get(currentTab)).setClickable(false);
	}
	
	/**
	 * Each grid has its own item-click listener, the room bar enters or exits the room, and both
	 * pull directions call back into this fragment.
	 */
	private void bindListeners(){
		gridOne.setOnItemClickListener(new BickerItemClickListener2(this));
		bickerContainer.setOnClickListener(new EnterRoomClickListener(this));
		actionImage.setOnClickListener(new ExitRoomClickListener(this));
		bannerGallery.setOnItemSelectedListener(new BannerSelectedListener(this));
		bannerGallery.setOnItemClickListener(new RoomItemClickListener2(this));
		gridTwo.setOnItemClickListener(new BickerItemClickListener3(this));
		gridThree.setOnItemClickListener(new BickerItemClickListener(this));
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
	}
	
	/**
	 * Tab 0 is never reloaded here because onActivityCreated loads it. Tabs 1 and 2 call
	 * loadBickerList only while their grid is empty, and only tab 1 shows the empty text during
	 * that load.
	 */
	private void updateTabVisibility(){
		if(currentTab==0){
			emptyText.setVisibility(View.GONE);
			gridOne.setVisibility(View.VISIBLE);
			gridTwo.setVisibility(View.GONE);
			gridThree.setVisibility(View.GONE);
		}else if(currentTab==1){
			gridOne.setVisibility(View.GONE);
			gridTwo.setVisibility(View.VISIBLE);
			gridThree.setVisibility(View.GONE);
			if(gridTwo.getCount()==0){
				emptyText.setVisibility(View.VISIBLE);
				loadBickerList();
			}
			else
				emptyText.setVisibility(View.GONE);
		}else{
			emptyText.setVisibility(View.GONE);
			gridOne.setVisibility(View.GONE);
			gridTwo.setVisibility(View.GONE);
			gridThree.setVisibility(View.VISIBLE);
			if(gridThree.getCount()==0){
				loadBickerList();
			}
		}
	}
	
	 
	/**
	 * Finishes and clears AppStatus.chatRoom and turns off debug mode when a room exists; the bar
	 * is hidden either way. Any ChatRoom activity still registered is then asked to
	 * exitRoom(false), and errors there are ignored.
	 */
	public void closeChatRoom(){
		if(AppStatus.chatRoom!=null){
			AppStatus.chatRoom.finish();
			AppStatus.chatRoom=null;
			bickerContainer.setVisibility(View.GONE);
			if(AppStatus.isDebug)
				AppStatus.isDebug=false;
		}
		else
			bickerContainer.setVisibility(View.GONE);
		try
		{
			if(AppStatus.findActivity("ChatRoom")!=null)
				((ChatRoom) AppStatus.findActivity("ChatRoom")).exitRoom(false);
		}catch(Exception e)
		{
			
		}
	}
	 
	/**
	 * Forces network ads, moves the current tab back to page 1 and reloads. The spinner is ended
	 * at once, without waiting for the tasks to finish.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		initAd(true);
		if(currentTab==0)
		pageOne=1;
		else if(currentTab==1)
			pageTwo=1;
		else
			pageThree=1;
		loadBickerList();
		
		refreshView.onHeaderRefreshComplete();
	}
	
	/**
	 * The dialog is built once, with the first message; later calls reuse it and ignore msg.
	 */
	public void showLoading(String msg){
		if(loadingDialog==null)
			loadingDialog=new LoadingDialog(getActivity(), msg);
		loadingDialog.showDialog();
	}
	/**
	 * The footer load runs in BickerRefreshRunnable 200 ms later, posted on the refresh view.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new BickerRefreshRunnable(this), 200);

	}
	
 
	/**
	 * The offline notice shows at most once per instance, only with no network and
	 * appRunningEnvironment 0. Everything else needs "BickerOpen" to be "1"; otherwise the views
	 * stay unbound and the listeners unset.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Logger.debug("BickerFragment", "onActivityCreated");
		SharedPreferences sdkPrefs =getActivity().getSharedPreferences(
				"happy88Properties", 0);
		int runEnv = sdkPrefs.getInt("appRunningEnvironment", 0);
		if(!welcomeShown){
			if( (!FileNameUtil.isNetworkAvailable(getActivity())) && runEnv==0){
				NoticeDialog welcome=new NoticeDialog(getActivity());
				welcome.show();
				welcomeShown=true;
			}
		}
		// The order matters: the offsets and bickerDao come before bindViews, and bindViews comes
		// before initAd, loadBickerList and bindListeners, which use the bound views.
		if( "1".equals(ConfigUtil.getValue(getActivity(),"BickerOpen")) ){
			DisplayMetrics dm=new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			screen_w=dm.widthPixels;
			offset_one=screen_w/3;
			offset_two =(screen_w/3)*2;
			bickerDao=new ChatDatabase(getActivity());
			initTitleBar();
			bindViews();
			initAd(false);
			loadBickerList();
			bindListeners();
		}
	}

	/**
	 * Builds a 200 ms slide from the old tab's cursor offset to the new one; with a 1080-pixel
	 * screen, going from tab 0 to tab 2 moves 0 to 720. Fill-after keeps the cursor at its end
	 * position.
	 */
	@Override
	public void onClick(View arg0) {
		int clickTabPosition=-1;
		switch(arg0.getId()){
		case R.id.tab_layout_one:
			clickTabPosition=0;
			if(currentTab==1){
				animation=new TranslateAnimation(offset_one,0,0,0);
			}else if(currentTab==2){
				animation=new TranslateAnimation(offset_two,0,0,0);
			}
			break;
		case R.id.tab_layout_two:
			clickTabPosition=1;
			if(currentTab==0){
				animation=new TranslateAnimation(0,offset_one,0,0);
			}else if(currentTab==2){
				animation=new TranslateAnimation(offset_two,offset_one,0,0);
			}
			break;
		case R.id.tab_layout_three:
			clickTabPosition=2;
			if(currentTab==0){
				animation=new TranslateAnimation(0,offset_two,0,0);
			}else if(currentTab==1){
				animation=new TranslateAnimation(offset_one,offset_two,0,0);
			}
			break;
		}
		// -1 means the click was not on a tab; currentTab changes only after the colors are
		// swapped against its old value.
		if(clickTabPosition>-1){
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursorImage.startAnimation(animation);
			updateTabColors(clickTabPosition,currentTab);
			currentTab=clickTabPosition;
			updateTabVisibility();
		}
	}


 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.activity_bickers_tabwidget, container, false);
		return rootView;
	}

 /**
  * The banner gallery is released when the view goes away; the static adapters and ad list are
  * kept.
  */
 @Override
	public void onDestroyView(){
		super.onDestroyView();
		Logger.debug("BickerFragment", "onDestroyView");
		if(bannerGallery!=null)
			bannerGallery.release();
	}
 
 /**
  * For each first-tab item with a nonzero count saved under its bickerId, playNum becomes that
  * count plus one (a stored 4 gives 5). The handler gets message 3 and the key is removed, so each
  * saved count is applied once.
  */
 @Override
	public void onResume() {
		super.onResume();
		/**记录点击次数*/
		if(bickerAdapterFirst!=null){
			for(int i=0;i<bickerAdapterFirst.getList().size();i++){
				SharedPreferences  sp=getActivity().getSharedPreferences("hisBieckPlayNumFile", 0);
				int a=0;
				a=sp.getInt(""+((RoomInfo)bickerAdapterFirst.getList().get(i)).bickerId, 0);
				if(a!=0){
					RoomInfo p=(RoomInfo)bickerAdapterFirst.getList().get(i);
					a++;
					p.playNum=a;
					handler.obtainMessage(3).sendToTarget();
					SharedPreferences.Editor ed=sp.edit();
					ed.remove(""+((RoomInfo)bickerAdapterFirst.getList().get(i)).bickerId);
					ed.commit();
				}
			}
		}
		Logger.debug("BickerFragment", "onResume()");
		if(bickerLoaded){
			try
			{
				Logger.debug("BickerFragment", "onResume error:AppStatus.MYID,UserName---"+
						AppStatus.appIndex
						+","+((AppStatus)getActivity().getApplicationContext()).defaultSettings
						+(((AppStatus)getActivity().getApplicationContext()).defaultSettings==null
								?"m_UserInfo为空"
								:((AppStatus)getActivity().getApplicationContext()).defaultSettings.getUserName()));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// The room bar shows only when a chat room exists and RoomSocket.loginResult is 0. Its
		// text is "(roomId)roomName", and the nick is sessionToken or empty.
		if(bickerLoaded){
			if(AppStatus.chatRoom!=null){
				try{
					if(RoomSocket.loginResult==0)
						bickerContainer.setVisibility(View.VISIBLE);
					else
						bickerContainer.setVisibility(View.GONE);
					if(AppStatus.currentRoom!=null)
					userInfoText.setText("("+String.valueOf(AppStatus.currentRoom.getRoomId())+")"+AppStatus.currentRoom.getRoomName());
					if(!TextUtils.isEmpty(AppStatus.sessionToken)){
						nickText.setText(AppStatus.sessionToken);
					}else{
						nickText.setText("");
					}
					loadIcon(AppStatus.currentRoom.iconName);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else
				bickerContainer.setVisibility(View.GONE);
		}
		
		// Tells Umeng analytics the activity has resumed, which it uses to time sessions.
		MobclickAgent.onResume(getActivity());
	}
 
	@Override
	public void onStart(){
		super.onStart();
		Logger.debug("BickerFragment", "bickerFragment onStart");
	}

}
