/*
 * Displays one fashion-contest entry, fetched by the gameId extra. The detail request fills the
 * author header and follow state, then either starts a video or fills an image pager, depending on
 * the file_type extra. A separate paged request fills a hand-built comment list with nested
 * replies. In video mode a shared VideoPlayLayout from VideoPlayModel is attached to playArea in
 * onResume, and it is detached by both startActivity overrides, which save its position for when
 * this screen comes back. One InputBox serves both new comments and replies, and replyType plus
 * replyCommentPosition decide which request the send button fires.
 */
package com.lordenor.match.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.share.ShareActivity;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.match.entity.MatchComment;
import com.lordenor.match.entity.MatchDetail;
import com.lordenor.match.entity.MatchReplyComment;
import com.lordenor.starshow.entity.ReplyComment;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.starshow.ui.SendGifActivity;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.video.MyClickableSpan;
import com.lordenor.video.VideoFullScreenActivity;
import com.lordenor.video.VideoPlayLayout;
import com.lordenor.video.VideoPlayModel;
import com.lordenor.view.DCListview;
import com.lordenor.view.InputBox;
import com.lordenor.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 比赛详情，file_type 为 1 时播放视频，为 2 时显示图片
 */
public class MatchDetaiActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code used when the player's full-screen callback opens VideoFullScreenActivity.
	 */
	private final int FULL_SCREEN = 0xb;
	
	/**
	 * Request code used when opening SendGifActivity from the gift button.
	 */
	private final int SEND_GIF = 10;
	/**
	 * 比赛ID
	 */
	private int id;
	private ImageView goHome;
	private TextView titleTv;
	private InputBox inputBox;
	/***
	 * 图片滚动的类
	 */
	private MyViewPager myViewPager;
	/**
	 * 头像
	 */
	private ImageView icoSmartImageView;

	/***
	 * 创建 文字
	 */
	private TextView creatTimeText;
	/***
	 * 评论数
	 */
	private TextView pinlTextView;

	/***
	 * 围观数
	 */
	private TextView locationText;
	/***
	 * 姓名
	 */
	private TextView csName;
	/**
	 * 关注
	 */
	private TextView followbtn;
	private ImageView hudong1_img;
	private View hudong1;

	private View comentMoreBtn;
	private LinearLayout commentLayout;
	/**
	 * 评论列表
	 */
	private List<MatchComment> commentList;
	private MatchDetail matchDetail;
	private View hudongView;
	/**
	 * Set to 1 by the like button and to 5 by the comment button.
	 */
	private int commentType;
	/**
	 * 礼包
	 */
	private View giftBox;
	private ImageView giftImage;
	private TextView followNumTV;

	/**
	 * Images parsed from image_play_addr when file_type is 2, then handed to the pager.
	 */
	private List<ShowFile> showpicfile;

	private ScrollView scrollView;
	private int dbTotalCount;
	/**
	 * 1 means video, 2 means images; a missing extra gives 0, and then getData fills neither.
	 */
	private int file_type;
	private CityOper cityOper;

	/**
	 * Looked up only in video mode, so it stays null for image entries; both startActivity
	 * overrides check for this.
	 */
	private RelativeLayout playArea;

	/**
	 * Shared player taken from VideoPlayModel in onResume; it stays null in image mode, which
	 * turns off touch forwarding.
	 */
	private VideoPlayLayout videoPlayLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_detail);
		file_type = getIntent().getIntExtra("file_type", 0);
		
		if (file_type == 1) {
			// Vertical offsets passed to Utils.isTouchIn; with density 2 and a 50px status bar,
			// missLength is 130 + 50 = 180 and missBottom is 130 - 100 = 30, because missBottom is
			// taken before the status bar is added.
			missLength = 65 * Utils.getDensity(context);
			missBottom = missLength - 50 * Utils.getDensity(context);
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			missLength += statusBarHeight;
			// Called before onResume asks VideoPlayModel for its layout.
			VideoPlayModel.destory();
			// Used by onResume to judge whether the player is still near the top of the scroll
			// view.
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		} 
		mImageFetcher.setLoadingImage(R.drawable.my_head_male);
		id = getIntent().getIntExtra("gameId", -1);
		replyData = new HashMap<Integer, List<ReplyComment>>();
		// initView must run before event() and before the two requests, because the listeners and
		// the response callbacks all use the views it looks up.
		initView();
		event();
		getData(2);
		getCommentList();
	}

	@Override
	public void initView() {
		super.initView();
		cityOper = new CityOper(context);
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText(getResources().getString(R.string.starshow_detail_title));
		inputBox = (InputBox) findViewById(R.id.start_show_detail_inputBoxId);
		hudongView = findViewById(R.id.layout_hudongId);
		icoSmartImageView = (ImageView) findViewById(R.id.start_show_detail_ico);
		myViewPager = (MyViewPager) findViewById(R.id.start_show_detail_myViewPagerId);
		// Video entries play in playArea, so the image pager is hidden.
		if (file_type == 1) {
			myViewPager.setVisibility(View.GONE);
		} 
		creatTimeText = (TextView) findViewById(R.id.start_show_detail_creatTimeId);
		locationText = (TextView) findViewById(R.id.start_show_detail_locationId);
		csName = (TextView) findViewById(R.id.start_show_detail_name);
		pinlTextView = (TextView) findViewById(R.id.start_show_detail_pinlun);
		hudong1_img = (ImageView) findViewById(R.id.hudong_1_btn);
		hudong1 = findViewById(R.id.hudong_1);
		giftBox = findViewById(R.id.hudong_4_giftBox);
		comentMoreBtn = findViewById(R.id.video_detail_comment_more_bt);
		moreCommentProgressBar = findViewById(R.id.video_detail_comment_more_progress);
		commentLayout = (LinearLayout) findViewById(R.id.start_show_detail_comment_layout);
		commentList = new ArrayList<MatchComment>();
		scrollView = (ScrollView) findViewById(R.id.start_show_detail_scrollViewId);
		addViewPager(inputBox.faceLayout.faceGridView.mViewPager);
		// A centered overlay image on top of the whole content; it stays invisible until
		// loveAnimation sets a picture on it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		giftImage = new ImageView(context);
		addContentView(giftImage, params);
		giftImage.setVisibility(View.INVISIBLE);
		
		followNumTV = (TextView) findViewById(R.id.video_detail_fallowNumid);
		followbtn = (TextView) findViewById(R.id.video_detail_followbtn);
		followbtnSign = (ImageView) findViewById(R.id.video_detail_followbtn_signId);
		if (file_type == 1) {
			playArea = (RelativeLayout) findViewById(R.id.video_PlayLayout);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int [] location = new int [2];
		inputBox.getLocationInWindow(location);
		// A touch above the input box's top edge closes the box, shows the interaction bar again
		// and hides the keyboard; super still receives the event, so the touch also reaches its
		// target.
		if (ev.getY() < location[1] && inputBox.getVisibility() == View.VISIBLE) {
			inputBox.setVisibility(View.GONE);
			hudongView.setVisibility(View.VISIBLE);
			inputBox.hideSoftInput();
		} 
		// Touches inside the play area are also passed to the player, in addition to the normal
		// dispatch.
		if (videoPlayLayout != null && Utils.isTouchIn(playArea, ev, missLength, missBottom)) {
			videoPlayLayout.dispatchTouch(ev);
		} 
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * True until the first onPause, so the delayed resume in onResume runs only when returning to
	 * this screen; on first creation getData starts the video.
	 */
	private boolean isFirst = true;
	private float missLength;
	private float missBottom;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (file_type == 1) {
			try {
				videoPlayLayout = VideoPlayModel.getInstance().getVideoPlayLayout();
				videoPlayLayout.resetLayout(0);
				// A view can have only one parent, so the shared player is removed from wherever
				// it was last attached before it is added here; addView would otherwise throw.
				if (videoPlayLayout.getParent() instanceof ViewGroup) {
					((ViewGroup) videoPlayLayout.getParent()).removeView(videoPlayLayout);
				}
				playArea.addView(videoPlayLayout);	
				// The full-screen callback is registered again each time the player is
				// re-attached.
				FullScreenEvent();
				// Resumes only when the player is still mostly in view: with screenWidth 1080, a
				// scrollY of 400 (below 540) resumes playback and 600 does not.
				if (!isFirst && videoPlayLayout != null&& scrollView.getScrollY() < screenWidth / 2) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Three cases: a ready player is resumed; if the detail is loaded with
							// a video address, the saved position is restored and the path is set
							// again; otherwise the detail is fetched again.
							if (videoPlayLayout.isReadly){
								videoPlayLayout.onStarPlay();
							} else if (matchDetail != null && matchDetail.video_play_addr != null && !"".equals(matchDetail.video_play_addr)) {
								videoPlayLayout.position = position;
								starVideo();
							} else {
								getData(2);
							}
						}
					}, 300L);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isFirst = false;
	}
	
	private void FullScreenEvent () {
		if (videoPlayLayout != null) {
			videoPlayLayout.setFullSCreen(new VideoPlayLayout.FullScreenCallBack() {
				@Override
				public void setFullScreen() {
					Intent intent = new Intent(context, VideoFullScreenActivity.class);
					// The full-screen screen gets the path and current position; the
					// startActivityForResult override then pauses and detaches the player here.
					intent.putExtra("videoPath", videoPlayLayout.getVideoPath());
					intent.putExtra("position", videoPlayLayout.getCurrentPosition());
					startActivityForResult(intent, FULL_SCREEN);
				}
			});
		}
	}

	private void starVideo () {
		// The cover is set on the UI thread, while setVideoPath runs on a new background thread
		// and gets the current display.
		videoPlayLayout.setCoverImage(matchDetail.showpic, mImageFetcher);
		new Thread(new Runnable() {
			@Override
			public void run() {
				videoPlayLayout.setVideoPath(matchDetail.video_play_addr, 0, ((Activity)MatchDetaiActivity.this.context).getWindowManager().getDefaultDisplay());
			}
		}).start();
	}
	
	/**
	 * Playback position saved when another activity is started, and restored in onResume's
	 * fallback path.
	 */
	private int position;
	@Override
	public void startActivity(Intent intent) {
		if (playArea != null && file_type == 1) {
			// The shared player is detached so the next activity can adopt it, and a blank view
			// with the player's layout params keeps the area's height while it is gone.
			playArea.removeAllViews();
			if (videoPlayLayout != null) {
				position = videoPlayLayout.getCurrentPosition();
				videoPlayLayout.onPause();
				View view = new View (context);
				if (videoPlayLayout.getParams() != null) {
					playArea.addView(view, videoPlayLayout.getParams());
				}
			} 
		}
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Same detach-and-placeholder steps as startActivity, for launches such as full screen and
		// gift sending.
		if (playArea != null && file_type == 1) {
			playArea.removeAllViews();
			if (videoPlayLayout != null) {
				position = videoPlayLayout.getCurrentPosition();
				videoPlayLayout.onPause();
				View view = new View (context);
				if (videoPlayLayout.getParams() != null) {
					playArea.addView(view, videoPlayLayout.getParams());
				}
			} 
		}
		super.startActivityForResult(intent, requestCode);
	}

	private int screenWidth; 
	
	@Override
	public void event() {
		super.event();
		comentMoreBtn.setOnClickListener(this);
		icoSmartImageView.setOnClickListener(this);
		// The input box's send button shares this activity's onClick with the interaction buttons
		// and the follow view.
		inputBox.sendCommentBtn.setOnClickListener(this);
		findViewById(R.id.hudong_1).setOnClickListener(this);
		findViewById(R.id.hudong_2).setOnClickListener(this);
		findViewById(R.id.hudong_3).setOnClickListener(this);
		findViewById(R.id.hudong_4).setOnClickListener(this);
		findViewById(R.id.start_show_detail_yuyue_viewId).setOnClickListener(this);
	}

	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	private void setPicValue(String showpics) {
		showpicfile = JsonUtil.toObjectList(showpics, ShowFile.class);
		// The display width is handed to the pager to size the images.
		int diaplayWidth = getWindowManager().getDefaultDisplay().getWidth();
		myViewPager.setContent(showpicfile,diaplayWidth);
	}
	
	
	private void setInteractiveInfo() {
		// Any exception here, for example a null isFollow reaching setFollow, is treated as a
		// deleted entry: a toast is shown and the screen closes.
		try {
			setFollow();
			creatTimeText.setText(matchDetail.gameTimeSpaceDesc);
			locationText.setText(matchDetail.click_num+"围观");
			followNumTV.setText("粉丝："+matchDetail.fans_num);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(context, "图片已被删除");
			finish();
		}
	}

	/***
	 * 删除秀
	 */
	
	private void delStarShow() {
		// Posts this entry's id; on success it sets result code 1 before finishing, so the caller
		// can tell a deletion happened.
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("id", id);
		RequestEntity requestEntity = new RequestEntity(URLUtils.DELETE_HAIRSTARSHOW, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "删除成功");
				setResult(1);
				finish();
			}
		});
		apiCaller.call(requestEntity, context);
	}
	
	
	

	private String commentContent;

		
	/**
	 * 删除评语
	 */
	private void delComment(int commentId,final int i) {
		// i is the index of the comment in commentList; it is removed locally on success and the
		// whole list is rebuilt.
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("id", commentId);
		RequestEntity requestEntity = new RequestEntity(URLUtils.DELETE_COMMENT, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "删除成功");
				commentList.remove(i);
				initCommentView();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	private void getData(final int n) {

		// Logged-out users are sent as user 0.
		int userid = 0;
		if (UserLoginState.getUserInfo() != null) {
			userid = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fashionGameBean.fashion_game_id ", id);
		map.put("fashionGameBean.user_id", userid);
		RequestEntity requestEntity = new RequestEntity("getFashionGameDetails.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				// n matters only when it is 3, which skips the base prepared hook; every shown
				// caller passes 2.
				if (n != 3) {
					super.onRequestPrepared();
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String matchInfoStr = JsonUtil.getJsonValueByKey(result, "gameDetails");
				matchDetail = JsonUtil.toObject(matchInfoStr, MatchDetail.class);
				if (matchDetail != null) {
					
					csName.setText(matchDetail.nickname);
					// An author without a head image gets a round default bitmap instead.
					if (matchDetail.head_img != null&&!matchDetail.head_img.equals("")) {
						if (icoSmartImageView != null && matchDetail.head_img != null && mImageFetcher != null)
							mImageFetcher.loadImage(matchDetail.head_img, icoSmartImageView, true);
					} else {
						icoSmartImageView.setImageBitmap(Utils.toRoundBitmap(context, R.drawable.star_userfxs_head_n));
					}
					setInteractiveInfo();
					// file_type chooses between playing the video address and filling the pager
					// from the image list.
					if (file_type == 1) {
						starVideo();
					} else if (file_type == 2) {
						setPicValue(matchDetail.image_play_addr);
					} 
				}

				// Resets the scroll position to the top after each detail load, both immediately
				// and smoothly.
				scrollView.scrollTo(0, 0);
				scrollView.smoothScrollTo(0, 0);
			}
		});
		apiCaller.call(requestEntity, context);
	}
	
	/**
	 * One-based page index: the more button increments it, and posting a comment or reply resets
	 * it to 1.
	 */
	int pageNo = 1;
	private ImageView followbtnSign;

	/** 获取评论列表，里面包括回复内容 */
	private void getCommentList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fashionGameCommentBean.to_fashion_game_id", id);
		map.put("pageNo", pageNo);
		// Pages are appended to commentList, so a total of 20 shows the more button after page 1
		// (8 items) and hides it after page 3 (20 items).
		map.put("pageSize", 8);
		RequestEntity requestEntity = new RequestEntity("getCommentList.do", map);
		
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				if (moreCommentProgressBar != null) {
					moreCommentProgressBar.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The response must contain a numeric total, because parseInt throws otherwise.
				int totalCommentNum = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "total"));
				String commentStr = JsonUtil.getJsonValueByKey(result, "list");
				commentList.addAll(JsonUtil.toObjectList(commentStr, MatchComment.class));
				pinlTextView.setText("评论(" + String.valueOf(totalCommentNum) + ")");
				if (commentList != null && !commentList.isEmpty()){
					initCommentView();
				}	
				moreCommentProgressBar.setVisibility(View.GONE);
				if (commentList != null && totalCommentNum > commentList.size()) {
					comentMoreBtn.setVisibility(View.VISIBLE);
				} else {
					comentMoreBtn.setVisibility(View.GONE);
				}
			}
		});
		apiCaller.call(requestEntity, context);
	}
	
	
	/**
	 * 显示评语
	 */
	private void initCommentView() {
		// Rebuilds every row from commentList, so the positions handed to reply buttons always
		// match list indexes.
		commentLayout.removeAllViews();
		int count = commentList.size();
		for (int i = 0; i < count; i++) {
			addCommentItem(commentList.get(i), i);
		}
	}

	/**
	 * 增加一条评语
	 * 
	 * @param mComment
	 * @param i
	 */
	private void addCommentItem(final MatchComment mComment, final int i) {
		View itemView = getLayoutInflater().inflate(R.layout.comment_video_list_item, null);
		ImageView userIc = (ImageView) itemView.findViewById(R.id.comment_list_item_ico);
		TextView userNam = (TextView) itemView.findViewById(R.id.comment_list_item_name);
		TextView timeTv = (TextView) itemView.findViewById(R.id.comment_list_item_time);
		TextView chatContent = (TextView) itemView.findViewById(R.id.comment_list_item_content);
		Button replyBtn = (Button) itemView.findViewById(R.id.comment_item_reply_btnId);
		TextView floorTv = (TextView) itemView.findViewById(R.id.comment_list_item_floorId);
		final CheckBox replyDetailBtn = (CheckBox) itemView.findViewById(R.id.comment_item_reply_contentBtnid);
		final DCListview listView = (DCListview) itemView.findViewById(R.id.comment_item_reply_listViewId);
		final ProgressBar bar = (ProgressBar) itemView.findViewById(R.id.comment_item_reply_progressBar1);
		// The floor label is always hidden in this screen.
		floorTv.setVisibility(View.GONE);
		// Binding errors are only printed, so the row is still added with whatever fields were
		// set.
		try {
			userNam.setText(mComment.nickname);
			timeTv.setText(mComment.createtime);
			chatContent.setText(inputBox.getHtmlContent(mComment.content));
			mImageFetcher.loadImage(mComment.head_img, userIc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// replyList is a JSON string parsed by the adapter; a null or empty string hides the reply
		// list.
		if (commentList.get(i).replyList != null && !commentList.get(i).replyList.equals("")) {
			listView.setAdapter(new ReplyCommentAdapter(commentList.get(i).replyList, replyDetailBtn));
		} else {
			listView.setVisibility(View.GONE);
		}
		
		
		userIc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		replyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IsLogin.isLogin (context)) {
					// Switches the send button into reply mode aimed at this row's comment.
					replyType = 2;
					replyCommentPosition = i;
					hudongView.setVisibility(View.GONE);
					inputBox.setVisibility(View.VISIBLE);
					inputBox.setEditFocus();
					inputBox.hideOrShowSoftInput();
				}
			}
		});

		commentLayout.addView(itemView);
	}


	/**
	 * 发表评论
	 */
	private void comment() {
		if (IsLogin.isLogin(context)) {
			// The comment needs issue_user_id from the loaded detail, so nothing is sent before
			// getData succeeds.
			if (matchDetail == null) {
				return;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fashionGameCommentBean.to_fashion_game_id", id);
			map.put("fashionGameCommentBean.comment_user_id", UserLoginState.getUserInfo().userid);
			map.put("fashionGameCommentBean.to_comment_user_id", matchDetail.issue_user_id);
			map.put("fashionGameCommentBean.systype", "android");
			map.put("fashionGameCommentBean.content", commentContent);
			RequestEntity requestEntity = new RequestEntity("fashionGameComment.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
				// Both hooks are overridden without calling super, so the base prepare and success
				// behavior is skipped.
				@Override
				public void onRequestPrepared() {
				}

				@Override
				public void onResponseSuccess(String result) {
					inputBox.cleanEditText();
					inputBox.setVisibility(View.GONE);
					hudongView.setVisibility(View.VISIBLE);
					inputBox.cleanEditText();
					ToastUtil.showToast(context, "点评成功");
					// The list is cleared and reloaded from page 1, so the new comment appears in
					// server order.
					pageNo = 1;
					commentList.clear();
					getCommentList();
				}
			});
			apiCaller.call(requestEntity, context);
		}	
	}
	
	private int replyCommentPosition;
	
	private String replyCommentContent;
	
	/** 回复评语 */
	private void replyComment() {
		if (IsLogin.isLogin(context)) {
			Map<String, Object> map = new HashMap<String, Object>();
			
			// replyCommentPosition was set by the reply button of the row that was tapped.
			map.put("fashionGameReplyBean.comment_id", commentList.get(replyCommentPosition).comment_id);
			map.put("fashionGameReplyBean.reply_user_id", UserLoginState.getUserInfo().userid);
			map.put("fashionGameReplyBean.comment_user_id", commentList.get(replyCommentPosition).comment_user_id);
			map.put("fashionGameReplyBean.systype", "android");
			map.put("fashionGameReplyBean.reply_content", replyCommentContent);
			RequestEntity requestEntity = new RequestEntity("fashionGameReply.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

				@Override
				public void onRequestPrepared() {
				}

				@Override
				public void onResponseSuccess(String result) {
					ToastUtil.showToast(context, "回复成功");
					inputBox.cleanEditText();
					pageNo = 1;
					commentList.clear();
					getCommentList();
				}
			});
			apiCaller.call(requestEntity, context);

		}

	}
	
	/**
	 * 1 sends a new comment and 2 sends a reply; the comment button resets it to 1.
	 */
	private int replyType = 1;

	private HashMap<Integer, List<ReplyComment>> replyData;

	private View moreCommentProgressBar;
	
	@Override
	public void onClick(View v) {
		// The more button and the author's head icon work without login; every other button is
		// handled only after IsLogin.isLogin passes.
		if (v.getId() == R.id.video_detail_comment_more_bt) {
			pageNo++;
			getCommentList();
		} else if (v.getId() == R.id.start_show_detail_ico) {
			if (matchDetail != null) {
				Intent intent = new Intent(this, HairStylistPageActivity.class);
				intent.putExtra("id", Integer.parseInt(matchDetail.issue_user_id));
				intent.putExtra("name", matchDetail.nickname);
				startActivity(intent);
			}
		} else if (IsLogin.isLogin(context)) {
			switch (v.getId()) {
			case R.id.hudong_1: // 点赞
				commentType = 1;
				break;

			case R.id.hudong_2:// 分享
				Intent intent = new Intent(this,ShareActivity.class);
				if (myViewPager != null) {
					intent.putExtra("imageUrl", myViewPager.getCurrentImageUrl());
					intent.putExtra("message", "好发型时尚大赛 快来看看  （分享自 @好发型官方微博）");
					startActivity(intent);
					overridePendingTransition(R.anim.push_down_in, R.anim.normal);
				}
				else {
					ToastUtil.showToast(context,"没有可分享的图片");
				}
				break;

			case R.id.hudong_3:	//评论			
				commentType = 5;
				replyType = 1;
				hudongView.setVisibility(View.GONE);
				inputBox.setVisibility(View.VISIBLE);
				inputBox.setEditFocus();				
				inputBox.hideOrShowSoftInput();
				break;

			case R.id.hudong_4:	//赠送礼物
				if (matchDetail != null) {
					Intent sendGiftIntent = new Intent (this, SendGifActivity.class);
					// issue_user_id arrives as a string and must be numeric here and in the
					// head-icon branch.
					sendGiftIntent.putExtra("userid", Integer.parseInt(matchDetail.issue_user_id));
					sendGiftIntent.putExtra("id", id);
					startActivityForResult(sendGiftIntent, SEND_GIF);
				} else {
					ToastUtil.showToast(context, "发布秀作者信息丢失，无法送礼");
				}
				break;
				
			// 关注或取消关注
			case R.id.start_show_detail_yuyue_viewId:			
				if (IsLogin.isLogin(context) && matchDetail != null) {
					// An isFollow of "0" means not yet followed, so the tap follows; any other
					// value unfollows.
					if (matchDetail.isFollow.equals("0")) {
						addFollow();
					} else {
						cancelFollow();
					}
				}
				break;

			case R.id.comment_sendBtnId:
				// The text is read into the field that matches replyType, and empty input is
				// rejected with a toast.
				inputBox.hideSoftInput();
				if (replyType==1) {
					commentContent = inputBox.getText();
					if (commentContent != null && !commentContent.equals("")) {
						comment();
					} else {
						ToastUtil.showToast(context, "内容不能为空");
					}
				} else {
					replyCommentContent = inputBox.getText();
					if (replyCommentContent != null && !replyCommentContent.equals("")) {
						replyComment();
					} else {
						ToastUtil.showToast(context, "内容不能为空");
					}					
				}
				
				break;
				
			default:
				break;
			}
		}
		
	}

	
	/**
	 * 关注
	 */
	private void addFollow() {
		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.to_user_id", matchDetail.issue_user_id);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("addFollow.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "关注成功");
				// The local flag is updated only after the server confirms, then setFollow redraws
				// the button.
				matchDetail.isFollow = "1";
				setFollow();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	private void cancelFollow() {

		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.to_user_id", matchDetail.issue_user_id);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("cancelFollow.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "取消关注");
				matchDetail.isFollow = "0";
				setFollow();
			}
		});
		apiCaller.call(requestEntity, context);

	}

	private void setFollow() {
		// An isFollow of "0" shows the follow label with its sign; any other value shows the
		// followed label and hides the sign.
		if (matchDetail.isFollow.equals("0")) {
			followbtn.setText("关注");
			followbtnSign.setVisibility(View.VISIBLE);
		} else {
			followbtnSign.setVisibility(View.GONE);
			followbtn.setText("已关注");
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pager bitmaps are released and a collection is requested before the base teardown.
		myViewPager.destoryBitmap();
		myViewPager.destroyDrawingCache();
		myViewPager = null;
		System.gc();
		super.onDestroy();
	}

	private class ReplyCommentAdapter extends BaseAdapter {

		private List<MatchReplyComment> data;

		public ReplyCommentAdapter(String data, CheckBox replyDetailBtn) {
			// Parses the reply JSON once and labels the row's checkbox with the reply count.
			this.data = JsonUtil.toObjectList(data, MatchReplyComment.class);
			replyDetailBtn.setText("回复(" + this.data.size() + ")");
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so convertView is never reused.
			convertView = getLayoutInflater().inflate(R.layout.video_reply_comment_listview_item, null);
			TextView textView = (TextView) convertView.findViewById(R.id.reply_comment_list_item_content);
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
			
			spanBuilder.append(data.get(position).nickname);
			int lengthIndex = spanBuilder.length();
			// Only the nickname gets the clickable color span; SPAN_EXCLUSIVE_EXCLUSIVE keeps the
			// colon and text appended later from inheriting it.
			spanBuilder.setSpan(new MyClickableSpan(Color.parseColor("#00bd9c"), context, null), 0, lengthIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanBuilder.append(":");
			spanBuilder.append(inputBox.getHtmlContent(data.get(position).reply_content));
			textView.setMovementMethod(LinkMovementMethod.getInstance());// 必须
			// setMovementMethod
			// 方法，否则不能响应点击事件
			textView.setText(spanBuilder);

			return convertView;
		}
	}
	
	/**
	 * 获取回复的回调接口
	 */
	public interface GetReplyCallBack {
		/**
		 * Delivers a parsed list of replies to whoever requested them.
		 */
		void onResponseSuccess(List<ReplyComment> list);
	}
	
	//给视频点赞动画
	
	private void loveAnimation() {
		// Puts the heart image on the centered overlay created in initView and starts its
		// animation.
		giftImage.setImageResource(R.drawable.hart);
		Utils.starLoveAnimation (context, giftImage);
	}

}
