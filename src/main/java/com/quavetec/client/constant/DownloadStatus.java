/*
 * Each value is stored by name, as text, in a task's status column.
 */
package com.quavetec.client.constant;

/**
 * 下载任务的状态
 */
public enum DownloadStatus {
	DOWNLOADING, SUCCESS, INSTALLED
}
