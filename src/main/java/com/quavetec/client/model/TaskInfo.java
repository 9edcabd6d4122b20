/*
 * Plain mutable holder for the details of one download: title, source URL, file name, MIME type,
 * an md5 value and a save path. It has no constructor arguments and no validation, so every field
 * is null until its setter is called.
 */
package com.quavetec.client.model;

public final class TaskInfo {
	private String title;
	
	private String url;
	
	private String fileName;
	
	private String mimeType;
	
	/**
	 * Stored as given; nothing in this class computes or checks it.
	 */
	private String md5;
	
	private String savePath;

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

	public final String getMd5() {
		return md5;
	}

	public final void setMd5(String md5) {
		this.md5 = md5;
	}

	public final String getSavePath() {
		return savePath;
	}

	public final void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

}
