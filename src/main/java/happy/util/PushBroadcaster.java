/*
 * Broadcasts a test push message on a background thread. run() loops while LoopControl.running
 * holds, picks a random type from 1 to 3 and fills a PushEntity whose content text depends on that
 * type. It sends the entity as an Intent extra, then sleeps ten seconds. run() blocks until the
 * flag is cleared, so it needs a thread of its own.
 */
package happy.util;

import android.content.Context;
import android.content.Intent;

import happy.model.PushEntity;

import java.util.Random;

final class PushBroadcaster implements Runnable {

	/**
	 * Used only for sendBroadcast, so it has to stay usable for as long as the loop runs.
	 */
	final Context context;
	
	Random random;
	
	PushBroadcaster(final Context context) {
		this.context = context;
		
		this.random = new Random();
	}
	
	
	@Override
	public void run() {
		// The flag is read once per pass, so clearing it ends the loop only after the current
		// ten-second sleep.
		while (LoopControl.running) {
			// nextInt(3) yields 0, 1 or 2, so type is 1, 2 or 3; for example 1 selects the second
			// case.
			int type = this.random.nextInt(3) + 1; //从1开始生成随机数

			switch (type) {
			case 1:
				Intent i = new Intent();
				/**
				 * 改成app自己能识别的广播
				 */
				i.setAction("com.msg.push.action");

				PushEntity pu = new PushEntity();
				pu.setId("1");
				pu.setTitle("测试线程");
				pu.setStatus(1);
				pu.setStartTime("2015-01-15 15:15:15");
				pu.setEndTime("2015-01-15 15:15:15");
				pu.setLevel(1);
				pu.setContent("测试打开客户端 /[MRF_100002/[MRF_100002/[MRF_100002");
				pu.setIconUrl("http://media.example/Profile/HeaderPhoto.aspx?idx=1287528534&rect=1");
				pu.setImageUrl("http://media.example/Profile/HeaderPhoto.aspx?idx=1287528534&rect=1");
				pu.setTargetUrl("http://media.example/Profile/HeaderPhoto.aspx?idx=1287528534&rect=1");
				// Apart from the content text, every field is the same in all three cases, so the
				// stored type is what lets a receiver tell them apart.
				pu.setType(type);
				
				i.putExtra("extra", pu);

				context.sendBroadcast(i);
				break;

			case 2:
				Intent i2 = new Intent();
				/**
				 * 改成app自己能识别的广播
				 */
				i2.setAction("com.msg.push.action");

				PushEntity pu2 = new PushEntity();
				pu2.setId("1");
				pu2.setTitle("测试线程");
				pu2.setStatus(1);
				pu2.setStartTime("2015-01-15 15:15:15");
				pu2.setEndTime("2015-01-15 15:15:15");
				pu2.setLevel(1);
				pu2.setContent("测试打开活动页面 /[MRF_100002/[MRF_100002/[MRF_100002");
				pu2.setIconUrl("http://media.example/Profile/HeaderPhoto.aspx?idx=1287528534&rect=1");
				pu2.setImageUrl("http://media.example/Profile/HeaderPhoto.aspx?idx=1287528534&rect=1");
				pu2.setTargetUrl("http://media.example/Profile/HeaderPhoto.aspx?idx=1287528534&rect=1");
				pu2.setType(type);
				
				i2.putExtra("extra", pu2);

				context.sendBroadcast(i2);
				break;

			case 3:
				Intent i3 = new Intent();
				/**
				 * 改成app自己能识别的广播
				 */
				i3.setAction("com.msg.push.action");

				PushEntity pu3 = new PushEntity();
				pu3.setId("1");
				pu3.setTitle("测试线程");
				pu3.setStatus(1);
				pu3.setStartTime("2015-01-15 15:15:15");
				pu3.setEndTime("2015-01-15 15:15:15");
				pu3.setLevel(1);
				pu3.setContent("测试打开浏览起 /[MRF_100002/[MRF_100002/[MRF_100002");
				pu3.setIconUrl("http://media.example/Profile/HeaderPhoto.aspx?idx=1287528534&rect=1");
				pu3.setImageUrl("http://media.example/Profile/HeaderPhoto.aspx?idx=1287528534&rect=1");
				pu3.setTargetUrl("http://media.example/Profile/HeaderPhoto.aspx?idx=1287528534&rect=1");
				pu3.setType(type);
				
				i3.putExtra("extra", pu3);

				context.sendBroadcast(i3);
				break;

			default:
				break;
			}

			try {
				Thread.sleep(10 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
