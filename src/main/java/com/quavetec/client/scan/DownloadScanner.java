/*
 * Catches up on downloads that the download manager reports as successful while their stored task
 * is still DOWNLOADING, for example when the download ended while no completion receiver ran. Each
 * such row is looked up by the download id written in decimal. The task is then marked SUCCESS,
 * gets the package name read from its downloaded file, and is saved back. Rows with no matching
 * task, or whose task has already moved past DOWNLOADING, are left unchanged.
 */
package com.quavetec.client.scan;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.quavetec.client.constant.DownloadStatus;
import com.quavetec.client.db.DownloadTaskDao;
import com.quavetec.client.model.DownloadTask;
import com.quavetec.client.util.AppUtil;

/**
 * 扫描无人接收广播时已完成的下载
 */
public final class DownloadScanner {

	public final void scan(Context context, DownloadTaskDao database) {
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(new DownloadManager.Query()
				.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
		try {
			while (cursor.moveToNext()) {
				// 逐条检查状态，不依赖过滤条件
				if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
					continue;
				}
				// The taskId is the download id in decimal, so download 42 is looked up as "42".
				DownloadTask task = database.findByTaskId(Long.toString(cursor
						.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))));
				if (task != null
						&& DownloadStatus.DOWNLOADING.toString().equals(task.getStatus())) {
					task.setStatus(DownloadStatus.SUCCESS.toString());
					// This stays null when the file at filePath is missing or is not an APK; the
					// task is still saved as SUCCESS.
					task.setPackageName(AppUtil.getApkPackageName(context,
							task.getFilePath()));
					database.update(task);
				}
			}
		} finally {
			// The download manager cursor is closed even if a lookup or update throws.
			cursor.close();
		}
	}

}
