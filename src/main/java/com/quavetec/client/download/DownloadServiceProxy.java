/*
 * Client-side binder proxy that packs each IServiceDownload call into a Parcel and sends it to the
 * remote binder with transact. Transaction codes 1 to 5 (enqueue, pause, cancel, status, progress)
 * and the argument order must match DownloadServiceStub.onTransact exactly. Each request starts
 * with the interface token the stub enforces. Every call obtains a request and a reply parcel and
 * recycles both in finally, whether it returns or throws.
 */
package com.quavetec.client.download;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class DownloadServiceProxy implements IServiceDownload {
	private IBinder remote;

	DownloadServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	/**
	 * 下载
	 */
	public final long enqueueDownload(String url, String title, String fileName) throws RemoteException {

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must equal the descriptor the stub checks with enforceInterface, or the
			// remote side rejects the call with a SecurityException.
			data.writeInterfaceToken("com.quavetec.client.download.IServiceDownload");
			data.writeString(url);
			data.writeString(title);
			data.writeString(fileName);
			// Flags of 0 make the call synchronous, blocking until the service replies.
			this.remote.transact(1, data, reply, 0);
			// Rethrows here any exception the stub recorded. The stub writes its no-exception
			// marker before the result, so readException must run before readLong.
			reply.readException();
			return reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	/**
	 * 查询状态
	 */
	public final long queryStatus(String id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken("com.quavetec.client.download.IServiceDownload");
			data.writeString(id);
			this.remote.transact(4, data, reply, 0);
			reply.readException();
			return reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * 查询进度
	 */
	public final long queryProgress(String id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken("com.quavetec.client.download.IServiceDownload");
			data.writeString(id);
			this.remote.transact(5, data, reply, 0);
			reply.readException();
			return reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * 暂停任务
	 */
	public final void pauseTask(String taskId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken("com.quavetec.client.download.IServiceDownload");
			data.writeString(taskId);
			// Void calls still read the reply, so an exception thrown remotely surfaces to the
			// caller.
			this.remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	/**
	 * 取消任务
	 */
	public final void cancelTask(String taskId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			data.writeInterfaceToken("com.quavetec.client.download.IServiceDownload");
			data.writeString(taskId);
			this.remote.transact(3, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
