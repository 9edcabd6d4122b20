/*
 * Static helpers for APK files and installed packages. They read an archive's package name, check
 * whether a package is installed, open the system installer for a file path, log a detection time,
 * and broadcast ACTION_APP_INSTALLED with packageName, taskId and appLabel extras. None of them
 * keeps state between calls; the Context is used only to reach the PackageManager, start an
 * activity or send a broadcast.
 */
package com.quavetec.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.Date;

/**
 * 应用相关工具类
 */
public final class AppUtil {
	/**
	 * 应用已安装的广播，附带 packageName、taskId、appLabel
	 */
	public static final String ACTION_APP_INSTALLED = "com.quavetec.client.action.APP_INSTALLED";

	/**
	 * 读取APK的包名，文件不存在或不是APK时返回null
	 */
	public static String getApkPackageName(Context context, String path) {
		// Flags 0 ask only for the basic package details, which is enough for packageName.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				path, 0);
		return info == null ? null : info.packageName;
	}

	/**
	 * 检测应用是否已安装
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// The lookup throws NameNotFoundException for a package that is not installed, and
			// that exception is how false is produced.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 启动安装
	 */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This MIME type is what routes the view intent to the package installer.
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		// A Context that is not an Activity, such as a service, needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 记录检测到安装的时间
	 */
	public static void recordDate(Date date) {
		LogUtil.logMessage("Install detected at " + date);
	}

	/**
	 * 通知客户端应用已安装
	 */
	public static void sendInstalledBroadcast(Context context,
			String packageName, String taskId, String appLabel) {
		// Receivers read the three extras as strings under exactly these keys.
		Intent intent = new Intent(ACTION_APP_INSTALLED);
		intent.putExtra("packageName", packageName);
		intent.putExtra("taskId", taskId);
		intent.putExtra("appLabel", appLabel);
		context.sendBroadcast(intent);
	}

}
