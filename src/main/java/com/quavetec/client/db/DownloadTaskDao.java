/*
 * Stores download tasks in one SQLite table keyed by taskId, with every field kept as a TEXT
 * column. Writes go through toValues, which pairs COLUMNS with the task's getters by index. Reads
 * go through query, which fills a task from cursor positions 0 to 8 in that same order. So
 * COLUMNS, toValues, query and the CREATE TABLE statement must change together. The helper opens
 * the database file on the first read or write, and lookups match either an exact taskId or an
 * exact status string.
 */
package com.quavetec.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavetec.client.constant.DownloadStatus;
import com.quavetec.client.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务的数据库操作
 */
public final class DownloadTaskDao {
	private static final String TABLE = "download_task";

	/**
	 * The order here is the contract: query reads cursor index i and toValues writes values[i]
	 * under COLUMNS[i].
	 */
	private static final String[] COLUMNS = { "taskId", "title", "fileName",
			"mimeType", "filePath", "status", "packageName", "versionName",
			"appLabel" };

	private SQLiteOpenHelper helper;

	public DownloadTaskDao(Context context) {
		// Schema version 1; onCreate runs only when the database file does not exist yet.
		helper = new SQLiteOpenHelper(context, "download_task.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// taskId is the primary key, so a second insert with the same taskId is rejected
				// by SQLite and the first row stays; change an existing row with update.
				db.execSQL("CREATE TABLE " + TABLE + " (taskId TEXT PRIMARY KEY, "
						+ "title TEXT, fileName TEXT, mimeType TEXT, filePath TEXT, "
						+ "status TEXT, packageName TEXT, versionName TEXT, appLabel TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public final void insert(DownloadTask task) {
		// SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing.
		helper.getWritableDatabase().insert(TABLE, null, toValues(task));
	}

	public final void update(DownloadTask task) {
		// Matches rows on taskId only; if no row has that id, nothing is written.
		helper.getWritableDatabase().update(TABLE, toValues(task), "taskId = ?",
				new String[] { task.getTaskId() });
	}

	/**
	 * 未知的任务返回null
	 */
	public final DownloadTask findByTaskId(String taskId) {
		// The primary key allows at most one match, so get(0) is the only row.
		List<DownloadTask> tasks = query("taskId = ?", taskId);
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	public final List<DownloadTask> findByStatus(DownloadStatus status) {
		// toString gives the enum name, for example "SUCCESS", which is the same text toValues
		// stored.
		return query("status = ?", status.toString());
	}

	private List<DownloadTask> query(String selection, String value) {
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		// The value is bound to the single "?" in the selection; no ordering is requested, so the
		// row order is whatever SQLite returns.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS,
				selection, new String[] { value }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				DownloadTask task = new DownloadTask();
				task.setTaskId(cursor.getString(0));
				task.setTitle(cursor.getString(1));
				task.setFileName(cursor.getString(2));
				task.setMimeType(cursor.getString(3));
				task.setFilePath(cursor.getString(4));
				task.setStatus(cursor.getString(5));
				task.setPackageName(cursor.getString(6));
				task.setVersionName(cursor.getString(7));
				task.setAppLabel(cursor.getString(8));
				tasks.add(task);
			}
		} finally {
			// Closing in finally releases the cursor even when a getter throws partway through the
			// rows.
			cursor.close();
		}
		return tasks;
	}

	private static ContentValues toValues(DownloadTask task) {
		// Must list the getters in the same order as COLUMNS.
		String[] values = { task.getTaskId(), task.getTitle(), task.getFileName(),
				task.getMimeType(), task.getFilePath(), task.getStatus(),
				task.getPackageName(), task.getVersionName(), task.getAppLabel() };
		ContentValues contentValues = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			// A null getter result is stored as SQL NULL and comes back as null from query.
			contentValues.put(COLUMNS[i], values[i]);
		}
		return contentValues;
	}

}
