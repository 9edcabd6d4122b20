/*
 * Bound Android service that hands each client a binder whose calls are forwarded to the shared
 * download helper. onCreate sets the static downloader before any binding, which matters because
 * the binder implementation reads that static field on every call.
 */
package com.quavetec.client.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 用来实现远程Service的服务端
 */
public class AppDownloadService extends Service {

	private String logTag = "lmgc";

	private DownloadServiceStub binder = new DownloadServiceImpl(this);

	public static DownloadManagerHelper downloader;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		Log.i(logTag, "AppDownloadService onCreate()");
		downloader = DownloadManagerHelper.getInstance(this
				.getApplicationContext());
	}

}
