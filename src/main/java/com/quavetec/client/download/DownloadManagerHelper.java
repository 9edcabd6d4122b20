/*
 * Wraps the system DownloadManager for queueing, pausing, cancelling and querying downloads, and
 * mirrors each queued download as a DownloadTask row in a local DAO. One instance, created lazily
 * by getInstance, registers two receivers when it is constructed. One marks finished downloads
 * successful; the other reruns checkInstalledTasks on package installs, moving successful tasks to
 * INSTALLED. Task ids going in and out are DownloadManager ids as decimal strings, so the
 * id-taking methods parse them with Long.parseLong, and a non-numeric id throws
 * NumberFormatException.
 */
package com.quavetec.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.quavetec.client.constant.DownloadStatus;
import com.quavetec.client.db.DownloadTaskDao;
import com.quavetec.client.model.DownloadTask;
import com.quavetec.client.scan.DownloadScanner;
import com.quavetec.client.util.AppSettings;
import com.quavetec.client.util.AppUtil;
import com.quavetec.client.util.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * 下载助手类
 * 
 * 
 */
public final class DownloadManagerHelper {

	Context context;

	/**
	 * Last download id reported by the completion receiver, which sets it before querying the
	 * status and the task.
	 */
	long downloadId;

	DownloadTaskDao database;

	/**
	 * Static so the static query helper can reach it; it is assigned when the helper is
	 * constructed.
	 */
	private static DownloadManager downloadManager;

	private static DownloadManagerHelper instance = null;

	private BroadcastReceiver completeReceiver = new DownloadCompleteReceiver(
			this);

	private BroadcastReceiver installReceiver = new InstallReceiver(this);

	/**
	 * 实例化一个下载对象
	 */
	public static DownloadManagerHelper getInstance(Context context) {
		// The first caller's context is kept for the instance's lifetime; later calls ignore their
		// context argument.
		if (instance == null) {
			instance = new DownloadManagerHelper(context);
		}
		return instance;
	}

	private DownloadManagerHelper(Context context) {
		downloadManager = (DownloadManager) context.getSystemService(
				Context.DOWNLOAD_SERVICE);
		this.context = context;
		database = new DownloadTaskDao(this.context);

		// 注册广播，监听下载完成
		IntentFilter completeFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(completeReceiver, completeFilter);

		// 注册应用安装广播
		IntentFilter installFilter = new IntentFilter();
		installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		installFilter.addDataScheme("package");
		context.registerReceiver(installReceiver,
				installFilter);

		// Checks once at startup, so successful tasks whose packages are already installed are
		// updated without waiting for an install broadcast.
		checkInstalledTasks();
	}

	/**
	 * 对下载地址中的路径段做出转码操作
	 */
	private static String encodeUrl(String url) {
		// 对下载地址转码，查询串保持原样
		int query = url.indexOf('?');
		String[] urlParts = (query < 0 ? url : url.substring(0, query)).split("/");
		for (int i = 1; i < urlParts.length; i++) {
			try {
				// 协议和主机保持原样
				urlParts[i] = i < 3 ? urlParts[i] : URLEncoder.encode(urlParts[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the segment is kept unencoded and is still appended.
				e.printStackTrace();
			}
			urlParts[0] = urlParts[0] + "/" + urlParts[i];
		}
		// 空格用%20表示
		urlParts[0] = urlParts[0].replaceAll("\\+", "%20");
		return query < 0 ? urlParts[0] : urlParts[0] + url.substring(query);

	}

	/**
	 * 加入下载队列
	 */
	public final long enqueueDownload(String url, String title, String fileName) {

		Uri uri = Uri.parse(encodeUrl(url));

		DownloadManager.Request request = new DownloadManager.Request(uri);

		// Allowed over mobile data and Wi-Fi, but not while roaming.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);

		// The MIME type is guessed from the URL's extension and can be null when the extension is
		// absent or unknown.
		String mimeString = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
		request.setMimeType(mimeString);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);

		// The recorded filePath below is built from this same directory and file name, so the
		// completion receiver and the installed check look for the file here.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setTitle(title);

		long id = downloadManager.enqueue(request);

		// 记录下载任务
		DownloadTask task = new DownloadTask();
		task.setTaskId(Long.toString(id));
		task.setTitle(title);
		task.setAppLabel(title);
		task.setFileName(fileName);
		task.setMimeType(mimeString);
		task.setFilePath(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), fileName).getPath());
		task.setStatus(DownloadStatus.DOWNLOADING.toString());
		database.insert(task);

		return id;
	}

	/**
	 * 暂停
	 */
	public final void pause(String taskId) {
		// DownloadManager没有公开的暂停，改写本应用下载的control列为暂停(1)
		ContentValues values = new ContentValues();
		values.put("control", 1);
		// The row is addressed by appending the id to the provider URI with no selection, so only
		// that download's control column changes.
		context.getContentResolver().update(ContentUris.withAppendedId(
				Uri.parse("content://downloads/my_downloads"),
				Long.parseLong(taskId)), values, null, null);
	}

	/**
	 * 取消
	 */
	public final void cancel(String taskId) {
		// Only the system download is removed; the DownloadTask row recorded at enqueue is left as
		// it is.
		downloadManager.remove(Long.parseLong(taskId));
	}

	/**
	 * 查询状态码
	 */
	public final int queryStatus(String taskId) {
		Cursor cursor = query(taskId);
		try {
			// Returns 0 when no row matches. DownloadManager's STATUS_ constants are powers of two
			// from 1 to 16, so 0 never means a real status.
			return cursor.moveToFirst() ? cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 查询进度
	 */
	public final int queryProgress(String taskId) {
		Cursor cursor = query(taskId);
		try {
			if (!cursor.moveToFirst()) {
				return 0;
			}
			// Example: 512 of 2048 bytes gives 512*100/2048 = 25. The product is computed in long
			// before the cast, so large files do not overflow.
			long total = cursor.getLong(cursor
					.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			// 总大小未知时为0
			return total > 0 ? (int) (cursor.getLong(cursor
					.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100 / total) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Callers must close the returned cursor, which both query methods do in finally.
	 */
	private static Cursor query(String taskId) {
		return downloadManager.query(new DownloadManager.Query()
				.setFilterById(Long.parseLong(taskId)));
	}

	/**
	 * 检测是否安装过
	 */
	public final void checkInstalledTasks() {

		// 需要时先扫描一次，扫描后清除标记
		if (AppSettings.scanPending) {
			// The pending flag is cleared only after scan returns, so a scan that throws leaves it
			// set for the next check.
			new DownloadScanner().scan(context, this.database);
			AppSettings.scanPending = false;
		}
		/**
		 * 再去判断以前下载的所有应用是否装过
		 */
		for (DownloadTask task : database
				.findByStatus(DownloadStatus.SUCCESS)) {
			// 取得包名后去检测是否安装过了
			String pkgName = AppUtil
					.getApkPackageName(context,
							task.getFilePath());
			// 检测是否安装过了
			if (AppUtil.isAppInstalled(context, pkgName)) {
				// The package name is read again from the APK file on each check rather than taken
				// from the task's stored field.
				task.setStatus(DownloadStatus.INSTALLED
						.toString());

				AppUtil.recordDate(new Date());

				// 保存task的状态
				database.update(task);

				LogUtil.logMessage(task.getPackageName()
						+ "--------Detect Install-------");

				// 发送已安装的广播
				AppUtil.sendInstalledBroadcast(context, pkgName, task.getTaskId(), task.getAppLabel());
			} else {
				LogUtil.logMessage(task.getPackageName()
						+ "--------Detect Not Install-------");
			}
		}
	}

}
