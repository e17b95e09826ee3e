/*
 * Runs on a timer while login is pending. When offline, it marks the current login index as tried,
 * then walks ServerAddresses.servers and connects to the first one that is neither pending nor
 * tried. It stops at the first success and marks each failed host as pending. The timer is kept
 * while untried servers remain; otherwise it posts 1032 and stops the timer. When online, it stops
 * the timer and dismisses the loading dialog.
 */
package happy;

import happy.application.AppStatus;
import happy.config.ServerAddresses;
import happy.util.Logger;

import java.util.TimerTask;

class ServerProbeTask extends TimerTask {
	final UserInfoActivity activity;
	ServerProbeTask(UserInfoActivity activity){
		this.activity=activity;
	}
	@Override
	public void run() {
		 //没有登录
		 if(!((AppStatus)activity. getApplicationContext()). isOnline()){
			 // serverList holds server indexes while pendingList holds host strings, so each check
			 // below compares against the matching kind.
			 activity.serverList.add(AppStatus.loginNumber);
			     for(int i=0 ; i<ServerAddresses.servers.length ; i++){
			      boolean isPending = AppStatus.pendingList.contains(ServerAddresses.servers[i]);
			      
			      boolean isTried = activity.serverList.contains(i);
			      
			      if(isPending == false && !isTried){
			       activity.serverHost = ServerAddresses.servers[i];
			       // Every server is tried on the same fixed port.
			       activity.serverPort = 7526;
			       //尝试重连
			       if(activity.connectServer()){
			        //  使用新的服务器登录
			        AppStatus.loginNumber = i;
			       // On success the loop ends here, so this host is not added to pendingList and
			       // later servers are not tried.
			       break;
			       }
 
			      //登录不成功，将server放入pendingList
			       AppStatus.pendingList.add(activity.serverHost);
			      }
			     }

			       //有还没尝试登陆的
			     if(AppStatus.pendingList.size() < ServerAddresses.servers.length &&  
			       AppStatus.pendingList.size() + activity.serverList.size() < ServerAddresses.servers.length){
			    	 Logger.info("UserInfoActivity", "m_Timer 切换服务器登录:"+AppStatus.loginNumber);
			       return;
			      }
			       //所有的服务器 都试过了 仍然不成功
			       activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(1032));
			       Logger.info("UserInfoActivity", "m_Timer 所有服务器不是挂了就是没反应");
			      //失败 关闭定时器
			      if(activity.loginTimer != null){
			       activity. loginTimer.cancel();
			       activity.loginTimerTask = null;
			       activity.loginTimer = null;
			      }
			     }			  
		 else{//已经登录了
			 Logger.info("UserInfoActivity", "m_Timer 已经登录.");
			 // Once online, both the probe timer and the loading dialog are stopped.
			 if ( activity.loginTimer != null){
				 activity. loginTimer.cancel();
				 activity.loginTimerTask = null;
				 activity.loginTimer = null;
			 }
			 if ( activity.loadingDialog != null )
				 activity.loadingDialog.dismiss();
		 }

	}

}
