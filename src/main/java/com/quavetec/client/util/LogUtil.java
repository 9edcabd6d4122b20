/*
 * Thin wrappers over Log.i: log takes the caller's tag, and logMessage always uses LOG_TAG.
 */
package com.quavetec.client.util;

import android.util.Log;

/**
 * 日志工具类
 */
public final class LogUtil {
	private static final String LOG_TAG = "lmgc";

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logMessage(String msg) {
		log(LOG_TAG, msg);
	}

}
