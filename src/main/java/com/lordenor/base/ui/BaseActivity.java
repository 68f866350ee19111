/*
 * Base screen for subclasses that handles shared lifecycle work. onCreate builds an image fetcher
 * unless isCreatImageFetcher is false, and onDestroy stops the fetcher's executor and frees its
 * placeholder bitmap. Each startActivity, startActivityForResult, finish and back press plays a
 * scale transition, and onResume and onPause report to the analytics agent. checkAppUpdate sends
 * the installed version code to the server. When the reply's flag is "true" and carries a URL,
 * UpdateDialog offers a download that shows progress and then opens the saved package in the
 * system installer.
 */
package com.lordenor.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.umeng.analytics.MobclickAgent;
import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.DownLoad;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.user.entity.UpdateVersion;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.cymeLio.view.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity implements Init {
	
	protected Context context;	
	
	private Dialog aDialog;
	public boolean isStop = false;
	public boolean isDelete = true;
	protected ImageFetcher mImageFetcher;
	/**
	 * Read in onCreate, so a subclass must set it to false before super.onCreate runs if it wants
	 * no fetcher.
	 */
	protected boolean isCreatImageFetcher = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (isCreatImageFetcher && mImageFetcher==null) {
			mImageFetcher = new ImageFetcher(this, ContentUtils.Best_COMPRESS);
			mImageFetcher.setLoadingImage(R.drawable.nopicture);
		}
	}
	
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The isOutLine flag is raised before shutdownNow, which drops queued fetch tasks and
		// interrupts running ones.
		if (mImageFetcher!= null&&mImageFetcher.executorService!=null) {
			mImageFetcher.isOutLine = true;
			mImageFetcher.executorService.shutdownNow();
		}
		// Recycling releases the placeholder's pixel memory at once, and nulling the field keeps
		// the recycled bitmap from being drawn later.
		if (mImageFetcher!= null&&mImageFetcher.mLoadingBitmap != null) {
			mImageFetcher.mLoadingBitmap.recycle();
			mImageFetcher.mLoadingBitmap = null;
		}
		mImageFetcher = null;
		super.onDestroy();
	}

	/**
	 * 删除文件夹里的文件（不删除文件夹本身）
	 */
	public boolean deleteDirectory(File file) {
		boolean flag = false;
		// 判断File对象所对应的文件或文件夹是否存在
		if (file.exists()) {
			// 判断File对象所对应的文件或文件夹是否是一个“文件夹”
			if (file.isDirectory()) {
				// 声明目录下所有的文件 files[];
				isDelete = true;
				// isDelete is an instance field that holds the result at every recursion level. It
				// is reset here so that an empty directory, where the loop never runs, returns
				// true.
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					// 判断是否是文件
					if (files[i].isFile()) {
						// 删除子文件
						isDelete = files[i].delete();
						// The first entry that can't be deleted stops the loop and leaves later
						// entries in place. The false result then passes up through each recursion
						// level.
						if (!isDelete)
							break;
						// 判断是否是文件夹
					} else {

						// The recursion empties the subdirectory but keeps it. Example: for
						// dir/a.txt and dir/sub/b.txt, both files are deleted while dir and sub
						// remain.
						isDelete = deleteDirectory(files[i]);
						// 删除子目录
						if (!isDelete)
							break;
					}
				}
				if (!isDelete) {
					return false;
				}
			} else {
				// A plain file returns false and is left alone, and a missing path below does the
				// same.
				return false;
			}
		} else {
			return false;
		}

		if (isDelete) {
			return true;
		} else
			return false;
	}

	/**
	 * Press counter for exit. It is guarded by this activity's monitor because the reset thread
	 * also writes it.
	 */
	private int count;

	/**
	 * The first call shows msg and starts a one-second reset, and a second call inside that window
	 * cancels the toast and finishes. Example: calls at 0 ms and 600 ms close the screen, while
	 * calls at 0 ms and 1200 ms each show the toast, because count went back to 0 in between.
	 */
	protected void exit(String msg) {
		int current;
		synchronized (this) {
			current = ++count;
		}
		if (current == 1) {

			ToastUtil.showToast(context, msg);

			// The thread polls the clock in a loop until more than 1000 ms have passed, then
			// zeroes count under the same lock.
			new Thread(new Runnable() {
				boolean flag = true;

				@Override
				public void run() {
					long l = System.currentTimeMillis();
					while (flag) {

						if (System.currentTimeMillis() - l > 1000) {
							flag = false;
							synchronized (BaseActivity.this) {
								count = 0;
							}
						}
					}

				}
			}).start();
		} else if (current >= 2) {

			ToastUtil.canleToast();
			finish();
			outActivityAnimation();
		}
	}

	@Override
	public void initView() {

		// title_layoutId is optional in a subclass layout; when it is present, its background
		// takes the skin's title color.
		View view = findViewById(R.id.title_layoutId);
		if (view != null ){
			view.setBackgroundColor(Skin.setColor(Skin.title_bg));
		}
	}

	@Override
	public void setValue() {
	}

	@Override
	public void event() {
	}

	@Override
	public void goHome(View v) {
		finish();
		outActivityAnimation();

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		outActivityAnimation();
	}

	@Override
	public void finish() {

		super.finish();
		// Every finish call, including those made by exit and goHome, plays the scale-out
		// transition after closing.
		outActivityAnimation();
	}


	public void outActivityAnimation() {
		// overridePendingTransition only affects the transition started just before it, which is
		// why each caller invokes it right after finish or startActivity.
		overridePendingTransition(R.anim.normal, R.anim.push_scal_out);

	}


	public void starOtherActivityAnimation() {

		overridePendingTransition(R.anim.push_scal_in, R.anim.normal);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		starOtherActivityAnimation();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		starOtherActivityAnimation();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Returns the installed versionCode as text, e.g. 37 becomes "37"; a failing getPackageInfo
	 * lookup propagates through throws Exception.
	 */
	private String getVersionCode() throws Exception {
		PackageManager packageManager=getPackageManager();
		PackageInfo packInfo=packageManager.getPackageInfo(getPackageName(),0);
		String versionCode = packInfo.versionCode+"";
		return versionCode;
	}
	
	/**
	 * isTip decides whether a "no update" toast appears, so a silent background check passes
	 * false.
	 */
	public void checkAppUpdate(final boolean isTip) throws Exception{
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("tenantid", "10014");
		map.put("systype", "android");
		map.put("apkversion", getVersionCode());
		
		RequestEntity versionInfoMap = new RequestEntity("updateversion.do",map); 
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			
			@Override
			public void onRequestPrepared() {
				
			}
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// If the parse yields null, nothing is shown, not even the no-update toast.
				UpdateVersion updateVersion = JsonUtil.toObject(JsonUtil.getJsonValueByKey(result, "updateversion"), UpdateVersion.class);
				
				if(updateVersion!=null){
					String title		= updateVersion.title;
					String content 		= updateVersion.memo;
					String apk_url 		= updateVersion.updateurl;
					String is_update 	= updateVersion.updateflag; //检测更新(true)，或不需要检测更新(false)
					// A dialog appears only when updateflag is exactly the string "true" and
					// updateurl is non-empty. Any other flag, such as "false" or null, takes the
					// no-update path.
					if("true".equals(is_update) && apk_url != null && !apk_url.equals("")){
						UpdateDialog(content,apk_url);
					}else{
						if(isTip)
							ToastUtil.showToast(context, getResources().getString(R.string.no_update));
					}
				}
			}
			
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}
			
		});
		
		apiCaller.call(versionInfoMap, BaseActivity.this);
	}
	
	/**
	 * Splits the memo on "##" and ends each part with a newline, e.g. "fix##speed" gives
	 * "fix\nspeed\n".
	 */
	private String updateMessageFormat(String message){
		String[] mess = message.split("##");
		StringBuilder update = new StringBuilder();
		for(int i=0;i<mess.length;i++){
			update.append(mess[i]).append("\n");
		}
		return update.toString();
	}
	
	private void UpdateDialog(String content,final String apk_url) {
		
		// The dialog is kept in a field so that the button and download callbacks can dismiss it.
		aDialog = new Dialog(context,R.style.dialog);
		try {
			if (context != null) {
				View aview = LayoutInflater.from(context).inflate(R.layout.dialog_update_layout, null);
				TextView update_describe = (TextView)aview.findViewById(R.id.update_describe);
				TextView update_confirm = (TextView)aview.findViewById(R.id.update_confirm);
				TextView update_cancel = (TextView)aview.findViewById(R.id.update_cancel);
	
				final View normalButtonLayout = (LinearLayout)aview.findViewById(R.id.normal_update_button);
				final View progressLayout = (LinearLayout)aview.findViewById(R.id.update_progress_layout);
				final ProgressBar progressBar = (ProgressBar)aview.findViewById(R.id.update_progress_bar);
				final TextView progressText = (TextView)aview.findViewById(R.id.update_progress_text);
				progressBar.setMax(100);
				
				// The progress row starts hidden; confirm later swaps it in place of the button
				// row.
				progressLayout.setVisibility(View.GONE);
				
				update_describe.setText(updateMessageFormat(content));
				update_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						aDialog.dismiss();
					}
				});
				
				update_confirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						normalButtonLayout.setVisibility(View.GONE);
						progressLayout.setVisibility(View.VISIBLE);
						
						DownLoad downLoad = new DownLoad(new DownLoad.DownLoadCallBack() {
							@Override
							public void processUpate(Integer progress) {
								// progress is read as a percentage from 0 to 100, matching
								// setMax(100).
								progressBar.setProgress(progress);
								progressText.setText(progress+"%");
							}

							@Override
							public void onLoadSuccess(String result) {

								// result is the saved file path. ACTION_VIEW with the
								// package-archive MIME type hands it to the system installer, and
								// because this goes through the overridden startActivity, the
								// scale-in transition also plays.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								aDialog.dismiss();
							}

							@Override
							public void onLoadFail(String result) {
								ToastUtil.showToast(context, result);
								aDialog.dismiss();
							}
						});
						// The download target is a fixed file name under the app's external cache
						// directory.
						downLoad.starDownLoad(apk_url, Utils.getExternalCacheDir(MyApplication.getContext()).getPath()+File.separator+ContentUtils.UpdateFile);
					}
				});
				
				ViewGroup.LayoutParams tlp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				aDialog.addContentView(aview, tlp);

				aDialog.setCanceledOnTouchOutside(true);
				aDialog.show();
			}
		} catch (WindowManager.BadTokenException e) {
			// Showing a dialog after the activity's window is gone throws BadTokenException. It is
			// caught here so that a late server reply can't crash the app.
			e.printStackTrace();
		}
	}
}
