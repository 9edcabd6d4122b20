/*
 * Client-side entry point that binds to and starts AppDownloadService. ServiceConnectionImpl
 * stores the resulting interface in the static service field. getService returns null until the
 * connection callback arrives and again after a disconnect, so callers must check for null after
 * bindAndStart.
 */
package com.quavetec.client.download;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.quavetec.client.util.AppSettings;

/**
 * 远程服务的客戶端帮助类
 */
public final class DownloadServiceHelper {
	static IServiceDownload service;

	private static Context appContext;

	private static ServiceConnection connection = new ServiceConnectionImpl();

	/**
	 * 如果未连接，返回null
	 */
	public static IServiceDownload getService() {
		return service;
	}

	/**
	 * 启动和绑定远程服务
	 */
	public static void bindAndStart(Context context) {
		appContext = context;
		context.bindService(new Intent(appContext, AppDownloadService.class),
				connection, Context.BIND_AUTO_CREATE);
		// Starting as well as binding keeps the service running after unbind, because a started
		// service runs until it is stopped.
		context.startService(new Intent(appContext, AppDownloadService.class));

		// 需要时设置提醒
		if (AppSettings.needsReminder(appContext)) {
			AppSettings.scheduleReminder(appContext);
		}

	}

	/**
	 * 关闭
	 */
	public static void unbind(Context context) {
		context.unbindService(connection);
	}

}
