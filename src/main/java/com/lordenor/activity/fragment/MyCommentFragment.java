/*
 * Lists the logged-in user's comments in a paged XListView. The mode chooses the request: mode 1
 * queries comments received on the user's videos, and mode 0 queries comments the user wrote.
 * Pages of 15 are appended to dataList, which MyAdapter renders directly, and the isReflash flag
 * lets only one refresh or load-more request run at a time. Tapping a row opens the video or
 * star-show detail by comment_object_type. Tapping an avatar opens the hairstylist or member page
 * of the other party in the comment.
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
import com.lordenor.user.entity.Mycomment;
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

@SuppressLint("ValidFragment") public class MyCommentFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView mListView;
	private View empty_view;
	private MyAdapter myAdapter;
	public static MyCommentFragment myVoteFragment = null;
	/**
	 * Chooses the endpoint in getData; only the one-argument constructor sets it.
	 */
	private int mode;
	private int page = 1;
	private int totalcount = 0;
	private List<Mycomment> dataList = new ArrayList<Mycomment>();
	/**
	 * True while a request is in flight; onLoad resets it on success, failure and the logged-out
	 * path alike.
	 */
	private boolean isReflash = false;
	/**
	 * Used only to turn each comment's content into displayable text in getView.
	 */
	private InputBox inputBox;

	/**
	 * The framework recreates the fragment through this one; the mode is then 0.
	 */
	public MyCommentFragment() {
	}

	public MyCommentFragment(int mode){
		this.mode = mode;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mygroupbuy_layout, null);
		inputBox = new InputBox(getActivity());
		mImageFetcher.setLoadingImage(R.drawable.loading_avatar);
		empty_view = v.findViewById(R.id.empty_Layout);
		mListView = (XListView) v.findViewById(R.id.xlistview);
		// Load-more stays off until a response shows that totalcount exceeds the rows loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		event();

		// Flag 1 marks the initial load. Only that call runs DefaultHttpCallback's own
		// onRequestPrepared, while refresh and load-more pass 2 and skip it.
		getData(1);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myVoteFragment = null;
		System.gc();
	}

	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// the list has a header view, so list positions are shifted by one
				if (position - 1 < 0 || position - 1 >= dataList.size()) {
					return;
				}
				// Type "4" opens the video detail and type "1" opens the star-show detail, both
				// keyed by busine_id; other types do nothing.
				if (dataList.get(position-1).comment_object_type.equals("4")) {
					Intent intent = new Intent(context, VideoDetailActivity.class);
					intent.putExtra("videoId", dataList.get(position-1).busine_id);
					startActivity(intent);
				}else if(dataList.get(position-1).comment_object_type.equals("1")){
					Intent intent = new Intent(context, StarShowDetailActivity.class);
					intent.putExtra("showid", dataList.get(position-1).busine_id);
					startActivity(intent);
				}
			}
		});
	}

	private void getData(final int flag) {
		if (IsLogin.isLogin(context)) {
		Map<String, Object> map = new HashMap<String, Object>();
		String url = "";
		if (mode == 1) {
			url = "getMyVideoReceivePraise.do";
			// 我收到的评价
			map.put("videoBean.user_id", UserLoginState.getUserInfo().userid);
		} else if (mode == 0) {
			// 我发的评价
			map.put("userid", UserLoginState.getUserInfo().userid);
			url = "queryMyComment.do";
		}
		map.put("pageNo", page);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(url, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
	
			@Override
			public void onRequestPrepared() {
				if (flag == 1) {
					super.onRequestPrepared();
				}
			}
	
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				dataList.addAll(JsonUtil.toObjectList(res, Mycomment.class));
				myAdapter.notifyDataSetChanged();
				// With totalcount 20, the first page of 15 turns load-more on; the second page
				// brings 20 rows and turns it off.
				if (totalcount > dataList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
				if (dataList != null && !dataList.isEmpty()) {
					empty_view.setVisibility(View.GONE);
				} else {
					empty_view.setVisibility(View.VISIBLE);
				}
				onLoad();
	
			}
	
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Undoes the page++ from onLoadMore so a retry requests the same page; the check
				// keeps page at least 1.
				if (page > 1) {
					page--;
				}
				onLoad();
				empty_view.setVisibility(View.VISIBLE);
			}
		});
		apiCaller.call(requestEntity, getActivity());
	} else {
		// When the user is not logged in, no request is sent, but onLoad still stops both
		// indicators and clears isReflash.
		onLoad();
	}
	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// The list is cleared and the adapter notified before the request, because responses
			// append rather than replace.
			dataList.clear();
			myAdapter.notifyDataSetChanged();
			page = 1;
			getData(2);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// Incremented before the request; onResponseFailed rolls it back.
			page++;
			getData(2);
		}
	}

	private void onLoad() {
		isReflash = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * An is_fxs value of 1 opens the hairstylist page with id and name; any other value opens the
	 * member page with the id alone.
	 */
	private void starPageActivity(int is_fxs, int id, String nickName) {
		if (is_fxs == 1) {
			// 理发师
			Intent Intent1 = new Intent(getActivity(), HairStylistPageActivity.class);
			Intent1.putExtra("id", id);
			Intent1.putExtra("name", nickName);
			startActivity(Intent1);
		} else {
			// 会员
			Intent Intent3 = new Intent(getActivity(), MemberPageActivity.class);
			Intent3.putExtra("id", id);
			startActivity(Intent3);
		}
	}

	/**
	 * Reads dataList directly. getItem and getItemId return null and 0, so the click handlers
	 * index dataList themselves.
	 */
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
				// Rows are recycled: a new row is inflated only when convertView is null, and its
				// ViewHolder is stored in the tag for reuse.
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycommentfragment_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Mycomment comment = dataList.get(position);
				// When the viewer issued the commented item, the row shows the commenter's name
				// and avatar. Otherwise it shows the issuer's avatar and name, with the viewer as
				// the commenter.
				if (UserLoginState.getUserInfo().userid == comment.issueUserId) {
					holder.issueUserNickname.setText("我的");
					holder.commentNickName.setText(comment.commentUserNickname);
					// 头像
					mImageFetcher.loadImage(comment.commentUserheadImg, holder.head_imageView);
				} else {
					// 头像
					mImageFetcher.loadImage(comment.issueUserheadImg, holder.head_imageView);
					holder.commentNickName.setText("我");
					holder.issueUserNickname.setText(comment.issueUserNickname + "的");
				}
				holder.time.setText(comment.timeSpaceDesc);
				holder.content.setText(inputBox.getHtmlContent(comment.content));
				if (comment.comment_object_type.equals("1")) {
					//发型秀评论
					holder.commentType.setText("发型秀");
				}else if (comment.comment_object_type.equals("4")) {
					//视频评论
					holder.commentType.setText("视频造型秀");
				}

				// 头像点击
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Repeats the choice made during binding, so the page that opens belongs
						// to the person whose avatar is shown.
						if (UserLoginState.getUserInfo().userid == dataList.get(position).issueUserId) {
							// 判断是否为理发师
							starPageActivity(dataList.get(position).commentUserIsFxs, dataList.get(position).commentUserId,
									dataList.get(position).commentUserNickname);
						} else {
							// 判断是否为理发师
							starPageActivity(dataList.get(position).issueUserIsFxs, dataList.get(position).issueUserId,
									dataList.get(position).issueUserNickname);
						}
					}
				});
			} catch (Exception e) {
				// Any exception while binding is printed, and the row is returned as far as it was
				// filled.
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs once per inflated row.
		 */
		class ViewHolder {
			ImageView head_imageView;
			TextView issueUserNickname;
			TextView commentNickName;
			TextView commentType;
			TextView content;
			TextView time;

			public ViewHolder(View view) {
				head_imageView = (ImageView) view.findViewById(R.id.headIconId);
				issueUserNickname = (TextView) view.findViewById(R.id.commentfragment_item_issueUserNickname);
				commentNickName = (TextView) view.findViewById(R.id.commentfragment_item_commentUserNickname);
				commentType = (TextView) view.findViewById(R.id.commentfragment_item_commentType);
				content = (TextView) view.findViewById(R.id.zanfragment_item_content);
				time = (TextView) view.findViewById(R.id.zanfragment_item_time);
			}

		}
	}
}
