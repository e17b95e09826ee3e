/*
 * Drives Start's launch flow by reacting to numbered messages for network link, login outcomes,
 * referrer results and status text. Each outcome picks the next screen, Guide on a first run and
 * otherwise MainActivity or Login, and several then finish Start. Start's retryTimer and retryTask
 * are shared with StartTimerThread and RecommendTimerTask, and the cases here that stop them
 * cancel both and null both. Any exception in a case is logged rather than thrown.
 */
package happy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.net.ChatUser;
import happy.util.FileNameUtil;
import happy.util.Logger;

/**
 * 自定义消息处理者
 *
 */
class StartMessageHandler extends Handler {
	final Start start;
	
	StartMessageHandler(Start start) {
        super();
        this.start = start;
    }
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try{
			switch (msg.what) {
                case 1026: {
                	Logger.debug("Start", "WM_NET_LINK");
                	// Login starts only once. A network link starts it only when a login was
                	// deferred and none has begun (onCreate then skipped initialize, which loads
                	// the account and the server list before logging in), and clearing the flag
                	// keeps a later link message from starting it again.
                	if (start.networkUnavailable==true && start.loggedIn==false) {
                		start.initialize();
                		start.networkUnavailable=false;
                	}
                	break;
                }
                // Codes 1030 and 1032 route the same way: a first run goes to Guide, otherwise to
                // MainActivity, and then Start finishes.
                case 1030: {
                	Logger.debug("Start", "WM_AUTO_LOGIN_FAILED");
                	if (AppStatus.isFirstRun) {
                		// 第一次运行, 则直接进入体验界面;
                		Intent intent = new Intent(start, Guide.class);
						start.startActivity(intent);
                	} else {
                		// 不是第一次运行
                		Intent intent = new Intent(start, MainActivity.class);
                		start.startActivity(intent);
                	}
                	start.finish();
                	break;
                }
                case 1032: {
					Logger.debug("Start", "WM_ALL_SERVER_FAIL");
                	if (AppStatus.isFirstRun) {
                		// 第一次运行, 则直接进入体验界面;
                		Intent intent = new Intent(start, Guide.class);
						start.startActivity(intent);
                	} else {
                		// 不是第一次运行
                		Intent intent = new Intent(start, MainActivity.class);
                		start.startActivity(intent);
                	}
                	start.finish();
					break;
				}
                case 1034: {
                    if (AppStatus.isFirstRun) {
                		// 第一次运行, 则直接进入体验界面;
                		Intent intent = new Intent(start, Guide.class);
						start.startActivity(intent);
                	} else {
                		// 进入主界面
        				Intent mainIntent=new Intent(start,MainActivity.class);
        				start.startActivity(mainIntent);
                	}
                	// In test mode the retry timer keeps running; otherwise it is cancelled and
                	// both fields are nulled, so later null checks see no timer.
                	if (!AppStatus.testMode && start.retryTimer != null) {
                		start.retryTimer.cancel();
						start.retryTask.cancel();
						start.retryTimer = null;
						start.retryTask = null;
                	}
					Logger.info("Start", "登录成功后开始获取用户信息.");
					// Server testing and saving loginNumber to happy88Properties happen after the
					// next screen is started, and Start is not finished in this case.
					FileNameUtil.startServerTest(start);
					// 将登录信息写到配置文件
                    SharedPreferences settings = start.getSharedPreferences("happy88Properties", Activity.MODE_PRIVATE);
        			SharedPreferences.Editor editor = settings.edit();
        			editor.putInt("login_number", AppStatus.loginNumber);
        			editor.commit();
        			break;
                }
                case 1035: {
                	Logger.debug("Start", "WM_LOGIN_FAILED");
                	if (!AppStatus.testMode && start.retryTimer!=null) {
                		start.retryTimer.cancel();
                		start.retryTask.cancel();
                		start.retryTimer=null;
                		start.retryTask=null;
                	}
                	// 重试一次登录;
					if (start.loginType == 1) {
						// Only one reconnect is tried: loginType is cleared before connecting, so
						// a second 1035 falls through to the fallback screens, while a true result
						// from connectServer makes the handler wait for the next outcome.
						start.loginType = 0;
						if(start.loginManager.connectServer(start.serverHost, start.serverPort)) {
							break;
						}
					}
					// Reached when no reconnect was tried or it failed: a first run goes to Guide,
					// otherwise a toast shows msg.obj's text and Login opens, and Start then
					// finishes.
					if (AppStatus.isFirstRun) {
						// 第一次运行, 则直接进入体验界面;
						Intent in = new Intent(start, Guide.class);
						start.startActivity(in);
					} else {
						// 不是第一次运行, 则直接进入登录提示窗口;
						Toast.makeText(start, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						Intent in = new Intent(start, Login.class);
						start.startActivity(in);
					}
					start.finish();
                	break;
                }
                case 1036: {
				    Logger.debug("Start", "WM_REFERRER" + " 获取推荐人信息并将之写到全局变量里");
				    // The profile is stored whether or not Main exists yet.
				    AppStatus.userProfile = (ChatUser)msg.obj;
				    if(AppStatus.findActivity("Main")!=null){
				    	((MainActivity)AppStatus.findActivity("Main")).mainHandler.sendEmptyMessage(2);
						Logger.debug("Start", "send recommend message to Main.");
						start.finish();
					} else {
						Logger.debug("Start", "the Main class is not create , please wait 1s.");
						// Any running retry timer is stopped first, because StartTimerThread
						// replaces retryTimer and retryTask with a new poll that repeats every 3
						// s.
						if(start.retryTimer!=null){
                    		start.retryTimer.cancel();
                    		start.retryTask.cancel();
                    		start.retryTimer=null;
                    		start.retryTask=null;
                    	}
						new StartTimerThread(this).start();
					}
				    break;
                }
				case 1037: { 	//获取推荐人失败后的处理;
					Logger.debug("Start", "获取推荐人信息失败，不做任何处理.");
					start.finish();
					break;
				}
				// Shows msg.obj's text in statusText; it runs on the looper of the thread that
				// created this handler.
				case 1238: {
					Logger.debug("Start", "更新提示:"+msg.obj.toString());
					start.statusText.setText(msg.obj.toString());
					break;
				}
			}
		} catch(Exception e) {
			// An exception in any case, such as a null msg.obj where its text is read, is logged
			// and that message is dropped.
			Logger.info("Start", e.toString());
		}
	}
}
