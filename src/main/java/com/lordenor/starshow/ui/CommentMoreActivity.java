/*
 * Shows a paged list of comments in one of two modes, chosen by the "mode" extra: comments on a
 * star show (mode 0, with "id" sent as showId) or comments about a hair stylist (mode 1, with "id"
 * sent as userid). Pull-to-refresh and load-more share page, totalcount and isReflash, and each
 * response appends to the list for the active mode. In mode 0 a row can expand its replies, which
 * are fetched on demand into the adapter's per-position cache. In that mode the shared InputBox
 * posts a reply to the row whose reply button was tapped last.
 */
package com.lordenor.starshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.search.entity.HairSytlistComment;
import com.lordenor.starshow.entity.Comment;
import com.lordenor.starshow.entity.ReplyComment;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.DCListview;
import com.lordenor.view.InputBox;
import com.lordenor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 点评的话，用comment_list_item2 表格。
 */

public class CommentMoreActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * One adapter serves both modes; getCount and getView branch on mode.
	 */
	private MyAdapter myAdapter;
	private TextView titleTv;
	private XListView mListView;

	/**
	 * onCreate creates only the list for the active mode and leaves the other null, which is why
	 * getCount and onRefresh check for null.
	 */
	private List<Comment> commentList;
	private List<HairSytlistComment> hairStylistCommentList;
	/**
	 * Holds -1 when the extra is missing; nothing is then loaded and getCount returns 0 because
	 * neither list exists.
	 */
	private int id;
	private int mode;
	private ImageView goHome;

	private InputBox inputBox;
	/**
	 * The row a posted reply is attached to; the row's reply button sets it and replyComment reads
	 * it.
	 */
	private int replyCommentPosition;
	private int getCommentPosition;
	private String replyCommentContent;
	/**
	 * The array is indexed directly by HairSytlistComment.comment_level, so levels 0 to 5 pick
	 * these six images. Any other level throws inside getView, whose catch prints the error and
	 * leaves the star image unset.
	 */
	private int[] starImage = { R.drawable.dp_avg0, R.drawable.dp_avg1,
			R.drawable.dp_avg2, R.drawable.dp_avg3, R.drawable.dp_avg4,
			R.drawable.dp_avg5 };
	/**
	 * The 1-based pageNo sent with each list request; onRefresh resets it to 1 and onLoadMore
	 * increments it.
	 */
	private int page = 1;
	private int totalcount = 0;
	/**
	 * Stays true while a list request is in flight, so onRefresh and onLoadMore do nothing until
	 * onLoad clears it.
	 */
	private boolean isReflash = false;
	private View empty_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_more);
		mImageFetcher.setLoadingImage(R.drawable.loading_avatar);
		id = this.getIntent().getIntExtra("id", -1);
		mode = this.getIntent().getIntExtra("mode", -1);
		initView();
		if (id != -1) {
			if (mode == 0) {
				titleTv.setText("更多评论");
				commentList = new ArrayList<Comment>();
				getData();
			} else if (mode == 1) {
				hairStylistCommentList = new ArrayList<HairSytlistComment>();
				String name = this.getIntent().getStringExtra("name");
				titleTv.setText("点评-" + name);
				getHairStylistData();

			}
		}
	}

	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		mListView = (XListView) findViewById(R.id.xlistview);
		empty_view = findViewById(R.id.empty_Layout);
		// Load-more stays off until a response reports a total above the number of items loaded.
		mListView.setPullLoadEnable(false);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		inputBox = (InputBox) findViewById(R.id.more_comment_inputBoxId);
		// A tap on the send button is handled by this activity's onClick.
		inputBox.sendCommentBtn.setOnClickListener(this);
		this.addViewPager(inputBox.faceLayout.faceGridView.mViewPager);
		mListView.setXListViewListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// List positions run one ahead of the data index, so tapping position 1 opens
				// element 0. In mode 0, taps on a row do nothing here; the avatar listener in
				// getView opens the profile instead.
				int i=position-1;
				if (mode == 1) {
					// An is_fxs of 1 opens the hair stylist page with the nickname; any other
					// value opens the member page.
					if (hairStylistCommentList.get(i).is_fxs != 1) {
						Intent intent3 = new Intent(context, MemberPageActivity.class);
						intent3.putExtra("id", hairStylistCommentList.get(i).user_id);
						context.startActivity(intent3);
					} else {
						Intent intent3 = new Intent(context, HairStylistPageActivity.class);
						intent3.putExtra("id", hairStylistCommentList.get(i).user_id);
						intent3.putExtra("name",hairStylistCommentList.get(i).nickname);
						context.startActivity(intent3);
					}
				}
			}
		});
	}
	
	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	/** 获取星秀更多评论 **/
	private void getData() {
		// Requests page `page` of 15 show comments. The parsed items are appended, so onRefresh
		// must clear commentList before calling this.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("showId", id);
		map.put("pageNo", page);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(URLUtils.GET_STARSHOW_COMMENT, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// onLoad runs before parsing, so the in-flight guard is released even if reading
				// "total" or "list" throws.
				onLoad();
				String commentStr = "";
				String total = "";
				total = JsonUtil.getJsonValueByKey(result, "total");
				totalcount = Integer.parseInt(total);
				commentStr = JsonUtil.getJsonValueByKey(result, "list");
				commentList.addAll(JsonUtil.toObjectList(commentStr,
						Comment.class));
				myAdapter.notifyDataSetChanged();

				// Worked example: with total 40, the list holds 15, 30 and then 40 items after
				// successive loads. Load-more is therefore enabled twice and then switched off.
				if (commentList != null
						&& totalcount > commentList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
				if (commentList != null && !commentList.isEmpty()) {
					empty_view.setVisibility(View.GONE);
				} else {
					empty_view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// A failure still stops both indicators and lets the next refresh or load-more
				// start.
				onLoad();
			}
		});
		apiCaller.call(requestEntity ,context);
	}

	/** 获得发型师点评 **/
	private void getHairStylistData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", id);
		map.put("pageNo", page);
		map.put("pageSize", 15);
		// Paging matches getData, with 15 items per page appended to hairStylistCommentList.
		RequestEntity requestEntity = new RequestEntity("getTaCommentList.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String total = "";
				total = JsonUtil.getJsonValueByKey(result, "total");
				totalcount = Integer.parseInt(total);
				String res = JsonUtil.getJsonValueByKey(result, "list");
				hairStylistCommentList.addAll(JsonUtil.toObjectList(res,
						HairSytlistComment.class));
				myAdapter.notifyDataSetChanged();
				if (totalcount > hairStylistCommentList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
				// Unlike getData, onLoad runs only after the list and the load-more state have
				// been updated.
				onLoad();
				if (hairStylistCommentList != null
						&& !hairStylistCommentList.isEmpty()) {
					empty_view.setVisibility(View.GONE);
				} else {
					empty_view.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				onLoad();
			}
		});
		apiCaller.call(requestEntity ,context);
	}

	/** 请求回复的评论 **/
	private void getReplycomment() {
		// The field is copied into a final local so that the response is stored under the row that
		// asked. Another row expanding before the reply arrives therefore cannot redirect it.
		final int requestPosition = getCommentPosition;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("replyBean.starshowId", id);
		map.put("replyBean.commentId", commentList.get(requestPosition).id);
		// Only the first page of up to 40 replies is ever requested for a comment.
		map.put("pageSize", 40);
		map.put("pageNo", 1);
		RequestEntity requestEntity = new RequestEntity("getReplyPageList.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context){
			// This empty override replaces DefaultHttpCallback's own onRequestPrepared, since
			// super is not called.
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				String res = JsonUtil.getJsonValueByKey(result, "list");
				List<ReplyComment> replyCommentList = JsonUtil.toObjectList(
						res, ReplyComment.class);
				// A null or empty reply list keeps any earlier cache for this row. The list is
				// still refreshed so the row is rebuilt, and the spinner shown on expand is
				// hidden.
				if (replyCommentList != null && !replyCommentList.isEmpty()) {
					myAdapter.setReplyData(replyCommentList,requestPosition);
				}
				myAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				myAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity ,context);
	}

	/** 回复评论 **/
	private void replyComment() {
		// Nothing happens when the user is not logged in.
		if (IsLogin.isLogin(context)) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Any exception while building the parameters, such as a replyCommentPosition outside
			// commentList, shows a failure toast and sends no request.
			try {
				map.put("replyBean.starshowId", id);
				map.put("replyBean.commentId", commentList.get(replyCommentPosition).id);
				map.put("replyBean.replyUserId", UserLoginState.getUserInfo().userid);
				map.put("replyBean.toReplyUserId", commentList.get(replyCommentPosition).user_id);
				map.put("systype", "android");
				map.put("replyBean.replyContent", replyCommentContent);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(context, "回复失败");
				return;
			}
			RequestEntity requestEntity = new RequestEntity("addReply.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
				@Override
				public void onRequestPrepared() {
				}
				@Override
				public void onResponseSuccess(String result) {
					ToastUtil.showToast(context, "回复成功");
					inputBox.cleanEditText();
					// replyCount is raised locally, so the row's "回复N" label updates without
					// reloading the comment list.
					commentList.get(replyCommentPosition).replyCount++;
					inputBox.setVisibility(View.GONE);
					myAdapter.notifyDataSetChanged();
				}
			});
			apiCaller.call(requestEntity ,context);
		}
	}

	/**
	 * The holder caches the child views of mode-0 rows only; mode-1 rows are inflated anew on
	 * every call.
	 */
	class ViewHolder {
		private ImageView userIc = null;
		private TextView userNam = null;
		private TextView timeTv = null;
		private TextView chatContent = null;
		private Button replyBtn = null;
		private CheckBox replyDetailBtn = null;
		private DCListview listView = null;
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Replies are cached by row position and filled by getReplycomment through setReplyData.
		 */
		private HashMap<Integer, List<ReplyComment>> replyData;
		/**
		 * Positions whose reply toggle is checked are kept here because a recycled CheckBox
		 * carries the state of whichever row it showed last.
		 */
		private Set<Integer> expandedPositions = new HashSet<Integer>();
		public MyAdapter() {
			replyData = new HashMap<Integer, List<ReplyComment>>();
		}
		public void setReplyData(List<ReplyComment> data, int position) {
			replyData.put(position, data);
		}
		@Override
		public int getCount() {
			// Mode 0 counts commentList; every other mode counts hairStylistCommentList, giving 0
			// while that list is null.
			int i = 0;
			if (mode == 0) {
				if (commentList != null && !commentList.isEmpty()) {
					i = commentList.size();
				}
			} else if (hairStylistCommentList != null) {
				i = hairStylistCommentList.size();
			}
			return i;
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
			View view = null;
			if (mode == 0) {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.comment_list_item, null);
					viewHolder = new ViewHolder();
					viewHolder.userIc = (ImageView) convertView
							.findViewById(R.id.comment_list_item_ico);
					viewHolder.userNam = (TextView) convertView
							.findViewById(R.id.comment_list_item_name);
					viewHolder.timeTv = (TextView) convertView
							.findViewById(R.id.comment_list_item_time);
					viewHolder.chatContent = (TextView) convertView
							.findViewById(R.id.comment_list_item_content);
					viewHolder.replyBtn = (Button) convertView
							.findViewById(R.id.comment_item_reply_btnId);
					viewHolder.replyDetailBtn = (CheckBox) convertView
							.findViewById(R.id.comment_item_reply_contentBtnid);
					viewHolder.listView = (DCListview) convertView
							.findViewById(R.id.comment_item_reply_listViewId);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// The spinner is looked up on each bind and hidden there, so one shown on expand
				// disappears at the next notifyDataSetChanged.
				final ProgressBar progressBar = (ProgressBar) convertView
						.findViewById(R.id.comment_item_reply_progressBar1);
				progressBar.setVisibility(View.GONE);
				// If binding throws, the error is printed and a recycled row keeps the texts and
				// image it showed before.
				try {
					Comment mComment = commentList.get(position);
					viewHolder.userNam.setText(mComment.nickname);
					viewHolder.timeTv.setText(mComment.createtime);
					viewHolder.chatContent.setText(inputBox
							.getHtmlContent(mComment.content));
					viewHolder.replyDetailBtn.setText("回复"
							+ mComment.replyCount);
					mImageFetcher.loadImage(mComment.head_img,
							viewHolder.userIc);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The old listener is removed before setChecked, so restoring the saved state on a
				// recycled row cannot fire it and start a fetch.
				viewHolder.replyDetailBtn.setOnCheckedChangeListener(null);
				viewHolder.replyDetailBtn.setChecked(expandedPositions.contains(position));
				if (viewHolder.replyDetailBtn.isChecked()) {
					// The reply list appears only when the row is expanded and holds cached,
					// non-empty replies. An expanded row without cached replies shows nothing
					// until getReplycomment answers.
					if (replyData.get(position) != null
							&& !replyData.get(position).isEmpty()) {
						viewHolder.listView
								.setAdapter(new ReplyCommentAdapter(replyData
										.get(position)));
						viewHolder.listView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.listView.setVisibility(View.GONE);
					}
				} else {
					viewHolder.listView.setVisibility(View.GONE);
				}
				// The button records this row for replyComment and opens the input box; the reply
				// is posted only when the send button is tapped.
				viewHolder.replyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (IsLogin.isLogin(context)) {
							replyCommentPosition = position;
							inputBox.setVisibility(View.VISIBLE);
						}
					}
				});
				viewHolder.replyDetailBtn
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Every expand refetches the replies, even when the cache already
								// holds some.
								if (isChecked) {
									expandedPositions.add(position);
									progressBar.setVisibility(View.VISIBLE);
									// getReplycomment reads this single field when building
									// the request.
									getCommentPosition = position;
									getReplycomment();
								} else {
									expandedPositions.remove(position);
								}
								// When a row expands without cached replies, the refresh is left
								// to getReplycomment's callback so the spinner stays visible.
								// Collapsing, or expanding with cached data, refreshes at once.
								if (!isChecked || replyData.get(position) != null) {
									myAdapter.notifyDataSetChanged();
								}
							}
						});
				viewHolder.userIc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An is_fxs of 1 opens the hair stylist page; any other value opens the
						// member page.
						if (1 == commentList.get(position).is_fxs) {
							Intent intent3 = new Intent(CommentMoreActivity.this, HairStylistPageActivity.class);
							intent3.putExtra("id", commentList.get(position).user_id);
							intent3.putExtra("name", commentList.get(position).nickname);
							startActivity(intent3);
						} else {
							Intent intent3 = new Intent(CommentMoreActivity.this, MemberPageActivity.class);
							intent3.putExtra("id", commentList.get(position).user_id);
							startActivity(intent3);
						}
					}
				});
				view = convertView;
			} else if (mode == 1) {
				// Mode-1 rows use comment_list_item2, as the class comment specifies for reviews;
				// views are not recycled here.
				view = LayoutInflater.from(CommentMoreActivity.this.context)
						.inflate(R.layout.comment_list_item2, null);
				try {
					ImageView headIcon = (ImageView) view
							.findViewById(R.id.hairstylist_page_comment_item_headImageId);
					TextView name = (TextView) view
							.findViewById(R.id.hairstylist_page_comment_item_nameId);
					TextView content = (TextView) view
							.findViewById(R.id.hairstylist_page_comment_item_contentId);
					TextView creatTime = (TextView) view
							.findViewById(R.id.hairstylist_page_comment_item_timeId);
					ImageView starLevel = (ImageView) view
							.findViewById(R.id.hairstylist_page_comment_item_starlevelId);
					mImageFetcher
							.loadImage(
									hairStylistCommentList.get(position).head_img,
									headIcon);
					name.setText(hairStylistCommentList.get(position).nickname);
					creatTime.setText(hairStylistCommentList.get(position).timeSpaceDesc);
					content.setText(inputBox.getHtmlContent(hairStylistCommentList.get(position).content));
					starLevel.setImageResource(starImage[hairStylistCommentList.get(position).comment_level]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return view;
		}
	}

	private class ReplyCommentAdapter extends BaseAdapter {

		private List<ReplyComment> data;

		public ReplyCommentAdapter(List<ReplyComment> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// data is never null here, because getView builds this adapter only after checking
			// that the cached list is non-null and non-empty.
			return data.size();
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
			// Each reply row is inflated fresh with no recycling, since the nested list holds at
			// most 40 replies.
			View view = getLayoutInflater().inflate(
					R.layout.reply_comment_listview_item, null);
			TextView name1 = (TextView) view
					.findViewById(R.id.reply_comment_list_item_name1);
			TextView name2 = (TextView) view
					.findViewById(R.id.reply_comment_list_item_name2);
			TextView content = (TextView) view
					.findViewById(R.id.reply_comment_list_item_content);
			TextView creatTime = (TextView) view
					.findViewById(R.id.reply_comment_list_item_creatTimeId);
			name1.setText(data.get(position).replyNickName);
			name2.setText(data.get(position).toReplyNickName);
			// Content passes through the InputBox's getHtmlContent, like the main comment text.
			content.setText(inputBox
					.getHtmlContent(data.get(position).replyContent));
			creatTime.setText(data.get(position).createtime);
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The send button is the only view this handler deals with.
		case R.id.comment_sendBtnId:
			inputBox.hideSoftInput();
			replyCommentContent = inputBox.getText();
			// Only null and "" are rejected; whitespace-only text such as "  " differs from "" and
			// is sent.
			if (replyCommentContent != null && !replyCommentContent.equals("")) {
				replyComment();
			} else {
				ToastUtil.showToast(CommentMoreActivity.this.context, "内容不能为空");
			}
			break;
		}
	}

	/** 点击输入框上方区域时隐藏输入框和软键盘 **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int[] location = new int[2];
		inputBox.getLocationInWindow(location);
		// location[1] is the top of the input box in window coordinates. A touch above it while
		// the box is visible hides the box and the keyboard. The event is still dispatched, so the
		// tap also reaches the view underneath.
		if (ev.getY() < location[1] && inputBox.getVisibility() == View.VISIBLE) {
			inputBox.setVisibility(View.GONE);
			inputBox.hideSoftInput();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onRefresh() {
		// A refresh is ignored while any list request is pending.
		if (!isReflash) {
			isReflash = true;
			// The page is reset and the list cleared before the request, because each response
			// appends to the list.
			page = 1;
			if (mode == 0) {
				if (commentList != null) {
					commentList.clear();
				}
				getData();
			} else {
				if (hairStylistCommentList != null) {
					hairStylistCommentList.clear();
				}
				getHairStylistData();
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// The page advances before the request is sent, so the response fills the next page of
			// 15.
			page++;
			if (mode == 0) {
				getData();
			} else {
				getHairStylistData();
			}
		}
	}

	/**
	 * Every list response, success or failure, calls this to release isReflash and stop both the
	 * refresh and the load-more indicators.
	 */
	private void onLoad() {
		isReflash = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
