// Test fixture: pictures on the device and picking them. As a content provider registered for the
// "media" authority it is the device's image store: a query for
// content://media/external/images/media/<n> gives the file path (column _data) of the n-th picture
// added here, as a gallery pick would give it; a query for the whole store (the album's list)
// gives every picture added (_id, _data); a scan of a file (MediaStore.scanFile, as a camera
// intent with a file Uri output asks) adds it and gives its content Uri. The static helpers
// write picture files and pick them in the app's album the way a screen's photo dialog starts it.
package com.lordenor.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lordenor.chinahairshow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Server;

public class PickedImages extends ContentProvider {

	private static final List<String> paths = new ArrayList<String>();

	/** Registers the store (empty) for this test. */
	public static void install() {
		paths.clear();
		Robolectric.setupContentProvider(PickedImages.class, MediaStore.AUTHORITY);
	}

	/** Puts the file in the store; the content Uri a gallery pick of it gives. */
	public static Uri add(String path) {
		paths.add(path);
		return Uri.parse("content://media/external/images/media/" + paths.size());
	}

	/** A w x h PNG picture written to the app's files folder under name; its path. */
	public static String png(String name, int w, int h) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** A copy of the server's media file (stubs/server/data/media/<media>) in the app's files folder under name; its path. */
	public static String copy(String media, String name) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Server.shared().readFile("media/" + media));
		return f.getPath();
	}

	/** Taps view and the first entry (相册) of the photo dialog it opens; the album's request. */
	public static Intent openAlbum(Activity a, int view) {
		a.findViewById(view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_message1).performClick();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Answers the album's request as the album does when the user picked those files. */
	public static void answerAlbum(Activity a, Intent album, String... picked) {
		ArrayList<CharSequence> data = new ArrayList<CharSequence>(Arrays.asList(picked));
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putCharSequenceArrayListExtra("data", data));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
		String last = uri.getLastPathSegment();
		for (int n = 1; n <= paths.size(); n++) {
			if (!last.matches("\\d+") || Integer.parseInt(last) == n) {
				c.addRow(new Object[] { n, paths.get(n - 1) });
			}
		}
		return c;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return super.call(method, arg, extras);
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(arg)); // arg: the file's path
		return out;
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
