/*
 * Collects a customer's rating of a hairdresser visit and posts it to one of three server
 * endpoints, picked by the intent's "type" extra. Each of the three rating bars writes its
 * whole-star score into eva1, eva2 and eva3 and updates its labels. The submit button checks that
 * all three scores and the text are filled in before it dispatches. Types 1 and 2 send a plain
 * form request. Type 3 first compresses up to five photos on a worker thread and then, through
 * handler2 on the main thread, sends a multipart upload. On success each path sets a result code
 * and finishes the activity.
 */
package com.lordenor.visit.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.MultipartFormEntity;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.ChoosePhoto;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitCommentActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Selects the submit path in onClick: 1 is a booking comment, 2 a group-buy or flash-sale
	 * comment, 3 an in-store comment with photos; any other value makes submit do nothing.
	 */
	private int type;
	private String fxsname;
	private RatingBar mRatingBar1,mRatingBar2,mRatingBar3;
	private TextView scoreTv1,scoreTv2,scoreTv3;//评分分数，
	private TextView desTv1,desTv2,desTv3;//评分描述
	private View evaLayout3;
	/**
	 * Indexed by the whole-star count, so a rating of 3 shows desEva[3]; index 0 is blank and
	 * covers a bar cleared back to zero.
	 */
	private String[] desEva={"","不满意","一般","满意","很满意","非常满意"};
	private EditText mEditText;
	private LinearLayout imgViewLayout;
	private ImageView addImg;
	private Button sumitBtn;
	/**
	 * Holds one source path per thumbnail in imgViewLayout, in the same order; addImg adds to both
	 * and the removal animation takes from both, so the two stay in step.
	 */
	private List<String> imgPaths;
	private int size;//缩略图默认大小为85dip
	private final int ICON_SIZE=85;
	private LinearLayout.LayoutParams  layoutParams;
	Dialog aDialog;
	/**
	 * Stay 0 until the matching bar is rated, and submit refuses a 0; the toasts show eva1 is
	 * service, eva2 technique and eva3 overall.
	 */
	private int eva1,eva2,eva3;
	private Animation animation;
	Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isSwipe = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_release_comment);
		type=getIntent().getIntExtra("type", 0);
		fxsname=getIntent().getStringExtra("fxsName");
		// Thumbnail edge in pixels: with density 2.0 this gives 85*2 = 170 px, and the left margin
		// below gives 10 px.
		size=(int) (ICON_SIZE*Utils.getDensity(context));
		layoutParams=new LinearLayout.LayoutParams(size, size);
		layoutParams.leftMargin=(int) (5*Utils.getDensity(context));
		animation=AnimationUtils.loadAnimation(context, R.anim.remove_imgview);
		imgPaths=new ArrayList<String>();
		initView();
		event();
	}
	
	@Override
	public void initView() {
		super.initView();
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_name)).setText("评价");
		
		sumitBtn=(Button)findViewById(R.id.evaluate_ta_sumitBtnId);
		mRatingBar1 = (RatingBar) findViewById(R.id.evaluate_ta_rating1);
		mRatingBar2 = (RatingBar) findViewById(R.id.evaluate_ta_rating2);
		mRatingBar3 = (RatingBar) findViewById(R.id.evaluate_ta_rating3);
		
		scoreTv1 = (TextView) findViewById(R.id.evaluate_ta_score1);
		scoreTv2 = (TextView) findViewById(R.id.evaluate_ta_score2);
		scoreTv3= (TextView) findViewById(R.id.evaluate_ta_score3);
		
		desTv1 = (TextView) findViewById(R.id.evaluate_ta_tv1);
		desTv2 = (TextView) findViewById(R.id.evaluate_ta_tv2);
		desTv3 = (TextView) findViewById(R.id.evaluate_ta_tv3);
		
		mEditText=( EditText)findViewById(R.id.evaluate_ta_content_edt);
		
		imgViewLayout=(LinearLayout)findViewById(R.id.add_visitcomment_imgView_layout);
		addImg=(ImageView) findViewById(R.id.add_visitcomment_addImg);
		//上方一条
		ImageView icon=(ImageView) findViewById(R.id.visit_release_comment__ico);
		TextView projectNameTv=(TextView)findViewById(R.id.visit_release_comment_project);
		TextView view=(TextView)findViewById(R.id.visit_release_comment_price);
		TextView view1=(TextView)findViewById(R.id.visit_release_comment_store_price);
		
		projectNameTv.setText(fxsname);
		mImageFetcher.loadImage(getIntent().getStringExtra("img"), icon, 82, 82);
		View imgLayout=findViewById(R.id.release_comment_imgLayoutId);
		// For type 2 neither branch runs, so the photo section keeps the visibility set in the
		// layout.
		if(type==1){//预约评价
			imgLayout.setVisibility(View.GONE);
		}else if(type==3){//到店
			imgLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void event() {
		super.event();
		addImg.setOnClickListener(this);
		sumitBtn.setOnClickListener(this);
		// The float rating is cut to an int, so 4.5 stars is stored and shown as 4.
		mRatingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				setDesText(desTv1 ,scoreTv1, (int) rating);
				eva1=(int) rating;
			}
		});

		mRatingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				setDesText( desTv2 ,scoreTv2, (int) rating);
				eva2=(int) rating;
			}
		});
		
		mRatingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				setDesText(desTv3 , scoreTv3, (int) rating);
				eva3=(int) rating;
			}
		});
		
	}
	/**
	 * Fills the labels for one bar, e.g. level 4 gives "4.0分" and desEva[4]; level must stay
	 * within 0..5 to index desEva.
	 */
	private void setDesText(TextView desTv,TextView scoreTv,int level){
		
		scoreTv.setText(level+".0"+"分");
		desTv.setText(desEva[level]);
	}
	/**
	 * Booking submit (type 1): sends the stylist id and the "randomCode" extra with the three
	 * scores; an int extra missing from the intent is sent as -1. On success it returns result
	 * code 11.
	 */
	private void doYuyueSubmit(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commentBean.user_id", UserLoginState.getUserInfo().userid);
		map.put("commentBean.hairstyle_id", getIntent().getIntExtra("fxsid", -1));
		map.put("commentBean.systype", "android");
		map.put("commentBean.user_name", UserLoginState.getUserInfo().nickname);
		map.put("commentBean.content", mEditText.getText().toString());
		map.put("commentBean.server_level", eva1);
		map.put("commentBean.comment_level",eva2);
		map.put("commentBean.envir_level",eva3);
		map.put("commentBean.random_code", getIntent().getStringExtra("randomCode"));
		map.put("commentBean.shop_id ", getIntent().getIntExtra("shopid", -1));
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(URLUtils.ADD_COMMENT, map);
		//添加评论
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(VisitCommentActivity.this.context, "评价成功");
				setResult(11);
				VisitCommentActivity.this.finish();
			}
		});
			
		apiCaller.call(HairStyleWorkDayInfo, this);
	}
	/**
	 * Group-buy submit (type 2): sends order and group-buy ids in place of the stylist id and
	 * random code, and returns result code 1 on success.
	 */
	private void doGroupBuySubmit(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commentBean.user_id", UserLoginState.getUserInfo().userid);
		map.put("commentBean.user_name", UserLoginState.getUserInfo().nickname);
		map.put("commentBean.systype", "android");
		map.put("commentBean.content", mEditText.getText().toString());
		map.put("commentBean.server_level", eva1);
		map.put("commentBean.comment_level",eva2);
		map.put("commentBean.envir_level",eva3);
		map.put("commentBean.shop_id ", getIntent().getIntExtra("shopid", -1));
		map.put("commentBean.order_id",getIntent().getIntExtra("orderid", -1));
		map.put("commentBean.groupbuy_id",getIntent().getIntExtra("groupbuyid", -1));
		RequestEntity HairStyleWorkDayInfo = new RequestEntity("addCommentToGroupbuy.do", map);
		//添加评论
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(VisitCommentActivity.this.context, "评价成功");
				setResult(1);
				VisitCommentActivity.this.finish();
			}
		});
			
		apiCaller.call(HairStyleWorkDayInfo, this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_visitcomment_addImg:
			// Photos still allowed: with 2 thumbnails shown, 5 - 2 = 3 more can be picked from the
			// album.
			int count=5-imgViewLayout.getChildCount();
			PicDialog(count);
			break;
		case R.id.evaluate_ta_sumitBtnId://提交
			// Checks run in this order and only the first failure is toasted; text made only of
			// spaces is not equal to "" and so passes.
			if(eva2==0){
				ToastUtil.showToast(context, "请对发型师的技术做出评价");
			}else if(eva1==0){
				ToastUtil.showToast(context, "请对发型师的服务做出评价");
			}else if(eva3==0){
				ToastUtil.showToast(context, "请对发型师总体做出评价");
			}else if(mEditText.getText().toString().equals("")){
				ToastUtil.showToast(context, "亲～ 留下点只言片语吧!");
			}else{
				switch (type) {
				case 1://预约
					doYuyueSubmit();
					break;
				case 2://团购or秒杀
					doGroupBuySubmit();
					break;
				case 3://到店
					compressImage();
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}
    /**
     * Builds a new dialog on each call and stores it in aDialog, so each listener dismisses the
     * dialog it was shown in. The album choice passes count as the pick limit; the camera adds one
     * photo with no limit check.
     */
    public void PicDialog(final int count) {
		aDialog = new Dialog(context, R.style.dialog);
		try {
			if (context != null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.dialog_choose, null);
				TextView text1 = (TextView) view
						.findViewById(R.id.dialog_tips_message1);
				TextView text2 = (TextView) view
						.findViewById(R.id.dialog_tips_message2);
				android.widget.Button btn = (android.widget.Button) view
						.findViewById(R.id.dialog_tips_btn);
				text1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						aDialog.dismiss();
						ChoosePhoto.MyAlbums(VisitCommentActivity.this, count);
					}
				});
				text2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						aDialog.dismiss();
						ChoosePhoto.onCamera(VisitCommentActivity.this);
					}
				});
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						aDialog.dismiss();
					}
				});
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				aDialog.addContentView(view, params);
				aDialog.setCanceledOnTouchOutside(true);

				aDialog.show();
			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Created on the main thread, so message 1 runs doVisitSubmit there even when it comes from
     * the compression thread; it also hides the compression dialog first.
     */
    private Handler handler2=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
				doVisitSubmit();
			}
		};
	};
   private MyProgressDialog mDialog;
   private List<String> newImgPaths=new ArrayList<String>();
   private boolean isUpload=false;
	/**
	 * Entry for type 3: compresses each picked photo to a new file in newImgPaths, then messages
	 * handler2 to upload.
	 */
	private void compressImage() {
		// With no photos there is nothing to compress, so the upload is triggered at once through
		// the same handler path.
		if(imgPaths==null||imgPaths.isEmpty()){
			handler2.sendEmptyMessage(1);
			return;
		}
		if(mDialog==null){
			mDialog=new MyProgressDialog(this, "正在压缩图片...");
		}
		// The dialog cannot be cancelled, so the user cannot change photos or resubmit while the
		// worker thread reads imgPaths.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		if(mDialog!=null&&!mDialog.isShowing()){
			mDialog.show();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				isUpload=true;
				// 重新提交时不保留上次压缩的结果
				newImgPaths.clear();
				for(int i=0;i<imgPaths.size();i++){
					// File names depend only on the index (0temp.jpg, 1temp.jpg, …), so a later
					// submit overwrites the earlier files; 400 is passed through as the
					// compression setting.
					String newPath=Utils.createFile(context, i+"temp.jpg");
					ChoosePhoto.CommpressAndsaveBitmap(imgPaths.get(i), newPath, 400);
					newImgPaths.add(newPath);
				}
				handler2.sendEmptyMessage(1);
			}
		}).start();
	}
	/**
	 * The limit of 5 matches the 5 used to size the album pick in onClick.
	 */
	private void isShowAddBtn(){
		if(imgViewLayout.getChildCount()>=5){
			addImg.setVisibility(View.GONE);
		}else{
			addImg.setVisibility(View.VISIBLE);
		}
	}
    /**
     * Shows a picked photo as a tappable thumbnail and records its path; tapping it plays the
     * remove animation and then drops both the view and the path.
     */
    private void addImg(Bitmap bitmap,final String imgFilePath){
    	final ImageView imageView=new ImageView(context);
    	imageView.setLayoutParams(layoutParams);
    	mImageFetcher.setBsetBitmap(bitmap, imageView, size, size, null, 0);
    	imgViewLayout.addView(imageView);
    	imgPaths.add(imgFilePath);
    	isShowAddBtn();
    	//点击移除动画
    	imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh Animation per tap, so one listener is never shared between two
				// thumbnails being removed.
				final Animation removeAnim=AnimationUtils.loadAnimation(context, R.anim.remove_imgview);
				imageView.startAnimation(removeAnim);
				Animation.AnimationListener listener=new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// Removal is posted to the handler instead of done inside the animation
						// callback, so the view leaves its parent on a later main-thread pass.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								imgViewLayout.removeView(imageView);
								// Removes by value, so if the same path was picked twice only its
								// first entry goes, while this specific view is removed.
								imgPaths.remove(imgFilePath);
								isShowAddBtn();
							}
						});
					}
				};
				// Each click gets its own Animation, so every clicked thumbnail is removed when
				// its animation ends.
				removeAnim.setAnimationListener(listener);
			}
		});
    }
    
    /**
     * Builds the type 3 multipart request: text fields under the userServiceOrder prefix, plus one
     * file part per compressed image.
     */
    private void doVisitSubmit(){
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, String> fileMap=new HashMap<String, String>();
		map.put("userServiceOrder.customer_id", UserLoginState.getUserInfo().userid);
		map.put("userServiceOrder.hairstyle_id", getIntent().getIntExtra("fxsid", -1));
		map.put("userServiceOrder.systype", "android");
		map.put("userServiceOrder.nick_name", UserLoginState.getUserInfo().nickname);
		map.put("userServiceOrder.commentContent", mEditText.getText().toString());
		// Technique (eva2) as comment_level and overall (eva3) as envir_level, as the other two
		// submits send them.
		map.put("userServiceOrder.envir_level", eva3);
		map.put("userServiceOrder.server_level", eva1);
		map.put("userServiceOrder.comment_level",eva2);
		map.put("userServiceOrder.shop_id",getIntent().getIntExtra("shopid", -1));
		map.put("userServiceOrder.order_id", getIntent().getIntExtra("orderid", -1));
        // Part names start at 1: two images give commentImageFile1 and commentImageFile2.
        for(int i=0;i<newImgPaths.size();i++){
        	fileMap.put("commentImageFile"+(i+1),newImgPaths.get(i));
        }
        MultipartFormEntity multipartFormEntity=new MultipartFormEntity("addServiceCommentNew.do");
        multipartFormEntity.setTextFields(map);
        multipartFormEntity.setFileMap(fileMap);
        upLoad(multipartFormEntity);
	}
	
	/**
	 * The callback is set on the entity and then that same listener is handed to ApiCaller, so it
	 * handles the progress message, success and failure.
	 */
	public void upLoad(MultipartFormEntity multipartFormEntity) {
		multipartFormEntity.setMode(3);
		multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(
				context) {
			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared("正在保存...");
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				isUpload=false;
				ToastUtil.showToast(VisitCommentActivity.this, "评论成功");
				setResult(11);
				VisitCommentActivity.this.finish();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				isUpload=false;
			}
			
		});
		ApiCaller apiCaller = new ApiCaller(
				multipartFormEntity.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// The picker returns paths as a CharSequence list under "data"; each is decoded and added.
		// An exception on any entry, including a null list, is logged, and images added before it
		// are kept.
		case ChoosePhoto.ALBUMS_CODE://相册
			if(intent!=null){
				try {
					Bitmap bitmap=null;
					 List<String> paths=new ArrayList<String>(5);
					 ArrayList<CharSequence> results=intent.getCharSequenceArrayListExtra("data");
					 for(int i=0;i<results.size();i++){
						 bitmap = ChoosePhoto.pictureTurn(results.get(i).toString(), this);
						 addImg(bitmap, results.get(i).toString());
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case ChoosePhoto.CAMERA_CODE://拍照
			// The camera writes to the path in ChoosePhoto.imageFile; the isFile check skips
			// adding a thumbnail when no photo was saved there.
			File temp = new File(ChoosePhoto.imageFile);
			if (temp.isFile()) {
				Bitmap bitmap = ChoosePhoto.pictureTurn(temp.getPath(), this);
				addImg(bitmap, ChoosePhoto.imageFile);
			}
			break;
		default:
			break;
		}
	}
}
