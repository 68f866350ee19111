/*
 * Shows the signed-in user's own comments as a paged, pull-to-refresh list and lets each one be
 * deleted. onCreateView wires the XListView to MyAdapter and starts the first fetch; onRefresh and
 * onLoadMore adjust page and call getData, whose callback appends the parsed Comment list to
 * dataList, turns pull-to-load on or off from the server's totalcount, and ends with onLoad. The
 * isReflash flag is shared by these paths so that a second page fetch is not started while one is
 * pending. dataList is the list the adapter reads and delComment edits, and the instance is cached
 * in a static field until onDestroy clears it.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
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

public class MyCommentFragment11 extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {

	private LinearLayout loadingLayout;
	

	/**
	 * One-based page number sent as pageNo; it is raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int page = 1;
	/**
	 * Total number of comments reported by the server, compared with dataList.size() to decide
	 * whether more pages exist.
	 */
	private int totalcount;
	private List<Comment> dataList = new ArrayList<Comment>();
	private XListView mListView;
	private MyAdapter myAdapter;
	private View empty_view;
	
	/**
	 * Cached instance handed out by getInstance; onDestroy resets it to null, so the next
	 * getInstance call builds a new fragment.
	 */
	public static MyCommentFragment11 myCommentFragment = null;
	/**
	 * True while a page request is pending; onRefresh and onLoadMore do nothing while it is set,
	 * and onLoad clears it.
	 */
	private boolean isReflash = false;
	private InputBox inputBox;
	/**
	 * Avatar URL of the signed-in user, read once on attach and drawn in every row's second
	 * avatar.
	 */
	String myIcoUrl;
	
	public static MyCommentFragment11 getInstance() {
		if (myCommentFragment == null) {
			myCommentFragment = new MyCommentFragment11();
		}
		return myCommentFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Reads the head image before any view is built, because getView uses myIcoUrl for every
		// row.
		myIcoUrl=UserLoginState.getUserInfo().head_img;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_mygroupbuy_layout, null);
		
		inputBox=new InputBox(getActivity());
		
		
		loadingLayout = (LinearLayout) v.findViewById(R.id.theme_loading_layout);
		
		empty_view=v.findViewById(R.id.empty_Layout);
		
		mListView=(XListView) v.findViewById(R.id.xlistview);
	
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		myAdapter=new MyAdapter();
		mListView.setAdapter(myAdapter);
		
		event();
		
		// If the view is recreated while this instance still holds loaded comments, no request is
		// sent and only the loading layout is hidden.
		if (dataList.size() <= 0) {
			// Set before the first request so that a pull gesture cannot start a duplicate fetch
			// while the first page loads.
			isReflash = true;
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
		// Refresh discards every loaded row and restarts at page 1, so the list is rebuilt from
		// the first page.
		if (!isReflash) {
			isReflash = true;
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
			// Advances to the next page before fetching; for example, with page 1 loaded this
			// requests page 2, and a failure sets it back to 1.
			page++;
			getData();
		}
	}

	// 加载完后调用的方法
	private void onLoad() {
		isReflash = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * 设置监听事件等
	 * */
	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}

	/**
	 * Requests one page of 15 comments for the current page value and appends the result to
	 * dataList rather than replacing it.
	 */
	private void getData() {
		// Without a signed-in user nothing is requested, but onLoad still runs so the flag and the
		// list's spinners are reset.
		if(UserLoginState.getUserInfo()!=null){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserLoginState.getUserInfo().userid);
			map.put("pageNo", page);
			map.put("pageSize", 15);
			RequestEntity requestEntity = new RequestEntity(URLUtils.MY_COMMENT, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
				
				@Override
				public void onResponseSuccess(String resultInfo) {
					super.onResponseSuccess(resultInfo);
					String result=resultInfo;
					// totalcount is parsed as an int from the response, so a missing or
					// non-numeric value throws here before the list is touched.
					totalcount=Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
					result=JsonUtil.getJsonValueByKey(result, "list");
					dataList.addAll(JsonUtil.toObjectList(result, Comment.class));
					myAdapter.notifyDataSetChanged();
					// Example: totalcount 40 with 15 rows loaded keeps load-more on; once three
					// pages give 40 rows it is turned off.
					if(totalcount>dataList.size()){
						mListView.setPullLoadEnable(true);
					}else{
						mListView.setPullLoadEnable(false);
					}
					// The empty layout is shown only when no comment was returned across all
					// loaded pages.
					if (dataList == null || dataList.isEmpty()) {
						empty_view.setVisibility(View.VISIBLE);
						
					}else{
						empty_view.setVisibility(View.GONE);
					}
					onLoad();
				}
				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					// Undoes the increment from onLoadMore so the next pull asks for the same page
					// again; page 1 is never lowered.
					if (page > 1) {
						page--;
					}
					onLoad();
				}
			});
			apiCaller.call(requestEntity, getActivity());
		} else {
			onLoad();
		}
		
	}
	

/**
 * 删除评论
 * @param commentId
 */
private void delComment(int commentId,final int position){
	// Captures the row object before the request so that the success callback removes this comment
	// even if its position has changed by then.
	final Comment target = dataList.get(position);
	Map<String, Object> map = new HashMap<String, Object>();
	map.put("id", commentId);
	RequestEntity requestEntity = new RequestEntity(URLUtils.DELETE_COMMENT, map);
	ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
		
		@Override
		public void onResponseSuccess(String resultInfo) {
			super.onResponseSuccess(resultInfo);
			ToastUtil.showToast(getActivity(), "删除成功");
			// Removes by object rather than by index; totalcount is not updated here.
			dataList.remove(target);
			myAdapter.notifyDataSetChanged();
		}
	});
	apiCaller.call(requestEntity, getActivity());
}
	
	/**
	 * Builds each row from dataList; item clicks on the list itself are handled by the empty
	 * listener set in event, so navigation happens through the per-view listeners below.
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
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.layout_comment_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Comment comment = dataList.get(position);
				holder.head_name.setText(comment.nickname);
				// The second name and avatar in each row are always the signed-in user's, since
				// every comment in this list belongs to them.
				holder.headx_name.setText(UserLoginState.getUserInfo().nickname);
				// Comment text is passed through InputBox.getHtmlContent before display rather
				// than set as plain text.
				holder.commentTextView.setText(inputBox.getHtmlContent(comment.content));
				mImageFetcher.loadImage(comment.showpic,
						holder.showpic);
				mImageFetcher.loadImage(comment.head_img, holder.head_imageView);
				mImageFetcher.loadImage(myIcoUrl, holder.headx_imageView);
				// Listeners are reattached on every bind so that a recycled view always acts on
				// the position it currently shows.
				holder.showpic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(), StarShowDetailActivity.class);
						intent.putExtra("showid", dataList.get(position).showid);
						startActivity(intent);
					}
				});
				
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An is_fxs value of 1 opens the hair stylist page with id and name; any
						// other value opens the member page with id only.
						if (dataList.get(position).is_fxs!=1) {
							Intent intent = new Intent(getActivity(), MemberPageActivity.class);
							intent.putExtra("id", dataList.get(position).userid);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									HairStylistPageActivity.class);
							intent.putExtra("id", dataList.get(position).userid);
							intent.putExtra("name", dataList.get(position).nickname);
							startActivity(intent);
						}
					}
				});
				
				holder.deleBtn.setVisibility(View.VISIBLE);
				holder.deleBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes both the server id of the comment and the adapter position;
						// delComment uses the position only to look up the row object.
						delComment(dataList.get(position).comment_id, position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// After a binding error, the click listeners of a recycled holder are cleared so
				// the row does not act on an older position.
				if (convertView != null && convertView.getTag() instanceof ViewHolder) {
					ViewHolder h = (ViewHolder) convertView.getTag();
					h.showpic.setOnClickListener(null);
					h.head_imageView.setOnClickListener(null);
					h.deleBtn.setOnClickListener(null);
				}
			}
			return convertView;
		}

		class ViewHolder {

			SmartImageView head_imageView;
			Button deleBtn;
			TextView head_name,headx_name;
			SmartImageView showpic,headx_imageView;
			TextView commentTextView;
			public ViewHolder(View view) {
				head_imageView = (SmartImageView) view
						.findViewById(R.id.comment_item_head_img);
				deleBtn = (Button) view.findViewById(R.id.comment_item_deleBtnId);
				showpic = (SmartImageView) view.findViewById(R.id.comment_item_showpic);
				headx_imageView = (SmartImageView) view.findViewById(R.id.comment_item_head_img_x);
				head_name=(TextView) view.findViewById(R.id.comment_item_head_name);
				headx_name=(TextView) view.findViewById(R.id.comment_item_name_x);
				commentTextView=(TextView) view.findViewById(R.id.comment_item_content);
			}
		}
	}
}
