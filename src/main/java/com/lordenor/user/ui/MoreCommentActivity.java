/*
 * Shows a paged list of comments in one of three modes chosen by the "mode" intent extra. Mode 0
 * loads star-show comments into commentList, while modes 1 and 2 load a user's comments or service
 * comments into hairStylistCommentList. onCreate picks the mode and the first request.
 * Pull-to-refresh resets page to 1 and clears the list, load-more advances page, and each success
 * appends the parsed "list" array, stores "total" and enables further loading only while more rows
 * remain. The isReflash flag blocks a second page request until onLoad clears it. In mode 0 each
 * row can expand its replies, which are fetched per row into the adapter's replyData, and can open
 * the InputBox to post a reply through replyComment.
 */
package com.lordenor.user.ui;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.image.ZoomImageActivity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.search.entity.HairSytlistComment;
import com.lordenor.starshow.entity.Comment;
import com.lordenor.starshow.entity.ReplyComment;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCListview;
import com.lordenor.view.InputBox;
import com.lordenor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 评论页面
 */
public class MoreCommentActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	// 标题
	private TextView titleTv;

	// 返回主页
	private ImageView goHome;

	// 列表显示页
	private XListView mListView;

	// 明星秀评论列表
	private List<Comment> commentList;

	/**
	 * Backing list for modes 1 and 2; it stays null in mode 0, and MyAdapter.getCount treats null
	 * as zero rows.
	 */
	private List<HairSytlistComment> hairStylistCommentList;

	// 图片加载
	private ImageFetcher mImageFetcher2;

	/**
	 * Selects the data source, row layout and click behaviour: 0 is star-show comments, 1 is hair
	 * stylist comments and 2 is service comments. Any other value loads nothing.
	 */
	private int mode;
	// 要回复的评论位置
	private int replyCommentPosition;

	/**
	 * Indexed directly by a comment's comment_level, so levels 0 to 5 map to the six rating
	 * images.
	 */
	private int[] starImage = { R.drawable.dp_avg0, R.drawable.dp_avg1,
			R.drawable.dp_avg2, R.drawable.dp_avg3, R.drawable.dp_avg4,
			R.drawable.dp_avg5 };

	/**
	 * Row whose replies getReplycomment fetches next; it is set just before that call in the reply
	 * toggle listener.
	 */
	private int getCommentPosition;

	// 空视图
	private View empty_view;

	// 页码
	private int page = 1;

	// 总数
	private int totalcount = 0;

	/**
	 * Text taken from the InputBox in onClick and read later by replyComment when it builds the
	 * request.
	 */
	private String replyCommentContent;

	// 刷新
	private boolean isReflash = false;

	/**
	 * Single adapter for all modes; each success callback calls notifyDataSetChanged on it after
	 * appending rows.
	 */
	private MyAdapter myAdapter;

	/**
	 * Size of each mode 2 comment thumbnail: a square of size dp with an 8 dp right margin,
	 * converted to pixels in onCreate.
	 */
	private LinearLayout.LayoutParams lp;
	/**
	 * Thumbnail edge in dp; it is also passed unscaled to the image loader as the requested decode
	 * size.
	 */
	private final int size = 78;

	// 查询评论所用的ID
	private int id;

	/**
	 * Reply editor with its own send button and emoji pager; it is hidden again after a successful
	 * reply or when the user touches above it.
	 */
	private InputBox inputBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up its views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity_more);

		// Loader for avatars in the comment rows; the head_icon drawable shows until each image
		// arrives.
		mImageFetcher2 = new ImageFetcher(context, ContentUtils.Best_COMPRESS);
		mImageFetcher2.setLoadingImage(R.drawable.head_icon);

		// Example: with a density of 2.0 the thumbnail becomes 156 by 156 pixels with a 16 pixel
		// right margin.
		float desity = Utils.getDensity(this);
		lp = new LinearLayout.LayoutParams((int) (size * desity), (int) (size * desity));
		lp.setMargins(0, 0, (int) (8 * desity), 0);

		// In mode 0 this id is sent as "showId"; in modes 1 and 2 it is sent as "userid". The
		// value -1 means the extra was absent, and then no list is created and nothing is
		// requested.
		id = getIntent().getIntExtra("id", -1);
		mode = getIntent().getIntExtra("mode", -1);
		// initView must run before the loaders, because their callbacks touch mListView,
		// empty_view and myAdapter.
		initView();
		if (id != -1) {
			if (mode == 0) {
				titleTv.setText("更多评论");
				commentList = new ArrayList<Comment>();
				getData();
			} else if (mode == 1) {
				hairStylistCommentList = new ArrayList<HairSytlistComment>();
				titleTv.setText("评论");
				getHairStylistData();
			} else if (mode == 2) {
				hairStylistCommentList = new ArrayList<HairSytlistComment>();
				titleTv.setText("评论");
				// Passing 1 lets the first request run the default onRequestPrepared step, which
				// refresh and load-more skip by passing 0.
				getServicCommentList(1);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		mListView = (XListView) findViewById(R.id.xlistview);
		empty_view = findViewById(R.id.empty_Layout);
		// Load-more starts off and is switched on only after a response shows that total exceeds
		// the rows loaded.
		mListView.setPullLoadEnable(false);

		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		inputBox = (InputBox) findViewById(R.id.more_comment_inputBoxId);
		// 监听
		inputBox.sendCommentBtn.setOnClickListener(this);
		// Hands the emoji pager to the base activity before the list listeners are set.
		addViewPager(inputBox.faceLayout.faceGridView.mViewPager);

		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The click position is one higher than the index into hairStylistCommentList, so
				// it is shifted down before the lookup.
				position = position - 1;
				// Only mode 1 rows react to a row click; in mode 0 the avatar click listener in
				// getView opens profiles instead.
				if (mode == 1) {
					// A poster with is_fxs equal to 1 opens the stylist page with id and name;
					// anyone else opens the member page with id only.
					if (hairStylistCommentList
							.get(position).is_fxs != 1) {
						Intent intent3 = new Intent(context, MemberPageActivity.class);
						intent3.putExtra("id",
								hairStylistCommentList.get(
										position).user_id);
						context.startActivity(intent3);
					}else{
						Intent intent3 = new Intent(
								context, HairStylistPageActivity.class);
						intent3.putExtra("id",
								hairStylistCommentList.get(
										position).user_id);
						intent3.putExtra("name",
								hairStylistCommentList.get(
										position).nickname);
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

	/**
	 * 获取所有评论
	 */
	private void getData() {

		// Requests one page of 15 star-show comments; page is 1 after a refresh and is raised by
		// onLoadMore.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("showId", id);
		map.put("pageNo", page);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(URLUtils.GET_STARSHOW_COMMENT, map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// In this mode onLoad runs first, so the refresh header stops and isReflash clears
				// even if parsing below throws.
				onLoad();
				// Example: total 40 with 15 rows loaded keeps load-more on; after the third page
				// the list holds 40 and load-more turns off.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result,
						"total"));
				String commentStr = JsonUtil.getJsonValueByKey(result, "list");
				// New rows are appended, which is why onRefresh clears the list before calling
				// this method.
				commentList.addAll(JsonUtil.toObjectList(commentStr,
						Comment.class));

				myAdapter.notifyDataSetChanged();

				if (commentList != null && totalcount > commentList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}

				if (commentList == null || commentList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}

			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Rolling page back keeps the next load-more on the page that failed. For example,
				// a failed page 2 sets page to 1, and the retry asks for page 2 again. Page 1 is
				// never lowered.
				if (page > 1) {
					page--;
				}
				onLoad();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * 获取发型师评论
	 */
	private void getHairStylistData() {

		// Same paging contract as getData, keyed by userid and reading hairStylistCommentList.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", id);
		map.put("pageNo", page);
		map.put("pageSize", 15);

		RequestEntity requestEntity = new RequestEntity("getTaCommentList.do", map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);

				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result,
						"total"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				hairStylistCommentList.addAll(JsonUtil.toObjectList(res,
						HairSytlistComment.class));

				myAdapter.notifyDataSetChanged();

				if (totalcount > hairStylistCommentList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}

				// Here onLoad runs only after the list and load-more state are updated.
				onLoad();

				if (hairStylistCommentList == null
						|| hairStylistCommentList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}

			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				if (page > 1) {
					page--;
				}
				onLoad();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * 获取服务评论
	 */
	private void getServicCommentList(final int mode) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", id);
		map.put("pageNo", page);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity("getServicCommentList.do", map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				if (mode == 1) {
					super.onRequestPrepared();
				}

			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);

				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result,
						"total"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				hairStylistCommentList.addAll(JsonUtil.toObjectList(res,
						HairSytlistComment.class));

				myAdapter.notifyDataSetChanged();

				if (totalcount > hairStylistCommentList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}

				onLoad();

				if (hairStylistCommentList == null
						|| hairStylistCommentList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}

			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				if (page > 1) {
					page--;
				}
				onLoad();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	private void getReplycomment() {
		// Copied into a final local so the response is stored against the row that asked for it,
		// even if another row's toggle changes getCommentPosition before the reply arrives.
		final int commentPosition = getCommentPosition;

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("replyBean.starshowId", id);
		map.put("replyBean.commentId", commentList.get(getCommentPosition).id);
		// Only the first 40 replies of a comment are fetched; there is no paging for replies.
		map.put("pageSize", 40);
		map.put("pageNo", 1);

		RequestEntity requestEntity = new RequestEntity("getReplyPageList.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				// An empty or missing reply list leaves replyData untouched, so the row stays
				// collapsed even while its toggle is checked.
				String res = JsonUtil.getJsonValueByKey(result, "list");
				List<ReplyComment> replyCommnetList = JsonUtil.toObjectList(res,
						ReplyComment.class);
				if (replyCommnetList != null && !replyCommnetList.isEmpty()) {
					myAdapter.setReplyData(replyCommnetList,
							commentPosition);
					myAdapter.notifyDataSetChanged();
				}
			}
		});

		apiCaller.call(requestEntity, context);

	}

	private void replyComment() {

		// Replying needs a logged-in user; IsLogin.isLogin decides, and the method returns without
		// sending otherwise.
		if (!IsLogin.isLogin(context)) {
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// Any exception while building the parameters, such as reading the user info or indexing
		// commentList, shows the "reply failed" toast and sends nothing.
		try {
			map.put("replyBean.starshowId", id);
			map.put("replyBean.commentId", commentList.get(
					replyCommentPosition).id);

			map.put("replyBean.replyUserId", UserLoginState
					.getUserInfo().userid);
			map.put("replyBean.toReplyUserId",
					commentList.get(replyCommentPosition).user_id);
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
				// The reply count shown on the toggle is raised locally by one instead of
				// reloading the list; the fetched replies in replyData are not refreshed.
				commentList.get(replyCommentPosition).replyCount++;
				inputBox.setVisibility(View.GONE);
				myAdapter.notifyDataSetChanged();
			}

		});
		apiCaller.call(requestEntity, context);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_sendBtnId:
			// 隐藏软键盘
			inputBox.hideSoftInput();
			replyCommentContent = inputBox.getText();
			// Empty or null text is rejected with a toast before any request is built.
			if (replyCommentContent != null && !replyCommentContent.equals("")) {
				replyComment();
			} else {
				ToastUtil.showToast(context, "内容不能为空");
			}
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int[] location = new int[2];
		inputBox.getLocationInWindow(location);
		// A touch above the top edge of the visible InputBox, in window coordinates, hides it and
		// the keyboard. The event is still passed on, so the list also receives the touch.
		if (ev.getY() < location[1]&&inputBox.getVisibility()==View.VISIBLE) {
			inputBox.setVisibility(View.GONE);
			inputBox.hideSoftInput();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onRefresh() {
		// Ignored while a page request is in flight; onLoad resets the flag when the response or
		// failure comes back.
		if (!isReflash) {
			isReflash = true;
			// Page goes back to 1 and the list is cleared before the request, so the reloaded rows
			// replace the old ones instead of being appended.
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
				if (mode == 1) {
					getHairStylistData();
				} else if (mode == 2) {
					getServicCommentList(0);
				}
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// page is raised before the request; a failure lowers it again in the request's
			// onResponseFailed.
			page++;
			if (mode == 0) {
				getData();
			} else if (mode == 1) {
				getHairStylistData();
			} else if (mode == 2) {
				getServicCommentList(0);
			}
		}
	}

	/**
	 * Ends both the refresh and load-more animations and reopens the isReflash gate for the next
	 * request.
	 */
	private void onLoad() {
		isReflash = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			// Mode 0 counts commentList; every other mode counts hairStylistCommentList, with a
			// null list giving zero rows.
			int count = 0;
			if (mode == 0) {
				if (commentList == null || commentList.isEmpty()) {
					count = 0;
				} else {
					count = commentList.size();
				}
			} else {
				if (hairStylistCommentList == null) {
					count = 0;
				} else {
					count = hairStylistCommentList.size();
				}
			}
			return count;
		}

		/**
		 * Items and ids are not used; the click handlers look rows up by position in the
		 * activity's lists.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Fetched replies keyed by the position of their comment; an entry is added only when a
		 * non-empty reply list arrives.
		 */
		private HashMap<Integer, List<ReplyComment>> replyData = new HashMap<Integer, List<ReplyComment>>();

		// Positions whose reply toggle is checked.
		private HashSet<Integer> checkedPositions = new HashSet<Integer>();

		/**
		 * Replaces any earlier replies stored for that position.
		 */
		public void setReplyData(List<ReplyComment> data, int position) {
			replyData.put(position, data);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder;
			// Only mode 0 reuses convertView through a ViewHolder; modes 1 and 2 inflate a fresh
			// row on every call.
			if (mode == 0) {
				final ProgressBar progressBar;
				if (convertView == null) {
					LayoutInflater layoutInflator = LayoutInflater.from(parent
							.getContext());
					convertView = layoutInflator.inflate(
							R.layout.comment_list_item, null);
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

				progressBar = (ProgressBar) convertView
						.findViewById(R.id.comment_item_reply_progressBar1);
				// The spinner is hidden on every bind; the toggle listener shows it while replies
				// load.
				progressBar.setVisibility(View.GONE);
				// Binding errors are caught and printed, so a bad row leaves the rest of the list
				// working.
				try {
					Comment mComment = commentList.get(position);
					viewHolder.userNam.setText(mComment.nickname);
					viewHolder.timeTv.setText(mComment.createtime);
					viewHolder.chatContent.setText(inputBox
							.getHtmlContent(mComment.content));
					viewHolder.replyDetailBtn.setText("回复"
							+ mComment.replyCount);
					mImageFetcher2.loadImage(mComment.head_img,
							viewHolder.userIc, 65, 65);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The old listener is removed before setChecked so a recycled view restoring its
				// checked state does not refire a listener bound to an earlier position.
				viewHolder.replyDetailBtn.setOnCheckedChangeListener(null);
				viewHolder.replyDetailBtn.setChecked(checkedPositions.contains(position));
				// Replies show only when the row is checked and has fetched replies. A checked row
				// with no stored replies stays collapsed.
				if (viewHolder.replyDetailBtn.isChecked()) {
					if (replyData.get(position) != null
							&& !replyData.get(position).isEmpty()) {
						viewHolder.listView.setAdapter(new ReplyCommentAdapter(
								replyData.get(position)));
						viewHolder.listView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.listView.setVisibility(View.GONE);
					}
				} else {
					viewHolder.listView.setVisibility(View.GONE);
				}
				viewHolder.replyBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only a logged-in user can open the input box; the chosen row is stored
						// so replyComment knows which comment to answer.
						if (IsLogin.isLogin(context)) {
							replyCommentPosition = position;
							inputBox.setVisibility(View.VISIBLE);
						}
					}
				});
				// 显示回复
				viewHolder.replyDetailBtn
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Checking records the position, shows the spinner and fetches
								// replies for this row; unchecking only forgets the position and
								// keeps its fetched replies.
								if (isChecked) {
									checkedPositions.add(position);
									progressBar.setVisibility(View.VISIBLE);
									getCommentPosition = position;
									getReplycomment();
								} else {
									checkedPositions.remove(position);
								}
								// Rebinding all rows applies the new checked state and collapses
								// or expands each reply list.
								myAdapter.notifyDataSetChanged();
							}
						});
				viewHolder.userIc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Same profile rule as the mode 1 row click: is_fxs equal to 1 opens the
						// stylist page with a name, anything else opens the member page.
						if (1 != commentList
								.get(position).is_fxs) {
							Intent intent3 = new Intent(MoreCommentActivity.this,
									MemberPageActivity.class);
							intent3.putExtra("id", commentList.get(
									position).user_id);
							startActivity(intent3);
						}else{
							Intent intent3 = new Intent(
									MoreCommentActivity.this, HairStylistPageActivity.class);
							intent3.putExtra("id", commentList.get(
									position).user_id);
							intent3.putExtra("name", commentList.get(
									position).nickname);
							startActivity(intent3);
						}

					}
				});
				view = convertView;
			} else if (mode == 1) {
				// Mode 1 rows show avatar, name, relative time, rendered content and a star image;
				// an out-of-range comment_level throws into the catch and leaves the row partly
				// filled.
				view = LayoutInflater.from(context).inflate(
						R.layout.comment_list_item2, null);
				try {
					ImageView headIcon = (ImageView) view.findViewById(R.id.hairstylist_page_comment_item_headImageId);
					TextView name = (TextView) view.findViewById(R.id.hairstylist_page_comment_item_nameId);
					TextView content = (TextView) view.findViewById(R.id.hairstylist_page_comment_item_contentId);
					TextView creatTime = (TextView) view.findViewById(R.id.hairstylist_page_comment_item_timeId);
					ImageView starLevel = (ImageView) view.findViewById(R.id.hairstylist_page_comment_item_starlevelId);
					mImageFetcher2.loadImage(hairStylistCommentList.get(position).head_img, headIcon, 50, 50);
					name.setText(hairStylistCommentList.get(position).nickname);
					creatTime.setText(hairStylistCommentList.get(position).timeSpaceDesc);
					content.setText(inputBox.getHtmlContent(hairStylistCommentList.get(position).content));
					starLevel.setImageResource(starImage[hairStylistCommentList.get(position).comment_level]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (mode == 2) {
				view = LayoutInflater.from(context).inflate(
						R.layout.comment_list_item2, null);
				LinearLayout contentImageLayout2;
				LinearLayout contentImageLayout1;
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
					// Two image rows under the text; they are emptied before thumbnails are added.
					contentImageLayout1 = (LinearLayout) view.findViewById(R.id.comment_item_contentImage_layout1Id);
					contentImageLayout2 = (LinearLayout) view.findViewById(R.id.comment_item_contentImage_layout2Id);

					mImageFetcher2.loadImage(hairStylistCommentList.get(position).head_img, headIcon, 50, 50);
					name.setText(hairStylistCommentList.get(position).nickname);
					creatTime.setText(hairStylistCommentList.get(position).timeSpaceDesc);
					content.setText(inputBox.getHtmlContent(hairStylistCommentList.get(position).content));
					starLevel.setImageResource(starImage[hairStylistCommentList.get(position).comment_level]);

					// compshowpic supplies the thumbnails that are shown, while image_addr
					// supplies the full list passed to the zoom screen when one is tapped.
					List<ShowFile> images = JsonUtil.toObjectList(
							hairStylistCommentList.get(position).compshowpic, ShowFile.class);
					List<ShowFile> image_addr = JsonUtil.toObjectList(
							hairStylistCommentList.get(position).image_addr,
							ShowFile.class);

					contentImageLayout1.removeAllViews();
					contentImageLayout2.removeAllViews();

					if (images != null && !images.isEmpty()) {
						// 前三张放第一行，其余放第二行
						for (int i = 0; i < images.size(); i++) {
							// Example: five images put indexes 0 to 2 in the first row and indexes
							// 3 and 4 in the second.
							if (i <= 2) {
								contentImageLayout1.addView(this.getView(
										images.get(i).showpic, i,image_addr));
							}else {
								contentImageLayout2.addView(this.getView(
										images.get(i).showpic, i,image_addr));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return view;
		}

		/**
		 * Builds one fixed-size thumbnail. The click handler copies each showpic from urlList into
		 * an array and opens ZoomImageActivity at the tapped index.
		 */
		public View getView(final String imagUrl, final int position,final List<ShowFile> urlList) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(lp);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setBackgroundColor(getResources().getColor(R.color.white));
			mImageFetcher.loadImage(imagUrl, image, size, size);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ZoomImageActivity.class);
					// The array is rebuilt on each tap from urlList, so its length follows
					// image_addr rather than the number of thumbnails.
					final String[] imageData=new String[urlList.size()];
					for (int i = 0; i < urlList.size(); i++) {
						imageData[i]=urlList.get(i).showpic;
					}
					intent.putExtra("data", imageData);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});
			return image;
		}

	}

	/**
	 * Holds the views of a comment_list_item row so mode 0 can skip findViewById lookups when a
	 * row is recycled.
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

	/**
	 * Shows one comment's fetched replies inside its row. Each item shows the replier, the user
	 * replied to, the rendered content and the creation time.
	 */
	private class ReplyCommentAdapter extends BaseAdapter {
		private List<ReplyComment> data;

		public ReplyCommentAdapter(List<ReplyComment> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// The count comes from the list passed in, which getView in MyAdapter supplies only
			// when it is non-empty.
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
			// A fresh row is inflated for every position; convertView is not reused.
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
			// Reply text goes through the InputBox HTML renderer, the same as the top-level
			// comments.
			content.setText(inputBox.getHtmlContent(data
					.get(position).replyContent));
			creatTime.setText(data.get(position).createtime);

			return view;
		}

	}
}
