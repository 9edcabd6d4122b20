/*
 * Service-side binder whose methods each forward to the static AppDownloadService.downloader,
 * widening the helper's int status and progress to long for the interface. It relies on
 * AppDownloadService.onCreate having set that field. The constructor's service argument is not
 * stored.
 */
package com.quavetec.client.download;

/**
 * 注意包访问权限
 * 
 * 
 */
final class DownloadServiceImpl extends DownloadServiceStub {
	DownloadServiceImpl(AppDownloadService service) {
	}

	/**
	 * 加入下载队列
	 */
	public final long enqueueDownload(String url, String title, String fileName) {
		return AppDownloadService.downloader
				.enqueueDownload(url, title, fileName);
	}

	/**
	 * 查询状态
	 */
	public final long queryStatus(String taskId) {
		return AppDownloadService.downloader.queryStatus(taskId);
	}

	/**
	 * 查询进度
	 */
	public final long queryProgress(String taskId) {
		return AppDownloadService.downloader.queryProgress(taskId);
	}

	/**
	 * 暂停下载
	 */
	public final void pauseTask(String id) {
		AppDownloadService.downloader.pause(id);
	}

	/**
	 * 取消下载
	 */
	public final void cancelTask(String id) {
		AppDownloadService.downloader.cancel(id);
	}

}
