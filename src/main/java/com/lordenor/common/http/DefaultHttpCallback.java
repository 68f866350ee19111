/*
 * Default OnHttpListener that shows a busy indicator while a request runs and hides it when the
 * request ends. The indicator is the given view if one was passed, else a new MyProgressDialog.
 * onResponseSuccess and onResponseFailed hide it, and failure also tells the user, so a subclass
 * overriding them without calling super leaves the indicator showing.
 */
package com.lordenor.common.http;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.utils.Utils;
import com.lordenor.view.MyProgressDialog;

public abstract class DefaultHttpCallback implements OnHttpListener {
	private Context mContext;
	public MyProgressDialog mDialog;
	public View view;

	public DefaultHttpCallback(Context context) {
		mContext = context;
	}

	public DefaultHttpCallback(Context context, View view) {
		mContext = context;
		this.view = view;
	}

	@Override
	public void onRequestPrepared() {
		try {
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			} else if (view == null) {
				if (mContext != null) {
					// Each call makes a new dialog and drops the reference to the last one, so an
					// earlier dialog still showing is no longer dismissed by this callback.
					mDialog = new MyProgressDialog(mContext);
				}
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPrepared(String msg) {
		try {
			if (mContext != null) {
				mDialog = new MyProgressDialog(mContext, msg);
			}
			if (mDialog != null && !mDialog.isShowing()) {
				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	@Override
	public void onResponseSuccess(String result) {
		try {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			mDialog = null;
		}
	}

	@Override
	public void onResponseFailed(String error) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (mContext != null) {
			// No connection gets a dialog with the message. Any other error gets a toast showing
			// the resultCode value pulled from the error text, and the full text goes to the log.
			if (error.equals(Constant.HTTP_NOT_CONN)) {
				Utils.showDialogs(mContext, error);
			} else {
				ToastUtil
						.showToast(
								mContext,
								"出错啦:"
										+ Constant.STATUS_KEY
										+ "="
										+ JsonUtil.getJsonValueByKey(
												error, Constant.STATUS_KEY));
				Log.e(mContext.getClass().getName(), "出错啦：" + error.toString());
			}
		} else {
			Log.e("onResponseFailed", "出错啦：" + error.toString());
		}
	}

	public void dismissDialog() {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

}
