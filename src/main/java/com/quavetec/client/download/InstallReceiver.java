/*
 * Receives package-added broadcasts and reruns the helper's installed check, which moves
 * successful download tasks whose package is now installed to INSTALLED.
 */
package com.quavetec.client.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class InstallReceiver extends BroadcastReceiver {
	private DownloadManagerHelper manager;

	InstallReceiver(DownloadManagerHelper manager) {
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.manager.checkInstalledTasks();
	}

}
