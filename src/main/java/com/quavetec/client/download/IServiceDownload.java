package com.quavetec.client.download;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 定义远程服务功能接口
 */
public interface IServiceDownload extends IInterface {  
	/**
	 * 添加任务
	 */
	public long enqueueDownload(String url, String title, String fileName) throws RemoteException;
	
	/**
	 * 暂停任务
	 */
	public void pauseTask(String taskId) throws RemoteException;
	
	/**
	 * 取消任务
	 */
	public void cancelTask(String taskId) throws RemoteException;
	
	/**
	 * 查询状态
	 */
	public long queryStatus(String taskId) throws RemoteException;
	
	/**
	 * 查询进度
	 */
	public long queryProgress(String taskId) throws RemoteException;
}
