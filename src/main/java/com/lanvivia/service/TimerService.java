/*
 * Counts online seconds on a thread started in onCreate, writes each minute's count to SQLite
 * through SYSDK, and sends the stored total plus pending seconds, in whole minutes, to fcmRequest.
 * onBind takes over any online time SYSDK was holding and reports the stored total; onDestroy
 * stops the loop and stores the seconds still pending. The counting thread and the main thread
 * both touch the volatile counter and stop flag.
 */
package com.lanvivia.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.lanvivia.api.SYSDK;

public class TimerService extends Service {
	/**
	 * Seconds not yet written to SQLite; reset to 0 after each flush.
	 */
	volatile int onlineTime;

	/**
	 * 计时线程是否停止
	 */
	volatile boolean stopped = false;
	
	String lastFcmMinutes = "0";

	@Override
	public IBinder onBind(Intent intent) {

		String userId = SYSDK.getUserId();
		// SYSDK's value is cleared after it is taken, so the same seconds cannot seed a later bind
		// as well.
		if(SYSDK.getOnlineTime() > 0){
			this.onlineTime = SYSDK.getOnlineTime();	
			SYSDK.setOnlineTime(0);
		}else{
			this.onlineTime = 0;
		}
		
		int total = SYSDK.selectSqlite(userId);
		
		// The stored total is divided by 60 in integer math, e.g. 150 reports "2".
		SYSDK.fcmRequest(String.valueOf(total / 60));
		
		Log.i("SYSDK", "service的onBind()执行了," + onlineTime+",userId:"+userId+",total:"+total);
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("SYSDK", "timerservice onCreate");
		super.onCreate();

		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();

				while (!stopped) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();

					}
					// onDestroy has recorded these seconds already.
					if (stopped) {
						break;
					}
					
					/* 每过一分钟，做一次上报 */
					if (onlineTime%60 == 0) {
						int total = SYSDK.selectSqlite(SYSDK.getUserId());
						// Pending seconds are added before dividing, e.g. 300 stored plus 60
						// pending sends "6".
						lastFcmMinutes = String.valueOf((total + onlineTime)/60);
						SYSDK.insertSqlite(SYSDK.getUserId(), onlineTime);
						SYSDK.fcmRequest(lastFcmMinutes);
						onlineTime = 0;
					}

					onlineTime++;

				}// while

				// Quit first, so loop() only runs what is already due and the thread then ends.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}// run
		}).start();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i("SYSDK", "service的onstart()执行了"+onlineTime);

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 解绑服务，停止计时并记录在线时长
	 */
	private void unbindAndRecord(ServiceConnection conn) {
		// Unbinds, then sets the stop flag and stores the current count, the same flush that
		// onDestroy performs.
		super.unbindService(conn);
		stopped = true;
		String userId = SYSDK.getUserId();
		SYSDK.insertSqlite(userId,onlineTime);
		Log.i("SYSDK", "service的onUnbind()执行了,"+ onlineTime+",userId:"+userId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The counting thread checks this flag after each sleep and exits without adding or
		// storing more seconds.
		stopped = true;
		
		SYSDK.insertSqlite(SYSDK.getUserId(),onlineTime);
		Log.i("SYSDK", "service的onDestroy()执行了,"+onlineTime);
		
	}

}
