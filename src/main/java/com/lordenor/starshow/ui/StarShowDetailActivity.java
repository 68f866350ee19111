/*
 * Shows one hairstyle show in detail: its pictures, the linked stylist, vote, comment and gift
 * counts, hair attributes, and the first three comments with expandable replies. onCreate takes
 * either a serialized show or just a show id from the intent. getData then fetches the detail
 * bundle, and its success handler fills the shared fields fxsInfo, showInfo and commentList that
 * later actions read. Votes, collects, replies, follows and deletions each post one request and,
 * on success, patch local counters or rebuild the comment rows instead of refetching; a new
 * comment instead triggers a quiet reload. Gift results come back through onActivityResult and
 * only bump the displayed gift total with an animation.
 */
package com.lordenor.starshow.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.share.ShareActivity;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.hairfriendcircle.entity.MyFriend;
import com.lordenor.hairfriendcircle.ui.ChatDetailActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.model.City;
import com.lordenor.starshow.entity.Comment;
import com.lordenor.starshow.entity.FxsInfo;
import com.lordenor.starshow.entity.ReplyComment;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.starshow.entity.ShowMap;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.user.entity.PackagerInfo;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.user.ui.MoreCommentActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.utils.Utils.DialogCallBack;
import com.lordenor.view.DCListview;
import com.lordenor.view.InputBox;
import com.lordenor.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for all its tap targets and as the animation listener for both phases
 * of the coin animation.
 */
public class StarShowDetailActivity extends BaseActivity implements OnClickListener, AnimationListener {
	private CityOper cityOper;
	private View yuYueView;
	private ImageView yuYueSign;
	private TextView yuYueBtn;
	// 相关发型师控件
	private TextView guanlianFXSNameTextView;
	private ImageView collectBtn;// 标题栏
	private View hudongView;// 互动的父view
	private View relationFxsView;// 相关发型师父view
	private ImageView icoSmartImageView;
	private TextView creatTimeText;
	private TextView locationText;
	private TextView pinlTextView;
	private TextView piao_countTextView;
	private TextView dp_countTextView;
	private TextView rose_countTextView;
	private View releaseNameView;// 发布者信息
	private TextView csName;
	private InputBox inputBox;
	private ImageView goHome;
	/**
	 * Show id sent by the detail, interaction and delete requests; it stays -1 when the intent
	 * carries neither a show object nor a showid extra.
	 */
	private int id;
	private int dbTotalCount;
	private StarShow2 starShow;
	private MyViewPager myViewPager;
	private List<ShowFile> showpicfile;// 显示图片信息
	private FxsInfo fxsInfo;
	private PackagerInfo packageInfo;
	/**
	 * Detail returned by getData; it stays null until the first success, which is why onResume and
	 * several click paths check it before use.
	 */
	private ShowMap showInfo;
	private RadioGroup faceRadioGroup;
	private RadioButton face_4;
	private RadioGroup hairLengthRadioGroup;
	private RadioButton hairLength_4;
	private RadioGroup hairqualityRadioGroup;
	private RadioGroup hairStyleRadioGroup;
	private RadioGroup hairStyleRadioGroup2;
	private ImageView hudong1_img;
	private View hudong1;
	private View giftBox;
	/**
	 * Counts parsed from showInfo's strings; vote and comment successes raise them locally without
	 * a reload.
	 */
	private int piao_count;
	private int rose_count;
	private int bomb_count;
	private int dp_count;
	private TextView titleTv;
	private ImageView giftImage;
	/**
	 * Roses plus bombs, shown together in the rose counter; sendRose and sendBomb each add one.
	 */
	private int giftCount;
	private Button comentMoreBtn;
	private ScrollView scrollView;
	private LinearLayout commentLayout;
	private List<Comment> commentList;
	/**
	 * One flag per visible comment row (at most three), 1 when that row's reply list is expanded;
	 * initStatu rebuilds it after comments load or one is deleted.
	 */
	private int[] replyShown;
	/**
	 * Fetched replies cached by row position, not by comment id, so it has to be cleared whenever
	 * a deletion shifts the rows.
	 */
	private HashMap<Integer, List<ReplyComment>> replyData;
	/**
	 * Row targeted by the next reply send or reply fetch; it is set by a row's reply button or by
	 * its expand checkbox.
	 */
	private int replyCommentPosition;
	private TextView hairDes;
	/**
	 * Kept so a previous collect toast can be cancelled before the next success shows its own.
	 */
	private Toast toast;
	/**
	 * Captured when interactive() sends, so the value at send time picks the UI update: 1 is a
	 * vote, 6 is a collect. Comments use 5 but go through comment().
	 */
	private int commentType;
	private String commentContent;
	private String replyCommentContent;
	// 1:发表评论，2:回复评论
	private int replyType = 1;
	// 送礼页面请求码
	private final int SEND_GIF = 10;
	private final String defaultShreText = "我在秀吧里秀出新发型，竞选示例秀场，欢迎大家来投票。";

	/**
	 * Intent extras decide the load. A serialized show under data wins, its pictures show at once,
	 * and getData(1) runs. Otherwise a showid such as 42 leads to getData(2), which also loads the
	 * pictures. With neither extra, id stays -1 and nothing is requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startshow_detail);
		// Avatars show the bundled head icon while they load.
		mImageFetcher.setLoadingImage(R.drawable.head_icon);
		starShow = (StarShow2) getIntent().getSerializableExtra("data");
		id = getIntent().getIntExtra("showid", -1);
		replyData = new HashMap<Integer, List<ReplyComment>>();
		initView();
		// event attaches listeners to the views that initView looked up, so it must run after it.
		event();
		if (starShow != null) {
			id = starShow.id;
			setValue(starShow.showpicfile);
			getData(1);
		}else if(id!=-1){
			getData(2);
		}

	}

	/**
	 * Looks up every view, makes the hair attribute groups display-only, and adds a hidden,
	 * centered overlay image that the heart and gift animations use.
	 */
	public void initView() {
		super.initView();
		cityOper = new CityOper(context);

		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);

		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText(getResources().getString(R.string.starshow_detail_title));

		collectBtn = (ImageView) findViewById(R.id.right_image);
		collectBtn.setBackgroundResource(R.drawable.selector_share_icon);
		collectBtn.setVisibility(View.VISIBLE);

		relationFxsView = findViewById(R.id.start_show_detail_relation_fxsId);
		inputBox = (InputBox) findViewById(R.id.start_show_detail_inputBoxId);

		hudongView = findViewById(R.id.layout_hudongId);
		icoSmartImageView = (ImageView) findViewById(R.id.start_show_detail_ico);
		myViewPager = (MyViewPager) findViewById(R.id.start_show_detail_myViewPagerId);
		creatTimeText = (TextView) findViewById(R.id.start_show_detail_creatTimeId);
		locationText = (TextView) findViewById(R.id.start_show_detail_locationId);
		piao_countTextView = (TextView) findViewById(R.id.start_show_detail_piaoshu);
		dp_countTextView = (TextView) findViewById(R.id.start_show_detail_dianp);
		rose_countTextView = (TextView) findViewById(R.id.start_show_detail_rose);
		releaseNameView = findViewById(R.id.start_show_detail_l1);
		csName = (TextView) findViewById(R.id.start_show_detail_name);
		pinlTextView = (TextView) findViewById(R.id.start_show_detail_pinlun);

		guanlianFXSNameTextView = (TextView) findViewById(R.id.start_show_detail_hair_man_name);
		yuYueBtn = (TextView) findViewById(R.id.start_show_detail_yuyue_btn);
		yuYueView = findViewById(R.id.start_show_detail_yuyue_viewId);
		yuYueSign = (ImageView) findViewById(R.id.start_show_detail_yuyue_signId);

		yuYueBtn.setText("加关注");
		yuYueSign.setImageResource(R.drawable.user_addsign);
		hudong1_img = (ImageView) findViewById(R.id.hudong_1_btn);
		hudong1 = findViewById(R.id.hudong_1);
		giftBox = findViewById(R.id.hudong_4_giftBox);
		comentMoreBtn = (Button) findViewById(R.id.start_show_detail_comment_more_bt);
		commentLayout = (LinearLayout) findViewById(R.id.start_show_detail_comment_layout);

		commentList = new ArrayList<Comment>();
		scrollView = (ScrollView) findViewById(R.id.start_show_detail_scrollViewId);
		hairDes = (TextView) findViewById(R.id.start_show_detail_descriptionId);
		faceRadioGroup = (RadioGroup) findViewById(R.id.hairstyle_layout_radioGroup_face);
		hairqualityRadioGroup = (RadioGroup) findViewById(R.id.hairstyle_layout_radioGroup_hairquality);
		hairStyleRadioGroup = (RadioGroup) findViewById(R.id.hairstyle_layout_radioGroup_style);
		hairStyleRadioGroup2 = (RadioGroup) findViewById(R.id.hairstyle_layout_radioGroup_style2);
		hairLengthRadioGroup = (RadioGroup) findViewById(R.id.hairstyle_layout_radioGroup_hairLength);
		face_4 = (RadioButton) findViewById(R.id.hairstyle_layout_radioGroup_face_4);
		hairLength_4 = (RadioButton) findViewById(R.id.hairstyle_layout_radioGroup_hairLength_4);
		// The radio groups only display the show's attributes, so the groups and their buttons
		// ignore taps.
		setGroupUnclickable(faceRadioGroup);
		setGroupUnclickable(hairqualityRadioGroup);
		setGroupUnclickable(hairStyleRadioGroup);
		setGroupUnclickable(hairStyleRadioGroup2);
		setGroupUnclickable(hairLengthRadioGroup);
		face_4.setClickable(false);
		hairLength_4.setEnabled(false);
		addViewPager(inputBox.faceLayout.faceGridView.mViewPager);

		// giftImage sits over the whole content, centered, and stays invisible until Utils
		// animates it.
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		giftImage = new ImageView(context);
		addContentView(giftImage, params);
		giftImage.setVisibility(View.INVISIBLE);

	}

	/**
	 * Turns off clicks on the group and on each direct child; deeper nested children are not
	 * reached.
	 */
	private void setGroupUnclickable(RadioGroup group) {
		group.setClickable(false);
		for (int i = 0; i < group.getChildCount(); i++) {
			group.getChildAt(i).setClickable(false);
		}
	}

	/**
	 * Any touch above the top edge of the open input box closes it, hides the keyboard, and brings
	 * back the interaction bar and the stylist row. The event is still passed on afterwards, so
	 * the touched view also receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int[] location = new int[2];
		inputBox.getLocationInWindow(location);
		if (ev.getY() < location[1] && inputBox.getVisibility() == View.VISIBLE) {
			inputBox.setVisibility(View.GONE);
			hudongView.setVisibility(View.VISIBLE);
			inputBox.hideSoftInput();
			relationFxsView.setVisibility(View.VISIBLE);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Runs on every return to the screen, for example after a login elsewhere. Once showInfo
	 * exists, it refreshes the collect and vote state. It also swaps the right title button
	 * between the delete icon for the show's author and the collect icon for everyone else.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否登陆，是否收藏或者赞
		if (UserLoginState.getUserInfo() != null && showInfo != null) {
			isCollectStartShow();
			isExistVote();
		}
		if (UserLoginState.getUserInfo() != null && showInfo != null && UserLoginState.getUserInfo().userid == Integer.parseInt(showInfo.issueUserId)) {
			collectBtn.setBackgroundResource(R.drawable.selector_dele_icon);
		} else {
			collectBtn.setBackgroundResource(R.drawable.selectortop_collect_icon_);
		}

	}

	/**
	 * Routes the interaction bar, the title button, the stylist links, the more-comments button
	 * and the send button to onClick.
	 */
	@Override
	public void event() {
		super.event();
		yuYueView.setOnClickListener(this);
		guanlianFXSNameTextView.setOnClickListener(this);
		releaseNameView.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		comentMoreBtn.setOnClickListener(this);
		icoSmartImageView.setOnClickListener(this);
		inputBox.sendCommentBtn.setOnClickListener(this);
		findViewById(R.id.hudong_1).setOnClickListener(this);
		findViewById(R.id.hudong_2).setOnClickListener(this);
		findViewById(R.id.hudong_3).setOnClickListener(this);
		findViewById(R.id.hudong_4).setOnClickListener(this);

	}

	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	/**
	 * Parses the show's picture list JSON and hands it to the pager together with the screen width
	 * in pixels.
	 */
	private void setValue(String showpics) {
		super.setValue();
		showpicfile = JsonUtil.toObjectList(showpics, ShowFile.class);
		int diaplayWidth = getWindowManager().getDefaultDisplay().getWidth();
		myViewPager.setContent(showpicfile, diaplayWidth);

	}

	// 获取互动数据后
	private void setInteractiveInfo() {
		// Fills the vote, comment, gift, date and city fields from showInfo and starts the collect
		// and vote lookups. Any exception outside the inner count parsing, such as a non-numeric
		// author id, is treated as a removed show: a toast appears and the screen finishes.
		try {

			isCollectStartShow();
			isExistVote();
			// 判断是否为自己发的秀
			if (UserLoginState.getUserInfo() != null && UserLoginState.getUserInfo().userid == Integer.parseInt(showInfo.issueUserId)) {
				collectBtn.setBackgroundResource(R.drawable.selector_dele_icon);
			}
			setFollow();
			// A bad count only stops the remaining parses here. Counts already parsed keep their
			// new values and the rest keep their old ones, which are zero on the first load.
			try {
				piao_count = Integer.parseInt(showInfo.piao_count);
				rose_count = Integer.parseInt(showInfo.rose_count);
				bomb_count = Integer.parseInt(showInfo.bomb_count);
				dp_count = Integer.parseInt(showInfo.dp_count);
			} catch (Exception e) {
				e.getStackTrace();
			}
			piao_countTextView.setText(showInfo.piao_count);
			dp_countTextView.setText(showInfo.dp_count);
			// Roses and bombs share one counter: rose_count 4 and bomb_count 2 display 6.
			giftCount = rose_count + bomb_count;
			rose_countTextView.setText(String.valueOf(giftCount));
			pinlTextView.setText("评论(" + showInfo.dp_count + ")");
			creatTimeText.setText(showInfo.createtime);
			// 处理地区
			City city = cityOper.findById(showInfo.cityid);
			// City names come from the local city table; an unknown city id leaves the location
			// text as it was.
			if (city != null) {
				locationText.setText(city.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(context, "图片已被删除");
			finish();
		}
	}

	/**
	 * Maps the numeric attribute codes in showInfo onto the read-only radio groups: hair type 1 to
	 * 4, face 0 to 3, quality 0 to 2, and style 1 to 6, with styles 4 to 6 in a second group. A
	 * code outside its range leaves that group unchanged. A missing or non-numeric code, or a null
	 * showInfo, stops at that switch and skips the rest, because one catch wraps them all.
	 */
	private void setHairProperty() {
		try {
			hairDes.setText(showInfo.content);
			// An empty description is replaced by a fixed fallback text.
			if (hairDes.getText().toString().equals("")) {
				hairDes.setText("这家伙太懒了~");
			}
			switch (Integer.parseInt(showInfo.hairtype)) {
			case 1:
				hairLengthRadioGroup.check(R.id.hairstyle_layout_radioGroup_hairLength_1);
				break;
			case 2:
				hairLengthRadioGroup.check(R.id.hairstyle_layout_radioGroup_hairLength_2);
				break;
			case 3:
				hairLengthRadioGroup.check(R.id.hairstyle_layout_radioGroup_hairLength_3);
				break;
			case 4:
				// The fourth length option, like the fourth face option below, is checked on the
				// button itself rather than through its group.
				hairLength_4.setChecked(true);
				break;
			}

			switch (Integer.parseInt(showInfo.face)) {
			case 0:
				faceRadioGroup.check(R.id.hairstyle_layout_radioGroup_face_1);
				break;
			case 1:
				faceRadioGroup.check(R.id.hairstyle_layout_radioGroup_face_2);
				break;
			case 2:
				faceRadioGroup.check(R.id.hairstyle_layout_radioGroup_face_3);
				break;
			case 3:
				face_4.setChecked(true);
				break;
			}

			switch (Integer.parseInt(showInfo.hairquality)) {
			case 0:
				hairqualityRadioGroup.check(R.id.hairstyle_layout_radioGroup_hairquality_1);
				break;
			case 1:
				hairqualityRadioGroup.check(R.id.hairstyle_layout_radioGroup_hairquality_2);
				break;
			case 2:
				hairqualityRadioGroup.check(R.id.hairstyle_layout_radioGroup_hairquality_3);
				break;
			}

			switch (Integer.parseInt(showInfo.hairstyle)) {
			case 1:
				hairStyleRadioGroup.check(R.id.hairstyle_layout_radioGroup_style_1);
				break;
			case 2:
				hairStyleRadioGroup.check(R.id.hairstyle_layout_radioGroup_style_2);
				break;
			case 3:
				hairStyleRadioGroup.check(R.id.hairstyle_layout_radioGroup_style_3);
				break;
			case 4:
				hairStyleRadioGroup2.check(R.id.hairstyle_layout_radioGroup_style_4);
				break;
			case 5:
				hairStyleRadioGroup2.check(R.id.hairstyle_layout_radioGroup_style_5);
				break;
			case 6:
				hairStyleRadioGroup2.check(R.id.hairstyle_layout_radioGroup_style_6);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setPackageInfo() {

	}

	/**
	 * Deletes the show by id. On success the caller receives result code 1 and this screen closes.
	 */
	private void delStarShow() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		RequestEntity requestEntity = new RequestEntity(URLUtils.DELETE_HAIRSTARSHOW, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(StarShowDetailActivity.this.context, "删除成功");
				setResult(1);
				finish();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Deletes a comment by its server id, then removes it from commentList by row position.
	 * Because replyData is keyed by position, every cached reply list is dropped and the expand
	 * flags reset before the rows are rebuilt. With five comments, deleting row 0 makes the rows
	 * show the old comments 1, 2 and 3.
	 */
	private void delComment(int commentId, final int position) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", commentId);
		RequestEntity requestEntity = new RequestEntity(URLUtils.DELETE_COMMENT, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(StarShowDetailActivity.this.context, "删除成功");
				commentList.remove(position);
				replyData.clear();
				initStatu();
				initCommentView();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * loadMode 1:已有秀数据，2:只有秀id，需加载图片，3:发表评论后刷新（不显示加载框）
	 * 
	 * @param loadMode
	 */

	private void getData(final int loadMode) {
		// A logged-out viewer sends user id 0.
		int userid = 0;
		if (UserLoginState.getUserInfo() != null) {
			userid = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("userid", userid);
		RequestEntity requestEntity = new RequestEntity(URLUtils.SEARCH_STARSHOW_DETAIL, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				if (loadMode != 3) {
					super.onRequestPrepared();
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				// Each of the four sections is parsed into its own field, replacing the previous
				// values; commentList is replaced, not merged.
				super.onResponseSuccess(result);
				String fxsInfoStr = JsonUtil.getJsonValueByKey(result, "fxsInfo");
				String showInfoStr = JsonUtil.getJsonValueByKey(result, "showMap");
				String commentStr = JsonUtil.getJsonValueByKey(result, "commentList");
				String packageInfoStr = JsonUtil.getJsonValueByKey(result, "packageInfo");
				fxsInfo = JsonUtil.toObject(fxsInfoStr, FxsInfo.class);
				showInfo = JsonUtil.toObject(showInfoStr, ShowMap.class);
				packageInfo = JsonUtil.toObject(packageInfoStr, PackagerInfo.class);
				commentList = JsonUtil.toObjectList(commentStr, Comment.class);
				// Without a linked stylist the name shows a placeholder, and the avatar and
				// stylist links do nothing because onClick checks fxsInfo.
				if (fxsInfo != null) {
					guanlianFXSNameTextView.setText(fxsInfo.nickname);
					csName.setText(fxsInfo.nickname);

					// An empty avatar URL falls back to the bundled head icon, rounded.
					if (fxsInfo.head_img == null || fxsInfo.head_img.equals("")) {
						icoSmartImageView.setImageBitmap(Utils.toRoundBitmap(StarShowDetailActivity.this.context, R.drawable.head_icon));
					} else {
						if (icoSmartImageView != null && fxsInfo.head_img != null && mImageFetcher != null) {
							mImageFetcher.loadImage(fxsInfo.head_img, icoSmartImageView, true);
						}
					}

				} else {
					guanlianFXSNameTextView.setText("无");
				}
				if (packageInfo != null) {
					setPackageInfo();
				}
				if (showInfo != null) {
					setInteractiveInfo();

				}
				// This is called even when showInfo is null; setHairProperty's own catch absorbs
				// that case.
				setHairProperty();
				// Mode 2 started with only an id, so the pictures have to come from this response.
				if (loadMode == 2 && showInfo != null) {
					setValue(showInfo.showpicfile);
				}

				// An empty or missing list leaves the old rows in place. A list longer than three
				// shows the more-comments button, which nothing here hides again.
				if (commentList != null && !commentList.isEmpty()) {
					initStatu();
					initCommentView();
					if (commentList.size() > 3) {
						comentMoreBtn.setVisibility(View.VISIBLE);
					}
				}
				// Returns the scroll to the top after the content height has changed.
				scrollView.scrollTo(0, 0);
				scrollView.smoothScrollTo(0, 0);
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Sizes the expand flags to the number of visible rows, capped at three, all collapsed: five
	 * comments give length 3, two give length 2. It must run before initCommentView, which indexes
	 * replyShown by row.
	 */
	private void initStatu() {
		int count;
		if (commentList.size() > 3) {
			count = 3;
		} else {
			count = commentList.size();
		}
		replyShown = new int[count];
		for (int i = 0; i < replyShown.length; i++) {
			replyShown[i] = 0;
		}

	}

	/**
	 * Rebuilds the visible rows from scratch by clearing the layout and adding up to the first
	 * three comments. Every change to replies or expansion is shown by calling it again.
	 */
	private void initCommentView() {
		commentLayout.removeAllViews();
		int count;
		if (commentList.size() > 3) {
			count = 3;
		} else {
			count = commentList.size();
		}
		for (int i = 0; i < count; i++) {
			addCommentItem(commentList.get(i), i);
		}
	}

	/**
	 * Builds one comment row and wires its avatar, reply, delete and expand controls. position is
	 * the row index shared by replyShown, replyData and commentList.
	 */
	private void addCommentItem(final Comment mComment, final int position) {
		View itemView = getLayoutInflater().inflate(R.layout.comment_video_list_item, null);
		ImageView userIc = (ImageView) itemView.findViewById(R.id.comment_list_item_ico);
		TextView userNam = (TextView) itemView.findViewById(R.id.comment_list_item_name);
		TextView timeTv = (TextView) itemView.findViewById(R.id.comment_list_item_time);
		TextView chatContent = (TextView) itemView.findViewById(R.id.comment_list_item_content);
		Button replyBtn = (Button) itemView.findViewById(R.id.comment_item_reply_btnId);
		TextView floorTv = (TextView) itemView.findViewById(R.id.comment_list_item_floorId);
		final CheckBox replyDetailBtn = (CheckBox) itemView.findViewById(R.id.comment_item_reply_contentBtnid);
		final DCListview listView = (DCListview) itemView.findViewById(R.id.comment_item_reply_listViewId);
		final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.comment_item_reply_progressBar1);
		floorTv.setVisibility(View.GONE);
		// Only the comment's own author gets the delete button.
		if (UserLoginState.getUserInfo() != null && UserLoginState.getUserInfo().userid == mComment.user_id) {
			Button deleBtn = (Button) itemView.findViewById(R.id.comment_item_dele_btnId);
			deleBtn.setVisibility(View.VISIBLE);
			deleBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delComment(mComment.id, position);
				}
			});
		}

		// Cached replies for this row, if there are any, are attached before the expand state is
		// applied.
		if (replyData.get(position) != null) {
			listView.setAdapter(new ReplyCommentAdapter(replyData.get(position)));
		}

		// The checkbox is checked here before its listener is set below, so restoring an expanded
		// row does not trigger another reply fetch.
		if (replyShown[position] == 1) {
			listView.setVisibility(View.VISIBLE);
			replyDetailBtn.setChecked(true);
		} else {
			listView.setVisibility(View.GONE);
		}

		try {
			userNam.setText(mComment.nickname);
			timeTv.setText(mComment.createtime);
			chatContent.setText(inputBox.getHtmlContent(mComment.content));
			replyDetailBtn.setText("回复(" + mComment.replyCount + ")");
			mImageFetcher.loadImage(mComment.head_img, userIc);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Visibility is read again from the checkbox, which by now matches replyShown.
		if (replyDetailBtn.isChecked()) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}
		if (replyData.get(position) != null) {
			listView.setAdapter(new ReplyCommentAdapter(replyData.get(position)));
		}

		// Stylist commenters (is_fxs 1) open the stylist page with id and name; all others open
		// the member page with the id only.
		userIc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pageIntent;
				if (mComment.is_fxs != 1) {
					pageIntent = new Intent(StarShowDetailActivity.this, MemberPageActivity.class);
					pageIntent.putExtra("id", mComment.user_id);
				} else {
					pageIntent = new Intent(StarShowDetailActivity.this, HairStylistPageActivity.class);
					pageIntent.putExtra("id", mComment.user_id);
					pageIntent.putExtra("name", mComment.nickname);
				}
				startActivity(pageIntent);
			}
		});
		// Switches the input box to reply mode for this row; the send branch in onClick reads
		// replyType and replyCommentPosition.
		replyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IsLogin.isLogin(StarShowDetailActivity.this.context)) {
					relationFxsView.setVisibility(View.GONE);
					replyType = 2;
					replyCommentPosition = position;
					hudongView.setVisibility(View.GONE);
					inputBox.setVisibility(View.VISIBLE);
					inputBox.setEditFocus();
					inputBox.hideOrShowSoftInput();
				}
			}
		});

		replyDetailBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Expanding a row with replyCount above 0 shows the spinner, fetches the replies
				// and marks the row expanded. The response rebuilds all rows, which also removes
				// the spinner. With no replies the box stays checked but nothing is shown.
				// Collapsing clears the flag and rebuilds the rows at once.
				if (isChecked) {
					if (mComment.replyCount > 0) {
						progressBar.setVisibility(View.VISIBLE);
						replyCommentPosition = position;
						getReplycomment();
						replyShown[position] = 1;
					}

				} else {
					replyShown[position] = 0;
					initCommentView();
				}
			}
		});

		commentLayout.addView(itemView);
	}

	/**
	 * Posts a vote or a collect for the current commentType. Nothing is sent unless a user is
	 * logged in and showInfo is loaded.
	 */
	private void interactive() {
		if (!IsLogin.isLogin(context)) {
			return;
		}
		if (showInfo == null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commentType", commentType);
		map.put("id", id);
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("touserid", showInfo.issueUserId);
		RequestEntity requestEntity = new RequestEntity(URLUtils.SEARCH_STARSHOW_DETAIL_HUDONG, map);
		final int actionType = commentType;
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				if (toast != null) {
					toast.cancel();
				}
				switch (actionType) {
				// A vote raises the local count, plays the heart animation, and disables the vote
				// button so this screen cannot send it twice.
				case 1:
					piao_count = piao_count + 1;
					piao_countTextView.setText(String.valueOf(piao_count));
					loveAnimation();
					hudong1_img.setSelected(true);
					hudong1.setEnabled(false);
					break;
				case 6:
					toast = Utils.CenterToast(StarShowDetailActivity.this.context, "收藏成功", Toast.LENGTH_LONG);
					collectBtn.setSelected(true);
					break;
				}

			}

			@Override
			public void onResponseFailed(String result) {
				// The failure body has to carry a numeric resultCode. Code 3 shows the
				// already-liked message; any other code shows the raw response.
				if (mDialog != null)
					mDialog.dismiss();
				int resCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
				switch (resCode) {

				case 3:
					ToastUtil.showToast(StarShowDetailActivity.this.context, "亲,你已喜欢了");
					break;
				default:
					ToastUtil.showToast(StarShowDetailActivity.this.context, "出错啦：" + result);
					break;
				}
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * 判断当前秀用户是否已收藏
	 */
	private void isCollectStartShow() {
		// Asks the server whether this user has collected the show and sets the collect button's
		// selected state to match; onClick uses that state to refuse a second collect. It reads
		// showInfo, so its callers run it only after a detail load.
		if (UserLoginState.getUserInfo() == null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", showInfo.id);
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("touserid", showInfo.issueUserId);
		RequestEntity requestEntity = new RequestEntity(URLUtils.IS_EXIST_COLLECT, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				// Only the exact string 1 counts as collected.
				if (JsonUtil.getJsonValueByKey(result, "isExistCollect").equals("1")) {
					collectBtn.setSelected(true);
				} else {
					collectBtn.setSelected(false);
				}
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Same lookup for votes: a recorded vote selects the heart and disables the vote button;
	 * otherwise both are reset.
	 */
	private void isExistVote() {
		if (UserLoginState.getUserInfo() == null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", showInfo.id);
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("touserid", showInfo.issueUserId);
		RequestEntity requestEntity = new RequestEntity(URLUtils.IS_EXIST_VOTE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {

				if (JsonUtil.getJsonValueByKey(result, "isExistVote").equals("1")) {
					hudong1_img.setSelected(true);
					hudong1.setEnabled(false);
				} else {
					hudong1_img.setSelected(false);
					hudong1.setEnabled(true);

				}
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * 评论
	 */
	private void comment() {
		// Posts a new top-level comment (commentType 5) with the text that onClick captured.
		if (!IsLogin.isLogin(context)) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commentType", 5);
		map.put("id", showInfo.id);
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("touserid", showInfo.issueUserId);
		map.put("modelType", 1);
		map.put("username", UserLoginState.getUserInfo().nickname);
		map.put("systype", "android");
		map.put("content", commentContent);
		RequestEntity requestEntity = new RequestEntity(URLUtils.SEARCH_STARSHOW_DETAIL_COMMENT, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				// Both comment counters are bumped locally, then getData(3) reloads quietly to
				// pick up the new row. When that reload returns, setInteractiveInfo rewrites these
				// counters from the server values.
				dp_count = dp_count + 1;
				dp_countTextView.setText(String.valueOf(dp_count));
				pinlTextView.setText("评论(" + String.valueOf(dp_count) + ")");
				getData(3);
				// 发送评论动画
				SendScoreAnimation(StarShowDetailActivity.this, getResources().getString(R.string.comment_sendcoin));
				inputBox.cleanEditText();
				inputBox.setVisibility(View.GONE);
				hudongView.setVisibility(View.VISIBLE);
			}
		});
		apiCaller.call(requestEntity, context);
	}

	private void getReplycomment() {
		// Fetches the first page of up to 40 replies for the row in replyCommentPosition. The
		// position is copied at send time, so a later tap on another row cannot redirect the
		// result.
		final int position = replyCommentPosition;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("replyBean.starshowId", showInfo.id);
		map.put("replyBean.commentId", commentList.get(replyCommentPosition).id);
		map.put("pageSize", 40);
		map.put("pageNo", 1);
		RequestEntity requestEntity = new RequestEntity("getReplyPageList.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				String res = JsonUtil.getJsonValueByKey(result, "list");
				List<ReplyComment> replyCommentList = JsonUtil.toObjectList(res, ReplyComment.class);
				// An empty result caches nothing, so the row rebuilds without a list.
				if (replyCommentList != null && !replyCommentList.isEmpty()) {
					replyData.put(position, replyCommentList);
				}
				initCommentView();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Posts a reply to the comment at replyCommentPosition, addressed to that comment's author.
	 */
	private void replyComment() {
		if (!IsLogin.isLogin(context)) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("replyBean.starshowId", showInfo.id);
		map.put("replyBean.commentId", commentList.get(replyCommentPosition).id);
		map.put("replyBean.replyUserId", UserLoginState.getUserInfo().userid);
		map.put("replyBean.toReplyUserId", commentList.get(replyCommentPosition).user_id);
		map.put("systype", "android");
		map.put("replyBean.replyContent", replyCommentContent);
		RequestEntity requestEntity = new RequestEntity("addReply.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				ToastUtil.showToast(StarShowDetailActivity.this.context, "回复成功");
				// Only the reply count is bumped and cached replies are not refetched. An expanded
				// list shows the new reply only after it is collapsed and expanded again.
				commentList.get(replyCommentPosition).replyCount++;
				inputBox.cleanEditText();
				inputBox.setVisibility(View.GONE);
				hudongView.setVisibility(View.VISIBLE);
				initCommentView();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * The more-comments and stylist targets work without a login. The switch below uses resource
	 * ids as its case labels.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start_show_detail_comment_more_bt) {
			Intent intent = new Intent(context, MoreCommentActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("mode", 0);
			startActivity(intent);
			return;
		}
		if (v.getId() == R.id.start_show_detail_hair_man_name) {
			if (fxsInfo != null) {
				Intent hairStylistIntent = new Intent(this, HairStylistPageActivity.class);
				hairStylistIntent.putExtra("id", Integer.parseInt(fxsInfo.id));
				hairStylistIntent.putExtra("name", fxsInfo.nickname);
				startActivity(hairStylistIntent);
			}
			return;
		}
		// The avatar and the publisher block open the same stylist page as the related-stylist
		// name.
		if (v.getId() == R.id.start_show_detail_ico || v.getId() == R.id.start_show_detail_l1) {
			if (fxsInfo != null) {
				Intent hairStylistIntent = new Intent(this, HairStylistPageActivity.class);
				hairStylistIntent.putExtra("id", Integer.parseInt(fxsInfo.id));
				hairStylistIntent.putExtra("name", fxsInfo.nickname);
				startActivity(hairStylistIntent);
			}
			return;
		}
		// Every target below requires a logged-in user.
		if (!IsLogin.isLogin(context)) {
			return;
		}
		switch (v.getId()) {
		case R.id.right_image:
			// The show's author gets a delete confirmation instead of a collect. For anyone else,
			// an already selected collect button means the collect is already stored.
			if (UserLoginState.getUserInfo() != null && showInfo != null && UserLoginState.getUserInfo().userid == Integer.parseInt(showInfo.issueUserId)) {
				Utils.showDialogs(context, "温馨提示", "是否删除?", new DialogCallBack() {

					@Override
					public void callBack() {
						delStarShow();
					}
				});

			} else if (!collectBtn.isSelected()) {
				commentType = 6;
				interactive();
			} else {
				ToastUtil.showToast(context, "您已经收藏过了");
			}

			break;
		case R.id.hudong_1:
			commentType = 1;
			interactive();
			break;
		case R.id.hudong_2:
			Intent intent = new Intent(StarShowDetailActivity.this, ShareActivity.class);

			// Sharing needs a loaded showInfo for the message text; the image is the pager's
			// current page.
			if (null != myViewPager && showInfo != null) {
				intent.putExtra("imageUrl", myViewPager.getCurrentImageUrl());
				intent.putExtra("message",
						"分享@" + showInfo.nickname + " 的新发型 " + showInfo.content + " 快来看看  （分享自 @示例秀场官方微博）");
				startActivity(intent);
				overridePendingTransition(R.anim.push_down_in, R.anim.normal);
			} else {
				ToastUtil.showToast(context, "没有可分享的图片");
			}

			break;
		case R.id.hudong_3:
			// Opens the input box in top-level comment mode; the send button then calls comment().
			commentType = 5;
			relationFxsView.setVisibility(View.GONE);
			replyType = 1;
			hudongView.setVisibility(View.GONE);
			inputBox.setVisibility(View.VISIBLE);
			inputBox.setEditFocus();
			inputBox.hideOrShowSoftInput();
			break;
		case R.id.hudong_4:
			// The gift screen needs the stylist id, and its result code comes back in
			// onActivityResult.
			if (fxsInfo != null) {
				Intent sendGiftIntent = new Intent(this, SendGifActivity.class);
				sendGiftIntent.putExtra("userid", Integer.parseInt(fxsInfo.id));
				sendGiftIntent.putExtra("id", id);
				startActivityForResult(sendGiftIntent, SEND_GIF);
			} else {
				ToastUtil.showToast(context, "发布秀作者信息丢失，无法送礼");
			}

			break;
		case R.id.start_show_detail_yuyue_viewId:
			if (!IsLogin.isLogin(context) || showInfo == null) {
				return;
			} else {
				// isFollow 0 means not following, so the same button toggles the follow on and
				// off.
				if (showInfo.isFollow.equals("0")) {
					addFollow();
				} else {
					cancelFollow();
				}
			}
			break;
		case R.id.comment_sendBtnId:
			relationFxsView.setVisibility(View.VISIBLE);
			inputBox.hideSoftInput();
			// replyType, set to 1 by the comment button or to 2 by a row's reply button, picks
			// which request the send uses. Empty text only shows a toast.
			if (replyType == 1) {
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
		}
	}

	/**
	 * Opens a chat with the given user unless it is the current user. Any exception, such as a
	 * non-numeric id or no logged-in user, is caught and only its stack trace is printed.
	 */
	private void sendMessage(String headImage, String nickName, String id) {
		try {
			if (UserLoginState.getUserInfo().userid == Integer.parseInt(id)) {
				ToastUtil.showToast(context, "嘿！，不能自言自语哦~");
			} else {
				Intent chatIntent = new Intent(context, ChatDetailActivity.class);
				MyFriend myFriend = new MyFriend();
				myFriend.head_img = headImage;
				myFriend.nickname = nickName;
				myFriend.userid = Integer.parseInt(id);
				chatIntent.putExtra("friendInfo", myFriend);
				startActivity(chatIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a two-button dialog; confirming dismisses it and opens a chat with the linked stylist
	 * through sendMessage.
	 */
	private void showNotFxHostDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_starshowdetail_not_fxhost, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
		view.findViewById(R.id.dialog_starshowdetail_not_fxhost_defineId).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					sendMessage(fxsInfo.head_img, fxsInfo.nickname, fxsInfo.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		view.findViewById(R.id.dialog_starshowdetail_not_fxhost_cancelId).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Follows the show's author. On success the local isFollow flag is flipped and the button
	 * redrawn, without reloading the detail.
	 */
	private void addFollow() {
		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.to_user_id", showInfo.issueUserId);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("addFollow.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(StarShowDetailActivity.this.context, "关注成功");
				showInfo.isFollow = "1";
				setFollow();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Mirror of addFollow: it unfollows and sets the local flag back to 0.
	 */
	private void cancelFollow() {
		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.to_user_id", showInfo.issueUserId);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("cancelFollow.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(StarShowDetailActivity.this.context, "取消关注");
				showInfo.isFollow = "0";
				setFollow();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * isFollow 0 shows the add sign and the follow label; any other value shows the followed
	 * label.
	 */
	private void setFollow() {
		if (showInfo.isFollow.equals("0")) {
			yuYueSign.setVisibility(View.VISIBLE);
			yuYueBtn.setText("加关注");
		} else {
			yuYueSign.setVisibility(View.GONE);
			yuYueBtn.setText("已关注");
		}
	}

	/**
	 * Frees the pager's bitmaps before the activity goes away, then drops the field.
	 */
	@Override
	protected void onDestroy() {
		myViewPager.destoryBitmap();
		myViewPager.destroyDrawingCache();
		myViewPager = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Only the gift screen's result is handled: 2 means a rose and 3 a bomb; other codes do
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SEND_GIF) {
			switch (resultCode) {
			case 2:
				sendRose();
				break;
			case 3:
				sendBomb();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Reuses the shared overlay image for the heart shown after a vote.
	 */
	private void loveAnimation() {
		giftImage.setImageResource(R.drawable.hart);
		Utils.starLoveAnimation(context, giftImage);
	}

	/**
	 * Adds one to the combined gift count locally and animates the overlay image with giftBox; no
	 * reload follows.
	 */
	private void sendRose() {
		giftCount = giftCount + 1;
		rose_countTextView.setText(String.valueOf(giftCount));
		giftImage.setImageResource(R.drawable.bomb);
		giftImage.setImageResource(R.drawable.rose);
		Utils.starSendGiftAnimation(context, giftImage, giftBox);

	}

	/**
	 * Same as sendRose but with the bomb image; both gifts feed the one counter.
	 */
	private void sendBomb() {
		giftCount = giftCount + 1;
		rose_countTextView.setText(String.valueOf(giftCount));
		giftImage.setImageResource(R.drawable.bomb);
		Utils.starSendGiftAnimation(context, giftImage, giftBox);

	}

	/**
	 * Both phases of the coin animation and the view they run on; onAnimationEnd compares against
	 * these fields to choose the next step.
	 */
	private Animation starAnimation;
	private View coinView;
	private Animation endAnimation;

	/**
	 * Adds a centered message view over the content and plays the start animation, with this
	 * activity listening to both phases. Each call adds a new view and repoints the fields to the
	 * latest one.
	 */
	private void SendScoreAnimation(Activity context, String message) {
		starAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_start);
		endAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_end);
		coinView = LayoutInflater.from(context).inflate(R.layout.dialog_sendcoins, null);
		TextView text = (TextView) coinView.findViewById(R.id.sendcoins_textId);
		text.setText(message);
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		context.addContentView(coinView, params);
		starAnimation.setAnimationListener(this);
		endAnimation.setAnimationListener(this);
		coinView.startAnimation(starAnimation);

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * When the start phase finishes, the end phase runs on the same view; when the end phase
	 * finishes, the view is hidden.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == starAnimation) {
			coinView.startAnimation(endAnimation);
		} else {
			coinView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	// 获取回复评论数据的回调
	public interface GetReplyCallBack {
		/**
		 * Receives the parsed replies of one comment.
		 */
		public void onResponseSuccess(List<ReplyComment> replies);

	}

	/**
	 * Backs one row's reply list. Each item shows the replier, the reply target followed by a
	 * colon, the content rendered through the input box's HTML conversion, and the time.
	 */
	private class ReplyCommentAdapter extends BaseAdapter {
		private List<ReplyComment> data;

		public ReplyCommentAdapter(List<ReplyComment> data) {
			this.data = data;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.reply_comment_listview_item, null);
			TextView name1 = (TextView) view.findViewById(R.id.reply_comment_list_item_name1);
			TextView name2 = (TextView) view.findViewById(R.id.reply_comment_list_item_name2);
			TextView content = (TextView) view.findViewById(R.id.reply_comment_list_item_content);
			TextView creatTime = (TextView) view.findViewById(R.id.reply_comment_list_item_creatTimeId);
			name1.setText(data.get(position).replyNickName);
			name2.setText(data.get(position).toReplyNickName + ":");
			content.setText(inputBox.getHtmlContent(data.get(position).replyContent));
			creatTime.setText(data.get(position).createtime);
			return view;
		}

	}

}
