/*
 * Shows match entries as a paged waterfall list from queryFashionGameList.do, each with its image,
 * vote count and a vote button. The user can change the sort order from a popup anchored on the
 * host MatchHomeActivity's right button. onCreateView builds the adapter, the popup's ListView and
 * its four order labels, then calls event() and getData. Refresh and load-more adjust pageNo and
 * call getData, whose callbacks append rows, update isLoadMore and end the cycle through onLoad.
 * The chosen popup row becomes queryType, sent together with the stored latitude, longitude and
 * city id. A static instance is shared through getInstance and cleared in onDestroy.
 */
package com.lordenor.match.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dodowaterfall.widget.ScaleImageView;
import com.solraria.MyWaterfallView;
import com.solraria.StaggeredGridView;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.match.entity.MathListItem;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchWorksFragment extends BaseFragment  implements MyWaterfallView.XListViewListener,View.OnClickListener{
	private MyWaterfallView myPbListView;
	/**
	 * Shared instance returned by getInstance; onDestroy nulls it so a later call creates a new
	 * fragment.
	 */
	public static MatchWorksFragment myStarShowFragment=null;
	private Context context;
	private int pageNo=1;
	private int totalcount=0;
	private final int STAR_SHOW_DETAIL=1;
	private List<MathListItem> dataList=new ArrayList<MathListItem>();
	private MyAdapter myAdapter;
	/**
	 * Built once in onCreateView and reused each time the popup opens; showOrderDialog gives it a
	 * new adapter on every open.
	 */
	private ListView poplistView;
	/**
	 * Label order matches queryType: the label at index i selects sort mode i + 1.
	 */
	private List<String> orderList;
	private boolean isReflash=false;
	private boolean isLoadMore=true;
	/**
	 * Sort mode sent as fashionGameBean.queryType; starts at 1, the first label, and is replaced
	 * only by a pick in the popup.
	 */
	private int queryType =1;
	private SparseArray<SoftReference<View>> cacheSparse=new  SparseArray<SoftReference<View>>();
	public static MatchWorksFragment getInstance(){
		if(myStarShowFragment==null){
			myStarShowFragment=new MatchWorksFragment();
		}
		return myStarShowFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=getActivity();
		View v=inflater.inflate(R.layout.fragment_mystarshow, null);
 		myPbListView=(MyWaterfallView) v.findViewById(R.id.pblistview);
		myPbListView.setXListListener(this);
		myAdapter=new MyAdapter();
   		myPbListView.mListView.setAdapter(myAdapter);
   		poplistView=new ListView(getActivity());
   		orderList=new ArrayList<String>();
	   	orderList.add("距离");
	   	orderList.add("同城");
	   	orderList.add("人气");
	   	orderList.add("票数");
		event();
		getData();
		return v;
	}
   @Override
public void onDestroy() {
	super.onDestroy();
	myStarShowFragment=null;
	System.gc();
}
   
	@Override
	public void onClick(View v) {
 	}


	@Override
	public void onRefresh() {
		// Refresh only starts when no load is in flight. The sort popup ignores a pick made while a
		// load is pending, so the label, queryType and the list stay in step.
		if(!isReflash){
			isReflash=true;
			dataList.clear();
			pageNo=1;
			getData(); 
		}
	}


	@Override
	public void onLoadMore() {
		if(isLoadMore){
			if (!isReflash) {
				isReflash = true;
				pageNo++;
				getData();
			} 
		}else{
			// When every row is already held, onLoad runs to stop the pull indicator and clear
			// isReflash, and a toast reports there is nothing more.
			onLoad();
			ToastUtil.showToast(context, "没有更多了");
		}
	}
	private void onLoad() {
		isReflash = false;
		myPbListView.stopRefresh();
	}
	private void event() {
		myPbListView.mListView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			@Override
			public void onItemClick(StaggeredGridView parent, View view,int position, long id) {
				try {
					Intent intent=new Intent(context,MatchDetaiActivity.class);
					intent.putExtra("gameId",dataList.get(position).fashion_game_id);
					intent.putExtra("file_type", dataList.get(position).file_type);
					startActivityForResult(intent, STAR_SHOW_DETAIL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		  ((MatchHomeActivity) getActivity()).rightBtn.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				showOrderDialog(((MatchHomeActivity) getActivity()).rightBtn, orderList);
			}
		});
	}
    private void showOrderDialog(View v, List<String> list){
    	poplistView.setAdapter(new ArrayAdapter<String>(context,R.layout.popuwindow_listview_item,list));
    	poplistView.setDivider(getResources().getDrawable(R.color.popuwindow_divider));
    	poplistView.setDividerHeight(1);
    	poplistView.setBackgroundResource(R.drawable.shape_visit_detail_item_bg);
    	// Width 200 pixels; -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, so the popup is as tall
    	// as its rows.
    	final PopupWindow popupWindow = new PopupWindow(poplistView,200, -2);
    	// Focusable and given a background drawable, so the popup takes key input and a touch
    	// outside it closes it.
    	popupWindow.setFocusable(true);
    	popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_search_popudialog_bg));
    	popupWindow.showAsDropDown(v,-15,0);
    	poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//listviewitem点击事件
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
 				// The popup closes even when the pick is then ignored because a load is pending.
 				popupWindow.dismiss();
 				if(isReflash){
 					return;
 				}
 				// e.g. picking the third label, at position 2, sets queryType to 3 before the list
 				// is refreshed.
 				queryType=position+1;
 				((MatchHomeActivity) getActivity()).rightBtn.setText(orderList.get(position));
				// The refresh clears dataList and reloads page 1, so the new order is never mixed
				// with rows fetched under the old one.
				onRefresh();
			}
    	});
    }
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
			View view = null;
			try {
				// Each call inflates a new row view; convertView is not reused.
				view = LayoutInflater.from(context).inflate(R.layout.match_works_item, null);
				ViewHolder holder=new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
				MathListItem starShow=dataList.get(position);
				holder.voteBtn.setText("投票");
				holder.hairStyleTv.setText(starShow.vote_num+"票");
				// The entry's width and height are passed to the ScaleImageView before loadImage
				// fetches the bitmap.
				holder.imageView.setImageWidth(starShow.imageWidth);
				holder.imageView.setImageHeight(starShow.imageHeight);
               	String url=starShow.showImageAddr;
 				try {
					// A relative path gets the image base URL prepended; a null showImageAddr
					// throws here, is caught, and null goes on to loadImage.
					if(!url.contains("http")){
						url=URLUtils.BASE_URL_IMAGE+url;
					}
				} catch (NullPointerException n) {
					n.printStackTrace();
				}
                mImageFetcher.loadImage(url, holder.imageView);
                holder.voteBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The entry's issue_user_id is sent as the vote's target user, together
						// with the entry's game id.
						matchVote(dataList.get(position).fashion_game_id, dataList.get(position).issue_user_id,position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
			
		}
		class ViewHolder{
			ScaleImageView imageView;
			TextView voteBtn,hairStyleTv;
			public ViewHolder(View view) {
				imageView=(ScaleImageView) view.findViewById(R.id.news_pic);
				voteBtn=(TextView) view.findViewById(R.id.match_works_voteId);
				hairStyleTv=(TextView) view.findViewById(R.id.infos_list_hairStyleId);
			}
			
		}
	}
	private void getData() {
		// No request is sent without a login; the else branch undoes the page step and ends the
		// cycle.
		if(IsLogin.isLogin(context)){
			Map<String, Object> map =new HashMap<String, Object>();
			map.put("userid", UserLoginState.getUserInfo().userid);
			// Location and city id come from MyShared, with "0" when the value was never stored.
			map.put("fashionGameBean.latitude", MyShared.getString("latitude", "0"));
			map.put("fashionGameBean.longitude", MyShared.getString("longitude", "0"));
			map.put("fashionGameBean.queryType", queryType);//排序方式
			map.put("fashionGameBean.cityid",MyShared.getString("city_id", "0") );
			map.put("pageNo", pageNo);
			// With 15 rows per page, e.g. totalcount 40 after three pages leaves 40 rows held, and
			// 40 > 40 is false, so load-more stops.
			map.put("pageSize", 15);
			RequestEntity HairStyleWorkDayInfo=new RequestEntity("queryFashionGameList.do", map);
			ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(getActivity()) {
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String res=JsonUtil.getJsonValueByKey(result, "list");
					// Read before appending so the check below compares this response's total with
					// the enlarged list.
					totalcount=Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
					dataList.addAll(JsonUtil.toObjectList(res, MathListItem.class ));
					myAdapter.notifyDataSetChanged();
					if (dataList != null && totalcount > dataList.size()) {
						isLoadMore=true;
					} else {
						isLoadMore=false;
					}
					onLoad();
				};
				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					// Undoes the load-more increment so a retry requests the same page.
					if(pageNo>1){
						pageNo--;
					}
					onLoad();
				}
			});
				apiCaller.call(HairStyleWorkDayInfo,getActivity());
		}else{
			if(pageNo>1){
				pageNo--;
			}
			onLoad();
		}
	}
	//danji投票
		private void matchVote(int matchId,int userId,final int position) {
			if(IsLogin.isLogin(context)){
				// The item is captured now so a later success adds the vote to this entry even if
				// positions shift before the reply.
				final MathListItem votedItem=dataList.get(position);
				Map<String, Object> map =new HashMap<String, Object>();
				map.put("fashionGameVoteBean.to_fashion_game_id", matchId);//投给谁
				map.put("fashionGameVoteBean.vote_user_id", UserLoginState.getUserInfo().userid);
				map.put("fashionGameVoteBean.to_vote_user_id", userId);
				RequestEntity HairStyleWorkDayInfo=new RequestEntity("fashionGameVote.do", map);
				ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(getActivity()) {
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						// Only isVote "0" raises the local vote_num by one and redraws the list;
						// any other value only shows the already-voted toast.
						if(JsonUtil.getJsonValueByKey(result, "isVote").equals("0")){
							ToastUtil.showToast(context,"投票成功");
							votedItem.vote_num++;
							myAdapter.notifyDataSetChanged();
						}else{
							ToastUtil.showToast(context,"您已经投过票了");
						}
					};
				});
					apiCaller.call(HairStyleWorkDayInfo,getActivity());
			}
		}
	 
}
