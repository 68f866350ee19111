/*
 * Collects three pictures from the user, a head photo, an ID photo and a certificate, each picked
 * from the album or taken with the camera, and submits their file paths as a multipart upload.
 * Tapping an image records its slot in imgType, and PicDialog then lets the user choose a source.
 * onActivityResult resolves the file path and a scaled bitmap, and setImg stores them in the slot
 * that imgType names. UpLoad refuses to send until all three paths are set, then passes the
 * request to HomeAcitivity.upLoad and closes the screen. onDestroy recycles the bitmaps kept for
 * the slots.
 */
package com.lordenor.visit.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.MultipartFormEntity;
import com.lordenor.common.util.ChoosePhoto;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 认证资料
 */
public class VisitApplicationActivity extends BaseActivity implements View.OnClickListener {

	private ImageView headImg, IDimg1, IDimg2, certificateImg;
	private Bitmap headBmp, IdBmp1, IdBmp2, certificateBmp;
	/**
	 * Slot chosen by the last image tap: 0 head, 1 first ID, 2 second ID, 3 certificate. It must
	 * be set before the picker returns, because onActivityResult relies on it to place the
	 * picture.
	 */
	private int imgType;
	/**
	 * Thumbnail edge in pixels, 80 density-independent units; at a density of 2.0 this is 160.
	 */
	private int size;
	private StringBuilder IDimgStr, headImgStr, certificateImgStr;
	private Dialog aDialog;
	/**
	 * Local paths of the chosen images. An empty string means not chosen yet, which UpLoad checks
	 * before sending.
	 */
	private String headImageFile = "",idImageFile = "",certificateImageFile = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_application);
		size = (int) (80 * Utils.getDensity(context));
		IDimgStr = new StringBuilder();
		headImgStr = new StringBuilder();
		certificateImgStr = new StringBuilder();
		initView();
		event();
	}
	
	@Override
	public void initView() {
		super.initView();
		((TextView)findViewById(R.id.title_name)).setText("上传资料");
		((ImageView)findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		headImg = (ImageView) findViewById(R.id.visit_application_headViewId);
		IDimg1 = (ImageView) findViewById(R.id.visit_application_ID1Id);
		IDimg2 = (ImageView) findViewById(R.id.visit_application_ID2Id);
		certificateImg = (ImageView) findViewById(R.id.visit_application_Certificate1Id);
		// The second ID view is hidden, so only one ID picture can be chosen on this screen.
		IDimg2.setVisibility(View.GONE);
	}
	
	/**
	 * 上传资料
	 */
	private void UpLoad() {
		// Checks run in the order head, ID, certificate, and only the first missing picture is
		// reported.
		if(headImageFile.equals("")) {
			ToastUtil.showToast(context,"上传头像不能为空");
		} else if(idImageFile.equals("")) {
			ToastUtil.showToast(context,"上传身份证不能为空");
		} else if(certificateImageFile.equals("")) {
			ToastUtil.showToast(context,"上传从业证明不能为空");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			Map<String,String> fileMap = new HashMap<String, String>();
			// Only the user id goes as a text field; the three pictures go as files under their
			// part names.
			map.put("userServiceBaseInfo.huserid",UserLoginState.getUserInfo().userid);
			fileMap.put("headImageFile", headImageFile);
			fileMap.put("idImageFile", idImageFile);
			fileMap.put("certificateImageFile", certificateImageFile);
			MultipartFormEntity multipartFormEntity = new MultipartFormEntity("hairStyleApplyService.do");
			multipartFormEntity.setTextFields(map);
			multipartFormEntity.setFileMap(fileMap);
			// finish() follows the hand-off at once, without waiting here for the upload's result.
			HomeAcitivity.upLoad(multipartFormEntity);
			finish();
		}
    }

	/**
	 * 设置图片
	 * @param bmp
	 */
	private void setImg(Bitmap bmp,String imgPath) {
		// Cases 0, 1 and 3 each show the bitmap at size by size pixels, keep it for recycling and
		// record the path; any other imgType changes nothing.
		switch (imgType) {
		case 0:
			mImageFetcher.setBsetBitmap(bmp, headImg, size, size, null, 0);
			headBmp = bmp;
			headImageFile = imgPath;
			break;
		case 1:
			mImageFetcher.setBsetBitmap(bmp, IDimg1, size, size, null, 0);
			IdBmp1 = bmp;
			idImageFile = imgPath;
			break;
		case 3:
			mImageFetcher.setBsetBitmap(bmp, certificateImg, size, size, null, 0);
			certificateBmp = bmp;
			certificateImageFile = imgPath;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void event() {
		super.event();
		headImg.setOnClickListener(this);
		IDimg1.setOnClickListener(this);
		IDimg2.setOnClickListener(this);
		certificateImg.setOnClickListener(this);
		findViewById(R.id.visit_application_submitId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpLoad();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_application_headViewId:
			imgType = 0;
			break;
		case R.id.visit_application_ID1Id:
			imgType = 1;
			break;
		case R.id.visit_application_ID2Id:
			imgType = 2;
			break;
		case R.id.visit_application_Certificate1Id:
			imgType = 3;
			break;
		default:
			break;
		}
		// The source dialog opens for every click routed here, after imgType has been set.
		PicDialog();
	}

	/**
	 * 选择相册或拍照弹出框
	 */
	 public void PicDialog(){
		 // A new Dialog is built on each call and kept in aDialog so that the button handlers can
		 // dismiss it.
		 aDialog = new Dialog(context, R.style.dialog);
			// BadTokenException, which show() throws when the activity's window is no longer
			// valid, is caught so that the dialog is simply not shown.
			try {
				if(context != null) {
					View view = LayoutInflater.from(context).inflate(
							R.layout.dialog_choose, null);
					TextView text1 = (TextView) view.findViewById(R.id.dialog_tips_message1);
					TextView text2 = (TextView) view.findViewById(R.id.dialog_tips_message2);
					Button btn = (Button) view.findViewById(R.id.dialog_tips_btn);
					text1.setOnClickListener(new View.OnClickListener() {
		    			public void onClick(View arg0) {
		    				aDialog.dismiss();
		    				ChoosePhoto.onAlbums(VisitApplicationActivity.this);
		    			}
		    		});
		    		text2.setOnClickListener(new View.OnClickListener() {
		    			public void onClick(View arg0) {
		    				aDialog.dismiss();
		    				ChoosePhoto.onCamera(VisitApplicationActivity.this);
		    			}
		    		});
		    		btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							aDialog.dismiss();
						}
					});
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					aDialog.addContentView(view, params);
					aDialog.setCanceledOnTouchOutside(true);
					aDialog.show();
				}

			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
	  }
	 
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bmp = null; //bitmap tumbauil
		String imgPath = null;  //img url
			// An album result carries a content Uri that is turned into a file path. A camera
			// result reads the path from ChoosePhoto.imageFile and uses it only if that file
			// exists. Both cases decode the picture through getBitmapFromFile with 400 and 400.
			switch (requestCode) {
				case ChoosePhoto.ALBUMS_CODE://相册
					if (data != null) {
						Uri imageUri = data.getData();
						imgPath = getRealPathFromURI(imageUri);
						bmp =  ChoosePhoto.getBitmapFromFile(imgPath,400,400);
					}
					break;
				case ChoosePhoto.CAMERA_CODE://照相
					File imageFile = new File(
							ChoosePhoto.imageFile);
					if (imageFile.isFile()) {
						imgPath = ChoosePhoto.imageFile;
						bmp =  ChoosePhoto.getBitmapFromFile(imgPath,400,400);
					}
					break;
				default:
					break;
			}

		// This runs only when an image path was obtained, so a cancelled pick keeps the earlier choice.
		if (imgPath != null) {
			setImg(bmp,imgPath);
		}
	}
	/**
	 * Queries the content resolver for the DATA column of the Uri and returns the first row's
	 * value; finally closes the cursor even if reading throws.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	    String res = null;
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null); 
	    // If the cursor is null or empty, res stays null and the caller gets a null path.
	    if (cursor == null) {
	        return res;
	    }
	    try {
	    if(cursor.moveToFirst()){
	       int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	       res = cursor.getString(column_index);
	    }
	    } finally {
	        cursor.close();
	    }
	    return res;
    }
	
	/**
	 * 重写回收bitmap方法
	 */
	@Override
	protected void onDestroy() {
		// Bitmaps are recycled after super.onDestroy, and any exception from recycling is printed
		// and ignored.
		super.onDestroy();
		try {
			if(certificateBmp != null) {
				certificateBmp.recycle();
			}
			if(IdBmp1 != null) {
				IdBmp1.recycle();
			}
			if(IdBmp2 != null) {
				IdBmp2.recycle();
			}
			if(headBmp != null) {
				headBmp.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
