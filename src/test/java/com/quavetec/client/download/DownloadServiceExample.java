/*
 * Runs the whole download flow once under Robolectric, driven by system properties, and prints
 * what it observes instead of asserting. It wires the service's binder into the shadow application
 * so that DownloadServiceHelper.bindAndStart connects the way a real client would. It then
 * enqueues the download named by url, title and fileName. Next it plays the system: it copies an
 * APK to the task's recorded path, marks the shadow request successful at full size, and sends
 * ACTION_DOWNLOAD_COMPLETE. Finally it registers a package under the name read from that APK and
 * sends ACTION_PACKAGE_ADDED. Every broadcast and the bind are followed by idling the main looper,
 * because Robolectric delivers them there. The order matters: the task row must exist before its
 * file path is read, and the package name is known only after completion has been handled.
 */
package com.quavetec.client.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.quavetec.client.db.DownloadTaskDao;
import com.quavetec.client.model.DownloadTask;
import com.quavetec.client.util.AppUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The start: AppDownloadService run in Robolectric as a client app uses it, see README.md.
 * mvn -q test -Dtest=DownloadServiceExample -Durl=... -Dtitle=... -DfileName=... [-Dapk=...]
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The host: create the service and hand its binder to bindService
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AppDownloadService.class),
				Robolectric.setupService(AppDownloadService.class).onBind(null));

		// The client app
		DownloadServiceHelper.bindAndStart(app);
		// The service connection is delivered on the main looper, so getService would still be
		// null without this idle.
		shadowOf(Looper.getMainLooper()).idle();
		IServiceDownload service = DownloadServiceHelper.getService();
		long id = service.enqueueDownload(System.getProperty("url"),
				System.getProperty("title"), System.getProperty("fileName"));
		// Task rows are keyed by the download id in decimal, so this string reaches both the
		// service queries and the DAO.
		String taskId = Long.toString(id);
		System.out.println("enqueued: id " + id + ", status " + service.queryStatus(taskId)
				+ ", progress " + service.queryProgress(taskId) + "%");

		// The system: the download ends
		DownloadTaskDao tasks = new DownloadTaskDao(app);
		DownloadTask task = tasks.findByTaskId(taskId);
		// REPLACE_EXISTING lets the example run again over a file left behind; the size is
		// measured on the copied target.
		long size = Files.size(Files.copy(Paths.get(System.getProperty("apk", "src/test/resources/test.apk")),
				Paths.get(task.getFilePath()), StandardCopyOption.REPLACE_EXISTING));
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
		// Total and received bytes are equal, so the printed progress reads 100%.
		request.setTotalSize(size);
		request.setBytesSoFar(size);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		System.out.println("downloaded to " + task.getFilePath() + ": status "
				+ service.queryStatus(taskId) + ", progress " + service.queryProgress(taskId) + "%");
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// The completion receiver runs only here, and it updates the task row and may start the
		// installer.
		shadowOf(Looper.getMainLooper()).idle();
		// The earlier task object is a snapshot, so the row is read again to see what the receiver
		// wrote.
		task = tasks.findByTaskId(taskId);
		System.out.println("task " + task.getStatus() + ", package " + task.getPackageName());
		// This is null when no install was started, for example when the file could not be read as
		// an APK.
		System.out.println("install started: " + shadowOf(app).getNextStartedActivity());

		// The system: the app is installed
		PackageInfo info = new PackageInfo();
		// This uses the package name that completion read from the APK, so the shadow package
		// matches what the service will check.
		info.packageName = task.getPackageName();
		shadowOf(app.getPackageManager()).installPackage(info);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("task " + tasks.findByTaskId(taskId).getStatus());
		// getBroadcastIntents also lists the broadcasts this example sent itself, hence the filter
		// on the action.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (AppUtil.ACTION_APP_INSTALLED.equals(sent.getAction())) {
				System.out.println("installed broadcast sent: " + sent.getExtras());
			}
		}
	}
}
