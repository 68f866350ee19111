/*
 * Downloads one URL to a file on an AsyncTask, reporting progress to a DownLoadCallBack and to a
 * status-bar notification. starDownLoad() starts AsyncDownLoad, whose background work runs
 * downLoad(), get() and read(). read() streams the body to savePath and pushes percentages to the
 * Handler, which throttles them before calling processUpate and updating the notification.
 * onPostExecute reports SUCCESS as onLoadSuccess(savepath) and any other result as onLoadFail.
 * stopDownLoad() clears a flag that read() checks after each chunk. Progress, URL, title and path
 * live in fields that each starDownLoad() overwrites.
 */
package com.lordenor.common.http;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat.Builder;
import android.util.Log;

import com.example.android.bitmapfun.util.Utils;
import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.chinahairshow.R;
import com.lordenor.utils.URLUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class DownLoad {

	/**
	 * downLoad() sets this when a transfer begins and stopDownLoad() clears it. read() polls it
	 * after every chunk.
	 */
	private boolean downloading;
	private DownLoadCallBack downLoadCallBack;
	private Application app;
	/**
	 * Progress notification builders keyed by download URL. They are reused so each update only
	 * changes the progress value, and entries are never removed.
	 */
	private Map<String, Builder> progresNotis = new HashMap<String, Builder>();
	private NotificationManager nm;
	private static final String SUCCESS = "load_success";
	private static final String FAIL = "load_fail";
	/**
	 * Last progress value shown in the notification. The Handler and updateProgressNotification
	 * both measure against it, but only updateProgressNotification moves it.
	 */
	private int laseProgress;
	private String fileUrl = "";
	private String title = "";
	private String savepath = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Example with laseProgress 0: progress 7 passes here (7 ≥ 5) and reaches processUpate
			// but not the notification (7 < 10). Progress 12 updates both and sets laseProgress to
			// 12, and 100 always passes.
			if ((msg.what - laseProgress) >= 5 || msg.what >= 100) {
				downLoadCallBack.processUpate(msg.what);
				updateProgressNotification(fileUrl, title, msg.what);
			}
		}
	};
	AsyncDownLoad asyncDownLoad;
	public final String CACHE_FILENAME = Utils
			.getExternalCacheDir(MyApplication.getContext())
			+ File.separator
			+ "cache_video";

	public interface DownLoadCallBack {
		public void processUpate(Integer progress);

		public void onLoadSuccess(String path);

		public void onLoadFail(String error);
	}

	public DownLoad() {
		super();
		init();
	}

	public DownLoad(DownLoadCallBack downLoadCallBack) {
		super();
		this.downLoadCallBack = downLoadCallBack;
		init();
	}

	private void init() {
		app = MyApplication.getApplication();
		nm = (NotificationManager) app
				.getSystemService(app.NOTIFICATION_SERVICE);
	}

	private Builder createFailureNotification(String fileUrl, String title) {
		Builder noti = new Builder(app);
		noti.setSmallIcon(android.R.drawable.stat_sys_download_done);
		noti.setContentTitle(title);
		noti.setContentText("下载失败");
		noti.setAutoCancel(true);
		noti.setContentIntent(PendingIntent.getActivity(app, 0, new Intent(),
				0));
		return noti;
	}

	private Builder createFinishNotification(String fileUrl, String title) {
		Builder noti = new Builder(app);
		noti.setSmallIcon(android.R.drawable.stat_sys_download_done);
		noti.setContentTitle(title);
		noti.setContentText("下载成功");
		noti.setAutoCancel(true);
		noti.setContentIntent(PendingIntent.getActivity(app, 0, new Intent(),
				0));
		return noti;
	}

	private Builder createStartNotification(String fileUrl, String title) {
		Builder noti = new Builder(app);
		noti.setSmallIcon(android.R.drawable.stat_sys_download);
		noti.setContentTitle(app.getString(R.string.start_download_prefix,
				title));
		noti.setProgress(0, 0, true);
		noti.setOngoing(true);
		noti.setContentIntent(PendingIntent.getActivity(app, 0, new Intent(),
				0));
		return noti;
	}

	private Builder createUpdateNotification(String fileUrl, String title) {
		Builder noti = new Builder(app);
		noti.setSmallIcon(android.R.drawable.stat_sys_download);
		noti.setContentTitle(app.getString(R.string.start_download_prefix,
				title));
		noti.setProgress(100, 0, false);
		noti.setOngoing(true);
		noti.setContentIntent(PendingIntent.getActivity(app, 0, new Intent(),
				0));
		progresNotis.put(fileUrl, noti);
		return noti;
	}

	private void showFailureNotification(String fileUrl, String title) {
		// All notifications for a download share the id fileUrl.hashCode(), so start, progress,
		// finish and failure replace one another. Cancelling first removes the ongoing progress
		// entry before the auto-cancelling result is posted.
		nm.cancel(fileUrl.hashCode());
		Builder noti = createFailureNotification(fileUrl, title);
		nm.notify(fileUrl.hashCode(), noti.build());
	}

	private void showFinishNotification(String fileUrl, String title) {
		nm.cancel(fileUrl.hashCode());
		Builder noti = createFinishNotification(fileUrl, title);
		nm.notify(fileUrl.hashCode(), noti.build());
	}

	private void showStartNotification(String fileUrl, String title) {
		Builder noti = createStartNotification(fileUrl, title);
		nm.notify(fileUrl.hashCode(), noti.build());
	}

	private void updateProgressNotification(String fileUrl, String title,
			int progress) {
		if (progress - laseProgress >= 10 || progress >= 100) {
			laseProgress = progress;
			Builder noti = progresNotis.get(fileUrl);
			if (noti == null) {
				noti = createUpdateNotification(fileUrl, title);
			}
			noti.setProgress(100, progress, false);
			nm.notify(fileUrl.hashCode(), noti.build());
		}
	}

	public void stopDownLoad() {
		downloading = false;
	}

	public void starDownLoad(String loadUrl, String savePath) {
		savepath = savePath;
		// Reset so the first progress of this download is not measured against the previous
		// download's last value.
		laseProgress = 0;
		asyncDownLoad = new AsyncDownLoad();
		asyncDownLoad.execute(loadUrl, savePath);
		fileUrl = loadUrl;
		title = app.getResources().getString(R.string.app_name);
		showStartNotification(fileUrl, title);
	}

	protected String downLoad(String loadUrl, String savePath) throws Exception {
		// A URL not starting with http is treated as a server path and prefixed with
		// URLUtils.BASE_URL. https URLs pass unchanged.
		if (!loadUrl.startsWith("http")) {
			loadUrl = URLUtils.BASE_URL + loadUrl;
		}
		// Set at the start of each transfer, after which stopDownLoad() can end it. A
		// stopDownLoad() made earlier is overwritten here.
		downloading = true;
		return get(loadUrl, savePath);
	}

	private String get(String strURL, String savePath) throws Exception {
		String jsonResult = null;
		InputStream inputStream = null;
		try {
			HttpURLConnection conn = getHttpURLConnection(strURL);
			conn.setRequestMethod("GET");
			int resCode = conn.getResponseCode();
			// Only a 200 reply is read. Any other code throws, and doInBackground catches it and
			// returns null, which onPostExecute treats as a failure.
			if (resCode == 200) {
				inputStream = conn.getInputStream();
				jsonResult = read(inputStream, strURL,
						conn.getContentLength(), savePath);
			} else {
				Log.e("Get", "未连接成功");
				throw new Exception("服务器未连接成功,ResponseCode:" + resCode);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeStream(inputStream);
		}
		return jsonResult;
	}

	private String read(InputStream inputStream, String strURL,
			int contentLenght, String savePath) throws IOException {
		String persentStr;
		int persent;
		Double personDouble;
		int count = 0;
		File file = new File(CACHE_FILENAME);
		// Creates the cache_video directory, though the data itself is written to savePath.
		if (!file.exists()) {
			file.mkdirs();
		}
		int read;
		File loadFile = new File(savePath);
		FileOutputStream ops = new FileOutputStream(loadFile);
		BufferedOutputStream bufOut = new BufferedOutputStream(ops);
		boolean completed = false;
		try {
			byte[] buffer = new byte[256];
			while ((read = inputStream.read(buffer)) != -1) {
				count += read;
				bufOut.write(buffer, 0, read);
				// Example: 512 of 2048 bytes gives 25.
				personDouble = Double.valueOf(count) / Double.valueOf(contentLenght);
				NumberFormat nf = NumberFormat.getPercentInstance();
				persentStr = nf.format(personDouble);
				bufOut.flush();
				// The long product keeps count * 100 from overflowing int once count passes about
				// 21,474,836 bytes. An unknown length (-1) gives 0.
				persent = contentLenght > 0 ? (int) (count * 100L / contentLenght) : 0;
				if (asyncDownLoad != null) {
					// Called directly from the download thread, not through publishProgress. It
					// only posts to the Handler, which handles the message on the thread that
					// created this DownLoad.
					asyncDownLoad.onProgressUpdate(persent);
				}
				// stopped by stopDownLoad(): drop the partial file
				if (!downloading) {
					bufOut.flush();
					closeStream(bufOut);
					closeStream(inputStream);
					if (loadFile.exists()) {
						loadFile.delete();
					}
					return "isOut";
				}
			}
			bufOut.flush();
			closeStream(bufOut);
			closeStream(inputStream);
			completed = true;
			// A body counts as SUCCESS only when its size matches Content-Length. With no length
			// (-1) or a short read, the file is kept but FAIL is returned.
			if (count == contentLenght) {
				return SUCCESS;
			} else {
				return FAIL;
			}
		} finally {
			closeStream(bufOut);
			// Deletes the partial file when the loop ended by an exception. A finished file stays,
			// even one marked FAIL.
			if (!completed && loadFile.exists()) {
				loadFile.delete();
			}
		}
	}

	private HttpURLConnection getHttpURLConnection(String strURL)
			throws IOException {
		URL url;
		url = new URL(strURL);
		HttpURLConnection conn;
		conn = (HttpURLConnection) url.openConnection();

		return conn;
	}

	public void closeStream(Object obj) {
		// Closes an InputStream, OutputStream, Writer or BufferedReader and logs any close error.
		// Null or any other type is ignored.
		if (obj != null && obj instanceof InputStream) {
			InputStream inputStream = (InputStream) obj;
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (obj != null && obj instanceof OutputStream) {
			OutputStream outputStream = (OutputStream) obj;
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (obj != null && obj instanceof Writer) {
			Writer writer = (Writer) obj;
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (obj != null && obj instanceof BufferedReader) {
			BufferedReader reader = (BufferedReader) obj;
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private class AsyncDownLoad extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			try {
				// Any exception from the download is swallowed here, leaving a null result.
				result = downLoad(arg0[0], arg0[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (downLoadCallBack != null) {
				// The percent travels as Message.what, and nothing is sent without a callback.
				handler.sendEmptyMessage(values[0]);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// The finish and failure notifications are also shown only when a callback was given.
			// "isOut" from a stopped download and null from an error both count as failure.
			if (downLoadCallBack != null) {
				if (SUCCESS.equals(result)) {
					downLoadCallBack.onLoadSuccess(savepath);
					showFinishNotification(fileUrl, title);
				} else {
					downLoadCallBack.onLoadFail(result);
					showFailureNotification(fileUrl, title);
				}
			}
			super.onPostExecute(result);
		}

	}
}
