package com.lordenor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the SQLite files shipped in assets (region.db). On first use a file is copied from the
 * assets into the app's databases folder; the open databases are kept by name and reused.
 * initManager must run before getManager.
 */
public class AssetsDatabaseManager {

	private static final String TAG = "AssetsDatabaseManager";

	private static AssetsDatabaseManager manager;

	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static synchronized void initManager(Context context) {
		if (manager == null) {
			manager = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}

	public static AssetsDatabaseManager getManager() {
		return manager;
	}

	/**
	 * The open database for the asset file dbFile, or null when it cannot be copied or opened.
	 */
	public synchronized SQLiteDatabase getDatabase(String dbFile) {
		SQLiteDatabase db = databases.get(dbFile);
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = context.getDatabasePath(dbFile);
		if (!file.exists() && !copyAsset(dbFile, file)) {
			return null;
		}
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot open " + file, e);
			return null;
		}
		databases.put(dbFile, db);
		return db;
	}

	/**
	 * Closes one database; the next getDatabase opens it again.
	 */
	public synchronized boolean closeDatabase(String dbFile) {
		SQLiteDatabase db = databases.remove(dbFile);
		if (db != null) {
			db.close();
			return true;
		}
		return false;
	}

	private boolean copyAsset(String name, File target) {
		File dir = target.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File part = new File(target.getPath() + ".part");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(name);
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			out = null;
			return part.renameTo(target);
		} catch (IOException e) {
			Log.e(TAG, "cannot copy asset " + name, e);
			part.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
