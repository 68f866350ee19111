/*
 * Shows the signed-in user's own vote records as a one-column waterfall list, fetched ten rows per
 * page from getMyJoins.do, and lets them vote again from each row. onCreateView wires the list,
 * adapter and item clicks, then calls getData for the first page. onRefresh and onLoadMore change
 * pageNo and call getData. Its callbacks append rows to dataList, set isLoadMore from the server's
 * totalcount and end the cycle through onLoad. The isReflash flag keeps a refresh or load-more
 * from starting while one is pending. A static field holds a shared instance that getInstance
 * returns and onDestroy clears.
 */
package com.lordenor.match.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.lordenor.match.entity.MyJoin;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.URLUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchVoteFragment extends BaseFragment implements MyWaterfallView.XListViewListener {
	private MyWaterfallView myPbListView;
	/**
	 * Holds the instance getInstance hands out; onDestroy resets it to null, so the next
	 * getInstance call builds a fresh fragment.
	 */
	public static MatchVoteFragment myStarShowFragment=null;
	private Context context;
	/**
	 * One-based page index sent as pageNo; raised before a load-more request and stepped back if
	 * that request fails or no user is signed in.
	 */
	private int pageNo=1;
	/**
	 * Total row count reported by the latest successful response, compared with dataList.size() to
	 * decide isLoadMore.
	 */
	private int totalcount=0;
	private final int STAR_SHOW_DETAIL=1;
	private List<MyJoin> dataList=new ArrayList<MyJoin>();
	private MyAdapter myAdapter;
	/**
	 * Set while a page request is pending; onRefresh and onLoadMore start nothing while it is
	 * true, and onLoad clears it.
	 */
	private boolean isReflash=false;
	/**
	 * Becomes false once every row is held, e.g. totalcount 23 with 23 rows after three pages of
	 * 10 gives 23 > 23, which is false.
	 */
	private boolean isLoadMore=true;
	/**
	 * Maps a row position to a soft reference to that row's inflated view, so getView can hand
	 * back the same view until the garbage collector reclaims it.
	 */
	private SparseArray<SoftReference<View>> cacheSparse=new  SparseArray<SoftReference<View>>();
	public static MatchVoteFragment getInstance(){
		if(myStarShowFragment==null){
			myStarShowFragment=new MatchVoteFragment();
		}
		return myStarShowFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=getActivity();
		View v=inflater.inflate(R.layout.fragment_mystarshow, null);
		mImageFetcher.setLoadingImage(R.drawable.loading_avatar);
 		myPbListView=(MyWaterfallView) v.findViewById(R.id.pblistview);
		myPbListView.setXListListener(this);
		myAdapter=new MyAdapter();
		myPbListView.setAdapter(myAdapter);
		myPbListView.setColumnCount(1);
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
	public void onRefresh() {
		if(!isReflash){
			isReflash=true;
			// Clearing before the request makes page 1 land in an empty list rather than after the
			// pages already shown.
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
				// Incremented before getData so the request asks for the next page; the failure
				// paths in getData undo this.
				pageNo++;
				getData();
			} 
		}else{
			// The last page was already reached, but the pull indicator still has to be stopped
			// and the flag cleared, unless a request is still pending and will do so itself.
			if (!isReflash) {
				onLoad();
			}
			ToastUtil.showToast(context, "没有更多了");
		}
	}
	/**
	 * Ends every load cycle: clears the pending flag so a new refresh or load-more can start, and
	 * stops the list's pull indicator.
	 */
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
					// The click position indexes dataList directly; an out-of-range position, e.g.
					// right after a refresh cleared the list, throws and is caught below.
					intent.putExtra("gameId",dataList.get(position).to_fashion_game_id);
					intent.putExtra("file_type", dataList.get(position).file_type);
					startActivityForResult(intent, STAR_SHOW_DETAIL);
				} catch (Exception e) {
					e.printStackTrace();
				}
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
			// Rows are cached per position instead of being recycled through convertView; when the
			// soft reference has been cleared, a new view is inflated and cached again.
			if (cacheSparse.get(position) != null) {
				view = cacheSparse.get(position).get();
			}
			try {
				ViewHolder holder;
				if(view==null){
					view=LayoutInflater.from(context).inflate(R.layout.match_vote_item, null);
					holder=new ViewHolder(view);
					view.setTag(holder);
					cacheSparse.put(position, new SoftReference<View>(view));
				}else{
					holder=(ViewHolder) view.getTag();
				}
				MyJoin starShow=dataList.get(position);
				holder.nameTv.setText(starShow.nickname);
				holder.totalVote.setText("票数："+starShow.vote_num+"票");
				holder.voteTime.setText("在"+starShow.createdate+"你投了一票");
				String url=starShow.head_img;
				try {
					// A relative path gets the image base URL prepended; a null head_img throws
					// inside contains, which is caught, and null is then passed to loadImage.
					if(!url.contains("http")){
						url=URLUtils.BASE_URL_IMAGE+url;
					}
				} catch (NullPointerException n) {
					n.printStackTrace();
				}
				mImageFetcher.loadImage(url, holder.imageView,80,80);
				// The listener is set again on every getView and reads dataList at this position
				// when clicked, so it always targets the row currently shown there.
				holder.voteBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						matchVote(dataList.get(position).to_fashion_game_id, dataList.get(position).to_vote_user_id,position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
			
		}
		class ViewHolder{
			ImageView imageView;
			TextView nameTv,totalVote,voteTime,voteBtn;
			public ViewHolder(View view) {
				imageView=(ImageView) view.findViewById(R.id.match_vote_headIconId);
				totalVote=(TextView) view.findViewById(R.id.match_vote_totalVoteId);
				voteTime=(TextView) view.findViewById(R.id.match_vote_voteTimeId);
				nameTv=(TextView) view.findViewById(R.id.match_vote_nameId);
				voteBtn=(TextView) view.findViewById(R.id.match_vote_VoteBtnId);
			}
			
		}
	}
	private void getData() {
		// With no signed-in user no request is sent; the page step is undone and onLoad ends the
		// cycle so isReflash does not stay set.
		if(UserLoginState.getUserInfo()!=null){
			Map<String, Object> map =new HashMap<String, Object>();
			map.put("fashionGameBean.vote_user_id", UserLoginState.getUserInfo().userid);
			map.put("pageNo", pageNo);//页面
			map.put("pageSize", 10);
			RequestEntity HairStyleWorkDayInfo=new RequestEntity("getMyJoins.do", map);
			ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(getActivity()) {
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String res=JsonUtil.getJsonValueByKey(result, "myJoinsList");
					// totalcount is read before the new rows are appended, so the check below
					// compares this response's total with the grown list.
					totalcount=Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
					dataList.addAll(JsonUtil.toObjectList(res, MyJoin.class ));
					myAdapter.notifyDataSetChanged();
					// e.g. totalcount 25 with 20 rows held leaves isLoadMore true; once all 25
					// rows are held it becomes false.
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
					// Undoes the increment from onLoadMore so the next attempt requests the same
					// page; page 1 is never lowered below 1.
					if (pageNo > 1) {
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
				// The row object is captured now, so the success callback raises the count on this
				// item even if list positions change before the reply arrives.
				final MyJoin votedItem=dataList.get(position);
				Map<String, Object> map =new HashMap<String, Object>();
				map.put("fashionGameVoteBean.to_fashion_game_id", matchId);//投给谁
				map.put("fashionGameVoteBean.vote_user_id", UserLoginState.getUserInfo().userid);
				map.put("fashionGameVoteBean.to_vote_user_id", userId);
				RequestEntity HairStyleWorkDayInfo=new RequestEntity("fashionGameVote.do", map);
				ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(getActivity()) {
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						// Only an isVote value of "0" takes the success path, which adds one to
						// the local vote_num and redraws the list; any other value shows the
						// already-voted toast and changes no count.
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
