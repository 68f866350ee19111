// Test fixture: the device's image store as the album answers it. Registered for the "media"
// authority, it answers a query for content://media/external/images/media/<n> with the file path
// (column _data) of the n-th picture added here, as a gallery pick would give it.
package com.lordenor.visit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class PickedImages extends ContentProvider {

	private static final List<String> paths = new ArrayList<String>();

	/** Registers the store (empty) for this test. */
	public static void install() {
		paths.clear();
		Robolectric.setupContentProvider(PickedImages.class, "media");
	}

	/** The content Uri a gallery pick of the file gives. */
	public static Uri add(String path) {
		paths.add(path);
		return Uri.parse("content://media/external/images/media/" + paths.size());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		int n = Integer.parseInt(uri.getLastPathSegment());
		if (n >= 1 && n <= paths.size()) {
			c.addRow(new Object[] { paths.get(n - 1) });
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
