/*
 * Shows the packages the server returns for the logged-in user and returns the tapped package's id
 * and name to the caller with result code 100. onCreate inflates the layout, initView creates the
 * empty list and the adapter, and event attaches the click handler. getData then issues one
 * request, and its success handler replaces packageInfo and refreshes the list. There is no paging
 * or refresh, so the list loads once each time the activity is created.
 */
package com.lordenor.starshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.URLUtils;
import com.lordenor.yuyue.entity.PackagerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPackageActivity extends BaseActivity {
	
	private TextView titleTv;
	private ImageView goHome;
	private ListView mListView;
	private MyAdapter myAdapter;
	/**
	 * Starts as an empty list in initView so getCount works before the response arrives; success
	 * replaces the reference, and the adapter reads the field on each call, so it sees the new
	 * list.
	 */
	private List<PackagerInfo> packageInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_package);
		initView();
		event();
		getData();
	}
	
	public void initView(){
		super.initView();
		// context is not declared in this class, so this sets the field inherited from
		// BaseActivity.
		context = this;
		
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("套餐");
		
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		
		packageInfo = new ArrayList<PackagerInfo>();
		
		mListView = (ListView) findViewById(R.id.select_package_listViewId);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
	}
	
	public void event(){
		super.event();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent();
				// This is a plain ListView with no header row, so position indexes packageInfo
				// directly.
				intent.putExtra("id", packageInfo.get(position).id);
				intent.putExtra("name", packageInfo.get(position).package_name);
				setResult(100, intent);
				finish();
			}
		});
		
	}
	
	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends only the user id; the list comes from the response's packageInfo key.
		map.put("userid", UserLoginState.getUserInfo().userid);
		RequestEntity requestEntity = new RequestEntity(URLUtils.GET_PREBUY, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Replaces the whole list rather than appending, so a second response would not
				// duplicate rows.
				packageInfo  = JsonUtil.toObjectList(JsonUtil.getJsonValueByKey(result, "packageInfo"), PackagerInfo.class);
				myAdapter.notifyDataSetChanged();
			}

		});
		apiCaller.call(requestEntity, this);
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return packageInfo.size();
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
			// Any exception while binding is printed, and the row view is still returned.
			try {
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_package_listview_item, null);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				}else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.name.setText(packageInfo.get(position).package_name);
				// Prefixes the price with the yuan sign, so a package_price of 98 shows as "￥98".
				viewHolder.price.setText("￥"+packageInfo.get(position).package_price);
				viewHolder.des.setText(packageInfo.get(position).package_desc);
				viewHolder.endTime.setText(packageInfo.get(position).valida_end_time);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	class ViewHolder{
		private TextView name = null;
		private TextView price = null;
		private TextView des = null;
		private TextView endTime = null;
		
		public ViewHolder(View view){
			name = (TextView) view.findViewById(R.id.select_package_list_item_nameId);
			price = (TextView) view.findViewById(R.id.select_package_list_item_priceId);
			des = (TextView) view.findViewById(R.id.select_package_list_item_desId);
			endTime = (TextView) view.findViewById(R.id.select_package_list_item_endTimeId);
		}
	}
}
