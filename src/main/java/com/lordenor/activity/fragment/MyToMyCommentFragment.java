/*
 * Shows the logged-in user's comments in a paged XListView with pull-to-refresh and load-more.
 * onCreateView wires the list and adapter, and requests page 1 only when dataList is still empty.
 * onRefresh clears the list and resets page to 1, and onLoadMore increments page; both call
 * getData. The getData callback appends the parsed Comment items, turns load-more on or off by
 * comparing totalcount with the loaded count, toggles the empty view, and calls onLoad to release
 * the isReflash guard. The shared static instance from getInstance keeps dataList and page across
 * view recreation until onDestroy drops it.
 */
package com.lordenor.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.user.entity.Comment;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.InputBox;
import com.lordenor.view.XListView;
import com.lordenor.view.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyToMyCommentFragment extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {
	private LinearLayout loadingLayout;
	private XListView mListView;
	private MyAdapter myAdapter;
	/**
	 * One-based page number sent as pageNo. Load-more increments it, refresh resets it to 1, and a
	 * failed response steps it back.
	 */
	private int page = 1;
	/**
	 * Server-reported total. After each response it is compared with dataList.size(): with
	 * totalcount 40, two pages of 15 leave 30 < 40, so load-more stays on; a third page makes 40
	 * and turns it off.
	 */
	private int totalcount = 0;
	private List<Comment> dataList = new ArrayList<Comment>();
	/**
	 * Set when a refresh or load-more starts and cleared by onLoad on both success and failure, so
	 * neither trigger starts a new request while one is pending.
	 */
	private boolean isReflash = false;
	private View empty_view;
	private InputBox inputBox;
	/**
	 * Shared instance returned by getInstance. onDestroy nulls it, so the next getInstance builds
	 * a fresh fragment with an empty list.
	 */
	public static MyToMyCommentFragment myCommentFragment = null;

	public static MyToMyCommentFragment getInstance() {
		if (myCommentFragment == null) {
			myCommentFragment = new MyToMyCommentFragment();
		}
		return myCommentFragment;
	}

	/**
	 * Avatar URL of the logged-in user, read once on attach and drawn in the user's image slot of
	 * every row.
	 */
	String myIcoUrl;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myIcoUrl = UserLoginState.getUserInfo().head_img;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mygroupbuy_layout, null);
		inputBox = new InputBox(getActivity());

		loadingLayout = (LinearLayout) v
				.findViewById(R.id.theme_loading_layout);
		empty_view = v.findViewById(R.id.empty_Layout);
		mListView = (XListView) v.findViewById(R.id.xlistview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);

		event();
		// dataList lives on the fragment, not the view, so a recreated view reuses loaded rows
		// instead of requesting again.
		if (dataList.size() <= 0) {
			getData();
		} else {
			loadingLayout.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myCommentFragment = null;
		System.gc();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// Cleared and redrawn before the request, because the adapter reads dataList directly
			// and the success callback only appends.
			dataList.clear();
			myAdapter.notifyDataSetChanged();
			page = 1;
			getData();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// Advanced before the request so getData sends the next page. onResponseFailed undoes
			// this if the call fails.
			page++;
			getData();
		}
	}

	/**
	 * Stops both the refresh and the load-more indicators, whichever one was active.
	 */
	private void onLoad() {
		isReflash = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Requests pages of 15 for the logged-in user's id.
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("pageNo", page);
		map.put("pageSize", 15);

		RequestEntity requestEntity = new RequestEntity(
				URLUtils.MY_TO_MY_COMMENT, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Integer.parseInt throws on a non-numeric value, which happens before the list is
				// changed.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result,
						"totalcount"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				// Appends rather than replaces. A refresh shows only fresh rows because onRefresh
				// emptied the list first.
				dataList.addAll(JsonUtil.toObjectList(res, Comment.class));
				myAdapter.notifyDataSetChanged();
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
				// Keeps page pointing at the last loaded page. If page 3 fails it drops to 2, and
				// the next load-more asks for 3 again. Page 1 is never lowered.
				if (page > 1) {
					page--;
				}
				onLoad();
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}

	/**
	 * Reads dataList directly. getItem returns null and every id is 0, so taps are handled by
	 * per-view listeners set in getView.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Any exception while binding is printed, and the convertView, possibly only partly
			// filled, is still returned.
			try {
				ViewHolder holder;
				// Recycles row views; the ViewHolder stored in the tag saves repeated findViewById
				// lookups.
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.layout_comment_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The comment author's name fills the headx slot, and the logged-in user's
				// nickname fills the head slot.
				Comment comment = dataList.get(position);
				holder.headx_name.setText(comment.nickname);
				holder.head_name.setText(UserLoginState.getUserInfo().nickname);
				holder.commentTextView
						.setText(inputBox.getHtmlContent(comment.content));
				mImageFetcher.loadImage(comment.showpic, holder.showpic);
				mImageFetcher.loadImage(myIcoUrl, holder.head_imageView);
				mImageFetcher.loadImage(comment.head_img,
						holder.headx_imageView);

				// Listeners are set again on every bind so that a recycled row opens the item at
				// its current position.
				holder.showpic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								StarShowDetailActivity.class);
						// Passes only the showid of the tapped row to StarShowDetailActivity.
						intent.putExtra("showid", dataList.get(position).showid);
						startActivity(intent);
					}
				});

				holder.headx_imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An is_fxs value of 1 opens the stylist page with id and name; any other
						// value opens the member page with the id alone.
						if (dataList.get(position).is_fxs != 1) {
							// 为普通用户
							Intent intent3 = new Intent(getActivity(),
									MemberPageActivity.class);
							intent3.putExtra("id", dataList.get(position).userid);
							startActivity(intent3);
						} else {
							// 发型师
							Intent intent3 = new Intent(getActivity(),
									HairStylistPageActivity.class);
							intent3.putExtra("id", dataList.get(position).userid);
							intent3.putExtra("name", dataList.get(position).nickname);
							startActivity(intent3);
						}

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Holds the row's views from layout_comment_item. The head_* views show the logged-in
		 * user, and the headx_* views show the comment author.
		 */
		class ViewHolder {
			SmartImageView head_imageView;
			SmartImageView showpic;
			SmartImageView headx_imageView;
			TextView head_name;
			TextView headx_name;
			TextView commentTextView;

			public ViewHolder(View view) {
				head_imageView = (SmartImageView) view
						.findViewById(R.id.comment_item_head_img);
				showpic = (SmartImageView) view
						.findViewById(R.id.comment_item_showpic);
				headx_imageView = (SmartImageView) view
						.findViewById(R.id.comment_item_head_img_x);
				head_name = (TextView) view
						.findViewById(R.id.comment_item_head_name);
				headx_name = (TextView) view
						.findViewById(R.id.comment_item_name_x);
				commentTextView = (TextView) view
						.findViewById(R.id.comment_item_content);
			}
		}
	}
}
