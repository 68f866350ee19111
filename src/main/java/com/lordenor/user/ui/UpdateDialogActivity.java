/*
 * A dialog-styled screen that offers an app update using the title, content and apk_url extras
 * from the launching Intent. Content segments separated by "##" are shown on separate lines.
 * Confirming hides the buttons, shows a progress bar and starts DownLoad into the external cache
 * directory. DownLoad reports back through processUpate, onLoadSuccess and onLoadFail. Success
 * opens the file as an Android package and failure shows a toast, and both close the screen.
 */
package com.lordenor.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.DownLoad;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.Utils;

import java.io.File;

public class UpdateDialogActivity extends Activity implements View.OnClickListener,DownLoad.DownLoadCallBack{

	private final String TAG = UpdateDialogActivity.class.getSimpleName();
	
	private LinearLayout normalButtonLayout;
	private LinearLayout progressLayout;
	private TextView description;
	private TextView normalConfirm;
	private TextView cancel;
	private TextView progressText;
	private ProgressBar progressBar;
	private String downloadUrl = "";
	private static final String FORCE = "1";
	private String forceFlag = "0";
	private String updateDescription = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dialog_update_layout);
        this.setFinishOnTouchOutside(true);//点击空白处可取消dialog
        initView();
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        downloadUrl = getIntent().getStringExtra("apk_url");
        // Null or empty content leaves the description as "".
        if(content != null && !"".equals(content)){
        	updateDescription = updateMessageFormat(content).trim();
        }
        description.setText(updateDescription);
       	normal();
	}
	
	private void normal(){
		normalButtonLayout.setVisibility(View.VISIBLE);
		normalConfirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	/**
	 * Puts a newline after every segment, so "a##b" becomes "a\nb\n". onCreate then trims this to
	 * "a\nb".
	 */
	private String updateMessageFormat(String content){
		String[] list = content.split("##");
		StringBuilder updateString = new StringBuilder();
		for(int i=0; i<(list.length); i++){
			updateString.append(list[i]).append("\n");
		}
		return updateString.toString();
	} 

	public void initView(){
		description = (TextView)findViewById(R.id.update_describe);
		normalConfirm = (TextView)findViewById(R.id.update_confirm);
		cancel=(TextView)findViewById(R.id.update_cancel);
		
		normalButtonLayout = (LinearLayout)findViewById(R.id.normal_update_button);
		progressLayout = (LinearLayout)findViewById(R.id.update_progress_layout);
		progressBar = (ProgressBar)findViewById(R.id.update_progress_bar);
		// A maximum of 100 lets the progress values act directly as the percentages shown in
		// progressText.
		progressBar.setMax(100);
		progressText = (TextView)findViewById(R.id.update_progress_text);
		
		// Hidden until a download starts.
		progressLayout.setVisibility(View.GONE);
	}
	
	public void exit(){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_confirm:
			//开始下载
			doNormalUpdate();
			break;
		case R.id.update_cancel:
			exit();
			break;
		default:
			break;
		}
	}
	
	private void doNormalUpdate(){
		// Hiding the buttons keeps the download from being started a second time from this dialog.
		normalButtonLayout.setVisibility(View.GONE);
		starDoUpdate2();
	}
	
	/**
	 * Saves to the external cache directory's path plus ContentUtils.UpdateFile, and loads from
	 * the URL read out of the Intent.
	 */
	private void starDoUpdate2(){
		progressLayout.setVisibility(View.VISIBLE);
		//开始更新
		new DownLoad(this).starDownLoad(downloadUrl, Utils.getExternalCacheDir(MyApplication.getContext()).getPath()+File.separator+ContentUtils.UpdateFile);
	}

	@Override
	public void processUpate(Integer progress) {
		progressBar.setProgress(progress);
		progressText.setText(progress+"%");
	}

	@Override
	public void onLoadSuccess(String result) {
		// result is the local file path. ACTION_VIEW with the package-archive type hands the file
		// to the system installer, and FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		Intent i = new Intent(Intent.ACTION_VIEW);  
		i.setDataAndType(Uri.fromFile(new File(result)),  
		    "application/vnd.android.package-archive");  
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		
		exit();
	}

	@Override
	public void onLoadFail(String result) {
		// result is shown to the user as the failure message.
		ToastUtil.showToast(this, result);
		
		exit();
	}
}
