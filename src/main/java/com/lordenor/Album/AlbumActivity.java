/*
 * Lists the device's pictures in a grid of square cells, each a third of the screen wide, and lets
 * the user tick up to maxCount of them. The ticked paths are kept in selected, in the order they
 * were ticked. One single-thread executor runs the MediaStore query first and then the thumbnail
 * decodes. Their results come back through a main-looper Handler, so images, selected, thumbCache
 * and the views are touched only on the UI thread. A grid tap toggles the ImageItem, updates the
 * counter and redraws the grid. done() hands back a copy of selected.
 */
package com.lordenor.Album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.video.GetImageForDisk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The in-app album behind ChoosePhoto.MyAlbums: every picture on the device in a grid, several
 * can be ticked (at most the "count" extra). "完成" returns the ticked file paths as the
 * CharSequence list extra "data"; going back returns nothing.
 */
public class AlbumActivity extends Activity {

	/**
	 * Intent extra read in onCreate; a missing, zero or negative value becomes 1.
	 */
	public static final String EXTRA_MAX_COUNT = "count";

	/**
	 * Filled only by the result that loadImages posts; the adapter and the click handler index
	 * into it by grid position.
	 */
	private final List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Paths in the order they were ticked; its size is checked against maxCount before each new
	 * tick.
	 */
	private final ArrayList<CharSequence> selected = new ArrayList<CharSequence>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The capacity counts bytes because sizeOf returns each bitmap's byte count, so it holds about
	 * 4 MB of thumbnails; a 360x360 bitmap at 4 bytes a pixel takes 518,400 bytes, so roughly
	 * eight fit.
	 */
	private final LruCache<String, Bitmap> thumbCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * A single worker thread, so the picture query queued in onCreate runs before any thumbnail
	 * decode queued later.
	 */
	private ExecutorService executor;
	private int maxCount;
	/**
	 * Side of each grid cell and the target size for thumbnail decoding; e.g. a 1080 px wide
	 * screen gives 360.
	 */
	private int cellSize;
	private TextView doneView;
	private TextView emptyView;
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_activity);
		maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
		cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		executor = Executors.newSingleThreadExecutor();

		doneView = (TextView) findViewById(R.id.album_doneId);
		emptyView = (TextView) findViewById(R.id.album_emptyId);
		GridView grid = (GridView) findViewById(R.id.album_gridId);
		adapter = new AlbumAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into images, which changes only on the UI thread, so
				// it matches what the grid shows.
				toggle(images.get(position));
			}
		});
		findViewById(R.id.album_backId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		// Shows the counter as 0 of maxCount before anything is ticked.
		refreshDone();
		loadImages();
	}

	/**
	 * Unticking always succeeds. Ticking when selected already holds maxCount paths shows the
	 * limit message and changes nothing. With maxCount 3 and three ticked, a fourth tap is
	 * refused, while tapping a ticked cell drops its path and frees a place.
	 */
	private void toggle(ImageItem item) {
		if (item.isSelected) {
			item.isSelected = false;
			selected.remove(item.imagePath);
		} else {
			if (selected.size() >= maxCount) {
				ToastUtil.showToast(this, "最多只能选择" + maxCount + "张");
				return;
			}
			item.isSelected = true;
			selected.add(item.imagePath);
		}
		refreshDone();
		// Redraws every visible cell so the check overlay follows isSelected.
		adapter.notifyDataSetChanged();
	}

	private void refreshDone() {
		doneView.setText("完成(" + selected.size() + "/" + maxCount + ")");
	}

	private void done() {
		// An empty pick is refused with a message instead of returning an empty list.
		if (selected.isEmpty()) {
			ToastUtil.showToast(this, "请选择图片");
			return;
		}
		Intent data = new Intent();
		// A copy is returned, so later changes to selected do not reach the result.
		data.putCharSequenceArrayListExtra("data", new ArrayList<CharSequence>(selected));
		setResult(RESULT_OK, data);
		finish();
	}

	/** Reads the device's pictures, newest first, off the UI thread. */
	private void loadImages() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final List<ImageItem> found = new ArrayList<ImageItem>();
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
							null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
					// A null cursor from the query leaves found empty, and the grid then shows the
					// empty notice.
					while (cursor != null && cursor.moveToNext()) {
						String path = cursor.getString(1);
						// Rows whose path is null or does not name an existing file are skipped.
						if (path != null && new File(path).isFile()) {
							ImageItem item = new ImageItem();
							item.imageId = cursor.getString(0);
							item.imagePath = path;
							item.thumbnailPath = path;
							found.add(item);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// The results are swapped in on the main thread; the worker no longer uses found
				// after this.
				handler.post(new Runnable() {
					@Override
					public void run() {
						images.clear();
						images.addAll(found);
						// The empty notice is set only here, once the query has ended.
						emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/**
	 * Shows a cached thumbnail at once; otherwise it clears the cell and decodes the picture at
	 * cellSize in the background. The view's tag records the path the view should show now. A
	 * recycled cell gets a new tag before a late decode ends, so that result is cached but not
	 * drawn into the wrong cell.
	 */
	private void loadThumb(final ImageView view, final String path) {
		Bitmap cached = thumbCache.get(path);
		view.setTag(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// Clears the picture a recycled cell still carries, so it does not show another photo
		// while decoding.
		view.setImageBitmap(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = GetImageForDisk.decodeSampledBitmapFromFile(path, cellSize,
						cellSize);
				// A failed decode leaves the cell empty and caches nothing, so the next bind of
				// that cell tries again.
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cached before the tag check, so an image that is no longer wanted is
						// still ready when its cell scrolls back.
						thumbCache.put(path, bitmap);
						if (path.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		// shutdownNow interrupts the running decode and drops the queued ones;
		// removeCallbacksAndMessages then drops results that were already posted.
		executor.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		thumbCache.evictAll();
		super.onDestroy();
	}

	/**
	 * Builds each cell in code: a square FrameLayout with the thumbnail as child 0 and the check
	 * overlay as child 1. getView relies on that order when it reuses convertView.
	 */
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(AlbumActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
				ImageView image = new ImageView(AlbumActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				TextView mark = new TextView(AlbumActivity.this);
				mark.setGravity(Gravity.CENTER);
				mark.setTextColor(Color.WHITE);
				mark.setText("✓");
				mark.setTextSize(24);
				// ARGB colour with alpha 0x88, so the thumbnail shows through the overlay.
				mark.setBackgroundColor(0x8800bd9c);
				cell.addView(mark, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			ImageItem item = images.get(position);
			loadThumb((ImageView) cell.getChildAt(0), item.imagePath);
			// Set on every bind, because a reused cell may still carry the tick state of another
			// picture.
			cell.getChildAt(1).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return cell;
		}
	}
}
