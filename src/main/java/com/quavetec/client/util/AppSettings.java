/*
 * Holds one process-wide flag and a daily repeating alarm that starts AppDownloadService.
 * needsReminder and scheduleReminder both build their PendingIntent through reminderIntent, with
 * request code 0 and the same service Intent, so they refer to the same alarm. needsReminder only
 * probes for that PendingIntent and never creates it.
 */
package com.quavetec.client.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quavetec.client.download.AppDownloadService;

/**
 * 进程内的设置与每日提醒
 */
public final class AppSettings {
	/**
	 * 进程启动后首个下载助手需扫描一次
	 */
	public static boolean scanPending = true;

	/**
	 * 尚未设置提醒闹钟时返回true
	 */
	public static boolean needsReminder(Context context) {
		// With FLAG_NO_CREATE the platform returns null unless a matching PendingIntent already
		// exists, and scheduleReminder is what creates one.
		return reminderIntent(context, PendingIntent.FLAG_NO_CREATE) == null;
	}

	/**
	 * 每天启动一次服务，重新扫描并检测安装
	 */
	public static void scheduleReminder(Context context) {
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake a sleeping device; the first start comes about one day from now and
		// then roughly daily, since inexact alarms may be batched.
		alarm.setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, reminderIntent(context, 0));
	}

	private static PendingIntent reminderIntent(Context context, int flags) {
		// Intents match on their component, so every call here yields the same PendingIntent
		// identity.
		return PendingIntent.getService(context, 0, new Intent(context,
				AppDownloadService.class), flags);
	}

}
