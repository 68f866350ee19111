/*
 * Sends a RequestEntity off the main thread and reports the outcome to one OnHttpListener. call()
 * starts an ApiCallerTask, which picks the sender by entity mode, pads the request to at least 800
 * ms and judges success by the resultCode field. callLoad() starts an ApiCallerLoadTask, which
 * sends through LoadVideo and counts a result ending in .mp4 as success. Both tasks report
 * HTTP_NOT_CONN when offline and HTTP_SERVER_ERROR when sending throws. The tasks read
 * mOnHttpListener at each callback, so setOnHttpListener also redirects tasks already running.
 */
package com.lordenor.common.http;

import android.content.Context;
import android.os.AsyncTask;

import com.lordenor.common.util.ConnectivityUtil;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ShowLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests as AsyncTasks on a thread pool shared by all instances; idle threads end after 60 s.
 * Listener callbacks other than doInBackground run on the main thread.
 */
public class ApiCaller {

	/**
	 * Only call() sets this, and callLoad() tasks are not kept, so getTask() returns the latest
	 * call() task, or null before the first one.
	 */
	ApiCallerTask task;

	private static final ExecutorService executorService = Executors.newCachedThreadPool();

	private OnHttpListener mOnHttpListener;

	public ApiCaller(OnHttpListener onHttpListener) {
		this.mOnHttpListener = onHttpListener;
	}

	public void setOnHttpListener(OnHttpListener onHttpListener) {
		this.mOnHttpListener = onHttpListener;
	}

	public void call(RequestEntity entity, Context context) {
		task = new ApiCallerTask(context);
		task.executeOnExecutor(executorService, entity);
	}

	/**
	 * 获取当前执行的异步任务
	 */
	public AsyncTask<RequestEntity, Integer, String> getTask() {
		return task;
	}

	public void callLoad(RequestEntity entity, Context context) {
		new ApiCallerLoadTask(context).executeOnExecutor(executorService,
				entity);

	}

	private class ApiCallerLoadTask extends
			AsyncTask<RequestEntity, Integer, String> {
		public Context context;

		public ApiCallerLoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			mOnHttpListener.onRequestPrepared();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mOnHttpListener.onProgressUpdate(values);
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(RequestEntity... params) {
			String result = "";
			// A task cancelled before it runs returns at once. AsyncTask then calls onCancelled
			// instead of onPostExecute, so the listener gets no result.
			if (isCancelled()) {
				return result;
			}
			RequestEntity entity = params[0];
			try {
				if (ConnectivityUtil.isOnline(context)) {
					result = LoadVideo.execute(entity);
				} else {
					result = Constant.HTTP_NOT_CONN;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = Constant.HTTP_SERVER_ERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// "isOut" gets no callback at all. Any other text is one of the two failure strings,
			// an .mp4 path counted as success, or otherwise a failure.
			if(!result.equals("isOut")){
			if (Constant.HTTP_SERVER_ERROR.equals(result)
					|| Constant.HTTP_NOT_CONN.equals(result)) {
				mOnHttpListener.onResponseFailed(result);
			} else {
				if (result != null && !"".equals(result)) {
					if (result.endsWith(".mp4")) {
						mOnHttpListener.onResponseSuccess(result);
					}else{
						mOnHttpListener.onResponseFailed(result);
					}

				} else {
					mOnHttpListener.onResponseFailed(result);
				}
			}
		  }
		}
	}

	private class ApiCallerTask extends
			AsyncTask<RequestEntity, Integer, String> {
		public Context context;
		private long time;

		public ApiCallerTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			mOnHttpListener.onRequestPrepared();
			// Start time for the 800 ms floor in doInBackground. It is taken here, so it includes
			// any wait before a pool thread picks the task up.
			time = System.currentTimeMillis();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mOnHttpListener.onProgressUpdate(values);
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(RequestEntity... params) {
			String result = "";
			if (isCancelled()) {
				return result;
			}
			RequestEntity entity = params[0];
			try {
				if (ConnectivityUtil.isOnline(context)) {
					// GET goes to HttpHelper and mode 3 to UpLoadVideo. Any other mode leaves
					// result empty, which onPostExecute reports as a failure.
					if(entity.getMode() == HttpMethod.GET){
						result = HttpHelper.execute(entity);
					} else if(entity.getMode() == 3){
						
						result = UpLoadVideo.execute(entity);
					}
					
				} else {
					result = Constant.HTTP_NOT_CONN;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = Constant.HTTP_SERVER_ERROR;
			}
			// keep the request visible for at least 800 ms
			long requsetTime = 800 - (System.currentTimeMillis() - time);
			// Example: a reply after 300 ms sleeps another 500 ms, while one after 900 ms gives a
			// negative value and no sleep.
			if (requsetTime > 0) {
				try {
					Thread.sleep(requsetTime);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ShowLog.showLog("result", "result=" + result);
			if (Constant.HTTP_SERVER_ERROR.equals(result)
					|| Constant.HTTP_NOT_CONN.equals(result)) {
				mOnHttpListener.onResponseFailed(result);
			} else {
				if (result != null && !"".equals(result)) {
					// Success is a resultCode of 0, not Constant.STATUS_SUCCESS (200). The value
					// must parse as an int; anything else is a failure.
					int status;
					try {
						// Example: a resultCode of 0 calls onResponseSuccess and 5 calls
						// onResponseFailed. A missing or non-numeric value lands in the catch and
						// also fails.
						status = Integer.parseInt(JsonUtil.getJsonValueByKey(
								result, Constant.STATUS_KEY));
					} catch (Exception e) {
						e.printStackTrace();
						mOnHttpListener.onResponseFailed(result);
						return;
					}
					if (status == 0) {
						mOnHttpListener.onResponseSuccess(result);
					} else {
						mOnHttpListener.onResponseFailed(result);
					}

				} else {
					mOnHttpListener.onResponseFailed(result);
				}
			}

		}
	}
}
