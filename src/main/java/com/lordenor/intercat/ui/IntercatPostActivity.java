/*
 * Lets a signed-in user write either a new post or a comment on an existing one, chosen by the
 * "mode" intent extra, and attach up to five pictures. Pictures are picked from the camera or
 * album through ChoosePhoto and stored by grid slot in the bitmap map, which the grid adapter
 * draws. On send, readyPublish turns the stored bitmaps into one comma-separated Base64 string.
 * That string goes with the text to addInteraction.do or addInteractionComment.do through
 * ApiCaller. On success the screen returns result code 1 and closes.
 */
package com.lordenor.intercat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.ChoosePhoto;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.Base64;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCGridView;
import com.lordenor.view.FaceLayout;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IntercatPostActivity extends BaseActivity implements View.OnClickListener {

	private int mode = 0;// 模式:0发布,1评论
	private View titleView;
	private TextView titleMark;
	private EditText titleEditText;
	private EditText contentEditText;
	private Button postBtn;

	private ImageView faceBtn;
	private FaceLayout faceLayout;

	private StringBuilder showpics = new StringBuilder();// 图片字符串，用,隔开，最多5张
	/**
	 * Maps grid slot (0 to 4) to the chosen bitmap; the adapter, readyPublish and the photo
	 * results all read or write it, and onDestroy sets it to null.
	 */
	private HashMap<Integer, Bitmap> map = new HashMap<Integer, Bitmap>(5);
	private String title = "";
	private String content = "";
	private int id;// 所评论分享的id
	private String replyName = "";
	private int re_comment_id = 0;// 回复的评论id

	/**
	 * Slot picked by the last grid tap; onActivityResult reads it when the camera or album
	 * returns, so the tap must come before the picker opens.
	 */
	private int index;
	private DCGridView dcGridView;
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intercat_post);
		// Absent extras fall back to mode 0 (post), id 0 and reply comment id 0.
		mode = getIntent().getIntExtra("mode", 0);
		id = getIntent().getIntExtra("id", 0);
		re_comment_id = getIntent().getIntExtra("re_comment_id", 0);
		replyName = getIntent().getStringExtra("reply");

		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();

		TextView titleTv = (TextView) findViewById(R.id.title_name);
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);

		titleView = findViewById(R.id.intercat_post_titleView);
		titleMark = (TextView) findViewById(R.id.intercat_post_titleMarkId);
		titleEditText = (EditText) findViewById(R.id.intercat_post_titleId);
		contentEditText = (EditText) findViewById(R.id.intercat_post_contentId);
		postBtn = (Button) findViewById(R.id.intercat_post_postBtnId);

		faceBtn = (ImageView) findViewById(R.id.intercat_post_faceBtnId);
		dcGridView = (DCGridView) findViewById(R.id.intercat_post_iconGridViewId);
		faceLayout = (FaceLayout) findViewById(R.id.intercat_post_facelayout);

		faceLayout.setVisibility(View.GONE);
		addViewPager(faceLayout.faceGridView.mViewPager);

		myAdapter = new MyAdapter();
		dcGridView.setAdapter(myAdapter);

		// In comment mode, the title row shows the reply name in a disabled field, so only the
		// content can be edited.
		switch (mode) {
		case 0:
			titleTv.setText("发布");
			titleMark.setText("标题：");
			break;
		case 1:
			titleTv.setText("评论");
			titleMark.setText("评论：");
			titleEditText.setText(replyName);
			titleEditText.setEnabled(false);
			titleView.setVisibility(View.VISIBLE);
			contentEditText.setHint("说点什么吧...");
			break;
		default:
			break;
		}
	}

	@Override
	public void event() {
		super.event();

		// Tapping the text box closes the emoticon panel so the keyboard and the panel are not
		// shown together.
		contentEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faceLayout.setVisibility(View.GONE);
			}
		});
		dcGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long itemId) {
				// The last cell is the "add picture" label and does nothing when tapped; every
				// earlier cell opens the picker for that slot.
				if (position < myAdapter.getCount() - 1) {
					index = position;
					PicDialog(5);
				}

			}
		});

		postBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (mode) {
				case 0:
					sumit();
					break;
				case 1:
					sumitComment();
					break;
				default:
					break;
				}
			}
		});

		// Emoticons chosen in the panel are appended at the end of the content, not at the cursor.
		faceLayout.setFaceCallBack(new FaceLayout.FaceCallBack() {

			@Override
			public void EditCallBack(CharSequence text) {
				contentEditText.getText().append(text);
			}
		});
		faceBtn.setOnClickListener(this);
	}

	/**
	 * When IsLogin.isLogin returns false, nothing is sent from here; empty content stops the send
	 * with a toast.
	 */
	private void sumit() {
		if (IsLogin.isLogin(context)) {
			title = titleEditText.getText().toString();
			content = faceLayout.getText(contentEditText.getText());
			readyPublish();
			if (content == null || content.equals("")) {
				ToastUtil.showToast(context, "内容不能为空！");
			} else {
				upLoad();
			}
		}
	}

	/**
	 * Same checks as sumit, but the title field holds the reply name and is not sent.
	 */
	private void sumitComment() {
		if (IsLogin.isLogin(context)) {
			readyPublish();
			content = faceLayout.getText(contentEditText.getText());
			if (content == null || content.equals("")) {
				ToastUtil.showToast(context, "内容不能为空！");
			} else {
				comment();
			}
		}
	}

	/**
	 * Rebuilds showpics from scratch, so pressing send again never repeats earlier pictures;
	 * returns false with showpics left empty when there is no picture.
	 */
	private boolean readyPublish() {
		showpics.delete(0, showpics.length());
		if (map == null || map.isEmpty()) {
			return false;
		}

		Iterator<Integer> itr = map.keySet().iterator();
		while (itr.hasNext()) {
			try {
				// The whole stream is read into a buffer sized by available(), then Base64-encoded
				// and followed by a comma.
				InputStream is = Utils.Bitmap2IS(map.get(itr.next()));
				byte[] data = new byte[is.available()];
				is.read(data);
				showpics.append(Base64.encode(data) + ",");
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 去掉末尾的逗号
		if (!showpics.toString().equals("")) {
			// Drops the trailing comma, e.g. "A,B," becomes "A,B".
			showpics.replace(showpics.length() - 1, showpics.length(), "");
		}
		return true;
	}

	/**
	 * 接口调用(发布)
	 */
	private void upLoad() {

		// This local map holds request parameters and hides the bitmap field of the same name.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hfxInteraction.systype", "android");
		map.put("hfxInteraction.inter_title", title);
		map.put("hfxInteraction.inter_content", content);
		// An empty showpics is sent when no pictures were chosen.
		map.put("hfxInteraction.showpics", showpics);
		map.put("hfxInteraction.issueUserId", UserLoginState.getUserInfo().userid);// 发表客户Id

		RequestEntity upLoadEntity = new RequestEntity("addInteraction.do", map);

		DefaultHttpCallback callback = new DefaultHttpCallback(this) {

			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				ToastUtil.showToast(context, "上传成功");
				// The screen closes about one second after a successful response. The result
				// code 1 is what the caller receives.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							setResult(1);
							finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}
		};
		ApiCaller apiCaller = new ApiCaller(callback);
		apiCaller.call(upLoadEntity, this);
	}

	/**
	 * 评论
	 */
	private void comment() {
		// Sends the parent post id, the replied comment id (0 when absent) and the content as a
		// comment.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hfxInteractionComment.systype", "android");
		map.put("hfxInteractionComment.inter_id", id);
		map.put("hfxInteractionComment.comment_user_id",
				UserLoginState.getUserInfo().userid);
		map.put("hfxInteractionComment.re_comment_id", re_comment_id);
		map.put("hfxInteractionComment.comment_content", content);
		map.put("hfxInteractionComment.showpics", showpics);

		RequestEntity upLoadEntity = new RequestEntity("addInteractionComment.do", map);

		DefaultHttpCallback callback = new DefaultHttpCallback(this) {

			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				ToastUtil.showToast(context, "回复成功");
				// Same delayed close and result code 1 as a new post, with a reply message
				// instead.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							setResult(1);
							finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}
		};
		ApiCaller apiCaller = new ApiCaller(callback);
		apiCaller.call(upLoadEntity, this);
	}

	/**
	 * 照片、相册选择提示框
	 */
	public void PicDialog(final int count) {
		// The count caps how many pictures the album may return; the camera result is read back
		// from ChoosePhoto.imageFile in onActivityResult.
		new AlertDialog.Builder(this)
				.setNegativeButton("拍照", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ChoosePhoto.onCamera(IntercatPostActivity.this);
					}
				}).setNeutralButton("相册", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ChoosePhoto.MyAlbums(IntercatPostActivity.this, count);
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ChoosePhoto.ALBUMS_CODE:
			if (data != null) {
				try {
					ArrayList<CharSequence> selectedPath = new ArrayList<CharSequence>(
							5);
					selectedPath = data
							.getCharSequenceArrayListExtra("data");
					// Album picks fill slots from the tapped one onward and stop at slot 4, e.g.
					// tapping slot 3 and choosing four pictures fills only slots 3 and 4.
					for (int i = 0; i < selectedPath.size() && index + i < 5; i++) {
						setMap(index + i, ChoosePhoto.pictureTurn(
								selectedPath.get(i).toString(),
								IntercatPostActivity.this));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case ChoosePhoto.CAMERA_CODE:
			// The camera photo replaces the tapped slot only if the file exists, so cancelling the
			// camera leaves the slot as it was.
			File file = new File(ChoosePhoto.imageFile);
			if (file.isFile()) {
				setMap(index, ChoosePhoto.pictureTurn(file.getPath(),
						IntercatPostActivity.this));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every slot change redraws the grid, because getCount and getView depend on the map size.
	 */
	private void setMap(int index, Bitmap bitmap) {
		map.put(index, bitmap);
		myAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, readyPublish sees a null map and treats it as no pictures.
		map.clear();
		map = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.intercat_post_faceBtnId:
			if (faceLayout.getVisibility() == View.VISIBLE) {
				faceLayout.setVisibility(View.GONE);
			} else {
				// The keyboard is hidden before the emoticon panel is shown so the two do not
				// overlap.
				faceLayout.hideSoftInput(contentEditText);
				faceLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one cell per stored picture, then an empty slot, then the "add picture" label.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With 0 pictures there are 2 cells (empty slot, label); with 2 there are 4; with 5 or
			// more there are 6, the sixth being the label.
			return map.size() >= 5 ? 6 : map.size() + 2;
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
			View view = LayoutInflater.from(context).inflate(
					R.layout.intercat_post_icon_item, null);
			ImageView image = (ImageView) view
					.findViewById(R.id.intercat_post_item_icon);
			// Cells are matched to map keys by position, so slot n shows the bitmap stored under
			// key n.
			if (position < map.size()) {
				image.setImageBitmap(map.get(position));
			}
			// The cell at size+1 (or 5 when the grid is full) becomes the label: its image is
			// hidden and the text is shown on a transparent background.
			if (position == map.size() + 1 || position == 5) {
				TextView text = (TextView) view
						.findViewById(R.id.intercat_post_item_text);
				text.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				text.setText("添加图片(最多5张)");
				image.setVisibility(View.GONE);
			}
			return view;
		}

	}
}
