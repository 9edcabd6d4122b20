/*
 * Exercises AppDownloadService through its binder wrapped in DownloadServiceProxy. Robolectric's
 * shadows stand in for the download manager, content resolver, package manager and alarm manager.
 * setUp resets the process-wide statics, then builds a fresh service, proxy and DAO for each test.
 * The helpers finish, complete and packageAdded play the system's side: they copy the APK into
 * place, set the shadow request's status and send the broadcasts, idling the main looper so
 * receivers run before any assertion. The test APK is expected to declare com.example.app, the
 * package installTestApp registers.
 */
package com.quavetec.client.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.quavetec.client.constant.DownloadStatus;
import com.quavetec.client.db.DownloadTaskDao;
import com.quavetec.client.model.DownloadTask;
import com.quavetec.client.util.AppSettings;
import com.quavetec.client.util.AppUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric plays Android and the system's part; the client reaches the service through its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	/**
	 * The relative path resolves against the working directory, so these tests must run from the
	 * project root.
	 */
	static final File APK = new File("src/test/resources/test.apk");

	private Application app;
	private IBinder binder;
	private IServiceDownload client;
	private DownloadTaskDao tasks;

	@Before
	public void setUp() throws Exception {
		// Reset before the service is created, or the helper singleton and scanPending left by an
		// earlier test would change what the new service does on start.
		newProcess();
		DownloadServiceHelper.service = null;
		app = RuntimeEnvironment.getApplication();
		binder = Robolectric.setupService(AppDownloadService.class).onBind(null);
		// Going through the proxy sends each call down the same binder path a client in another
		// process would use.
		client = new DownloadServiceProxy(binder);
		tasks = new DownloadTaskDao(app);
	}

	/** Robolectric keeps static fields from one test to the next. */
	private static void newProcess() throws Exception {
		// Clearing the private singleton makes the next getInstance behave as the first helper of
		// a new process, which is what triggers a scan while scanPending is true.
		Field instance = DownloadManagerHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AppSettings.scanPending = true;
	}

	private long enqueue(String fileName) throws Exception {
		// The title "App " plus the file name becomes the task's appLabel, for example "App
		// a.apk".
		return client.enqueueDownload("http://localhost/" + fileName, "App " + fileName, fileName);
	}

	private ShadowDownloadManager.ShadowRequest request(long id) {
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		// After cancelTask the shadow no longer holds the request, so this returns null rather
		// than throwing.
		return request == null ? null : shadowOf(request);
	}

	private DownloadTask task(long id) {
		// The task is read fresh on every call, so callers always see what the receivers last
		// wrote.
		return tasks.findByTaskId(Long.toString(id));
	}

	/** The system's part: the file in place (when given), the status, and the broadcast. */
	private DownloadTask finish(long id, File apk, boolean broadcast) throws Exception {
		if (apk != null) {
			// Files.copy without options throws if the target exists, so each download can be
			// finished with a file only once.
			Files.copy(apk.toPath(), new File(task(id).getFilePath()).toPath());
		}
		// The status is set after the file is in place, so a receiver that checks the download
		// then finds the file.
		request(id).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		if (broadcast) {
			complete(id);
		}
		// Read after the receivers have run, so the returned task reflects completion handling.
		return task(id);
	}

	private void complete(long id) {
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
	}

	private void installTestApp() {
		PackageInfo info = new PackageInfo();
		// This must match the package declared in the test APK, which completion stores on the
		// task.
		info.packageName = "com.example.app";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private void packageAdded() {
		// The "package:" URI is the form the system uses for this broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
		idle();
	}

	private static void idle() {
		// Robolectric queues broadcasts and service connections on the main looper; this runs them
		// all before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks that bindAndStart binds, starts the service and schedules the daily alarm, that a
	 * second call adds no alarm, and that a disconnect and an unbind are routed through the same
	 * connection.
	 */
	@Test
	public void bindAndStartConnectsStartsAndSetsTheReminderOnce() {
		ComponentName name = new ComponentName(app, AppDownloadService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		DownloadServiceHelper.bindAndStart(app);
		idle();
		assertNotNull(DownloadServiceHelper.getService());
		assertEquals(name, shadowOf(app).getNextStartedService().getComponent());
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);

		DownloadServiceHelper.bindAndStart(app);
		// getNextScheduledAlarm above took the first alarm off the list, so null here means the
		// second call scheduled nothing, because needsReminder found the existing PendingIntent.
		assertNull("the reminder is set once", shadowOf(alarms).peekNextScheduledAlarm());

		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		connection.onServiceDisconnected(name);
		// A disconnect must clear the helper's service so that clients stop calling a dead binder.
		assertNull(DownloadServiceHelper.getService());
		DownloadServiceHelper.unbind(app);
		// unbind must pass back the very connection that was bound.
		assertEquals(connection, shadowOf(app).getUnboundServiceConnections().get(0));
	}

	/**
	 * Checks the request handed to the download manager and the task row written for it: the space
	 * in the URL is percent-encoded as %20, while the destination file name keeps the space, and a
	 * query string passes through unchanged.
	 */
	@Test
	public void enqueueHandsTheRequestOnAndRecordsTheTask() throws Exception {
		long id = client.enqueueDownload("http://localhost:8080/my app.apk", "My App", "my app.apk");
		ShadowDownloadManager.ShadowRequest request = request(id);
		assertEquals("http://localhost:8080/my%20app.apk", request.getUri().toString());
		assertEquals("application/vnd.android.package-archive", request.getMimeType());
		assertEquals("My App", request.getTitle());

		DownloadTask task = task(id);
		// The task's filePath must equal the request's destination, since completion later reads
		// the APK from this path.
		assertEquals(request.getDestination().getPath(), task.getFilePath());
		assertEquals("Download/my app.apk", task.getFilePath().substring(task.getFilePath().indexOf("Download/")));
		assertEquals(DownloadStatus.DOWNLOADING.toString(), task.getStatus());
		assertEquals("My App", task.getAppLabel());

		long query = client.enqueueDownload("http://localhost/get.apk?id=7&v=2", "Q", "q.apk");
		assertEquals("http://localhost/get.apk?id=7&v=2", request(query).getUri().toString());
	}

	/**
	 * Checks that each id reports its own download's status, and that an id the download manager
	 * does not list reports 0.
	 */
	@Test
	public void queryStatusAnswersEachDownloadsStatus() throws Exception {
		long running = enqueue("a.apk");
		long done = enqueue("b.apk");
		request(running).setStatus(DownloadManager.STATUS_RUNNING);
		request(done).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(DownloadManager.STATUS_RUNNING, client.queryStatus(Long.toString(running)));
		assertEquals(DownloadManager.STATUS_SUCCESSFUL, client.queryStatus(Long.toString(done)));
		assertEquals("not listed", 0, client.queryStatus("999"));
	}

	/**
	 * Checks the percentage done: 50 of 200 bytes gives 25, while an unknown total of -1 gives 0
	 * rather than a negative or undefined value, and an unlisted id also gives 0.
	 */
	@Test
	public void queryProgressAnswersThePercentDone() throws Exception {
		long quarter = enqueue("a.apk");
		long unknownSize = enqueue("b.apk");
		request(quarter).setTotalSize(200);
		request(quarter).setBytesSoFar(50);
		request(unknownSize).setTotalSize(-1);
		request(unknownSize).setBytesSoFar(50);
		assertEquals(25, client.queryProgress(Long.toString(quarter)));
		assertEquals(0, client.queryProgress(Long.toString(unknownSize)));
		assertEquals("not listed", 0, client.queryProgress("999"));
	}

	@Test
	public void pauseWritesThePausedControlOfThatDownload() throws Exception {
		long id = enqueue("a.apk");
		client.pauseTask(Long.toString(id));
		ShadowContentResolver.UpdateStatement update = shadowOf(app.getContentResolver()).getUpdateStatements().get(0);
		assertEquals(Uri.parse("content://downloads/my_downloads/" + id), update.getUri());
		assertEquals(Integer.valueOf(1), update.getContentValues().getAsInteger("control"));
	}

	/**
	 * Checks that cancelling removes only the named download and leaves the other enqueued one in
	 * place.
	 */
	@Test
	public void cancelRemovesThatDownload() throws Exception {
		long kept = enqueue("a.apk");
		long cancelled = enqueue("b.apk");
		client.cancelTask(Long.toString(cancelled));
		assertNull(request(cancelled));
		assertNotNull(request(kept));
	}

	@Test
	public void completionRecordsSuccessAndStartsOneInstallWhenTheFileIsThere() throws Exception {
		long first = enqueue("a.apk");
		long second = enqueue("b.apk");
		// With the file in place and the broadcast sent, the task becomes SUCCESS with the package
		// name read from the APK, and exactly one install intent is started for that file.
		DownloadTask task = finish(first, APK, true);
		assertEquals(DownloadStatus.SUCCESS.toString(), task.getStatus());
		assertEquals("com.example.app", task.getPackageName());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(task.getFilePath())), install.getData());
		assertNull("one install for one download", shadowOf(app).getNextStartedActivity());

		// Without a file, completion still records SUCCESS but starts no install.
		assertEquals(DownloadStatus.SUCCESS.toString(), finish(second, null, true).getStatus());
		assertNull("no file, no install", shadowOf(app).getNextStartedActivity());

		long failed = enqueue("c.apk");
		request(failed).setStatus(DownloadManager.STATUS_FAILED);
		complete(failed);
		// A FAILED download that sends the completion broadcast must not be recorded as finished.
		assertEquals("failed, not done", DownloadStatus.DOWNLOADING.toString(), task(failed).getStatus());
	}

	@Test
	public void packageAddedMarksInstalledTasksAndTellsTheClient() throws Exception {
		long id = enqueue("a.apk");
		finish(id, APK, true);
		packageAdded();
		// ACTION_PACKAGE_ADDED alone does not mark the task; the package must actually be
		// installed.
		assertEquals("not installed yet", DownloadStatus.SUCCESS.toString(), task(id).getStatus());

		installTestApp();
		packageAdded();
		assertEquals(DownloadStatus.INSTALLED.toString(), task(id).getStatus());
		Intent sent = null;
		// Exactly one ACTION_APP_INSTALLED may appear among all recorded broadcasts, carrying the
		// task's package, id and label.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (AppUtil.ACTION_APP_INSTALLED.equals(intent.getAction())) {
				assertNull("sent once", sent);
				sent = intent;
			}
		}
		assertEquals("com.example.app", sent.getStringExtra("packageName"));
		assertEquals(Long.toString(id), sent.getStringExtra("taskId"));
		assertEquals("App a.apk", sent.getStringExtra("appLabel"));
	}

	/**
	 * Checks the scan on a new process start. The download that finished with no broadcast is
	 * picked up and, since its app is installed, ends as INSTALLED, while the unfinished one stays
	 * DOWNLOADING.
	 */
	@Test
	public void firstHelperOfAProcessScansDownloadsThatFinishedUnheard() throws Exception {
		long heard = enqueue("a.apk");
		long unheard = enqueue("b.apk");
		// Finished with no broadcast, so only the scan can notice this download.
		finish(unheard, APK, false);
		installTestApp();

		// From here the service behaves as if its process had restarted.
		newProcess();
		DownloadManagerHelper.getInstance(app);
		assertEquals(DownloadStatus.INSTALLED.toString(), task(unheard).getStatus());
		assertEquals("com.example.app", task(unheard).getPackageName());
		assertEquals(DownloadStatus.DOWNLOADING.toString(), task(heard).getStatus());

		// The second download now finishes unheard too, but scanPending was cleared by the scan
		// above, so the later packageAdded does not rescan and the task stays DOWNLOADING.
		finish(heard, null, false);
		packageAdded();
		assertEquals("scanned once", DownloadStatus.DOWNLOADING.toString(), task(heard).getStatus());
	}
}
