/*
 * Search screen that returns the user's choice to the calling activity through the result code and
 * extras, then finishes itself. Result 6 carries a "content" keyword, taken from the text box or
 * from a tapped hot keyword. Results 1 and 2 carry nothing, 3 carries "sex" and 5 carries
 * "hairtype", picked from a fixed grid of eight category tiles. On creation, hot keywords are
 * requested from the server, and `HotWordAdapter` displays them once the response replaces the
 * `keywords` list.
 */
package com.lordenor.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.video.entity.Keywords;
import com.lordenor.view.DCGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频搜索界面
 * 
 * 
 */
public class VideoSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private DCGridView hotWordGrid, hotVideoGride;
	private ImageView cleanText;
	private EditText searchEdit;
	private HotWordAdapter hotWordAdapter;
	/**
	 * Starts empty so the hot-word grid shows nothing until the server answers; it is replaced,
	 * not appended to, on success.
	 */
	private List<Keywords> keywords;
	private Intent intent;
	/**
	 * `names` and `imgRes` are parallel arrays indexed by grid position. `HotVideoAdapter` returns
	 * a fixed count of 8, so both arrays need exactly eight entries in the same order as the
	 * result switch below.
	 */
	String[] names = { "最新", "最热", "男神", "女神", "长发", "中发", "短发", "BOBO", };
	int[] imgRes = { R.drawable.search_class_new, R.drawable.search_class_hot,
			R.drawable.search_class_male, R.drawable.search_class_famale,
			R.drawable.search_class_long, R.drawable.search_class_inthe,
			R.drawable.search_class_short, R.drawable.search_class_bob,

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity_search);
		keywords = new ArrayList<Keywords>();
		initView();
		event();
		getData();
	}

	@Override
	public void initView() {
		super.initView();
		hotWordGrid = (DCGridView) findViewById(R.id.video_search_hot_word);
		hotWordAdapter = new HotWordAdapter();
		hotWordGrid.setAdapter(hotWordAdapter);

		hotVideoGride = (DCGridView) findViewById(R.id.video_search_hot_video);
		hotVideoGride.setAdapter(new HotVideoAdapter());
		cleanText = (ImageView) findViewById(R.id.search_cleanTextId);
		searchEdit = (EditText) findViewById(R.id.search_searchTextId);
		// The search box takes no focus when the screen opens. The first touch makes it focusable,
		// and returning false lets the `EditText` still handle that same touch.
		searchEdit.setFocusable(false);
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The clear button shows only for non-blank text, so input of just spaces keeps it
				// hidden.
				if (searchEdit.getText().toString().trim().equals("")) {
					cleanText.setVisibility(View.INVISIBLE);
				} else {
					cleanText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void event() {
		super.event();
		findViewById(R.id.search_searchBtnId).setOnClickListener(this);
		cleanText.setOnClickListener(this);
		hotWordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent();
				// The position indexes the current `keywords` list, the same list the adapter
				// drew.
				intent.putExtra("content", keywords.get(position).keywords_content);
				setResult(6, intent);
				finish();
			}

		});
		hotVideoGride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent();
				// Positions map as follows: 0 and 1 return codes 1 and 2 with no extras, 2 and 3
				// return code 3 with "sex" 1 or 2, and 4 to 7 return code 5 with "hairtype" 1 to
				// 4. The new `Intent` is attached only in those cases with extras.
				switch (position) {
				case 0:
					setResult(1);// 最新
					break;
				case 1:
					setResult(2);// 最热
					break;
				case 2:
					intent.putExtra("sex", 1);
					setResult(3, intent);// 男神
					break;
				case 3:
					intent.putExtra("sex", 2);
					setResult(3, intent);// 女神
					break;
				case 4:
					intent.putExtra("hairtype", 1);
					setResult(5, intent);// 长发
					break;
				case 5:
					intent.putExtra("hairtype", 2);
					setResult(5, intent);// 中发
					break;
				case 6:
					intent.putExtra("hairtype", 3);
					setResult(5, intent);// 短发
					break;
				case 7:
					intent.putExtra("hairtype", 4);
					setResult(5, intent);// bobo
					break;
				default:
					break;
				}
				// The screen closes for any position, including one the switch does not handle,
				// which leaves the result unset.
				finish();
			}
		});
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The request is sent with an empty parameter map.
		RequestEntity requestEntity = new RequestEntity("getKeyWordsPageList.do",map); 
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context){
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The keyword array is read from the "list" key of the JSON reply. Reassigning the
				// field is enough for the adapter, because it reads `keywords` on every call.
				String list = JsonUtil.getJsonValueByKey(result, "list");
				keywords = JsonUtil.toObjectList(list,
						Keywords.class);
				hotWordAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_searchBtnId:
			intent = new Intent();
			// The trimmed text is returned as-is, so an empty box still finishes with code 6 and
			// an empty "content".
			intent.putExtra("content", searchEdit.getText().toString().trim());
			setResult(6, intent);
			finish();
			break;
		case R.id.search_cleanTextId:
			ToastUtil.showToast(context, "清空");
			// Clearing the text also hides the clear button, through the text watcher.
			searchEdit.setText("");

			break;
		}
	}

	private class HotWordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Item count follows the latest server list and is 0 before the response arrives.
			return keywords.size();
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
					R.layout.hot_word_item, null);
			TextView textView = (TextView) view.findViewById(R.id.hot_woerdId);
			textView.setText(keywords.get(position).keywords_content);
			return view;
		}
	}

	private class HotVideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 8;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(
					R.layout.item_video_search_option, null);
			ImageView img = (ImageView) view
					.findViewById(R.id.item_group_but_home_gridview1_imag);
			TextView name = (TextView) view
					.findViewById(R.id.item_group_but_home_gridview1_text);

			img.setImageResource(imgRes[position]);
			name.setText(names[position]);
			return view;
		}
	}
}
