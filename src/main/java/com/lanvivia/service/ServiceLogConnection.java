/*
 * Android ServiceConnection whose connect and disconnect callbacks only write an info line under
 * the SYSDK tag; the binder passed in is not kept.
 */
package com.lanvivia.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * 记录服务连接状态的ServiceConnection
 */
public final class ServiceLogConnection implements ServiceConnection {

	public final void onServiceConnected(ComponentName name, IBinder service) {
	    Log.i("SYSDK", "Service Connection Success");
	}

	public final void onServiceDisconnected(ComponentName name) {
		Log.i("SYSDK", "Service Connection Filed");
	}

}
