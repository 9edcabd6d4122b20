/*
 * Mutable record of one download as stored by the DAO. Every field is a String, including status,
 * which holds DownloadStatus.toString() of DOWNLOADING, SUCCESS or INSTALLED. The completion
 * receiver and the installed check update status and packageName after enqueue, and filePath
 * locates the APK for both.
 */
package com.quavetec.client.model;

/**
 * 下载的任务模型
 * 
 */
public final class DownloadTask {
	/**
	 * Decimal string of the DownloadManager id; pause, cancel and the queries parse it back with
	 * Long.parseLong.
	 */
	private String taskId;

	private String title;

	private String fileName;

	private String mimeType;

	private String filePath;

	private String status;

	/**
	 * Not set at enqueue; the completion receiver fills it from the downloaded APK when it marks
	 * the task successful.
	 */
	private String packageName;

	private String versionName;
	
	/**
	 * Set to the same value as title at enqueue and sent with the installed broadcast.
	 */
	private String appLabel;

	public final String getTaskId() {
		return taskId;
	}

	public final void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getFileName() {
		return fileName;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final String getMimeType() {
		return mimeType;
	}

	public final void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public final String getFilePath() {
		return filePath;
	}

	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public final String getStatus() {
		return status;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final String getVersionName() {
		return versionName;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	
	  public final void setAppLabel(String label) { 
		  appLabel = label; 
	  }
	 
	public final String getAppLabel(){
		return this.appLabel;
	}

}
