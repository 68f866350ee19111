/*
 * Shows one interaction post with its comments, loaded from the server by the id passed in the
 * intent. onCreate prepares image fetchers, animations and thumbnail layout params, then runs
 * initView, event and getData in that order. The getData response fills interDetail and
 * commentList; setValue renders the post and, when the viewer is the post's issuer, reports the
 * comments as read. Liking, deleting and replying each send a request whose success callback edits
 * the local model and refreshes the views, without reloading the post. Writing a comment or reply
 * opens IntercatPostActivity for a result, and a returned result code of 1 reloads everything
 * through getData.
 */
package com.lordenor.intercat.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
import com.lordenor.intercat.entity.IntercationComment;
import com.lordenor.intercat.entity.IntercationDetail;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.Utils;
import com.lordenor.utils.Utils.DialogCallBack;
import com.lordenor.view.BestSizeImageView;
import com.lordenor.view.CustomListView;
import com.lordenor.view.FaceLayout;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the host avatar, post like button and comment button; comment
 * rows install their own listeners in the adapter.
 */
public class IntercatDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Avatar loader for the post host and comment heads, showing head_icon while loading; the
	 * inherited mImageFetcher loads content images instead, with its placeholder cleared in
	 * onCreate.
	 */
	private ImageFetcher mImageFetcher2;
	/**
	 * Replaced wholesale on each getData response and null until the first one; the adapter treats
	 * null as an empty list.
	 */
	private List<IntercationComment> commentList;
	/**
	 * Null until getData succeeds, which is why the click handlers check it before use.
	 */
	private IntercationDetail interDetail;
	private TextView zanText, nicknameText, titleText, contentText, timeText,
			zanCountText, commentCountText;

	/**
	 * Post id from the intent extra "id", defaulting to 0; sent with every post-level request.
	 */
	private int id;

	private View zanBtn, commentBtn;

	private LinearLayout imagesLayout, zanHeadIcons;

	private ImageView hostIcon;

	/**
	 * One shared instance used by every comment thumbnail: a 78dp square with an 8dp right margin,
	 * converted to pixels in onCreate.
	 */
	private LinearLayout.LayoutParams lp;

	private CommentAdapter commentAdapter;

	private CustomListView commentListView;

	/**
	 * scalAnimation is played on tapped comment buttons; zanAnimation also drives the visibility
	 * of zanText through the listener set in event().
	 */
	private Animation scalAnimation, zanAnimation;

	private FaceLayout faceLayout;

	private final int size = 78;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intercat_detail);
		faceLayout = new FaceLayout(this);
		// Converts dp to pixels; at density 2.0 the thumbnails become 156 px square with a 16 px
		// right margin.
		final float density = Utils.getDensity(this);
		id = getIntent().getIntExtra("id", 0);
		mImageFetcher2 = new ImageFetcher(context, ContentUtils.Best_COMPRESS);
		mImageFetcher2.setLoadingImage(R.drawable.head_icon);
		// Content images show no placeholder while loading, unlike avatars.
		mImageFetcher.setLoadingImage(null);
		scalAnimation = AnimationUtils.loadAnimation(context,
				R.anim.intercation_scal);
		zanAnimation = AnimationUtils.loadAnimation(context, R.anim.zan_scal);
		lp = new LinearLayout.LayoutParams((int) (78 * density),
				(int) (78 * density));
		lp.setMargins(0, 0, (int) (8 * density), 0);
		// initView must come before event, because event attaches listeners to the views it finds;
		// getData goes last so that its callback finds every view already bound.
		initView();
		event();
		getData();
	}

	@Override
	public void initView() {
		super.initView();
		((TextView) findViewById(R.id.title_name)).setText("互动");
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		zanText = (TextView) findViewById(R.id.intercat_detail_zanId);
		titleText = (TextView) findViewById(R.id.intercat_detail_titleId);
		contentText = (TextView) findViewById(R.id.intercat_detail_contentId);
		nicknameText = (TextView) findViewById(R.id.intercat_detail_nicknameId);
		timeText = (TextView) findViewById(R.id.intercat_detail_timeId);
		zanCountText = (TextView) findViewById(R.id.intercat_detail_zanCountId);
		commentCountText = (TextView) findViewById(R.id.intercat_detail_commentCountId);
		hostIcon = (ImageView) findViewById(R.id.intercat_detail_headIconId);
		zanBtn = findViewById(R.id.intercat_detail_zanBtnId);
		commentBtn = findViewById(R.id.intercat_detail_commentBtnId);
		imagesLayout = (LinearLayout) findViewById(R.id.intercat_detail_contentimagsId);
		zanHeadIcons = (LinearLayout) findViewById(R.id.intercat_detail_zanHeadLayoutId);
		commentListView = (CustomListView) findViewById(R.id.intercat_detail_commentListId);
		commentAdapter = new CommentAdapter();
		commentListView.setAdapter(commentAdapter);
		zanBtn.requestFocus();
		zanBtn.setClickable(true);
	}

	@Override
	public void event() {
		super.event();
		hostIcon.setOnClickListener(this);
		zanBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		// zanText is visible only while zanAnimation runs: shown when it starts and hidden when it
		// ends.
		zanAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				zanText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				zanText.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Guests send user_id 0. The response holds the post under interActionInfo and the comments
	 * under commentList, parsed separately; when no post is parsed, a toast is shown and the
	 * activity finishes. It runs again from onActivityResult after a comment is posted.
	 */
	private void getData() {
		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hfxInteraction.id", id);
		map.put("hfxInteraction.user_id", userId);
		RequestEntity request = new RequestEntity("interactionDetail.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String interDetailStr = JsonUtil.getJsonValueByKey(result,
						"interActionInfo");
				String commentListStr = JsonUtil.getJsonValueByKey(result,
						"commentList");
				interDetail = JsonUtil.toObject(interDetailStr,
						IntercationDetail.class);
				commentList = JsonUtil.toObjectList(commentListStr,
						IntercationComment.class);
				if (interDetail != null) {
					setValue();
				} else {
					ToastUtil.showToast(context, "~该帖已被删除!_!");
					finish();
				}
				// When the comment list fails to parse, no refresh is requested.
				if (commentList != null) {
					commentListView.notifyDataSetChanged();
				}
			}
		});
		apiCaller.call(request, this);
	}

	/**
	 * Runs only for a logged-in user who issued the post. The server's readCount becomes this
	 * activity's result code, so the caller receives a count rather than a RESULT_ constant. A
	 * readCount that is not numeric is caught and leaves the result unchanged. It reads
	 * interDetail, so it is only called from setValue after the null check.
	 */
	private void setUserReadComment() {
		if (UserLoginState.getUserInfo() != null) {
			if (interDetail.issueUserId == UserLoginState.getUserInfo().userid) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("hfxInteraction.id", id);
				map.put("hfxInteraction.user_id",
						UserLoginState.getUserInfo().userid);
				RequestEntity request = new RequestEntity(
						"setUserReadComment.do", map);
				ApiCaller apiCaller = new ApiCaller(
						new DefaultHttpCallback(this) {
							@Override
							public void onResponseSuccess(String result) {
								super.onResponseSuccess(result);
								String res = JsonUtil.getJsonValueByKey(result,
										"readCount");
								try {
									setResult(Integer.parseInt(res));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				apiCaller.call(request, this);
			}
		}

	}

	/**
	 * First step of liking the post: asks the server whether this user already liked it, and only
	 * calls addAssis if not. It reads getUserInfo().userid directly, so the caller must check
	 * login first, as onClick does.
	 */
	private void isAssis(final int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hfxInteraction.user_id", UserLoginState.getUserInfo().userid);
		map.put("hfxInteraction.id", id);
		RequestEntity request = new RequestEntity("isInterAssist.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			// Overridden with an empty body and no super call, so the base callback's version does
			// not run for this request.
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String isAssisValue = JsonUtil.getJsonValueByKey(result,
						"isInterAssist");
				// The like animation plays on every response, whether the post was already liked
				// or not.
				zanText.startAnimation(zanAnimation);
				// "1" means already liked and only shows a toast; any other value goes on to add
				// the like.
				if (isAssisValue.equals("1")) {
					ToastUtil.showToast(context, "您已经点过赞了！");
				} else {
					addAssis(id);
				}
			}
		});
		apiCaller.call(request, this);
	}

	/**
	 * On success, the counter is incremented locally rather than reloaded, so "12赞" becomes "13赞".
	 * Setting assistCount to 1 makes onClick ignore later taps on the like button, and the button
	 * turns gray as setValue does for a liked post.
	 */
	private void addAssis(final int id) {
		if (IsLogin.isLogin(context)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hfxInteraction.user_id",
					UserLoginState.getUserInfo().userid);
			map.put("hfxInteraction.id", id);
			RequestEntity request = new RequestEntity("addInterAssistCount.do",
					map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onRequestPrepared() {
				}

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					if (interDetail != null) {
						interDetail.piao_count++;
						zanCountText.setText(interDetail.piao_count + "赞");
						interDetail.assistCount = 1;
					}
					zanText.startAnimation(zanAnimation);
					zanBtn.setBackgroundResource(R.drawable.shape_btn_gray);
				}
			});
			apiCaller.call(request, this);
		}
	}

	/**
	 * Same check-then-add sequence as isAssis, but for one comment; position is passed through to
	 * addCommentAssis so it can update the right row.
	 */
	private void isCommentAssis(final int id, final int position) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hfxInteractionComment.user_id",
				UserLoginState.getUserInfo().userid);
		map.put("hfxInteractionComment.id", id);
		RequestEntity request = new RequestEntity("isInterCommentAssist.do",
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String isAssisValue = JsonUtil.getJsonValueByKey(result,
						"isInterCommentAssist");
				if (isAssisValue.equals("1")) {
					ToastUtil.showToast(context, "您已经点过赞了！");
				} else {
					addCommentAssis(id, position);
				}
			}
		});
		apiCaller.call(request, this);
	}

	/**
	 * Marks the comment at position as liked, so the next bind of that row shows the filled icon
	 * and drops the click listener.
	 */
	private void addCommentAssis(final int id, final int position) {
		if (IsLogin.isLogin(context)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hfxInteractionComment.user_id",
					UserLoginState.getUserInfo().userid);
			map.put("hfxInteractionComment.id", id);
			RequestEntity request = new RequestEntity(
					"addInterCommentAssistCount.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onRequestPrepared() {
				}

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					commentList.get(position).assistCount = 1;
					commentListView.notifyDataSetChanged();
					ToastUtil.showToast(context, "点赞成功！");
				}
			});
			apiCaller.call(request, this);
		}
	}

	/**
	 * Removes the comment by list position and lowers dp_count, clamped at zero: 1 becomes 0, and
	 * 0 stays 0 instead of going to -1.
	 */
	private void delComment(final int id, final int position) {
		if (IsLogin.isLogin(this)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hfxInteractionComment.id", id);
			RequestEntity request = new RequestEntity(
					"deleteInteractionComment.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					commentList.remove(position);
					commentListView.notifyDataSetChanged();
					interDetail.dp_count--;
					if (interDetail.dp_count < 0) {
						interDetail.dp_count = 0;
					}
					commentCountText.setText(interDetail.dp_count + "条评论");
					ToastUtil.showToast(context, "删除成功！");
				}
			});
			apiCaller.call(request, this);
		}
	}

	/**
	 * Renders only when interDetail is set. showpicfile is a JSON string parsed into the image
	 * list. setUserReadComment runs last because it needs interDetail.issueUserId.
	 */
	@Override
	public void setValue() {
		super.setValue();
		if (interDetail != null) {
			// A positive assistCount means this user already liked the post, so the button starts
			// out gray.
			if (interDetail.assistCount > 0) {
				zanBtn.setBackgroundResource(R.drawable.shape_btn_gray);
			}
			titleText.setText(interDetail.inter_title);
			nicknameText.setText(interDetail.nickname);
			timeText.setText(interDetail.timeSpaceDesc);
			zanCountText.setText(interDetail.piao_count + "赞");
			commentCountText.setText(interDetail.dp_count + "条评论");
			contentText.setText(faceLayout.getHtmlContent(interDetail.inter_content));
			mImageFetcher2.loadImage(interDetail.head_img, hostIcon);
			List<ShowFile> icons = JsonUtil.toObjectList(
					interDetail.showpicfile, ShowFile.class);
			setContentImages(icons);
			setUserReadComment();
		}
	}

	/**
	 * A null or empty list returns early and keeps any images already shown; otherwise every image
	 * is replaced, in list order.
	 */
	private void setContentImages(List<ShowFile> images) {
		if (images == null || images.isEmpty()) {
			return;
		}
		imagesLayout.removeAllViews();
		for (int i = 0; i < images.size(); i++) {
			imagesLayout.addView(getContentView(images.get(i).showpic));
		}
	}

	/**
	 * Appends five avatar items to zanHeadIcons without clearing it first.
	 */
	private void setZanIcons() {
		for (int i = 0; i < 5; i++) {
			zanHeadIcons.addView(getZanView());
		}
	}

	/**
	 * Loads the full image through loadImageNoCompress into a BestSizeImageView, unlike comment
	 * thumbnails, which are loaded at a fixed size.
	 */
	private View getContentView(String imageUrl) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.intercat_detail_content_image_item, null);
		BestSizeImageView image = (BestSizeImageView) view
				.findViewById(R.id.BestSizeImageViewid);
		mImageFetcher.loadImageNoCompress(imageUrl, image);
		return view;
	}

	private View getZanView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.intercat_detail_zanhead_item, null);
		ImageView zanIcon = (ImageView) view
				.findViewById(R.id.intercat_detail_zanhead_IconId);
		return view;
	}

	/**
	 * Row views keyed by list position. The soft references let memory pressure reclaim rows, and
	 * getView then inflates a new row; convertView is never used.
	 */
	private SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list yields zero rows.
			return commentList != null ? commentList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// rows are cached per position through soft references
			View view = (null == cacheSparse.get(position)) ? null : cacheSparse
					.get(position).get();
			final ViewHolder holder;
			// Only a newly inflated row creates a ViewHolder, which is stored in the tag so a
			// cached row can get it back.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.intercat_detail_comment_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.nickNameText.setText(commentList.get(position).nickname);
			holder.timeText.setText(commentList.get(position).commentTimeSpaceDesc);
			// Floor numbers are 1-based: position 0 shows 1楼.
			holder.floorText.setText((position + 1) + "楼");
			holder.contentText.setText(faceLayout.getHtmlContent(commentList.get(position).comment_content));
			// quoted comment this one replies to
			if (commentList.get(position).re_nickname != null
					&& !commentList.get(position).re_nickname.equals("")) {
				// The block shows only when re_nickname is non-null and non-empty. The name is
				// prefixed with the R.string.at resource, and tapping it opens the profile of
				// re_comment_user_id.
				holder.replyName.setText(getResources().getString(R.string.at)
						+ commentList.get(position).re_nickname);
				String tmp_replaceReplyContent = commentList.get(position).re_comment_content;
				
				holder.replyContent.setText(faceLayout.getHtmlContent(tmp_replaceReplyContent));
				holder.replyView.setVisibility(View.VISIBLE);
				holder.replyName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// re_is_fxs equal to 1 opens HairStylistPageActivity with id and name; any
						// other value opens MemberPageActivity with only the id.
						if (1 != commentList.get(position).re_is_fxs) {
							Intent intent = new Intent(context,
									MemberPageActivity.class);
							intent.putExtra("id",
									commentList.get(position).re_comment_user_id);
							startActivity(intent);
							return;
						}
						Intent intent = new Intent(context,
								HairStylistPageActivity.class);
						intent.putExtra("id",
								commentList.get(position).re_comment_user_id);
						intent.putExtra("name",
								commentList.get(position).re_nickname);
						startActivity(intent);
					}
				});
			} else {
				// Visibility is set in both branches because a cached row keeps whatever was set
				// on an earlier bind.
				holder.replyView.setVisibility(View.GONE);
			}
			if (commentList.get(position).is_reserve == 1) {
				holder.yuyueIcon.setVisibility(View.VISIBLE);
			} else {
				holder.yuyueIcon.setVisibility(View.INVISIBLE);
			}
			mImageFetcher2.loadImage(commentList.get(position).head_img,
					holder.headIcon);
			List<ShowFile> images = JsonUtil.toObjectList(
					commentList.get(position).showpicfile, ShowFile.class);
			// Both image rows are cleared first, or rebinding a cached row would add its
			// thumbnails again. Indexes 0 to 2 go to the first row and the rest to the second, so
			// five images split 3 and 2.
			holder.contentImageLayout1.removeAllViews();
			holder.contentImageLayout2.removeAllViews();
			if (images != null && !images.isEmpty()) {
				for (int i = 0; i < images.size(); i++) {
					if (i <= 2) {
						holder.contentImageLayout1.addView(getView(
								images.get(i).showpic, i, images));
					} else {
						holder.contentImageLayout2.addView(getView(
								images.get(i).showpic, i, images));
					}
				}
			}
			holder.headIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rule as the reply name, using is_fxs and comment_user_id of the comment
					// itself.
					if (1 != commentList.get(position).is_fxs) {
						Intent intent = new Intent(context,
								MemberPageActivity.class);
						intent.putExtra("id",
								commentList.get(position).comment_user_id);
						startActivity(intent);
						return;
					}
					Intent intent = new Intent(context,
							HairStylistPageActivity.class);
					intent.putExtra("id",
							commentList.get(position).comment_user_id);
					intent.putExtra("name",
							commentList.get(position).nickname);
					startActivity(intent);
				}
			});
			// A liked comment gets the filled icon and a null listener, so a listener from an
			// earlier bind of this row cannot fire again.
			if (commentList.get(position).assistCount > 0) {
				holder.zanBtn.setImageResource(R.drawable.hudong_zan_s_ico);
				holder.zanBtn.setOnClickListener(null);
			} else {
				holder.zanBtn.setImageResource(R.drawable.ico_item_zan);
				holder.zanBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tap goes straight to addCommentAssis without the isCommentAssis
						// check.
						v.startAnimation(scalAnimation);
						addCommentAssis(commentList.get(position).id, position);
					}
				});
			}
			// Opens IntercatPostActivity in mode 1 with the post id, the id of the comment being
			// answered and its author's nickname; request code 1 ties it to onActivityResult.
			holder.replyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (IsLogin.isLogin(context)) {
						v.startAnimation(scalAnimation);
						Intent intent = new Intent(context,
								IntercatPostActivity.class);
						intent.putExtra("mode", 1);
						intent.putExtra("id", commentList.get(position).inter_id);
						intent.putExtra("re_comment_id",
								commentList.get(position).id);
						intent.putExtra("reply",
								commentList.get(position).nickname);
						startActivityForResult(intent, 1);
					}
				}
			});
			// The delete button appears only on comments written by the logged-in user, and
			// deletion waits for the confirm dialog's callback.
			if (UserLoginState.getUserInfo() != null
					&& commentList.get(position).comment_user_id == UserLoginState
							.getUserInfo().userid) {
				holder.delBtn.setVisibility(View.VISIBLE);
				holder.delBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.startAnimation(scalAnimation);
						Utils.showDialogs(context, "温馨提示", "是否确定删除？",
								new DialogCallBack() {
									@Override
									public void callBack() {
										delComment(
												commentList.get(position).id,
												position);
									}
								});

					}
				});
			} else {
				holder.delBtn.setVisibility(View.GONE);
			}
			return view;

		}

		public class ViewHolder {
			private ImageView headIcon, yuyueIcon;
			private TextView nickNameText, contentText, floorText, timeText,
					replyName, replyContent;
			private View replyView;
			private ImageView replyBtn, delBtn, zanBtn;
			private LinearLayout contentImageLayout1, contentImageLayout2;

			public ViewHolder(View view) {
				headIcon = (ImageView) view
						.findViewById(R.id.intercat_detail_comment_item_headIconId);
				yuyueIcon = (ImageView) view
						.findViewById(R.id.intercat_detail_comment_item_yuyueIconid);
				nickNameText = (TextView) view
						.findViewById(R.id.intercat_detail_comment_item_nicknameId);
				contentText = (TextView) view
						.findViewById(R.id.intercat_detail_comment_item_contentId);
				floorText = (TextView) view
						.findViewById(R.id.intercat_detail_comment_item_countId);
				timeText = (TextView) view
						.findViewById(R.id.intercat_detail_comment_item_timeId);
				replyView = view
						.findViewById(R.id.intercat_detail_comment_item_replyLayoutId);
				replyName = (TextView) view
						.findViewById(R.id.intercat_detail_comment_item_replynameId);
				replyContent = (TextView) view
						.findViewById(R.id.intercat_detail_comment_item_replycontentId);
				replyBtn = (ImageView) view
						.findViewById(R.id.intercat_detail_comment_item_replyBtnId);
				delBtn = (ImageView) view
						.findViewById(R.id.intercat_detail_comment_item_delBtnId);
				zanBtn = (ImageView) view
						.findViewById(R.id.intercat_detail_comment_item_zanBtnId);
				contentImageLayout1 = (LinearLayout) view
						.findViewById(R.id.intercat_detail_comment_item_contentImage_layout1Id);
				contentImageLayout2 = (LinearLayout) view
						.findViewById(R.id.intercat_detail_comment_item_contentImage_layout2Id);
			}

		}

		/**
		 * Builds one comment thumbnail. Here position is the image's index in urlList, not the
		 * list row; tapping the third thumbnail opens ZoomImageActivity with every URL of that
		 * comment and position 2.
		 */
		public View getView(String imagUrl, final int position,
				final List<ShowFile> urlList) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(lp);
			image.setScaleType(ScaleType.MATRIX);
			image.setBackgroundColor(getResources().getColor(R.color.time));
			// Loaded at 78 by 78 to match the size of the shared layout params in dp.
			mImageFetcher.loadImage(imagUrl, image, 78, 78);// 指定大小加载图片
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ZoomImageActivity.class);
					String data[] = new String[urlList.size()];
					for (int i = 0; i < urlList.size(); i++) {
						data[i] = urlList.get(i).showpic;
					}
					intent.putExtra("data", data);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});
			return image;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// is_fxs is compared as the string "1" here, while comment rows compare their int fields
		// with 1.
		case R.id.intercat_detail_headIconId:
			if (interDetail == null) {
				break;
			}
			if (!"1".equals(interDetail.is_fxs)) {
				Intent intent = new Intent(this, MemberPageActivity.class);
				intent.putExtra("id", interDetail.issueUserId);
				startActivity(intent);
				return;
			}
			Intent intent = new Intent(this,
					HairStylistPageActivity.class);
			intent.putExtra("id", interDetail.issueUserId);
			intent.putExtra("name", interDetail.nickname);
			startActivity(intent);
			break;
		case R.id.intercat_detail_zanBtnId:
			// A post already liked ignores taps. Otherwise the server is asked first whether this
			// user already liked the post, using the id from the intent.
			if (interDetail != null && interDetail.assistCount > 0) {
				break;
			}
			if (IsLogin.isLogin(context)) {
				isAssis(id);
			}
			break;
		// Requires a loaded post because it reads interDetail.id. Unlike a row reply, no
		// re_comment_id is sent, so the comment answers the post itself.
		case R.id.intercat_detail_commentBtnId:
			if (interDetail == null) {
				break;
			}
			if (IsLogin.isLogin(context)) {
				Intent postIntent = new Intent(this, IntercatPostActivity.class);
				postIntent.putExtra("mode", 1);
				postIntent.putExtra("id", interDetail.id);
				postIntent.putExtra("reply", interDetail.nickname);
				startActivityForResult(postIntent, 1);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Only result code 1 reloads, and requestCode is not checked. The reload replaces both
	 * interDetail and commentList.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			getData();
		}
	}

}
