/*
 * Shows the profile of the user passed in as the Serializable "userDetail" extra: head image,
 * name, signature, region and sex icon. It also shows a grid of at most three shows parsed from
 * starList, and tapping one opens StarShowDetailActivity. The title button opens
 * MemberPageActivity, and the images button opens HairstylistHairShows. The add button first
 * checks friend status with the server and opens AddFriendActivity only on success. onStart hides
 * the add button when the logged-in user has is_fxs "1" and the viewed user has is_fxs 0.
 */
package com.lordenor.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dodowaterfall.widget.ScaleImageView;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.hairfriendcircle.ui.AddFriendActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.model.City;
import com.lordenor.search.ui.HairstylistHairShows;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.user.entity.UserDetail;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *顾客基本资料
 *
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView goHomeBtn;
	private ImageView headImage;
	private ImageView sexImage;
	private TextView name,Signature,address,myImageBtn;
	private DCGridView gridView;
	private myAdapter adapter;
	private List<StarShow2> dataList;
	private Button addBtn;
	private TextView home;
	
	private UserDetail userDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_customer_detail);
		// The extra may be absent. In that case the list stays empty and setValue is skipped.
		userDetail =(UserDetail) getIntent().getSerializableExtra("userDetail");
		initView();
		if(userDetail!=null){
			// This replaces the list that initView created. The adapter reads the dataList field
			// directly, so notifying it is enough to refresh the grid.
			dataList = JsonUtil.toObjectList(userDetail.starList, StarShow2.class);
			adapter.notifyDataSetChanged();
			setValue();
		}
		event();
	}
	@Override
	public void initView() {
		super.initView();
		((TextView) findViewById(R.id.title_name)).setText("基本资料");
		goHomeBtn=(ImageView)findViewById(R.id.go_home);
		goHomeBtn.setVisibility(View.VISIBLE);
		headImage=(ImageView)findViewById(R.id.hairStylist_detail_head_imageId);
		
		sexImage=(ImageView)findViewById(R.id.hairStylist_detail_sexId);
		name=(TextView)findViewById(R.id.hairStylist_detail_nameId);
		Signature=(TextView)findViewById(R.id.hairStylist_detail_SignatureId);
		address=(TextView)findViewById(R.id.hairStylist_detail_addressId);
		gridView=(DCGridView)findViewById(R.id.hairStylist_detail_gridViewId);
		myImageBtn=(TextView)findViewById(R.id.hairStylist_detail_myImageBtnId);
		addBtn = (Button)findViewById(R.id.hairStylist_detail_yuyueBtnId);
		home = (TextView)findViewById(R.id.right_text);
		home.setText("Ta的主页");
		home.setVisibility(View.VISIBLE);
		dataList = new ArrayList<StarShow2>();
		adapter = new myAdapter();
		gridView.setAdapter(adapter);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so the add button's visibility is checked again each time the
		// screen becomes visible.
		if(UserLoginState.getUserInfo()!=null){
			if("1".equals(UserLoginState.getUserInfo().is_fxs)){
				if(userDetail!=null&&userDetail.is_fxs==0){
					addBtn.setVisibility(View.GONE);
				}
			}
		}
		
	}
	@Override
	public void event() {
		super.event();
		myImageBtn.setOnClickListener(this);
		home.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CustomerDetailActivity.this,StarShowDetailActivity.class);
				// Grid positions map straight onto dataList, because the adapter only ever shows
				// the first up to three entries.
				intent.putExtra("data", (Serializable)CustomerDetailActivity.this.dataList.get(position));
				CustomerDetailActivity.this.startActivity(intent);
			}
			
		});
	}
	
	@Override
	public void setValue() {
		super.setValue();
		// The head image is loaded through the inherited mImageFetcher, the same one the grid
		// cells use.
		mImageFetcher.loadImage(userDetail.head_img, headImage);
		name.setText(userDetail.nickname);
		Signature.setText(userDetail.u_signa);
		CityOper cityOper = new CityOper(this);
		City pro = cityOper.findById(String.valueOf(userDetail.provinceid));
		City city =null;
		// The city is looked up only when its id differs from the province id. With provinceid 5
		// and cityid 5, only the province name is shown, followed by two spaces.
		if(userDetail.provinceid!=userDetail.cityid){
			city = cityOper.findById(String.valueOf(userDetail.cityid));
		}
		String p = "";
		String c="";
		if(pro!=null){
			p = pro.getFullname();
		}
		if(city!=null){
			c = city.getFullname();
		}
		// A province or city that is not found contributes an empty string, so the address can end
		// up as just the two-space separator.
		address.setText(p+"  "+c);
		// Only sex 1 shows the male icon, and every other value shows the female icon.
		if(userDetail.sex==1){
			sexImage.setImageResource(R.drawable.sex_male);
		}else{
			sexImage.setImageResource(R.drawable.sex_female);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hairStylist_detail_myImageBtnId:
			Intent intent1 = new Intent(this,HairstylistHairShows.class);
			intent1.putExtra("id", String.valueOf(userDetail.id));
			intent1.putExtra("name", userDetail.nickname);
			startActivity(intent1);
			break;
		case R.id.right_text:
			Intent intent = new Intent(context,MemberPageActivity.class);
			// This screen receives the id as an int extra, while HairstylistHairShows above gets
			// it as a String.
			intent.putExtra("id", userDetail.id);
			context.startActivity(intent);
			break;
		case R.id.hairStylist_detail_yuyueBtnId:{
			// The friend check runs only when the user is logged in and a profile was passed in.
			if(IsLogin.isLogin(context)&&userDetail!=null){
				IsFriend();
				
			}
			break;
		}
		default:
			break;
		}
	}

	private void IsFriend() {
		// Comparing the logged-in id with the viewed id blocks adding oneself before any request
		// is sent.
		if(UserLoginState.getUserInfo().userid==userDetail.id){
			ToastUtil.showToast(context, "不能添加自己为好友");
		}else {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserLoginState.getUserInfo().userid);
			map.put("touserid", userDetail.id);
			RequestEntity requestEntity = new RequestEntity(URLUtils.ISEXIST_ADD_USER_FRIEND, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					// A successful reply means a request can still be made, so the add-friend
					// screen opens with the target's id.
					Intent intent = new Intent(CustomerDetailActivity.this.context, AddFriendActivity.class);
					intent.putExtra("id", userDetail.id);
					CustomerDetailActivity.this.context.startActivity(intent);
				}
				
				@Override
				public void onResponseFailed(String result) {
					// This override does not call super, so it closes the progress dialog itself.
					if(mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();
					}
					try{
					// resultCode 1 shows the raw reply and 2 means a request is pending or the
					// users are already friends. Other codes show nothing, and a missing or
					// non-numeric code is caught and printed.
					int key = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
					switch (key) {
					case 1:
						Utils.showToast(CustomerDetailActivity.this.context,
								"出错啦：" + result);
						break;
					case 2:
						ToastUtil.showToast(CustomerDetailActivity.this.context,
								"你已经申请过了，等待对方验证\n或对方已经是你的好友了");
						break;
					default:
						break;
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			apiCaller.call(requestEntity, this);
		}
	}
	
	/**
	 * getCount caps the grid at three. For example, 5 shows give 3 cells, 2 shows give 2, and a
	 * null list gives 0.
	 */
	private class myAdapter extends BaseAdapter{
		@Override
		public int getCount() {
				if(dataList!=null&&dataList.size()<=3){
					return dataList.size();
				}
				if(dataList!=null&&dataList.size()>3){
					return 3;
				}
				return 0;
			
		}
		@Override
		public Object getItem(int position) {
			// getItem and getItemId are not used for real data. The click listener reads dataList
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new 150 by 150 image view is built for every cell, and convertView is never
			// reused.
			ScaleImageView image = new ScaleImageView(CustomerDetailActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageHeight(150);
			image.setImageWidth(150);
			// showpicfile holds a JSON list of pictures, and only the first one is loaded. A null
			// or empty list leaves the cell without an image.
			List<ShowFile> imageUrl = JsonUtil.toObjectList(dataList.get(position).showpicfile, ShowFile.class);
			if (imageUrl != null && !imageUrl.isEmpty()) {
				mImageFetcher.loadImage(imageUrl.get(0).showpic, image);
			}
			return image;
		}
	}
}
