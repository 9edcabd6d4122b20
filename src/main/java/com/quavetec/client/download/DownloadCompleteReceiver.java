/*
 * Reacts to the system's download-complete broadcast. It marks the matching recorded task as
 * successful, stores the APK's package name and starts installation when the file exists. It works
 * through the helper's package-private state: it overwrites downloadId, then reads database and
 * context from the same helper instance.
 */
package com.quavetec.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavetec.client.constant.DownloadStatus;
import com.quavetec.client.model.DownloadTask;
import com.quavetec.client.util.AppUtil;
import com.quavetec.client.util.LogUtil;

import java.io.File;

final class DownloadCompleteReceiver extends BroadcastReceiver {
	private DownloadManagerHelper manager;

	DownloadCompleteReceiver(DownloadManagerHelper manager) {
		this.manager = manager;
	}

	/**
	 * 接收下载完成广播
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		LogUtil.log("intent",
				intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");
		// The id defaults to 0 when the extra is missing. queryStatus then finds no row and
		// returns 0, so the method returns at the status check below.
		this.manager.downloadId = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		// 下载失败或已取消时不记为成功
		if (this.manager.queryStatus(Long.toString(this.manager.downloadId)) != DownloadManager.STATUS_SUCCESSFUL) {
			return;
		}
		// The lookup key is the DownloadManager id as a decimal string, the same form
		// enqueueDownload used when it inserted the task.
		DownloadTask task = this.manager.database.findByTaskId(Long
				.toString(this.manager.downloadId));
		LogUtil.log("down", "下载完成");
		task.setStatus(DownloadStatus.SUCCESS
				.toString());
		// 得到包名
		task.setPackageName(AppUtil.getApkPackageName(
				this.manager.context, task.getFilePath()));
		this.manager.database.update(task);

		// The path checked here is the one recorded at enqueue time, in the public Downloads
		// directory.
		File file = new File(task.getFilePath());
		if (file.exists()) {
			AppUtil.installApk(this.manager.context, task.getFilePath());
		}
	}
}
