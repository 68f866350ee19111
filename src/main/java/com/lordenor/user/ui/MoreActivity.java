/*
 * Builds the settings screen: initView binds the rows and sets the push switch and logout label,
 * isInvite asks the server whether to show the add-invite row, and event sends every row's click
 * to onClick. The size of the disk cache directory is measured in a background AsyncTask using the
 * recursive file helpers, and the result is shown in cashSizeText. Clearing the cache deletes that
 * directory on a worker thread and reports back through handler, which resets the label to 0B. The
 * push toggle state is kept in MyShared under push_state and mirrored to MiPushClient.
 */
package com.lordenor.user.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.DiskLruCache;
import com.umeng.share.WeixinShare;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.CallPhone;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.home.Home_3_mineFragment;
import com.lordenor.login.ui.FunctionIntroduction;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.min.EditUserInfoActivity;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 跳到首页
     */
    private ImageView goHome;

    /**
     * 标题
     */
    private TextView titleTv;

    /**
     * 编辑信息
     */
    private LinearLayout editInfoBtn;

    /**
     * 修改密码
     */
    private LinearLayout editPswdBtn;
    /***
     * 绑定设置
     */
    private LinearLayout bindSetBtn;

    /****
     * 推荐
     */
    private LinearLayout recommentWxBtn;
    /**
     * 添加邀请码
     */
    private LinearLayout AddInvitedBtn;
    /**
     * 邀请好友
     */
    private LinearLayout InviteFrdBtn;

    /**
     * 开启推送消息
     */
    private ImageView openPushMessageBtn;
    /**
     * 关于
     */
    private LinearLayout aboutBtn;

    /**
     * 意见
     */
    private LinearLayout proposalsBtn;

    /**
     * 功能简介
     */
    private LinearLayout FeaturesBtn;
    /**电话*/
    private LinearLayout PhoneBtn;

    /**
     * 清理
     */
    private LinearLayout cleanCashBtn;
    
    /**
     * 退出
     */
    private Button outBtn;

    /**
     * 电话文字
     */
    private TextView telTextView;

    /**
     * 微信分享
     */
    private WeixinShare weixinShare;
    
    /**第二个参数是单位，有四种*/
    public double getFileOrFilesSize(String filePath,int sizeType){  
        // Walks a directory recursively or sizes a single file, then converts the byte total to
        // the unit chosen by sizeType (1 B, 2 KB, 3 MB, 4 GB).
        File file=new File(filePath);  
        long blockSize=0;  
        try {  
            if(file.isDirectory()){  
                blockSize = getFiles(file);  
            }else{  
                blockSize = getFileSize(file);  
            }  
        } catch (Exception e) {  
            // blockSize is only assigned after the walk returns, so any failure during it leaves
            // 0, reported as 0 in the chosen unit.
            e.printStackTrace();  
            Log.e("获取文件大小","获取失败!");  
        }  
        return FormetFileSize(blockSize,sizeType);  
    }  
      
  
    /**自动转换单位*/
    public String getAutoFileOrFilesSize(String filePath){  
        // Same measurement as getFileOrFilesSize, but the unit is picked from the size itself; a
        // failure yields "0B".
        File file=new File(filePath);  
        long blockSize=0;  
        try {  
            if(file.isDirectory()){  
                blockSize = getFiles(file);  
            }else{  
                blockSize = getFileSize(file);  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
            Log.e("获取文件大小","获取失败!");  
        }  
        return FormetFileSize(blockSize);  
    }  
    /**
     * 获取文件大小，文件不存在时创建空文件
     */
    private long getFileSize(File file) throws Exception
    {
        long size = 0;
        // Sizes only existing files. A missing path is created as a directory and counts as 0.
        if (file.exists()){
            // The byte count comes from available() on a freshly opened stream, before anything is
            // read.
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        }
        else{
        	file.mkdirs();
            Log.e("获取文件大小","文件不存在!");
        }
        return size;
    }
  
    
    /**递归获取文件夹的大小
    * @param f  文件夹
    * @return 文件夹大小
    * @throws Exception
    */
    private long getFiles(File f) throws Exception
    {
        long size = 0;
        // listFiles gives the direct children; subdirectories recurse and files are summed through
        // getFileSize, so the total counts file bytes only.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++)
        {
            if (flist[i].isDirectory())
            {
                size = size + getFiles(flist[i]);
            }
            else
            {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }
    
    /**转换文件大小
    * @param fileS
    */
    private static String FormetFileSize(long fileS)
    {
        // "#.00" always prints two decimals and drops a leading zero, which is why zero gets its
        // own "0B" branch instead of formatting to ".00".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0 ) {
        	fileSizeString = "0B";
        }else if (fileS < 1024)
        {
            // Thresholds are powers of 1024; anything under 1024 stays in bytes, e.g. 512 becomes
            // "512.00B".
            fileSizeString = df.format((double) fileS) + "B";
        }
        else if (fileS < 1048576)
        {
            // Example: 1536 bytes is 1536/1024 = 1.5, printed as "1.50KB"; 1048576 bytes falls to
            // the next branch and prints "1.00MB".
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        }
        else if (fileS < 1073741824)
        {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        }
        else
        {
            // Anything from 1073741824 bytes up is shown in GB, with no larger unit.
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }
    /**转换文件大小,指定转换的类型
    * @param fileS
    * @param sizeType
    */
    private static double FormetFileSize(long fileS,int sizeType)
    {
        DecimalFormat df = new DecimalFormat("#.00");
        double fileSizeLong = 0;
        // The value is rounded to two decimals by formatting and parsing back, e.g. 1536 with
        // sizeType 2 gives "1.50" and returns 1.5; any sizeType outside 1 to 4 returns 0.
        switch (sizeType) {
        case 1:
            fileSizeLong =Double.valueOf(df.format((double) fileS)) ;
            break;
        case 2:
            fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
            break;
        case 3:
            fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
            break;
        case 4:
            fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
            break;
        default:
            break;
        }
        return fileSizeLong;
    }
    
    /**
     * Measures the cache directory off the UI thread and writes the formatted size into
     * cashSizeText when done; fileCache must be set before execute, as onCreate does.
     */
    private class GetCashFileSizeTask extends AsyncTask<Void,Void,String> {

		@Override
		protected String doInBackground(Void... params) {
			return getAutoFileOrFilesSize(fileCache.getAbsolutePath());
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the TextView can be updated directly here.
			cashSizeText.setText(result);
		}
    }
    
    /**
     * cash文件夹
     */
    private File fileCache;
    
    /**
     * 清理缓存Text
     */
    private TextView cashSizeText;

    /**
     * 文件删除后，显示清理后文件大小的handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The Handler is built while the activity is constructed on the main thread, so this runs
        // there; it ignores the message code and shows 0B without measuring the directory again.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Utils.dissMissProgressDialog();
            cashSizeText.setText("0B");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        weixinShare = new WeixinShare(this);
        // initView must come first: it sets context and every view that isInvite and event use.
        initView();
        // 是否显示邀请码
        isInvite();
        event();
        // Set after initView because getDiskCacheDir is given the context assigned there; the size
        // task started next reads this field.
        fileCache = DiskLruCache.getDiskCacheDir(context);
        new GetCashFileSizeTask().execute();
    }

    @Override
    public void initView() {
        super.initView();
        // context is this activity, kept for the Intent, dialog and dial calls.
        context = this;
        goHome = (ImageView) findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_name);
        titleTv.setText("设置");
        editInfoBtn = (LinearLayout) findViewById(R.id.more_edt_ifo);
        editPswdBtn = (LinearLayout) findViewById(R.id.more_edt_pswd);
        bindSetBtn = (LinearLayout) findViewById(R.id.more_bind_set);
        recommentWxBtn = (LinearLayout) findViewById(R.id.more_recommend);
        AddInvitedBtn = (LinearLayout) findViewById(R.id.more_add_invite);
        InviteFrdBtn = (LinearLayout) findViewById(R.id.more_invite_frd);
        aboutBtn = (LinearLayout) findViewById(R.id.more_about);
        proposalsBtn = (LinearLayout) findViewById(R.id.more_proposals);
        FeaturesBtn = (LinearLayout) findViewById(R.id.more_features);
        PhoneBtn = (LinearLayout) findViewById(R.id.more_phone);
        cleanCashBtn = (LinearLayout) findViewById(R.id.more_cleanCashId);
        openPushMessageBtn = (ImageView) findViewById(R.id.more_open_pushMessageBtnId);
        
        // push_state defaults to 1, so push counts as on until the user turns it off; 1 shows
        // switch_on, any other value switch_off.
        int state = MyShared.getInt("push_state", 1);
        if(state == 1) {
            openPushMessageBtn.setImageResource(R.drawable.switch_on);
        }else{
        	openPushMessageBtn.setImageResource(R.drawable.switch_off);
        }
        openPushMessageBtn.setImageResource(state == 1 ? R.drawable.switch_on : R.drawable.switch_off);

        outBtn = (Button) findViewById(R.id.more_out);
        telTextView = (TextView) findViewById(R.id.more_tel_tv);
        cashSizeText = (TextView) findViewById(R.id.more_cashSizeTextId);

        telTextView.setText(getResources().getString(R.string.tel_num));
        // The button label depends on whether UserLoginState holds a user; onClick takes the same
        // logout path either way.
        if (UserLoginState.getUserInfo() != null) {
            outBtn.setText("注销登录");
        } else {
            outBtn.setText("登    陆");
        }
    }

    @Override
    public void event() {
        super.event();
        // Every row, the push switch and the logout button share onClick, which dispatches on the
        // view id.
        editInfoBtn.setOnClickListener(this);
        editPswdBtn.setOnClickListener(this);

        bindSetBtn.setOnClickListener(this);
        InviteFrdBtn.setOnClickListener(this);
        AddInvitedBtn.setOnClickListener(this);
        openPushMessageBtn.setOnClickListener(this);
        aboutBtn.setOnClickListener(this);
        proposalsBtn.setOnClickListener(this);
        FeaturesBtn.setOnClickListener(this);
        PhoneBtn.setOnClickListener(this);
        outBtn.setOnClickListener(this);
        recommentWxBtn.setOnClickListener(this);
        cleanCashBtn.setOnClickListener(this);
    }

    @Override
    public void goHome(View v) {
        super.goHome(v);
        finish();
    }

    /**
     * 是否显示邀请码
     */
    private void isInvite() {
        // The request is sent with an empty parameter map.
        Map<String, Object> map = new HashMap<String, Object>();
        RequestEntity mEntity = new RequestEntity("getIsInviteSet.do", map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
            // Left empty without calling super, so nothing runs when the request is prepared.
            @Override
            public void onRequestPrepared() {

            }

            @Override
            public void onResponseSuccess(String result) {
            	super.onResponseSuccess(result);
                // Only the exact value "yes" for isInviteSet shows the add-invite row; any other
                // value hides it.
                if (JsonUtil.getJsonValueByKey(result, "isInviteSet").equals("yes")) {
                    AddInvitedBtn.setVisibility(View.VISIBLE);
                } else {
                    AddInvitedBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponseFailed(String result) {
            	
            	// On failure the row is hidden and the callback's dialog is dismissed if it is
            	// showing.
            	if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
            	AddInvitedBtn.setVisibility(View.GONE);
            }
        });
        apiCaller.call(mEntity, this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.more_edt_ifo:// 编辑个人信息
                // Editing profile, password and bindings only opens when IsLogin.isLogin(context)
                // returns true; the profile screen receives the logged-in user's id as "data".
                if (IsLogin.isLogin(context)) {
                    intent = new Intent(context, EditUserInfoActivity.class);
                    intent.putExtra("data", UserLoginState.getUserInfo().userid);
                    startActivity(intent);
                }
                break;
            case R.id.more_edt_pswd:// 修改密码
                if (IsLogin.isLogin(context)) {
                    intent = new Intent(context, UpdatePassWordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.more_bind_set:// 绑定设置
                if (IsLogin.isLogin(context)) {
                    intent = new Intent(context, BindSetActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.more_add_invite:// 添加邀请码
                // Unlike the rows above, adding an invite code is not gated on login.
                startActivity(new Intent(this, AddInviteActivity.class));
                break;
            case R.id.more_invite_frd:// 邀请好友
                Utils.sendSMS(getString(R.string.share_message), context);
                break;
            case R.id.more_recommend:// 推荐
                weixinShare.shareCircleUrl(com.lin.umeng.ui.R.drawable.ic_launcher, getString(R.string.share_message));
                break;
            case R.id.more_open_pushMessageBtnId:// 开启推送消息
            	// Flips push_state between 1 and 0, pausing or resuming MiPushClient and setting
            	// the switch image to match the saved value.
            	int state = MyShared.getInt("push_state", 1);
            	if(state == 1) {
	            	MiPushClient.pausePush(this, null);
	            	MyShared.saveData("push_state", 0);
	            	openPushMessageBtn.setImageResource(R.drawable.switch_off);
            	}else{
            		MiPushClient.resumePush(this, null);
	            	MyShared.saveData("push_state", 1);
	            	openPushMessageBtn.setImageResource(R.drawable.switch_on);
            	}
                break;
            case R.id.more_cleanCashId:// 清理缓存
            	// The progress dialog is shown on the UI thread, the cache directory is deleted on
            	// a new thread, and the handler message brings control back to the main thread to
            	// dismiss the dialog.
            	Utils.progressDialog(context).show();
            	new Thread(new Runnable() {
					@Override
					public void run() {
						deleteDirectory(fileCache);
	                	handler.sendEmptyMessage(1);
					}
            	}).start();
                break;
            case R.id.more_about:// 关于
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.more_proposals:// 意见
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.more_features:// 功能简介
                intent = new Intent(this, FunctionIntroduction.class);
                startActivity(intent);
                break;
            case R.id.more_phone:// 电话

                CallPhone.dial(context, getResources().getString(R.string.tel_num));
                break;
            case R.id.more_out:// 退出

                // Static flags on Home_3_mineFragment are raised before the session is cleared,
                // for that fragment to read later.
                Home_3_mineFragment.isRefresh = true;
                Home_3_mineFragment.isClean = true;
                // 清除用户信息
                UserLoginState.cleanUserInfo();
                Utils.showToast(this, "注销成功");
                intent = new Intent(context, LoginActivity.class);
                // LoginActivity is started with "data" set to 1 and this screen is finished, so
                // going back does not return here.
                intent.putExtra("data", 1);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
