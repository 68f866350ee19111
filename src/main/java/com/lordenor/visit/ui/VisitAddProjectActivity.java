/*
 * Builds a screen for adding, editing or viewing one service project: a name picked from a
 * service-scope list or typed in, a price, a duration, a description, a store price and up to five
 * thumbnails. The intent extra "state" picks the mode: 0 adds, 1 edits a passed ServiceProject,
 * and 2 shows a passed ServicePackage read-only. The confirm button copies and checks the fields
 * into serviceProject. compressImage then shrinks the newly picked photos on a worker thread and
 * signals handler2 on the main thread. saveServiceInfo and upLoad then post a multipart form
 * holding the kept server image URLs and the compressed files. The isUpload flag blocks a second
 * confirm from when compression starts until the server answers.
 */
package com.lordenor.visit.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.MultipartFormEntity;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.ChoosePhoto;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ShowLog;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.MyProgressDialog;
import com.lordenor.visit.entity.ServiceArea;
import com.lordenor.visit.entity.ServicePackage;
import com.lordenor.visit.entity.ServiceProject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitAddProjectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the photo-source dialog so that each of its three click handlers can dismiss it;
	 * PicDialog replaces it on every call.
	 */
	Dialog aDialog;
	private  TextView desCount;
	private EditText desEdit;
	private ImageView addImg;
	private LinearLayout imgViewLayout;
	private LinearLayout.LayoutParams layoutParams;
	private Animation animation;
	/**
	 * Thumbnail edge in pixels, computed once in onCreate from ICON_SIZE.
	 */
	private int size;
	private EditText packageName;// 套餐名称
	private EditText packagePrice;// 活动套餐价格
	private EditText projectTime;// 项目服务时长
	private EditText storePriceEdit;// 到店价
	private TextView storePriceTitle;

	private ArrayList<ServiceArea> serviceProjectList;// 项目范围
	/**
	 * Index of the highlighted row in the service-scope list, or -1 before any tap; it keeps its
	 * value when the dialog is opened again.
	 */
	private int select = -1;
	private SelectAdapter selectAdapter;
	private ServiceProject serviceProject;

	/**
	 * 0 adds, 1 edits and 2 views, read from the intent with 0 as the default.
	 */
	private int state;

	/**
	 * Images already stored on the server, parsed from image_addr in edit or view mode; tapping a
	 * thumbnail removes its entry, so it is left out of the saved list.
	 */
	private List<ShowFile> imgList;
	/**
	 * Looked up by imgList index in saveServiceInfo; an index with no entry here keeps that server
	 * image.
	 */
	private HashMap<Integer, String> imgPath = new HashMap<Integer, String>();
	/**
	 * Paths of the compressed copies, rebuilt on each save; entry i is sent as form field
	 * projectImageFile(i+1).
	 */
	private List<String> newImgPaths = new ArrayList<String>();
	private MyProgressDialog mDialog;

	/**
	 * Local paths of newly picked photos in the order they were added; a tap removes one by its
	 * path value.
	 */
	private List<String> imgPaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isSwipe = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_visit_add_project);
		// For example, at a density of 2 the size is 85 * 2 = 170 px, and the left margin below
		// becomes 10 px.
		size= (int) (ICON_SIZE*Utils.getDensity(context));
		layoutParams= new LinearLayout.LayoutParams(size, size);
		layoutParams.leftMargin=(int) (5*Utils.getDensity(context));
		animation = AnimationUtils.loadAnimation(context,R.anim.remove_imgview);
		// Read before initView, because initView branches on it.
		state = getIntent().getIntExtra("state", 0);
		// 未缓存时保持为null，点击选择时再从服务器获取
		if (ContentUtils.serviceProjectList!=null){
			// Copies the cache so that appending the custom entry leaves ContentUtils untouched;
			// the custom entry is always last, and showDialog relies on that.
			serviceProjectList=new ArrayList<ServiceArea>();
			serviceProjectList.addAll(ContentUtils.serviceProjectList);
			serviceProjectList.add(new ServiceArea(0, "自定义"));
		}
		// Holds the typed values in add mode; edit mode replaces it with the object from the
		// intent.
		serviceProject = new ServiceProject();
		imgPaths=new ArrayList<String>();
		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(getIntent().getStringExtra("head_title"));
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		imgViewLayout = (LinearLayout) findViewById(R.id.add_project_imgView_layout);
		addImg = (ImageView) findViewById(R.id.addImg);
		packageName = (EditText) findViewById(R.id.dialog_add_project_nameId);
		// Stays disabled until the custom entry is chosen in the scope dialog.
		packageName.setEnabled(false);
		packagePrice = (EditText) findViewById(R.id.dialog_add_project_priceId);
		projectTime = (EditText) findViewById(R.id.dialog_add_project_serverTimeId);
		desEdit = (EditText) findViewById(R.id.dialog_add_project_desId);
		desCount= (TextView) findViewById(R.id.dialog_add_project_desCountId);
		storePriceEdit = (EditText) findViewById(R.id.dialog_add_project_store_priceId);
		storePriceTitle = (TextView) findViewById(R.id.dialog_add_project_store_price_titleId);
		View storePriceView = findViewById(R.id.dialog_add_project_store_price_viewId);
		findViewById(R.id.dialog_add_project_chooseBtnId).setOnClickListener(this);
		Button definBtn = (Button) findViewById(R.id.dialog_add_package_defineId);
		definBtn.setOnClickListener(this);
		String storeTitle=getIntent().getStringExtra("title");
		// A missing or empty "title" extra hides the whole store-price row.
		if (storeTitle==null || storeTitle.equals("")){
			storePriceView.setVisibility(View.GONE);
		}
		else {
			storePriceTitle.setText(storeTitle);
		}
		// 编辑状态
		if (state == 1) {
			// Editing reuses the passed object, so its id and project_id go back to the server
			// unchanged unless a new scope is picked.
			serviceProject=(ServiceProject) getIntent().getSerializableExtra("serviceProject");
			packageName.setText(serviceProject.project_name);
			packagePrice.setText(serviceProject.project_price+"");
			projectTime.setText(serviceProject.service_duration+"");
			desEdit.setText(serviceProject.project_desc);
			storePriceEdit.setText(serviceProject.shop_price);
			imgList = JsonUtil.toObjectList(
					serviceProject.image_addr, ShowFile.class);
			addImg();
		} else if (state == 2) {// 点击查看状态
			// This local ServicePackage shadows the field, which keeps the empty ServiceProject
			// created in onCreate.
			ServicePackage serviceProject=(ServicePackage) getIntent().getSerializableExtra("serviceProject");
			packageName.setText(serviceProject.project_name);
			packagePrice.setText(serviceProject.project_price+"");
			projectTime.setText(serviceProject.service_duration+"");
			// The activity description is appended after a line break, below the project
			// description.
			desEdit.setText(serviceProject.project_desc+"\n"+serviceProject.activity_desc);
			storePriceEdit.setText(serviceProject.shop_price+"");
			imgList = JsonUtil.toObjectList(
					serviceProject.image_addr, ShowFile.class);
			addImg();
			definBtn.setVisibility(View.GONE);
			packageName.setEnabled(false);
			packagePrice.setEnabled(false);
			projectTime.setEnabled(false);
			desEdit.setEnabled(false);
			storePriceEdit.setEnabled(false);
		}

	}

	@Override
	public void event() {
		super.event();
		addImg.setOnClickListener(this);
		desEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				// Shows how many of 99 characters remain; for example, 20 typed characters show
				// "还可以输入79字".
				desCount.setText("还可以输入"+(99-desEdit.length())+"字");
			}
		});
	}
	

	
	/**
	 * Adds a thumbnail for a newly picked photo and records its path. Tapping the thumbnail plays
	 * the removal animation and then drops both the view and the path.
	 */
	private void addImg(Bitmap bitmap, final String imgFilePath) {
		final ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(layoutParams);
		mImageFetcher.setBsetBitmap(bitmap, imageView,
				size, size, null, 0);
		imgViewLayout.addView(imageView);
		// Paths are kept in pick order, and compressImage walks them in the same order.
		imgPaths.add(imgFilePath);
		isShowAddBtn();
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageView.startAnimation(animation);
				// The animation object is shared by all thumbnails, so its listener is set again
				// on each tap to point at the tapped view.
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Posting the removal runs it after the animation callback returns, not
						// while the view is still animating.
						handler.post(new Runnable() {

							@Override
							public void run() {
								imgViewLayout.removeView(imageView);
								imgPaths.remove(imgFilePath);
								isShowAddBtn();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Adds thumbnails for the images already on the server. In view mode they get no tap handler,
	 * so they cannot be removed.
	 */
	private void addImg() {
		if (imgList != null) {
			for (int i = 0; i < imgList.size(); i++) {
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(layoutParams);
				mImageFetcher.loadImage(imgList.get(i).showpic, imageView,
						ICON_SIZE, ICON_SIZE,true);
				imgViewLayout.addView(imageView);
				if (state != 2) {
					isShowAddBtn();
					imageView
							.setOnClickListener(new ImgOnclickListener(
									imgList.get(i), imageView));
				}
			}
		}
	}

	/**
	 * Caps the strip at five thumbnails; the add button hides once five children exist and comes
	 * back when one is removed.
	 */
	private void isShowAddBtn() {
		if (imgViewLayout.getChildCount() >= 5) {
			addImg.setVisibility(View.GONE);
		} else {
			addImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 压缩图片
	 */
	private void compressImage() {
		// Saving needs at least one image, either kept from the server or newly picked; otherwise
		// only a toast is shown.
		if (((imgList!=null && !imgList.isEmpty()) || (imgPaths!=null && !imgPaths.isEmpty()))) {
			if (mDialog == null) {
				mDialog = new MyProgressDialog(this, "正在压缩图片...");
			}
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(false);
			if (mDialog != null && !mDialog.isShowing()) {
				mDialog.show();
			}
			// Compression runs off the main thread; the progress dialog cannot be cancelled, so
			// the screen stays blocked until handler2 dismisses it.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Set here, not on the click, so the flag guards from the start of compression
					// until upLoad's callbacks clear it.
					isUpload = true;
					newImgPaths.clear();
					for (int i = 0; i < imgPaths.size(); i++) {
						// File names depend only on the index (0temp.jpg, 1temp.jpg, ...), so each
						// save asks for the same names again.
						String newPath = Utils.createFile(context, i + "temp.jpg");
						ChoosePhoto.CommpressAndsaveBitmap(imgPaths.get(i),newPath, 400);
						newImgPaths.add(newPath);
					}
					// Message 1 hands control back to the main thread for the network request.
					handler2.sendEmptyMessage(1);
				}
			}).start();
		}
		else{
			ToastUtil.showToast(context, "请至少添加一张项目图片");
		}
	}

	private boolean isUpload=false;
	/**
	 * Created on the main thread, so handleMessage runs there; it closes the compression dialog
	 * and then builds the request.
	 */
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				saveServiceInfo();
			}
		}
	};

	/**
	 * 保存服务信息
	 */
	private void saveServiceInfo() {
		// 更新图片地址
		StringBuilder imgUrls = new StringBuilder();
		// Only in edit mode the remaining server images are joined with a trailing '@' each, for
		// example two URLs a and b give "a@b@"; in other modes the field is empty.
		if (imgList != null && state==1) {
			for (int i = 0; i < imgList.size(); i++) {
				if (imgPath.get(i) == null) {
					imgUrls.append(imgList.get(i).showpic + "@");
				}
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, String> fileMap = new HashMap<String, String>();
		map.put("userServiceProjectInfo.systype", "android");
		map.put("userServiceProjectInfo.huserid",
				UserLoginState.getUserInfo().userid);
		// project_id is set only by choosing a row in the scope dialog; in add mode it stays at
		// the new object's default until then.
		map.put("userServiceProjectInfo.project_id", serviceProject.project_id);// 项目id
		map.put("userServiceProjectInfo.project_price",
				serviceProject.project_price);// 价格,要保留两位小数
		map.put("userServiceProjectInfo.service_duration",
				serviceProject.service_duration);// 项目服务时长
		map.put("userServiceProjectInfo.custom_project_name",
				serviceProject.project_name);// 自定义项目名称
		map.put("userServiceProjectInfo.project_desc",
				serviceProject.project_desc);// 自定义描述
		map.put("userServiceProjectInfo.updateImageArr", imgUrls.toString()); // 原地址保留
		map.put("userServiceProjectInfo.id", serviceProject.id);// 编辑用
		map.put("userServiceProjectInfo.shop_price", serviceProject.shop_price);// 门店价

		// Numbering starts at 1, so three photos give projectImageFile1 to projectImageFile3.
		for (int i = 0; i < newImgPaths.size(); i++) {
			fileMap.put("projectImageFile" + (i + 1), newImgPaths.get(i));
		}
		MultipartFormEntity multipartFormEntity;
		multipartFormEntity = new MultipartFormEntity("hairStyleSetServiceProject.do");
		multipartFormEntity.setTextFields(map);
		multipartFormEntity.setFileMap(fileMap);
		upLoad(multipartFormEntity);
	}

	/**
	 * 保存服务项目
	 */
	public void upLoad(MultipartFormEntity multipartFormEntity) {
		multipartFormEntity.setMode(3);
		multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared("正在保存...");
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				isUpload=false;
				ToastUtil.showToast(VisitAddProjectActivity.this,
						"保存成功");
				// The caller receives result code 11 only after a successful save.
				setResult(11);
				finish();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Clearing the flag on failure lets the user tap confirm again to retry.
				isUpload=false;
			}

		});
		ApiCaller apiCaller = new ApiCaller(
				multipartFormEntity.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_add_package_defineId:// 确定
			
			// While compression or the upload is running, further taps only show a toast.
			if (!isUpload) {
				serviceProject.project_name=packageName.getText().toString();
				// An empty price or duration becomes 0, so the checks below reject it.
				if (!packagePrice.getText().toString().equals("")){
					serviceProject.project_price=Double.parseDouble(packagePrice.getText().toString());
				}
				else {
					serviceProject.project_price=0;
				}
				if (!projectTime.getText().toString().equals("")){
					serviceProject.service_duration=Integer.parseInt(projectTime.getText().toString());
				}
				else {
					serviceProject.service_duration=0;
				}
				// The checks run in order (name, then price of at least 0.01, then a positive
				// duration), and only the first failure is shown.
				if (serviceProject.project_name.equals("")){
					ToastUtil.showToast(context, "套餐名称不能为空");
				}
				else if (serviceProject.project_price<0.01){
					ToastUtil.showToast(context, "套餐的价格不能小于0.01元");
				}
				else if (serviceProject.service_duration<=0){
					ToastUtil.showToast(context, "请输入服务时间");
				}
				else {
					// 保留两位小数
					serviceProject.project_price=Double.parseDouble(Utils.keepDecimal(serviceProject.project_price,2));
					serviceProject.project_desc=desEdit.getText().toString();
					serviceProject.shop_price=storePriceEdit.getText().toString();
					// An empty store price is sent as "0".
					if (serviceProject.shop_price.equals("")) {
						serviceProject.shop_price="0";
					}
					compressImage();
				}
			} 
			else {
				ToastUtil.showToast(context, "正在上传中...");
			}
			break;

		case R.id.dialog_add_project_chooseBtnId:
			if (state != 2) {
				// With no cached list, the scope list is fetched first, and the dialog opens from
				// the response.
				if (serviceProjectList==null) {
					getServieProject();
				}
				else {
					showDialog("服务范围", packageName);
				}
			}
			break;
		case R.id.addImg:
			if (state != 2) {
				// Passes the free slots; for example, with 3 thumbnails the album may return up to
				// 2.
				PicDialog(5 - imgViewLayout.getChildCount());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择拍照还是从相册获取图片
	 */
	public void PicDialog(final int count) {
		// A new dialog is built on every call, and the field is pointed at it.
		aDialog = new Dialog(context, R.style.dialog);
		try {
			if (context != null) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.dialog_choose, null);
				TextView text1 = (TextView) view
						.findViewById(R.id.dialog_tips_message1);
				TextView text2 = (TextView) view
						.findViewById(R.id.dialog_tips_message2);
				Button btn = (Button) view.findViewById(R.id.dialog_tips_btn);
				text1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						aDialog.dismiss();
						// The album result arrives in onActivityResult under ALBUMS_CODE.
						ChoosePhoto.MyAlbums(VisitAddProjectActivity.this, count);
					}
				});
				text2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						aDialog.dismiss();
						// The camera writes to ChoosePhoto.imageFile, which onActivityResult
						// checks under CAMERA_CODE.
						ChoosePhoto.onCamera(VisitAddProjectActivity.this);
					}
				});
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						aDialog.dismiss();
					}
				});

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// 设置界面至屏幕合适
				aDialog.addContentView(view, params);
				aDialog.setCanceledOnTouchOutside(true);
				aDialog.show();
			}

		} catch (WindowManager.BadTokenException e) {
			// Showing a dialog for a window that is gone raises BadTokenException; it is only
			// logged, so nothing is shown.
			e.printStackTrace();
		}
	}

	/**
	 * 获取服务范围
	 */
	private void getServieProject() {
		RequestEntity requestEntity = new RequestEntity(
				"queryServiceProject.do");
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String str=JsonUtil.getJsonValueByKey(result, "projectList");
				serviceProjectList=(ArrayList<ServiceArea>) JsonUtil.toObjectList(str, ServiceArea.class);
				// A null parse result becomes an empty list, so the dialog still opens with just
				// the custom entry.
				if (serviceProjectList==null) {
					serviceProjectList=new ArrayList<ServiceArea>();
				}
				// The cache is filled only once, and before the custom entry is appended, so it
				// holds server rows only; onCreate appends the custom entry to its own copy.
				if (ContentUtils.serviceProjectList==null) {
					ContentUtils.serviceProjectList = new ArrayList<ServiceArea>();
					ContentUtils.serviceProjectList.addAll(serviceProjectList);
				}
				serviceProjectList.add(new ServiceArea(0, "自定义"));
				showDialog("服务范围", packageName);
			}
		});
		apiCaller.call(requestEntity, this);
	}

	private void showDialog(String title, final TextView textView) {
		ListView listview = new ListView(context);
		listview.setDividerHeight(0);
		selectAdapter = new SelectAdapter();
		listview.setAdapter(selectAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// A tap only moves the highlight; the choice is applied in the dialog's callBack.
				select = position;
				selectAdapter.notifyDataSetChanged();
			}
		});
		Utils.showCustomDialogs(context, title, listview,
				new Utils.DialogCallBack() {

					@Override
					public void callBack() {
						// With nothing selected, project_id keeps its earlier value.
						if (select!=-1){
							serviceProject.project_id=serviceProjectList.get(select).id;
						}
						ShowLog.showLog("serviceProject.project_id="+serviceProject.project_id);
						// 如果选择了自定义套餐名
						if (select == (serviceProjectList.size() - 1)) {
							packageName.setEnabled(true);
							packageName.setFocusable(true);
							textView.setText("");
						} else {
							// Choosing a server row locks the name field and fills it with that
							// row's name.
							if (select!=-1){
								packageName.setEnabled(false);
								textView.setText(serviceProjectList.get(select).project_name);
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ChoosePhoto.ALBUMS_CODE:
			// 选择从相册获取
			if (data != null) {
				try {
					// The album returns its paths in the "data" extra. An item that fails to load is
					// reported and skipped, and the items after it are still added.
					ArrayList<CharSequence> cameraPic = data.getCharSequenceArrayListExtra("data");
					for (int i = 0; i < cameraPic.size(); i++) {
						try {
							addImg(ChoosePhoto.pictureTurn(
									cameraPic.get(i).toString(), this),
									cameraPic.get(i).toString());
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(context, "有图片加载失败");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case ChoosePhoto.CAMERA_CODE:
			// 从相机获取
			File imgF = new File(ChoosePhoto.imageFile);
			// Only an existing file at ChoosePhoto.imageFile is added; if no photo was taken,
			// nothing changes.
			if (imgF.isFile()) {
				addImg(ChoosePhoto.pictureTurn(imgF.getPath(), this),
						ChoosePhoto.imageFile);
			}
			break;
		}
	}
	
	
	
	/**
	 * Thumbnail edge in density-independent units; addImg() passes it unscaled to the image
	 * fetcher, while the layout uses size.
	 */
	private final int ICON_SIZE = 85;

	/**
	 * Removal handler for server-side thumbnails; it removes the ShowFile from imgList instead of
	 * a local path.
	 */
	private class ImgOnclickListener implements View.OnClickListener {

		private ShowFile showFile;
		private ImageView imageView;

		public ImgOnclickListener(ShowFile showFile, ImageView imageView) {
			this.showFile = showFile;
			this.imageView = imageView;
		}

		@Override
		public void onClick(View v) {
			imageView.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							imgViewLayout.removeView(imageView);
							// A removed entry is left out of updateImageArr on the next save.
							imgList.remove(showFile);
							isShowAddBtn();
						}
					});
				}
			});
		}
	}

	/**
	 * Created with the activity on the main thread; thumbnail removals are posted to it.
	 */
	Handler handler=new Handler();

	private class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero while the list has not been loaded yet.
			return (serviceProjectList != null ? serviceProjectList.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_visit_project, null);
			TextView projectName = (TextView) view
					.findViewById(R.id.visit_project_projectNameId);
			TextView checkBox = (TextView) view
					.findViewById(R.id.visit_project_checkBoxId);
			projectName.setText(serviceProjectList.get(position).project_name);
			// Only the row at select is marked, so at most one row shows as checked.
			if (select == position) {
				checkBox.setSelected(true);
			} else {
				checkBox.setSelected(false);
			}
			return view;
		}

	}
}
