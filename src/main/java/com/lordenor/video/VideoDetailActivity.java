/*
 * Shows one video's detail screen: it fetches the video record for the id in the launching intent,
 * fills the uploader header and the like, collect and follow controls, then hands the stream
 * address to a shared player view that is moved into this screen's play area on each resume.
 * Comments load ten per page and are drawn as inflated rows in a plain LinearLayout, and each row
 * can fetch and show its replies in a nested list. One input box serves new comments, replies to a
 * comment and replies to a reply; replyType, replyCommentPosition and replyCommentPosition2 record
 * which one the send button acts on. Before another activity starts, playback is paused, its
 * position saved and the player detached, so onResume can reattach it and resume.
 */
package com.lordenor.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.umeng.share.ShareActivity;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.starshow.ui.SendGifActivity;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.Utils;
import com.lordenor.video.entity.VideoComment;
import com.lordenor.video.entity.VideoCommentReply;
import com.lordenor.video.entity.VideoInfo;
import com.lordenor.view.DCListview;
import com.lordenor.view.InputBox;
import com.lordenor.view.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also the click listener for the avatar, follow button, collect button, more-comments button and
 * the four bottom action buttons; all of them are routed through onClick.
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener{

	private VideoInfo videoInfo;		//视频详情信息
	private int videoid;				//视频id
	private int screenWidth;
	private TextView contentTV;		// 视频描述
	private TextView zan_countTextView;	
	private TextView creatTime;	
	private TextView followNumTV;	
	private TextView followbtn;	
	private TextView csName;		//视频上传人
	private ImageView icoSmartImageView;		//视频上传人头像
	private ImageView collectBtn,followbtnSign,user_v;
	private View hudongLayout;
	
	private RelativeLayout playArea;
	
	private VideoPlayLayout videoPlayLayout;
	
	/**
	 * Playback position read from the player just before another activity is launched; onResume
	 * gives it back to the player when playback has to be restarted from the stream address.
	 */
	private int position;
	/**
	 * Top offset of the touch band passed to Utils.isTouchIn: 65 times the screen density plus the
	 * status bar height, added in onCreate.
	 */
	private float missLength;
	/**
	 * Density times 65 minus density times 50, so 15 times density; it is only used as an argument
	 * to Utils.isTouchIn.
	 */
	private float missBottom;

	/**
	 * Second fetcher with its own placeholder, used for the video cover, while the inherited
	 * mImageFetcher loads avatars with the head icon placeholder.
	 */
	private ImageFetcher mImageFetcher2;
	
	/**
	 * giftView is an overlay image added in initView and reused for the heart, rose and bomb
	 * animations.
	 */
	private ImageView giftView,likeImg;//赠送礼物动画
	
	private TextView likeTv;
	private View likeBtn;
	private View giftBox;//礼物按钮
	/**
	 * Request codes for startActivityForResult; onActivityResult checks SEND_GIF, and the
	 * full-screen result is handled by reading a position from any returned data.
	 */
	private final static int SEND_GIF = 10;
	private final static int FULL_SCREEN = 11;
	
	
	//评论相关
	private TextView pinlTextView;
	private MyScrollView scrollView;
	private LinearLayout commentLayout;
	private boolean isFullScreen = false;
	/**
	 * Every comment loaded so far across pages; index i here matches statu[i], the key i in
	 * replyData and the floor label of row i.
	 */
	private List<VideoComment> commentList;
	/**
	 * Replies keyed by the index of their comment in commentList, filled by getReplycomment.
	 */
	private HashMap<Integer,List<VideoCommentReply>> replyData;
	//输入框
	private InputBox inputBox;

	/**
	 * One flag per comment, 1 meaning its reply list is expanded; initStatu rebuilds it all zero
	 * whenever a page arrives, so expanded rows collapse after loading more.
	 */
	private int[] statu;
	private String commentContent;
	private String replyCommentContent;
	
	/**
	 * Index in commentList of the comment being replied to; replyCommentPosition2 is the index of
	 * the chosen reply inside replyData for that comment.
	 */
	private int replyCommentPosition;
	private int replyCommentPosition2;
	/**
	 * 1 posts a new comment, 2 replies to a comment, 3 replies to a reply; the send button in
	 * initComment switches on it.
	 */
	private int replyType = 1;
	/**
	 * Stays true until the first onPause, so the first onResume leaves starting playback to the
	 * detail response in getVideoDatail.
	 */
	private boolean isFirst = true;

	/**
	 * One-based page for getVideoComment, raised by the more button and reset to 1 after a comment
	 * is posted.
	 */
	int page = 1;
	/**
	 * Total count reported by the server; drives the header count, the floor numbers and whether
	 * the more button is shown.
	 */
	int totalCommentNum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_surface);
		// With density 2 this gives missLength 130 and missBottom 130 - 100 = 30, before the
		// status bar height is added to missLength.
		missLength = Utils.getDensity(context) * 65;
		missBottom = missLength - Utils.getDensity(context) * 50;
		Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height.
        int statusBarHeight = frame.top;
        missLength += statusBarHeight;
		// The shared player model is reset before this screen uses it; onDestroy resets it again.
		VideoPlayModel.destory();
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		mImageFetcher.setLoadingImage(R.drawable.head_icon);
		mImageFetcher2 = new ImageFetcher(this, ContentUtils.Best_COMPRESS);
		mImageFetcher2.setLoadingImage(R.drawable.nopicture);
		// A missing extra yields 0, and the detail request is still sent with that id.
		videoid = this.getIntent().getIntExtra("videoId",0);
		// Order matters: event() attaches listeners to views found by initView, and the callback
		// of getVideoDatail writes into those views and the input box.
		initView();
		event();
		getVideoDatail();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch above the input box's top edge closes the open box, brings back the action bar
		// and hides the keyboard.
		int[] location = new int[2];
		inputBox.getLocationInWindow(location);
		if (ev.getY() < location[1]) {
			if (inputBox.getVisibility() == View.VISIBLE) {
				inputBox.setVisibility(View.GONE);
				hudongLayout.setVisibility(View.VISIBLE);
				inputBox.hideSoftInput();
			}
		}
		if (videoPlayLayout != null) {
			// Touches inside the band around the play area are also passed to the player; super
			// still dispatches them afterwards, so both the player and the normal views receive
			// them.
			if (Utils.isTouchIn(playArea, ev,missLength, missBottom)) {
				videoPlayLayout.dispatchTouch(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		try{
			// The player view comes from a shared model and may still sit in another parent;
			// Android allows only one parent per view, so it is detached first, or addView would
			// throw.
			videoPlayLayout = VideoPlayModel.getInstance().getVideoPlayLayout();
			videoPlayLayout.resetLayout(0);
			if (videoPlayLayout.getParent() instanceof ViewGroup) {
				((ViewGroup) videoPlayLayout.getParent()).removeView(videoPlayLayout);
			}
			playArea.addView(videoPlayLayout);
			// The callback is registered again because the instance fetched here may differ from
			// the one event() saw.
			FullScreenEvent();
			// On the first resume the video is not loaded yet; setVideoInfo starts playback once
			// the details arrive.
			if (!isFirst) {
				if (videoPlayLayout != null) {
					// Playback resumes only while the scroll offset is under half the screen
					// width, the same limit the scroll listener pauses at; with a width of 1080
					// that means below 540 pixels.
					if (scrollView.getScrollY() < screenWidth /2 ) {
						new Handler().postDelayed(new Runnable() {	
							@Override
							public void run() {
								// A prepared player simply resumes; otherwise playback restarts
								// from the address with the saved position, or the details are
								// fetched again when no address is known yet.
								if (videoPlayLayout.isReadly) {
									videoPlayLayout.onStarPlay();
								}else{
									if(videoInfo==null||videoInfo.video_play_addr==null||"".equals(videoInfo.video_play_addr)){
										getVideoDatail();
									}else{
										videoPlayLayout.position = position;
										starVideo();
									}
								}
							}
						},300);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isFirst = false;
	}
	@Override
	public void startActivity(Intent intent) {
		if(playArea!=null){
			playArea.removeAllViews();
			if (videoPlayLayout!=null) {
				position =videoPlayLayout.getCurrentPosition();
				videoPlayLayout.onPause();				
				// Blank placeholder that keeps the play area's space; it is added only when the
				// player has layout params.
				View view = new View(context);
				if (videoPlayLayout.getParams() != null) {
					playArea.addView(view,videoPlayLayout.getParams());
				}
			}
		}
		super.startActivity(intent);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if(playArea!=null){
			playArea.removeAllViews();
			if (videoPlayLayout!=null) {
				position =videoPlayLayout.getCurrentPosition();
				videoPlayLayout.onPause();
				View view = new View(context);
				if (videoPlayLayout.getParams() != null) {
					playArea.addView(view,videoPlayLayout.getParams());
				}
			}
		}
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void initView() {
		scrollView = (MyScrollView) findViewById(R.id.video_detail_scrollView);
		hudongLayout = findViewById(R.id.layout_hudongId);
		ImageView back; 
		back = (ImageView) findViewById(R.id.go_home);
		back.setVisibility(View.VISIBLE);
		TextView title = (TextView)findViewById(R.id.title_name);
		title.setText("视频详情");
		collectBtn = (ImageView)findViewById(R.id.right_image);
		collectBtn.setBackgroundResource(R.drawable.selectortop_collect_icon_);
		collectBtn.setVisibility(View.VISIBLE);
	
		playArea  = (RelativeLayout) findViewById(R.id.video_PlayLayout);
		icoSmartImageView = (ImageView) findViewById(R.id.start_show_detail_ico);
		csName = (TextView) findViewById(R.id.start_show_detail_name);
		contentTV = (TextView) findViewById(R.id.video_detail_descriptionId);
		zan_countTextView = (TextView) findViewById(R.id.video_detail_zanNumId);
		creatTime = (TextView) findViewById(R.id.start_show_detail_creatTimeId);
		user_v = (ImageView) findViewById(R.id.video_detail_user_Vid);
		followNumTV = (TextView) findViewById(R.id.video_detail_fallowNumid);
		followbtn = (TextView) findViewById(R.id.video_detail_followbtn);
		followbtnSign = (ImageView) findViewById(R.id.video_detail_followbtn_signId);
		likeImg = (ImageView) findViewById(R.id.hudong_1_btn);
		likeTv = (TextView) findViewById(R.id.hudong_1_text);
		likeBtn = findViewById(R.id.hudong_1);
		giftBox = findViewById(R.id.hudong_4_giftBox);
		
		//评论相关
		initComment();
		//更多评论按钮
		comentMoreBtn = findViewById(R.id.video_detail_comment_more_bt);
		moreCommentProgressBar = findViewById(R.id.video_detail_comment_more_progress);
		
		// The gift overlay is added on top of the whole content, centered, and starts invisible
		// until an animation helper shows it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				   LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		giftView = new ImageView(context);
		this.addContentView(giftView, params);
		giftView.setVisibility(View.INVISIBLE);
	}
	/**
	 * When the player asks for full screen, the full-screen activity gets the stream path and
	 * current position; it goes through the overridden startActivityForResult, so the player is
	 * paused and detached first, and onActivityResult restores the returned position.
	 */
	private void FullScreenEvent(){
		if (videoPlayLayout!=null) {
			videoPlayLayout.setFullSCreen(new VideoPlayLayout.FullScreenCallBack() {
				@Override
				public void setFullScreen() {
					isFullScreen = true;
					Intent fullIntent = new Intent(context, VideoFullScreenActivity.class);
					fullIntent.putExtra("videoPath", videoPlayLayout.getVideoPath());
					fullIntent.putExtra("position", videoPlayLayout.getCurrentPosition());
					VideoDetailActivity.this.startActivityForResult(fullIntent, FULL_SCREEN);
				}
			});
		}
	}
	/**
	 * Counts and flags arrive as strings; a null or non-numeric value throws inside the try, the
	 * catch prints it, and the remaining views and starVideo are skipped.
	 */
	public void setVideoInfo(VideoInfo videoInfo){
		try{
			// A value of 1 shows the verified badge next to the uploader.
			if (videoInfo.fxs_verify.equals("1")) {
				user_v.setVisibility(View.VISIBLE);
			}else {
				user_v.setVisibility(View.GONE);
			}
			
			// A positive praiseCount marks the like controls selected and disables the button so
			// the like cannot be sent again.
			if (Integer.parseInt(videoInfo.praiseCount)>0) {
				likeImg.setSelected(true);
				likeTv.setSelected(true);
				likeBtn.setEnabled(false);
			}else {
				likeTv.setSelected(false);
				likeImg.setSelected(false);
			}
			if (Integer.parseInt(videoInfo.collectCount)>0) {
				collectBtn.setSelected(true);
			}else {
				collectBtn.setSelected(false);
			}
			// A positive isFollow shows the followed label and hides the follow sign; onClick
			// reads the same field to choose between follow and unfollow.
			if (Integer.parseInt(videoInfo.isFollow)>0) {
				followbtnSign.setVisibility(View.GONE);
				followbtn.setText("已关注");
			}else {
				followbtn.setText("关注");
				followbtnSign.setVisibility(View.VISIBLE);
			}
			zan_countTextView.setText(videoInfo.click_num_desc +" 人围观");
			followNumTV.setText("粉丝：" +videoInfo.followNum);
			contentTV.setText(inputBox.getHtmlContent(videoInfo.video_desc));
			creatTime.setText(videoInfo.timeSpaceDesc);
			csName.setText(videoInfo.nickname);
			mImageFetcher.loadImage(videoInfo.head_img, icoSmartImageView);
			
			//开始播放 
			starVideo();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Needs videoPlayLayout and videoInfo to be set; the cover is applied at once, while
	 * setVideoPath runs on a newly created thread for each call so this method returns
	 * immediately.
	 */
	private void starVideo() {
		videoPlayLayout.setCoverImage(videoInfo.compshowpic,mImageFetcher2);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The 0 is passed on each call; a resumed position comes from
				// videoPlayLayout.position, which onResume sets before calling here.
				videoPlayLayout.setVideoPath(videoInfo.video_play_addr,0,((Activity)context).getWindowManager().getDefaultDisplay());
			}
		}).start();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current position is saved under "position" and onRestoreInstanceState writes it back
		// into the player.
		outState.putInt("position", videoPlayLayout.getCurrentPosition());
		videoPlayLayout.isRotation = true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (videoPlayLayout!=null) {
			videoPlayLayout.setCurrentPosition(savedInstanceState.getInt("position"));
		}
	}
	
	@Override
	public void event() {
		icoSmartImageView.setOnClickListener(this);
		followbtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		//评论更多
		comentMoreBtn.setOnClickListener(this);
		
		findViewById(R.id.hudong_1).setOnClickListener(this);
		findViewById(R.id.hudong_2).setOnClickListener(this);
		findViewById(R.id.hudong_3).setOnClickListener(this);
		findViewById(R.id.hudong_4).setOnClickListener(this);
		FullScreenEvent();
		scrollView.setOnScrollViewListener(new MyScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				if(videoPlayLayout!=null&&videoPlayLayout.isReadly){
					// Pauses once scrolled past half the screen width and resumes only within the
					// top 20 pixels; between 21 and that limit nothing changes, so small scrolls
					// do not toggle playback. With width 1080, it pauses above 540 and resumes at
					// 0 to 20.
					if (t >screenWidth/2 ) {
						videoPlayLayout.onPause();
					}else if(t>=0&&t<=20) {
						videoPlayLayout.onStarPlay();
					}
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// The shared model is reset before super so the player does not outlive this screen's play
		// area.
		VideoPlayModel.destory();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.start_show_detail_ico){
			if (videoInfo!=null) {
				// An is_fxs of 1 opens the stylist page with id and name; otherwise the member
				// page gets the id only; the id string is parsed to an int.
				if (videoInfo.is_fxs.equals("1")) {
					 intent = new Intent(context, HairStylistPageActivity.class);
					 intent.putExtra("id", Integer.parseInt(videoInfo.issueUserId));
					 intent.putExtra("name", videoInfo.nickname);
				}else {
					intent = new Intent(context, MemberPageActivity.class);
					intent.putExtra("id", Integer.parseInt(videoInfo.issueUserId));
				}
				startActivity(intent);
			}
		}else if (v.getId() == R.id.video_detail_comment_more_bt) {
			// The page is raised before the request, and the response appends the new rows to
			// commentList.
			page++;
			getVideoComment();
		}else {
			if(!IsLogin.isLogin(context)){
				return;
			}
			switch (v.getId()) {
			case R.id.right_image:
				// The collect button's selected state stands for collected, so a click toggles
				// between the two requests.
				if (collectBtn.isSelected()) {
					cancelVideoCollect();
				}else {
					addVideoCollect();
				}
				break;
			case R.id.hudong_1://喜欢
				addVideoPraise();
				break; 
			case R.id.hudong_2://分享
				intent = new Intent(this,ShareActivity.class);
				if (videoInfo != null) {
					// The share link is built from the video id and sent along with the cover
					// image and a prepared message.
					String url = String.format("http://media.example/View/%s.html", videoInfo.id);
					intent.putExtra("imageUrl", videoInfo.compshowpic);
					intent.putExtra("message", "分享@"+videoInfo.nickname+" 的视频 快来看看" + url + "\t(分享自@示例应用官方微博)");
					intent.putExtra("url", url);
					startActivity(intent);
					overridePendingTransition(R.anim.push_down_in, R.anim.normal);
				} else {
					ToastUtil.showToast(context, "没有可分享的视频");
				}
				break;
			case R.id.hudong_3://评论
				// Type 1 means a new comment: the bottom bar is hidden, the box shown with an
				// empty hint, focused and the keyboard toggled.
				replyType = 1;
				hudongLayout.setVisibility(View.GONE);
				inputBox.setVisibility(View.VISIBLE);
				inputBox.setHint("");
				inputBox.setEditFocus();
				inputBox.hideOrShowSoftInput();
				break;	
			case R.id.hudong_4://送礼物
				if (videoInfo != null) {
					intent = new Intent(this, SendGifActivity.class);
					// Both ids are parsed from strings; the gift screen's result comes back to
					// onActivityResult under SEND_GIF.
					intent.putExtra("userid", Integer.parseInt(videoInfo.issueUserId));
					intent.putExtra("id", Integer.parseInt(videoInfo.id));
					intent.putExtra("mode", 1);
					this.startActivityForResult(intent, SEND_GIF);
				} else {
					ToastUtil.showToast(context, getString(R.string.video_detail_loseinfo));
				}
				break;
			case R.id.video_detail_followbtn:
				if (IsLogin.isLogin(context)) {
					// A positive isFollow leads to unfollow; a missing record falls through to
					// addFollow, which does nothing without it.
					if (videoInfo!=null&&Integer.parseInt(videoInfo.isFollow)>0) {
						cancelFollow();
					}else {
						addFollow();
					}
				}
				break;
			default:
			break;
		}
	}
  }
	/**
	 * Sends the follow request with user id 0 when no login info exists; on success the local
	 * record is marked followed and the fan count goes up by one.
	 */
	private void addFollow() {
		if (videoInfo!=null) {
			int userId = 0;
			if(UserLoginState.getUserInfo()!=null){
				userId = UserLoginState.getUserInfo().userid;
			}
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("videoBean.to_user_id", videoInfo.issueUserId);
			map.put("videoBean.user_id", userId);
			RequestEntity requestEntity = new RequestEntity("addFollow.do",	map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
				@Override
				public void onRequestPrepared() {
				}
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					ToastUtil.showToast(context, "关注成功");
					followbtn.setText("已关注");
					videoInfo.isFollow = "1";
					followbtnSign.setVisibility(View.GONE);
					// followNum is numeric, so it is increased in place and shown again, while
					// isFollow is kept as the string "1".
					videoInfo.followNum++;
					followNumTV.setText("粉丝："+videoInfo.followNum);
				}
			});
			apiCaller.call(requestEntity,context);
		}
	}
	/**
	 * Mirror of addFollow: on success the record is marked unfollowed and the fan count drops by
	 * one.
	 */
	private void cancelFollow() {
		int userId = 0;
		if(UserLoginState.getUserInfo()!=null){
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("videoBean.to_user_id", videoInfo.issueUserId);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("cancelFollow.do",	map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "取消关注");
				videoInfo.isFollow = "0";
				followbtn.setText("关注");
				followbtnSign.setVisibility(View.VISIBLE);
				videoInfo.followNum--;
				followNumTV.setText("粉丝："+videoInfo.followNum);
			}
		});
		apiCaller.call(requestEntity,context);
	}
	/**
	 * Fetches the detail record for videoid; the response is parsed into videoInfo, comments are
	 * requested and setVideoInfo fills the views and starts playback.
	 */
	private void getVideoDatail() {
		int userId = 0;
		if(UserLoginState.getUserInfo()!=null){
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("videoBean.id", videoid);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("videoDetailInfo.do",map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String videoInfoStr = JsonUtil.getJsonValueByKey(result,"videoInfo");
				videoInfo = JsonUtil.toObject(videoInfoStr, VideoInfo.class);
				// Comments are requested before the views are filled; getVideoComment itself sends
				// nothing when videoInfo is null.
				getVideoComment();
				if(videoInfo != null) {
					setVideoInfo(videoInfo);
				}
			}
		});
		apiCaller.call(requestEntity,context);
	}
	/**
	 * 收藏
	 */
	private void addVideoCollect() {
		int userId = 0;
		if(UserLoginState.getUserInfo()!=null){
			userId = UserLoginState.getUserInfo().userid;
		}
		if(videoInfo==null){
			ToastUtil.showToast(context, "收藏失败啦~!");
			return;
		}
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("videoBean.id", videoid);
		map.put("videoBean.user_id", userId);
		map.put("videoBean.issueUserId", videoInfo.issueUserId);
		RequestEntity requestEntity = new RequestEntity("addVideoCollect.do",map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "收藏成功");
				collectBtn.setSelected(true);
			}
		});
		apiCaller.call(requestEntity,context);
	}
	/**
	 * 取消收藏
	 */
	private void cancelVideoCollect() {
		int userId = 0;
		if(UserLoginState.getUserInfo()!=null){
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("videoBean.id", videoid);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("cancelVideoCollect.do",map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "取消收藏");
				collectBtn.setSelected(false);
			}
		});
		apiCaller.call(requestEntity,context);
	}

	/**
	 * Creates the comment collections, finds the input box and sets the send button to act
	 * according to replyType.
	 */
	private void initComment() {
		replyData = new HashMap<Integer, List<VideoCommentReply>>();
		pinlTextView = (TextView) findViewById(R.id.start_show_detail_pinlun);
		commentLayout = (LinearLayout) findViewById(R.id.start_show_detail_comment_layout);
		commentList = new ArrayList<VideoComment>();
		inputBox = (InputBox) findViewById(R.id.start_show_detail_inputBoxId);
		addViewPager(inputBox.faceLayout.faceGridView.mViewPager);
		inputBox.sendCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				inputBox.hideSoftInput();
				switch (replyType) {
				case 1:
					commentContent = inputBox.getText();
					// Null or empty text keeps the box open with a toast; otherwise the box closes
					// and the comment is posted.
					if (commentContent==null||commentContent.equals("")) {
						ToastUtil.showToast(context, "内容不能为空");
					}else{
						inputBox.setVisibility(View.GONE);
						hudongLayout.setVisibility(View.VISIBLE);
						comment();
					}
					break;
				case 2://评论回复
					replyCommentContent = inputBox.getText();
					if (replyCommentContent==null||replyCommentContent.equals("")) {
						ToastUtil.showToast(context, "内容不能为空");
					}else{
						inputBox.setVisibility(View.GONE);
						hudongLayout.setVisibility(View.VISIBLE);
						// Type 2 sends the reply to the author of the comment at
						// replyCommentPosition.
						replyComment(commentList.get(replyCommentPosition).issueUserId);
					}
					
					break;
				case 3://评论回复的回复
					replyCommentContent = inputBox.getText();
					if (replyCommentContent==null||replyCommentContent.equals("")) {
						ToastUtil.showToast(context, "内容不能为空");
					}else{
						// Type 3 sends the reply to the author of the chosen reply, looked up
						// through both stored positions.
						replyComment(replyData.get(replyCommentPosition).get(replyCommentPosition2).replyUserId);
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Sizes the flag array to the current comment count with every row collapsed.
	 */
	private void initStatu() {
		statu = new int[commentList.size()];
		for (int i=0;i<statu.length;i++) {
			statu[i] = 0;
		}
	}
	/**
	 * Rebuilds each row from scratch; it runs after every page, reply fetch, collapse and posted
	 * reply, so row state lives in statu and replyData rather than in the views.
	 */
	private void initCommentView() {
		commentLayout.removeAllViews();
		int count = commentList.size();
		for (int i = 0; i < count; i++) {
			addCommentItem(commentList.get(i),i);
		}
	}
	
	/**
	 * 添加评论、
	 * @param mComment 评论内容
	 * @param i 列表位置
	 **/
	private void addCommentItem(final VideoComment mComment,final int i) {
		View itemView = getLayoutInflater().inflate(R.layout.comment_video_list_item, null);
		ImageView userIc = (ImageView) itemView.findViewById(R.id.comment_list_item_ico);
		TextView userNam = (TextView) itemView.findViewById(R.id.comment_list_item_name);
		TextView floorTv = (TextView) itemView.findViewById(R.id.comment_list_item_floorId);
		TextView timeTv = (TextView) itemView.findViewById(R.id.comment_list_item_time);
		TextView chatContent = (TextView) itemView.findViewById(R.id.comment_list_item_content);
		Button replyBtn = (Button) itemView.findViewById(R.id.comment_item_reply_btnId);
		final CheckBox replyDetailBtn = (CheckBox) itemView.findViewById(R.id.comment_item_reply_contentBtnid);
		DCListview listView = (DCListview) itemView.findViewById(R.id.comment_item_reply_listViewId);
		final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.comment_item_reply_progressBar1);
		
		// The nested list gets an adapter only once replies for index i have been loaded.
		if (replyData!=null&&replyData.get(i)!=null) {
			listView.setAdapter(new ReplyCommentAdapter(replyData.get(i),mComment.issueUserId,i));
		}
		// The check state is set before the listener is attached further down, so restoring an
		// expanded row does not fire a new reply fetch.
		if (statu[i]==1) {
			listView.setVisibility(View.VISIBLE);
			replyDetailBtn.setChecked(true);
		}else {
			listView.setVisibility(View.GONE);
		}
		try{
			userNam.setText(mComment.nickname);
			timeTv.setText(mComment.timeSpaceDesc);
			// The first row gets the highest number: with a total of 25, row 0 reads 25 and row 24
			// reads 1.
			floorTv.setText((totalCommentNum - i) + "楼");
			mImageFetcher.loadImage(mComment.head_img, userIc);
			chatContent.setText(inputBox.getHtmlContent(mComment.content));
			replyDetailBtn.setText("回复("+mComment.replyCount+")");
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		userIc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (mComment.is_fxs==1) {
					intent = new Intent(context, HairStylistPageActivity.class);
					intent.putExtra("id", mComment.comment_user_id);
					intent.putExtra("name", mComment.nickname);
					context.startActivity(intent);
				}else {
					intent = new Intent(context, MemberPageActivity.class);
					intent.putExtra("id", mComment.comment_user_id);
					context.startActivity(intent);
				}
			}
		});
		
		//点击回复按钮
		replyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(IsLogin.isLogin(context)){
					replyType = 2;
					replyCommentPosition = i;
					hudongLayout.setVisibility(View.GONE);
					inputBox.setVisibility(View.VISIBLE);
					inputBox.setHint("回复 "+mComment.nickname);
					inputBox.setEditFocus();
					inputBox.hideOrShowSoftInput();
				}
			}
		});
		//查看回复信息
		replyDetailBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking a row with replies shows the spinner, stores the index, fetches the
				// replies and marks the row expanded; the response redraws all rows. With zero
				// replies statu stays 0, so the next redraw shows it unchecked.
				if (isChecked) {
					if (mComment.replyCount>0) {
						progressBar.setVisibility(View.VISIBLE);
						replyCommentPosition = i;
						getReplycomment();
						statu[i] = 1;
					}
				}else{
					// Unchecking collapses the row by redrawing every row with the updated flag.
					statu[i] = 0;
					initCommentView();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(IsLogin.isLogin(context)){
					// Type 3 with both positions stored, so the send button can look up the chosen
					// reply's author.
					replyType = 3;
					replyCommentPosition = i;
					replyCommentPosition2 = position;
					hudongLayout.setVisibility(View.GONE);
					inputBox.setVisibility(View.VISIBLE);
					inputBox.setHint("回复 "+replyData.get(i).get(position).replyNickName);
					inputBox.setEditFocus();
					inputBox.hideOrShowSoftInput();
				}
			}
		});
		commentLayout.addView(itemView);
	}
	/**
	 * 添加赞
	 */
	private void addVideoPraise() {
		if (IsLogin.isLogin(context)&&videoInfo!=null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("videoBean.id", videoInfo.id);
			map.put("videoBean.user_id", UserLoginState.getUserInfo().userid);
			map.put("videoBean. issueUserId", videoInfo.issueUserId);
			RequestEntity requestEntity = new RequestEntity("addVideoPraise.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
				@Override
				public void onRequestPrepared() {
				}
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					loveAnimation();
					int num = Integer.parseInt(videoInfo.praise_num)+1;
					videoInfo.praise_num = String.valueOf(num);
					likeBtn.setEnabled(false);
					likeImg.setSelected(true);
					likeTv.setSelected(true);
				}
				@Override
				public void onResponseFailed(String result) {
					ToastUtil.showToast(context, "喜欢失败!");
					super.onResponseFailed(result);
				}
			});
			apiCaller.call(requestEntity, context);
		}
	}
	
	
	private View comentMoreBtn,moreCommentProgressBar;
	/**
	 * 获取评论列表
	 */
	private void getVideoComment() {
		if(videoInfo!=null){
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("videoBean.id", videoInfo.id);
			map.put("pageNo", page);
			map.put("pageSize", 10);
			RequestEntity requestEntity = new RequestEntity("getVideoComment.do",map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
				@Override
				public void onRequestPrepared() {
					if(moreCommentProgressBar != null) {
						moreCommentProgressBar.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					
					// The total is parsed from the response; a missing or non-numeric value throws
					// inside the callback.
					totalCommentNum = Integer.parseInt(JsonUtil.getJsonValueByKey(result,"total"));
					String commentStr = JsonUtil.getJsonValueByKey(result, "list");
					commentList.addAll(JsonUtil.toObjectList(commentStr, VideoComment.class));
					pinlTextView.setText("评论(" + String.valueOf(totalCommentNum) + ")");
					if(commentList != null && !commentList.isEmpty()) {
						initStatu();
						initCommentView();
					}
					moreCommentProgressBar.setVisibility(View.GONE);
					if(commentList!= null && totalCommentNum > commentList.size()) {
						comentMoreBtn.setVisibility(View.VISIBLE);
					}else {
						comentMoreBtn.setVisibility(View.GONE);
					}
				}
			});
			apiCaller.call(requestEntity,context);
		}
		
	}
	
	/**
	 * The index is copied into a final local so a later tap that changes replyCommentPosition does
	 * not send this response to another row. Up to 100 replies are fetched in a single page; an
	 * empty result leaves any earlier entry in place.
	 */
	private void getReplycomment() {
		final int commentPosition = replyCommentPosition;
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("videoBean.id", videoInfo.id);
		map.put("videoBean.comment_id", commentList.get(replyCommentPosition).id);
		map.put("pageSize",100);
		map.put("pageNo",1);
		RequestEntity requestEntity = new RequestEntity("getVideoCommentReply.do",map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}
			@Override
			public void onResponseSuccess(String result) {
				String res = JsonUtil.getJsonValueByKey(result, "list");
				List<VideoCommentReply> replyCommentList = JsonUtil.toObjectList(res, VideoCommentReply.class);
				if (replyCommentList!=null&&!replyCommentList.isEmpty()) {
					replyData.put(commentPosition, replyCommentList);
				}
				initCommentView();
			}
		});
		apiCaller.call(requestEntity,context);
	}
	/**
	 * 添加评论
	 */
	private void comment() {
		if(IsLogin.isLogin(context)&&videoInfo!=null){
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("videoBean.id", videoInfo.id);
			map.put("videoBean.content", commentContent);
			map.put("videoBean.user_id", UserLoginState.getUserInfo().userid);
			map.put("videoBean. issueUserId", videoInfo.issueUserId);
			map.put("videoBean.systype", "android");
			RequestEntity requestEntity = new RequestEntity("addVideoComment.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
				@Override
				public void onRequestPrepared() {
				}
				@Override
				public void onResponseSuccess(String result) {
					ToastUtil.showToast(context, "评论成功");
					commentList.clear();
					page = 1;
					getVideoComment();
					inputBox.cleanEditText();
					hudongLayout.setVisibility(View.VISIBLE);
				}
				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					inputBox.setVisibility(View.VISIBLE);
				}
			});
			apiCaller.call(requestEntity, context);
		}
	}
	/**
	 * 回复评论
	 */
	private void replyComment(final int comment_user_id) {
		if(IsLogin.isLogin(context)){
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("videoBean.id", videoInfo.id);
			map.put("videoBean.comment_id", commentList.get(replyCommentPosition).id);
			map.put("videoBean.comment_user_id", comment_user_id);
			map.put("videoBean.reply_user_id", UserLoginState.getUserInfo().userid);//回复人ID
			map.put("videoBean.content", replyCommentContent);
			map.put("videoBean.systype", "android");
			RequestEntity requestEntity = new RequestEntity("addVideoCommentReply.do",map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
				@Override
				public void onRequestPrepared() {
				}
				@Override
				public void onResponseSuccess(String result) {
					ToastUtil.showToast(context, "回复成功");
					commentList.get(replyCommentPosition).replyCount++;
					inputBox.cleanEditText();
					initCommentView();
				}
				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					inputBox.setVisibility(View.VISIBLE);
					hudongLayout.setVisibility(View.GONE);
				}
			});
			apiCaller.call(requestEntity,context);
		}
	}
	@Override
	protected void onActivityResult(int requsetCode, int resultCode, Intent data) {
		super.onActivityResult(requsetCode, resultCode, data);
		if (requsetCode == SEND_GIF) { // 赠送
			if (resultCode == 2) {
				sendRose();
			} else if (resultCode == 3) {
				sendBomb();
			}
		}
		// Any returned data restores the player position from its "position" extra, defaulting to
		// 0.
		if (data != null) {
			videoPlayLayout.setCurrentPosition(data.getIntExtra("position", 0));
		}
	}
	/**
	 * 点赞动画
	 */
	private void loveAnimation() {
		giftView.setImageResource(R.drawable.hart);
		Utils.starLoveAnimation(context, giftView);
	}
	/**
	 * 送玫瑰
	 */
	private void sendRose() {
		giftView.setImageResource(R.drawable.rose);
		Utils.starSendGiftAnimation(context, giftView, giftBox);
	}
	/**
	 * 扔炸弹
	 */
	private void sendBomb() {
		giftView.setImageResource(R.drawable.bomb);
		Utils.starSendGiftAnimation(context, giftView, giftBox);
	}
	
	
	/**
	 * Adapter for one comment's replies: id is that comment author's user id and index is the
	 * comment's position in commentList. getItem and getItemId return fixed values, so clicks rely
	 * on the position alone.
	 */
	private class ReplyCommentAdapter extends BaseAdapter {
		private int id;
		private List<VideoCommentReply> data;
		private int index;
		public ReplyCommentAdapter(List<VideoCommentReply> data,int id,int index) {
			this.data = data;
			this.id = id;
			this.index = index;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A new row is inflated on each call instead of reusing the recycled view.
			View view = getLayoutInflater().inflate(R.layout.video_reply_comment_listview_item, null);
			TextView textView = (TextView) view.findViewById(R.id.reply_comment_list_item_content);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			Intent intent ;
			if (data.get(position).replyIsFxs!=1) {
				 intent = new Intent(context, MemberPageActivity.class);
				 intent.putExtra("id", data.get(position).replyUserId);
			}else {
				intent = new Intent(context, HairStylistPageActivity.class);
				intent.putExtra("id", data.get(position).replyUserId);
				intent.putExtra("name", data.get(position).replyNickName);
			}
			// The replier's name becomes a link that opens their member or stylist page.
			builder.append(data.get(position).replyNickName);
			int lengthIndex  = builder.length();
			builder.setSpan(new MyClickableSpan(Color.parseColor("#00bd9c"), context,intent)
				, 0,lengthIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// A reply aimed at someone other than the comment author reads "A 回复 B:" with both
			// names linked; otherwise it reads "A:".
			if (id!=data.get(position).toReplyUserId) {
				if (data.get(position).toReplyIsFxs!=1) {
					intent = new Intent(context, MemberPageActivity.class);
					intent.putExtra("id", data.get(position).toReplyUserId);
				}else {
					intent = new Intent(context, HairStylistPageActivity.class);
					intent.putExtra("id", data.get(position).toReplyUserId);
					intent.putExtra("name", data.get(position).toReplyNickName);
				}
				builder.append(" 回复 ");
				int tempLengthIndex = builder.length();
				builder.append(data.get(position).toReplyNickName+":");
				// The link ends before the colon: with names "Amy" and "Bo", Amy spans 0 to 3, the
				// separator brings the length to 7, and after "Bo:" the length is 10, so the
				// second link covers 7 to 9.
				lengthIndex = builder.length() - 1;
				builder.setSpan(new MyClickableSpan(Color.parseColor("#00bd9c"), context, intent)
				  , tempLengthIndex,lengthIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				builder.append(":");
			}
			builder.append(inputBox.getHtmlContent(data.get(position).reply_content));
			// ClickableSpan links only get taps when the TextView has a LinkMovementMethod.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(builder);
			// Tapping a reply row sets type 3 with this comment's index and the reply's position,
			// then opens the input box addressed to that replier.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(IsLogin.isLogin(context)){
						replyType = 3;
						replyCommentPosition = index;
						replyCommentPosition2 = position;
						hudongLayout.setVisibility(View.GONE);
						inputBox.setVisibility(View.VISIBLE);
						inputBox.setHint("回复"+replyData.get(index).get(position).replyNickName);
						inputBox.setEditFocus();
						inputBox.hideOrShowSoftInput();
					}
				}
			});
			return view;
		}
	}
	
}
