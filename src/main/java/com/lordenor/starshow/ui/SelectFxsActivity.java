/*
 * Lets the user pick one person from a server-loaded list and returns that person's id and
 * nickname to the caller with result code 111. The userType extra chooses the source: 1 queries
 * the friend list page by page into dataList2, and any other value fetches a single unpaged list
 * into dataList. The adapter, the click handler and the response handler all branch on that value.
 * Pull-to-refresh and load-more both go through getData, and the isReflash flag blocks a second
 * request until onLoad clears it after success, failure or a logged-out check.
 */
package com.lordenor.starshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.hairfriendcircle.entity.MyFriend;
import com.lordenor.hairfriendcircle.entity.MyHairstylist;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFxsActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private Context context;
	private TextView titleTv;
	private ImageView goHome;
	private View guideView;
	private XListView mListView;
	private MyAdapter myAdapter;
	/**
	 * Set from the friend-list response and compared with dataList2.size() to decide whether more
	 * pages remain.
	 */
	private int totalcount = 0;			//总条数
	private List<MyHairstylist> dataList = new ArrayList<MyHairstylist>();
	private List<MyFriend> dataList2 = new ArrayList<MyFriend>();
	/**
	 * True while a request is in flight; set by onRefresh and onLoadMore and cleared only in
	 * onLoad.
	 */
	private boolean isReflash = false;
	/**
	 * One-based page number, sent to the server only when userType is 1.
	 */
	private int page = 1;
	private int userType;
   	protected int resultCode = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_fxs);
		initView();
		event();
		
		// Read after initView and event but before getData; the adapter and click handler read
		// userType when they run, so they see this value.
		userType = getIntent().getIntExtra("userType", 0);
		
		getData();
	}
	
	public void initView(){
		super.initView();
		context = this;
		
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("顾客");
		
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		
		guideView = findViewById(R.id.select_fxs_guideViewId);
		
		mListView = (XListView) findViewById(R.id.xlistview);
		// Load-more starts disabled; only a friend-list response can enable it.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
	}
	
	public void event(){
		super.event();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickedPosition,
					long id) {
				// the list has a header row, so item indexes are shifted by one
				int position = clickedPosition - 1;
				Intent intent = new Intent();
				if(userType == 1){
					intent.putExtra("id", dataList2.get(position).userid);
					intent.putExtra("name", dataList2.get(position).nickname);
				}else{
					intent.putExtra("id", dataList.get(position).userid);
					intent.putExtra("name", dataList.get(position).nickname);
				}
				setResult(111, intent);
				finish();
			}
		});
		
	}
	
	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	@Override
	public void onRefresh() {
		// Clears both lists and resets page to 1 so refreshed results replace the old rows instead
		// of being appended.
		if(!isReflash) {
			isReflash = true;
			dataList.clear();
			dataList2.clear();
			myAdapter.notifyDataSetChanged();
			page = 1;
			getData();
		}
	}

	@Override
	public void onLoadMore() {
		if(!isReflash) {
			isReflash = true;
			// Advances the page before requesting it; the failure handler steps it back.
			page++;
			getData();
		}
	}
	private void onLoad() {
		isReflash = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	private void getData() {
		// When not logged in no request is made, and onLoad still stops the spinners and releases
		// the isReflash flag.
		if(IsLogin.isLogin(context)) {
			String url = URLUtils.RELEASE_GET_FXS;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserLoginState.getUserInfo().userid);
			// Friend queries ask for 15 per page; with totalcount 40, pages 1 to 3 bring 15, 15
			// and 10 rows, and after the third load 40 is not greater than 40, so load-more is
			// disabled.
			if(userType == 1){
				map.put("queryType", 5);
				map.put("pageNo", page);
				map.put("pageSize", 15);
				url = URLUtils.QUERY_FRIEND_LIST;
			}
			RequestEntity requestEntity = new RequestEntity(url, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					if(userType ==1){
						String res = JsonUtil.getJsonValueByKey(result, "list");
						totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
						// An empty or "[]" list leaves dataList2 unchanged.
						if(res != null && !"".equals(res) && !"[]".equals(res)) {
							dataList2.addAll(JsonUtil.toObjectList(res, MyFriend.class));
						}
						guideView.setVisibility(View.GONE);
						if(totalcount>dataList2.size()){
							mListView.setPullLoadEnable(true);
						}else{
							mListView.setPullLoadEnable(false);
						}
					}else{
						// This unpaged list shows the guide view only when no rows came back.
						String res = JsonUtil.getJsonValueByKey(result, "userList");
						dataList.addAll(JsonUtil.toObjectList(res, MyHairstylist.class));
						if(dataList.size()>0){
							guideView.setVisibility(View.GONE);
						}else {
							guideView.setVisibility(View.VISIBLE);
						}
					}
					
					myAdapter.notifyDataSetChanged();
					onLoad();
				}
				
				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					// Undoes the page++ from onLoadMore so the next load-more asks for the same
					// page again; page never drops below 1.
					if(page > 1) {
						page--;
					}
					onLoad();
				}
				
			});
			apiCaller.call(requestEntity, this);
		} else {
			onLoad();
		}
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the same userType branch as the data and the click handler.
			return userType == 1 ? dataList2.size() : dataList.size();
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
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, null);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				}else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				if(userType == 1){
					mImageFetcher.loadImage(dataList2.get(position).head_img, viewHolder.userIc);
					viewHolder.userNam.setText(dataList2.get(position).nickname);
					viewHolder.chatContent.setText("");
				}else{
					mImageFetcher.loadImage(dataList.get(position).head_img, viewHolder.userIc);
					viewHolder.userNam.setText(dataList.get(position).nickname);
					viewHolder.chatContent.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	class ViewHolder{
		private ImageView userIc = null;
		private TextView userNam = null;
		private TextView timeTv = null;
		private TextView chatContent = null;

		public ViewHolder(View view){
			userIc = (ImageView) view.findViewById(R.id.chat_list_item_ico);
			userNam = (TextView) view.findViewById(R.id.chat_list_item_name);
			timeTv = (TextView) view.findViewById(R.id.chat_list_item_time);
			// The time field is hidden and getView blanks the content text, leaving only the
			// avatar and nickname visible.
			timeTv.setVisibility(View.GONE);
			chatContent = (TextView) view.findViewById(R.id.chat_list_item_content);

		}
	}
}
