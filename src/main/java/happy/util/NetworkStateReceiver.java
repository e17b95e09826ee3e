/*
 * Reacts to connectivity broadcasts by classifying the network as Wi-Fi, mobile or none. It sets
 * FileNameUtil.networkState to 11, 22 or 0 and posts messages to whichever screens are open. Wi-Fi
 * is checked first, so when both networks are up the state is 11. The start page and chat room get
 * the connected message only when the previous state was 0, while MainActivity gets it on every
 * connected broadcast. Losing both networks sets 0 and notifies the chat room and MainActivity.
 */
package happy.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import happy.MainActivity;
import happy.application.AppStatus;

class NetworkStateReceiver extends BroadcastReceiver {
    // 消息1026: 网络已连接；1025: 网络断开
    @Override 
    public void onReceive(Context context, Intent intent)     {         
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);             
        NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();             
        if(NetworkInfo.State.CONNECTED == wifiState) 
        {                 
        	// These checks read networkState before it is overwritten below. Moving the assignment
        	// above them would stop the start page and chat room from ever seeing the reconnect.
        	if (FileNameUtil.networkState == 0 && AppStatus.startPage != null) {
            	Handler handler = AppStatus.startPage.getUiHandler();
                handler.sendMessage(handler.obtainMessage(1026));
            }
        	if (FileNameUtil.networkState == 0 && AppStatus.chatRoom != null) {
				Handler handler = AppStatus.chatRoom.getRoomHandler();
				handler.sendMessage(handler.obtainMessage(1026));
			}
        	// The activity is found by name through AppStatus and cast, so that name must belong
        	// to a MainActivity instance.
        	Activity activity = AppStatus.findActivity("MainActivity");
			if(activity != null) {
				Handler handler = ((MainActivity)activity).getHandler();
				handler.sendMessage(handler.obtainMessage(1026));
			}
            FileNameUtil.networkState = 11;				
            Logger.debug("网络是WIFI");
        } 
        else
        {         
            NetworkInfo gprsInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // getNetworkInfo returns null on devices without mobile networking. A null state then
            // falls through to the no-network branch.
            NetworkInfo.State gprsState = gprsInfo != null ? gprsInfo.getState() : null;
            if(NetworkInfo.State.CONNECTED == gprsState) 
            {
                if (FileNameUtil.networkState == 0 && AppStatus.startPage != null) {
                	Handler handler = AppStatus.startPage.getUiHandler();
                    handler.sendMessage(handler.obtainMessage(1026));
                }
            	if (FileNameUtil.networkState == 0 && AppStatus.chatRoom != null) {
            		Handler handler = AppStatus.chatRoom.getRoomHandler();
					handler.sendMessage(handler.obtainMessage(1026));
				}
            	Activity activity = AppStatus.findActivity("MainActivity");
				if(activity != null) {
					Handler handler = ((MainActivity)activity).getHandler();
					handler.sendMessage(handler.obtainMessage(1026));
				}
                FileNameUtil.networkState = 22;
                Logger.debug("网络是2G/3G");
            } 
            else 
            {                 
                // networkState is set to 0 before any message is sent, so handlers that read it
                // already see the disconnected value.
                FileNameUtil.networkState = 0;
                Logger.warn("网络未连接！"+AppStatus.chatRoom);
                if (AppStatus.chatRoom != null) {
                	Handler handler = AppStatus.chatRoom.getRoomHandler();
                	handler.sendMessage(handler.obtainMessage(1025));
                }
                Activity activity = AppStatus.findActivity("MainActivity");
				if(activity != null) {
					Handler handler = ((MainActivity)activity).getHandler();
					handler.sendMessage(handler.obtainMessage(1025));
				}
            } 
        }             
    }
}
