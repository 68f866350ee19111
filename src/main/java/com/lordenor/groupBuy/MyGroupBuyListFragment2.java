/*
 * Shows the logged-in user's group-buy orders, loading them from "myGroupbuyOrderList.do" in pages
 * of 15 with pay_status 1 and the user's id as filters. onCreateView builds the list and requests
 * the first page, onRefresh clears the rows and reloads page 1, and onLoadMore requests the next
 * page and appends it. Every reply adds to dataList and turns pull-to-load on or off by comparing
 * totalcount with the rows held. Each row's button label and click action depend on the order's
 * pay_status and comment_status. Any result from a launched activity triggers a full refresh, and
 * getInstance hands out one shared instance that onDestroy resets.
 */
package com.lordenor.groupBuy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.ui.EvaluateTaActivity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.groupBuy.entity.MyGroupBuyOrder;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.ContentUtils;
import com.lordenor.view.XListView;
import com.lordenor.view.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGroupBuyListFragment2 extends BaseFragment  implements XListView.IXListViewListener{

	/**
	 * Shared instance returned by getInstance; nulled in onDestroy so the next getInstance call
	 * builds a new fragment.
	 */
	public static MyGroupBuyListFragment2 hairPeopleYuyueList = null;

	/**
	 * Rows from every page loaded so far, in load order; success handlers only append, and only
	 * onRefresh empties it.
	 */
	private List<MyGroupBuyOrder> dataList = new ArrayList<MyGroupBuyOrder>();

	private XListView mListView;
	private MyAdapter myAdapter;
	private View empty_view;
	private ImageView rightImageView;

	/**
	 * 1-based page to request; onLoadMore raises it before the call and a failed call lowers it
	 * again when above 1, so the same page is retried next time.
	 */
	private int pageNo = 1;
	private int totalcount = 0;// 总数据

	public static MyGroupBuyListFragment2 getInstance() {
		if (hairPeopleYuyueList == null) {
			hairPeopleYuyueList = new MyGroupBuyListFragment2();
		}
		return hairPeopleYuyueList;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The button belongs to the host activity's layout, so it is found through the activity;
		// it is null when the host has no such view.
		rightImageView = (ImageView) activity.findViewById(R.id.right_image);
		if(rightImageView!=null){
			rightImageView.setBackgroundResource(R.drawable.top_rt_hook_selector);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mImageFetcher comes from BaseFragment; this sets the placeholder shown while row images
		// load.
		mImageFetcher.setLoadingImage(R.drawable.nopicture);		
		View v = inflater.inflate(R.layout.fragment_mygroupbuy_layout, null);
		
		if(rightImageView!=null){
			rightImageView.setVisibility(View.GONE);//隐藏右上角的按钮
		}
		
		empty_view = v.findViewById(R.id.empty_Layout);
		mListView = (XListView) v.findViewById(R.id.xlistview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Kept off until a reply shows that totalcount exceeds the rows held.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);

		event();
		// Flag 2 skips the base onRequestPrepared; only flag 1 runs it, and every call in this
		// class passes 2.
		getDataNoPaid(2);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		hairPeopleYuyueList = null;
		System.gc();
	}

	private void getDataNoPaid(int flag) {
		//检查用户是否登陆
		if(IsLogin.isLogin(getActivity())){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderBean.pay_status", 1);
			map.put("orderBean.cuserid", UserLoginState.getUserInfo().userid);
			map.put("pageNo", pageNo);
			// With totalcount 40, pages 1 and 2 leave 15 and 30 rows, so pull-to-load stays on;
			// page 3 brings 40 rows and turns it off.
			map.put("pageSize", 15);
			RequestEntity requestEntity = new RequestEntity(
					"myGroupbuyOrderList.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					getActivity()) {
				@Override
				public void onRequestPrepared() {
					if (flag == 1) {
						super.onRequestPrepared();
					}
				}
	
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					onLoad();
					String res = JsonUtil.getJsonValueByKey(result, "list");
					// Integer.parseInt throws if the value is not numeric, which stops the handler
					// before rows are added.
					totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
					dataList.addAll(JsonUtil.toObjectList(res,
							MyGroupBuyOrder.class));
					myAdapter.notifyDataSetChanged();
					if(dataList == null || dataList.isEmpty()){
						empty_view.setVisibility(View.VISIBLE);
					}else{
						empty_view.setVisibility(View.GONE);
					}
					if(dataList != null && totalcount>dataList.size()){
						mListView.setPullLoadEnable(true);
					}else{
						mListView.setPullLoadEnable(false);
					}
					
				}
	
				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					// On failure the empty view is shown only when no rows are listed.
					if(dataList.isEmpty()){
						empty_view.setVisibility(View.VISIBLE);
					}
					// Undoes the increment from onLoadMore so the failed page is the one requested
					// next.
					if(pageNo > 1){
						pageNo--;
					}
					onLoad();				
				}
			});
			apiCaller.call(requestEntity, getActivity());
		}
	}

	/**
	 * Reads dataList directly; getItem returns null and getItemId 0, so the click code works from
	 * positions only.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			try{
				ViewHolder holder;
				// Recycled rows keep their ViewHolder in the view tag, so findViewById runs once
				// per inflated row.
				if(convertView==null){
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mygroup_buy_fragment1_list, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				holder.nameText.setText(dataList.get(position).groupbuy_name);
				holder.priceText.setText("总价："+dataList.get(position).all_price+"元");
				holder.countText.setText("购买数量："+dataList.get(position).groupbuy_num);
				mImageFetcher.loadImage(dataList.get(position).showpic, holder.head_imageView);
				// pay_status 2 with comment_status 1 shows a grey commented label; 2 with any
				// other comment_status shows the comment button; 1 refund; 3 refunded; 5 refund in
				// progress. Other statuses leave whatever label a recycled row last had.
				if(dataList.get(position).pay_status == 2 && dataList.get(position).comment_status == 1){
					holder.playBtn.setText("已评论");
					holder.playBtn.setBackgroundResource(R.drawable.shape_btn_gray);
				}else if(dataList.get(position).pay_status == 2 && dataList.get(position).comment_status != 1){
					holder.playBtn.setText("评\t论");
					holder.playBtn.setBackgroundResource(R.drawable.selector_btn_red_green);
				}else if(dataList.get(position).pay_status==1){
					holder.playBtn.setText("退\t款");
					holder.playBtn.setBackgroundResource(R.drawable.selector_btn_red_green);
				}else if(dataList.get(position).pay_status==3){
					holder.playBtn.setText("已退款");
					holder.playBtn.setBackgroundResource(R.drawable.shape_btn_gray);
				}else if(dataList.get(position).pay_status==5){
					holder.playBtn.setText("退款中");
					holder.playBtn.setBackgroundResource(R.drawable.shape_btn_green2);
				}
				// Only two cases act: an uncommented paid order opens EvaluateTaActivity with
				// request code 2, whose result reaches onActivityResult and reloads the list; a
				// pay_status 1 order opens the detail screen.
				holder.playBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dataList.get(position).pay_status == 2 && dataList.get(position).comment_status != 1){
							Intent intent = new Intent(getActivity(), EvaluateTaActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("shopid", dataList.get(position).shop_id);
							intent.putExtra("groupbuyid", dataList.get(position).groupbuy_id);
							intent.putExtra("orderid", dataList.get(position).id);
							startActivityForResult(intent, 2);
						}
						if(dataList.get(position).pay_status == 1){
							Intent intent = new Intent(getActivity(), GroupBuyMyOrderDetailActivity.class);
							intent.putExtra("id", dataList.get(position).id);
							intent.putExtra("payStatus", dataList.get(position).pay_status);
							startActivity(intent);
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}

		
		class ViewHolder {

			SmartImageView head_imageView;
			TextView nameText;
			TextView countText;
			TextView priceText;
			Button playBtn;
			
			public ViewHolder(View view) {
				head_imageView = (SmartImageView)view.findViewById(R.id.item_group_buy_fragment1_list_ico);
				nameText = (TextView)view.findViewById(R.id.item_group_buy_fragment1_list_name);
				countText = (TextView)view.findViewById(R.id.item_group_buy_fragment1_list_count);
				priceText = (TextView)view.findViewById(R.id.item_group_buy_fragment1_list_price);
				playBtn = (Button)view.findViewById(R.id.item_group_buy_fragment1_list_payBtnId);
			}
		}
	}

	private void pay(int position){
		Intent intent = new Intent(getActivity(), GroupBuyPayActivity.class);
		intent.putExtra("data", dataList.get(position));
		getActivity().startActivityForResult(intent, ContentUtils.YUYUE_MEMBER_LIST_FRAGMENT);
	}
	
	private void event(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The -1 offsets the XListView header row, so list position 1 maps to dataList
				// index 0; the bounds check ignores taps on the header or footer.
				int pos = position - 1;
				if (pos < 0 || pos >= dataList.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(), GroupBuyMyOrderDetailActivity.class);
				intent.putExtra("id", dataList.get(pos).id);
				intent.putExtra("payStatus", dataList.get(pos).pay_status);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Clearing first makes the page 1 reply replace the old rows instead of being appended
		// after them.
		dataList.clear();
		myAdapter.notifyDataSetChanged();
		pageNo = 1;
		getDataNoPaid(2);
		
	}

	@Override
	public void onLoadMore() {
		pageNo++;
		getDataNoPaid(2);
	}

	/**
	 * Called from both success and failure so the pull indicators stop either way.
	 */
	public void onLoad() {
		try{
			if(mListView!=null){
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores requestCode and resultCode; any returning activity reloads from page 1.
		onRefresh();
	}
}
