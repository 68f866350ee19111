/*
 * Lists the gifts the signed-in user has sent or received, fifteen per page, with pull-to-refresh
 * and load-more. onCreateView builds the list and calls getData with flag 1; onRefresh and
 * onLoadMore change page and call it with flag 2, and each response appends MyGift items to
 * dataList, decides from totalcount whether more pages remain, and ends with onLoad. Rows show the
 * other party's avatar and name with "我" for the current user, and tapping a row opens the video
 * or star-show detail while tapping an avatar opens a profile through starPageActivity. The
 * isReflash flag keeps refresh and load-more from overlapping.
 */
package com.lordenor.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.user.entity.MyGift;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.video.VideoDetailActivity;
import com.lordenor.view.InputBox;
import com.lordenor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MyGiftFragment extends BaseFragment implements XListView.IXListViewListener{
	
	private int page = 1;
	private int totalcount = 0;
	private List<MyGift> dataList = new ArrayList<MyGift>();
	private XListView mListView;
	private MyAdapter myAdapter;
	private View empty_view;
	public static MyGiftFragment myVoteFragment = null;
	private boolean isReflash = false;
	private InputBox inputBox;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mygroupbuy_layout, null);
		
		inputBox=new InputBox(getActivity());
		
		// Sets the placeholder image used by the shared image fetcher while avatars load.
		mImageFetcher.setLoadingImage(R.drawable.loading_avatar);
		
		empty_view=v.findViewById(R.id.empty_Layout);
		mListView=(XListView) v.findViewById(R.id.xlistview);
	
		// Load-more starts disabled and is enabled only once a response reports more gifts than
		// are loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);

		myAdapter=new MyAdapter();
		mListView.setAdapter(myAdapter);
		
		event();
		// Flag 1 marks the first load; refresh and load-more pass 2.
		getData(1);
		
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myVoteFragment = null;
		System.gc();
	}
	
	/**
	 * 设置监听事件等
	 * */
	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The click position is reduced by one before indexing dataList, so position 1
				// maps to the first gift; contentType 0 opens a video, 1 a star show, and other
				// values do nothing.
				if(dataList.get(position-1).contentType==0){
					Intent intent = new Intent(context, VideoDetailActivity.class);
					intent.putExtra("videoId", dataList.get(position-1).busine_id);
					MyGiftFragment.this.startActivity(intent);
				}else if(dataList.get(position-1).contentType==1){
					Intent intent = new Intent(context, StarShowDetailActivity.class);
					intent.putExtra("showid", dataList.get(position-1).busine_id);
					MyGiftFragment.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fetches the current page; flag decides only whether the callback's default onRequestPrepared
	 * step runs.
	 */
	private void getData(final int flag) {
		// When not logged in, no request is sent and onLoad is not called.
		if (IsLogin.isLogin(context)) {
			 Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserLoginState.getUserInfo().userid);
			map.put("pageNo", page);
			map.put("pageSize", 15);
			RequestEntity requestEntity = new RequestEntity("queryMyGift.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					getActivity()) {
				
				@Override
				public void onRequestPrepared() {
					// Only the first load (flag 1) runs the default prepared step; refresh and
					// load-more skip it.
					if (flag == 1) {
						super.onRequestPrepared();
					}
				}
				
				@Override
				public void onResponseSuccess(String resultInfo) {
					super.onResponseSuccess(resultInfo);
					String result = resultInfo;
					// Parsing totalcount as an int throws if the value is absent or not numeric,
					// before any rows are added.
					totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
							result, "totalcount"));
					result = JsonUtil.getJsonValueByKey(result, "list");
					dataList.addAll(JsonUtil
							.toObjectList(result, MyGift.class));
					myAdapter.notifyDataSetChanged();
					// Example: totalcount 20 after one page of 15 leaves load-more on; after the
					// second page brings 20 rows it is switched off.
					if (totalcount > dataList.size()) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
					if (dataList == null || dataList.isEmpty()) {
						empty_view.setVisibility(View.VISIBLE);

					} else {
						empty_view.setVisibility(View.GONE);
					}
					onLoad();
				}

				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					// Rolls back the increment from onLoadMore so the same page is asked for next
					// time; page 1 stays at 1.
					if (page > 1) {
						page--;
					}
					onLoad();
					// The empty layout is shown on any failure, including a failed load-more while
					// rows are already listed.
					empty_view.setVisibility(View.VISIBLE);
				}

			});
			apiCaller.call(requestEntity, getActivity());
		}

	}
	
	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			dataList.clear();
			myAdapter.notifyDataSetChanged();
			page = 1;
			// Refresh clears the rows and goes back to page 1 before fetching.
			getData(2);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			page++;
			getData(2);
		}
	}

	// 加载完后调用的方法
	private void onLoad() {
		isReflash = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	private class MyAdapter extends BaseAdapter {
		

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

			try {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.mygiftfragment_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				MyGift myGift = dataList.get(position);
				// If the current user is the issuer, the sender's avatar and name are shown with
				// "我" as issuer; otherwise the issuer's avatar and name are shown with "我" as
				// sender.
				if(UserLoginState.getUserInfo().userid==myGift.issueUserId){
					holder.issueUserNickname.setText("我");
					holder.sendNickName.setText(myGift.sendUserNickname);
					mImageFetcher.loadImage(myGift.sendUserheadImg,
							holder.head_imageView);
				}else{
					mImageFetcher.loadImage(myGift.issueUserheadImg,
							holder.head_imageView);
					holder.sendNickName.setText("我");
					holder.issueUserNickname.setText(myGift.issueUserNickname);
				}
				holder.time.setText(myGift.timeSpaceDesc);
				
				// giftType 2 shows a rose with "一束", 3 a bomb with "一颗".
				if(myGift.giftType==2){//玫瑰
					holder.giftNum.setText("一束");
					holder.giftImage.setImageResource(R.drawable.rose);
				}else if(myGift.giftType==3){//炸弹
					holder.giftNum.setText("一颗");
					holder.giftImage.setImageResource(R.drawable.bomb);
				}else{
					// Other types clear both the count and the image so that a recycled row does
					// not keep the previous gift.
					holder.giftNum.setText("");
					holder.giftImage.setImageDrawable(null);
				}
				
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the profile of whichever party is not the current user, using that
						// party's fxs flag, id and nickname.
						if(UserLoginState.getUserInfo().userid==dataList.get(position).issueUserId){
							starPageActivity(dataList.get(position).sendUserIsFxs, dataList.get(position).send_gift_user_id,dataList.get(position).sendUserNickname);
						}else{
							starPageActivity(dataList.get(position).issueUserIsFxs, dataList.get(position).issueUserId,dataList.get(position).issueUserNickname);
						}
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {

			ImageView head_imageView;
			ImageView giftImage;
			TextView giftNum,sendNickName;
			TextView issueUserNickname,time;
			public ViewHolder(View view) {
				head_imageView = (ImageView) view
						.findViewById(R.id.headIconId);
				issueUserNickname=(TextView) view.findViewById(R.id.giftfragment_item_issueUserNickname);
				sendNickName=(TextView) view.findViewById(R.id.giftfragment_item_sendUserNickname);
				giftNum=(TextView) view.findViewById(R.id.giftfragment_item_giftNum);
				giftImage=(ImageView) view.findViewById(R.id.giftfragment_item_giftImage);
				time=(TextView) view.findViewById(R.id.giftfragment_item_time);
			}
		}
	}


	
	/**
	 * An is_fxs value of 1 opens the hair stylist page with id and name; any other value opens the
	 * member page with id only.
	 */
	private void starPageActivity(int is_fxs,int id,String nickName){
		if (is_fxs != 1) {
			Intent intent = new Intent(getActivity(), MemberPageActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),
					HairStylistPageActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("name", nickName);
			startActivity(intent);
		}
	}
	
	
}
