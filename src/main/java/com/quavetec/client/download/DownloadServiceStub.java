/*
 * Service-side binder base. It attaches itself as the local interface, turns incoming transactions
 * into calls on the abstract IServiceDownload methods, and gives clients a typed interface through
 * asInterface. Codes 1 to 5 dispatch to enqueue, pause, cancel, status and progress, reading the
 * string arguments in the order DownloadServiceProxy writes them.
 */
package com.quavetec.client.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DownloadServiceStub extends Binder implements IServiceDownload {
	public DownloadServiceStub() {
		// This registration lets queryLocalInterface in asInterface return this object when client
		// and service share a process.
		this.attachInterface(this, "com.quavetec.client.download.IServiceDownload");
	}

	public static IServiceDownload asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		} else {
			IInterface iInterface = binder
					.queryLocalInterface("com.quavetec.client.download.IServiceDownload");
			// In the same process the object itself is returned and calls skip parcels; otherwise
			// a DownloadServiceProxy wraps the remote binder.
			if (iInterface != null && iInterface instanceof IServiceDownload) {
				return (IServiceDownload) iInterface;
			} else {
				return new DownloadServiceProxy(binder);
			}
		}
	}

	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case 1: {
			data.enforceInterface("com.quavetec.client.download.IServiceDownload");
			// The three readString calls run left to right, giving url, title and fileName in the
			// order the proxy wrote them.
			long result = enqueueDownload(
					data.readString(), data.readString(), data.readString());
			reply.writeNoException();
			reply.writeLong(result);
			return true;
		}
		case 2: {
			data.enforceInterface("com.quavetec.client.download.IServiceDownload");
			pauseTask(data.readString());
			reply.writeNoException();
			return true;
		}
		case 3:
			data.enforceInterface("com.quavetec.client.download.IServiceDownload");
			cancelTask(data.readString());
			reply.writeNoException();
			return true;
		case 4: {
			data.enforceInterface("com.quavetec.client.download.IServiceDownload");
			long result = queryStatus(data.readString());
			reply.writeNoException();
			reply.writeLong(result);
			return true;

		}
		case 5: {
			data.enforceInterface("com.quavetec.client.download.IServiceDownload");
			long result = queryProgress(data.readString());
			reply.writeNoException();
			reply.writeLong(result);
			return true;

		}
		// Answers the framework's descriptor query with the same token used for every call.
		case INTERFACE_TRANSACTION:
			reply.writeString("com.quavetec.client.download.IServiceDownload");
			return true;
		default:
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}

}
