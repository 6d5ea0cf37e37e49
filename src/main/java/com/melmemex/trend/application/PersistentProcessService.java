/*
 * Service that, when created, asks the shared DaemonClient to run it in the foreground using the
 * nested InnerService1 class. On every start command it passes the start intent to
 * statisticsDaemonEffect.
 */
package com.melmemex.trend.application;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jiubang.commerce.daemon.DaemonClient;
import com.jiubang.commerce.daemon.NotificationAssistService;

/**
 * 持续进行中的Service
 * 
 */
public class PersistentProcessService extends Service {

	public static class InnerService1 extends NotificationAssistService {}
	
	@Override
	public void onCreate() {
		super.onCreate();
		DaemonClient.getInstance().setForgroundService(this, InnerService1.class);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so this service can only be started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		DaemonClient.getInstance().statisticsDaemonEffect(this, intent);
		// START_STICKY asks the system to recreate the service after its process is killed, so
		// onStartCommand may run again later with a null intent.
		return START_STICKY;
	}
}
