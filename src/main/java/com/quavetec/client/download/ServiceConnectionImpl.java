/*
 * Connection callbacks that store the typed download interface in DownloadServiceHelper.service on
 * connect and reset it to null on disconnect. That field is what getService reports.
 */
package com.quavetec.client.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class ServiceConnectionImpl implements ServiceConnection {
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		Log.i("LMGC", "ServiceConnection -> onServiceConnected");
		DownloadServiceHelper.service = DownloadServiceStub.asInterface(binder);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		DownloadServiceHelper.service = null;
	}

}
