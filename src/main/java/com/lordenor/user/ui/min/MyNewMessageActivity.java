/*
 * Lists the logged-in user's latest conversations and keeps them current by polling the server
 * every 10 seconds on a background thread. startGetMessage launches the poller from onCreate and
 * onRestart when a user is logged in, and stopGetMessage ends it from onStop and onDestroy through
 * the shared isReceiver flag. Each poll replaces laseMessageList whole, and DClistViewAdapter
 * renders it, turning emoji markers in message text into inline icons via getHtmlContent2 and
 * getHtmlContent. Tapping a row opens ChatDetailActivity for result, and the list is fetched again
 * when that screen returns.
 */
package com.lordenor.user.ui.min;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.hairfriendcircle.entity.LastMessage;
import com.lordenor.hairfriendcircle.entity.MyFriend;
import com.lordenor.hairfriendcircle.ui.ChatDetailActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 */
public class MyNewMessageActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView mListView;
	private View loadingLaout;
	private View empty_view;
	private int page = 1;
	private int totalcount = 0;
	private DClistViewAdapter myAdapter;
	private boolean isReflash = false;
	private List<LastMessage> laseMessageList = new ArrayList<LastMessage>();
	private SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	/** 是否开启接收消息线程 */
	public boolean isReceiver = false;
	/**
	 * Holds the current poller; an older thread stops looping once it sees it no longer matches,
	 * so only the newest thread keeps polling.
	 */
	private volatile Thread pollThread;

	/** 图片id */
	private List<Integer> faceIntegers = new ArrayList<Integer>();
	/** 图片名称集合 */
	private List<String> faceNameList = new ArrayList<String>();
	/** 图标大小 */
	private int iconSize = 20;

	/**
	 * Only the first poll shows the loading layout; later background polls run without it.
	 */
	boolean isFirst=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_listiew_layout);
		mImageFetcher.setLoadingImage(R.drawable.head_icon);
		// Scales the 20 dp icon size to pixels, e.g. a density of 2.0 gives 40.
		iconSize = (int) (iconSize * Utils.getDensity(context));
		// faceIntegers and faceNameList are parallel lists: the drawable id at index i belongs to
		// the face name at index i.
		if (faceIntegers.size() == 0) {
			Map<String, List> m = Utils.getImageValues();
			faceIntegers = m.get("id");
			faceNameList = m.get("name");
		}
		initView();
		event();
		if (UserLoginState.getUserInfo() != null) {
			startGetMessage();
		}
	}

	@Override
	public void initView() {
		super.initView();
		((TextView) findViewById(R.id.title_name)).setText("我的消息");
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		
		loadingLaout =  findViewById(R.id.loading_layout);
		empty_view = findViewById(R.id.empty_Layout);

		mListView = (XListView) findViewById(R.id.xlistview);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);

		myAdapter = new DClistViewAdapter();
		mListView.setAdapter(myAdapter);

	}

	@Override
	public void event() {
		super.event();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				if (IsLogin.isLogin(MyNewMessageActivity.this.context)) {
					Intent intent = new Intent(MyNewMessageActivity.this.context,
							ChatDetailActivity.class);
					MyFriend myFriend = new MyFriend();
					// The position is one ahead of the list index; the row's touserid becomes the
					// friend's userid for the chat screen.
					myFriend.head_img = laseMessageList
							.get(position - 1).head_img;
					myFriend.nickname = laseMessageList
							.get(position - 1).nickname;
					myFriend.userid = laseMessageList
							.get(position - 1).touserid;
					myFriend.is_fxs = laseMessageList
							.get(position - 1).is_fxs;
					intent.putExtra("friendInfo", myFriend);
					MyNewMessageActivity.this.startActivityForResult(intent, 1);
				}
			}
		});
	}

	public void startGetMessage() {
		isReceiver = true;
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends once stopGetMessage clears isReceiver or a newer thread replaces
				// pollThread, but either change is seen only after the current 10-second sleep
				// ends.
				while (isReceiver && Thread.currentThread() == pollThread) {
					getLastMessage();
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		pollThread.start();
	}

	public void stopGetMessage() {
		isReceiver = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Polling ends here and on destroy. onCreate and onRestart start it.
		stopGetMessage();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (UserLoginState.getUserInfo() != null) {
			startGetMessage();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopGetMessage();
	}

	private void getLastMessage() {

		if (UserLoginState.getUserInfo() != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hfxMessagesBean.userid", UserLoginState.getUserInfo().userid);
			RequestEntity HairStyleWorkDayInfo = new RequestEntity(
					URLUtils.GET_LAST_MESSAGE, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this,loadingLaout) {
				@Override
				public void onRequestPrepared() {
					if(isFirst){
						isFirst =false;
						super.onRequestPrepared();
					}
				}

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					onLoad();
					String res = JsonUtil.getJsonValueByKey(result,
							"messageList");
					laseMessageList = JsonUtil.toObjectList(res,
							LastMessage.class);
					for (int i = 0; i < laseMessageList.size(); i++) {
						// Conversations whose touserid is the current user are dropped, and i--
						// re-checks the index the next element shifted into, e.g. removing index 2
						// of 5 moves the old index 3 to 2, which the loop then visits.
						if (laseMessageList.get(i).touserid == UserLoginState
								.getUserInfo().userid) {
							laseMessageList.remove(i);
							i--;
						}
					}
					myAdapter.notifyDataSetChanged();
					if (laseMessageList == null || laseMessageList.isEmpty()) {
						empty_view.setVisibility(View.VISIBLE);
					} else {
						empty_view.setVisibility(View.GONE);
					}
				}

				@Override
				public void onResponseFailed(String result) {
					onLoad();
					// A failed poll shows the empty view, and the adapter's list is left as it
					// was.
					empty_view.setVisibility(View.VISIBLE);
				}
			});
			apiCaller.call(HairStyleWorkDayInfo, this);
		}
	}

	/**
	 * 显示表情
	 */
	private CharSequence getHtmlContent2(String str) {
		String faceName;
		try {
			// Each <-name-> marker becomes <img src="id"> using the drawable id at the same index
			// as the name, e.g. a name at index 3 of faceNameList takes faceIntegers[3]. An
			// unknown name (indexOf gives -1) or a missing "->" throws, which ends the loop and
			// leaves the remaining markers as plain text.
			while (str.contains("<-")) {
				faceName = str.substring(str.indexOf("<-") + 2,
						str.indexOf("->"));
				str = str.replace(
						"<-" + faceName + "->",
						"<img src=\""
								+ String.valueOf(faceIntegers.get(faceNameList
										.indexOf(faceName))) + "\">");
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return getHtmlContent(str);
	}

	private CharSequence getHtmlContent(String str) {
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// src values written by getHtmlContent2 are resource ids; any other src yields
				// no image. Each icon is drawn iconSize square.
				try {
					int id = Integer.parseInt(source);
					Drawable d = getResources().getDrawable(id);
					d.setBounds(0, 0, iconSize, iconSize);
					return d;
				} catch (Exception e) {
					return null;
				}
			}
		};
		// Html.fromHtml calls imageGetter once for each img tag; the null tag handler means no
		// custom tag handling.
		CharSequence cs = Html.fromHtml(str, imageGetter, null);
		return cs;
	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// Clears the held list and fetches again; the poll result then replaces the list
			// whole.
			laseMessageList.clear();
			page = 1;
			getLastMessage();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			page++;
			getLastMessage();
		}
	}

	private void onLoad() {
		isReflash = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private class DClistViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (laseMessageList == null || laseMessageList.isEmpty()) {
				return 0;
			}
			return laseMessageList.size();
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
			// A new row is inflated on every call, and convertView is not reused.
			View view = getLayoutInflater().inflate(
					R.layout.hairscyle_lastmessage_item, null);
			TextView name = (TextView) view
					.findViewById(R.id.hiarscyle_lastmessage_item_name);
			TextView content = (TextView) view
					.findViewById(R.id.hiarscyle_lastmessage_item_content);
			TextView creatTime = (TextView) view
					.findViewById(R.id.hiarscyle_lastmessage_item_creatTimeId);
			TextView newMessage = (TextView) view
					.findViewById(R.id.hiarscyle_lastmessage_item_newMessageId);
			ImageView headImage = (ImageView) view
					.findViewById(R.id.hiarscyle_lastmessage_item_ico);
			name.setText(laseMessageList.get(position).nickname);
			content.setText(getHtmlContent2(laseMessageList.get(position).content));
			creatTime.setText(laseMessageList.get(position).timeSpaceDesc);
			// The unread badge is shown only when noReadCount is positive, with the count as its
			// text.
			if (laseMessageList.get(position).noReadCount > 0) {
				newMessage.setVisibility(View.VISIBLE);
				newMessage.setText(laseMessageList.get(position).noReadCount + "");
			} else {
				newMessage.setVisibility(View.GONE);
			}
			mImageFetcher.loadImage(laseMessageList.get(position).head_img,
					headImage);
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fetches at once on return from the chat screen, whatever the result code, instead of
		// waiting up to 10 seconds for the next poll.
		getLastMessage();
	}
}
