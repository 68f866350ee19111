/*
 * Shows a friend list grouped by the first character of each entry's firstcode. Each group's first
 * row carries a letter header, a floating header follows scrolling, and a side bar jumps to a
 * letter. setData sorts and stores the list, then init builds two index lists that the adapter,
 * the scroll listener and the side bar listener all read. letterCharList has one entry per row,
 * and letterPositionList has one entry per title index.
 */
package com.lordenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.chinahairshow.R;
import com.lordenor.citylist.MySideBar;
import com.lordenor.hairfriendcircle.entity.MyFriend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 标题自动跳字母SideListView的使用
 * 使用者只需调用本类setData(List<MyFriend> data)方法即可
 *
 */
public class SideListView extends FrameLayout implements MySideBar.OnTouchingLetterChangedListener {

	private Context context;
	// data
	private String[] title = { "其他", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private List<MyFriend> data;
	/**
	 * For each title index, the first data row of that letter, or -1 when there is none; init
	 * sizes it to 27, and index 0 stays -1.
	 */
	private List<Integer> letterPositionList;
	/**
	 * One entry per data row, so getView and onScroll can index it by row: the title index when
	 * the row starts a new run, else -1.
	 */
	private List<Integer> letterCharList;
	/**
	 * Row of the last header seen at the top while scrolling, used to pick a letter when scrolling
	 * back up onto a non-header row.
	 */
	private int lastFirstVisibleItem;

	// view
	public XListView xListView;
	private MySideBar sideBar;
	private TextView headText;
	// adapter
	private MyAdapter myAdapter;
	public ImageFetcher imageFetcher;

	public SideListView(Context context) {
		super(context);
		initView(context);
	}

	public SideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		imageFetcher = new ImageFetcher(context, 240);
		letterCharList = new ArrayList<Integer>();
		letterPositionList = new ArrayList<Integer>();
		// With attachToRoot true the layout becomes a child of this FrameLayout, so the following
		// lookups search those new children.
		View view = LayoutInflater.from(context).inflate(R.layout.sidebar_listview, this, true);
		headText = (TextView) view.findViewById(R.id.sideBar_listView_headTextId);
		xListView = (XListView) view.findViewById(R.id.sideBar_listView_xlistview);
		xListView.setPullLoadEnable(false);
		sideBar = (MySideBar) view.findViewById(R.id.sideBar_listView_sideBarId);
		myAdapter = new MyAdapter();
		event();
	}

	private void init() {
		// With null or empty data the lists are emptied and the adapter is told its content changed.
		if (data == null || data.isEmpty()) {
			letterPositionList.clear();
			letterCharList.clear();
			myAdapter.notifyDataSetChanged();
			return;
		}
		letterPositionList.clear();
		letterCharList.clear();
		// Builds " ABC…Z": the leading space pads index 0 so that indexOf of a letter equals its
		// index in title, e.g. 'C' gives 3 and title[3] is "C".
		String tmepTitle = " ";
		int i = 0;
		for (i = 1; i < title.length; i++) {
			tmepTitle += title[i];
		}
		// 27 matches title.length; every slot starts at -1, meaning no row for that letter yet.
		for (int n = 0; n < 27; n++) {
			letterPositionList.add(-1);
		}
		char ch = '0';
		char temp = '0';
		int position = 0;
		int lastPosition = -1;
		for (i = 0; i < data.size(); i++) {
			try {
				// An empty firstcode throws here and is only logged, so ch keeps the previous
				// row's character, or '0' on the first row, which falls into group 0.
				ch = data.get(i).firstcode.charAt(0);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				Log.e("com.lordenor.view.SideListView", "firstcode=" + data.get(i).firstcode);
			}
			// Folds 'a'–'z' (97–122) to upper case, so "li" and "Li" land in the same group.
			if (ch >= 97 && ch <= 122) {
				ch -= 32;
			}
			if (tmepTitle.contains(String.valueOf(ch))) {
				position = tmepTitle.indexOf(String.valueOf(ch));
			} else {
				position = 0;
			}
			// Only the first row of each letter is kept, and group 0 is never stored, so the side
			// bar has no row to jump to for it.
			if (position != 0 && letterPositionList.get(position) == -1) {
				letterPositionList.set(position, i);
			}

			// Example: firstcodes "an", "al", "bo" give positions 1, 1, 2, so letterCharList
			// becomes [1, -1, 2] while letterPositionList[1] = 0 and letterPositionList[2] = 2.
			if (i == 0) {
				letterCharList.add(position);
			} else if (position == lastPosition) {
				letterCharList.add(-1);
			} else {
				letterCharList.add(position);
			}
			temp = ch;
			lastPosition = position;
		}
		xListView.setAdapter(myAdapter);
	}

	private void event() {
		sideBar.setOnTouchingLetterChangedListener(this);
		xListView.setTextFilterEnabled(true);

		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (letterCharList == null || letterCharList.isEmpty())
					return;
				if (letterCharList.size() <= firstVisibleItem)
					return;
				if (letterCharList.get(firstVisibleItem) >= 0) {
					headText.setText(title[letterCharList.get(firstVisibleItem)]);
					lastFirstVisibleItem = firstVisibleItem;
				} else {// 向上滚动时
					// Only when moving up onto a non-header row: shows the title one index below
					// the last header's, clamped at 0, e.g. a last header "C" (3) shows "B" (2).
					if (lastFirstVisibleItem > firstVisibleItem) {
						try {
							int index = letterCharList.get(lastFirstVisibleItem) - 1;
							index = index < 0 ? 0 : index;
							headText.setText(title[index]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	private char groupChar(String code) {
		// Checks the length first so an empty code yields char 0 instead of throwing; subtracting
		// 32 turns 'a'–'z' into 'A'–'Z'.
		char c = code.length() == 0 ? 0 : code.charAt(0);
		return (c >= 'a' && c <= 'z') ? (char) (c - 32) : c;
	}

	// ----------提供给外部调用-----------
	public void setData(List<MyFriend> data) {

		// A null list is ignored, leaving the current data and index lists as they were.
		if (data == null)
			return;
		// Sorts the caller's list in place by the first character of firstcode, with 'a'–'z' folded
		// to upper case. An empty firstcode sorts first.
		Collections.sort(data, new Comparator<MyFriend>() {
			@Override
			public int compare(MyFriend lhs, MyFriend rhs) {
				int result = 0;
				try {
					// Codes sharing a first character compare as 0 even when they differ, and
					// Collections.sort is stable, so such rows keep the caller's order.
					if (!lhs.firstcode.equals(rhs.firstcode)) {
						result = groupChar(lhs.firstcode) - groupChar(rhs.firstcode);
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				return result;
			}
		});
		this.data = data;
		init();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (data != null && !data.isEmpty()) {
				return data.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_btndel_item_layout, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (letterCharList != null && letterCharList.get(position) >= 0) {
				viewHolder.title.setVisibility(View.VISIBLE);
				viewHolder.title.setText(title[letterCharList.get(position)]);
			} else {
				viewHolder.title.setVisibility(View.GONE);
			}
			imageFetcher.loadImage(data.get(position).head_img, viewHolder.userIc);
			viewHolder.userNam.setText(data.get(position).nickname);

			// is_fxs 0 shows u_signa as the second line; any other value shows fxs_desc.
			if (data.get(position).is_fxs == 0) {
				viewHolder.chatContent.setText(data.get(position).u_signa);
			}else{
				viewHolder.chatContent.setText(data.get(position).fxs_desc);
			}
			return convertView;
		}

		class ViewHolder {
			private ImageView userIc = null;
			private TextView userNam = null, chatContent = null;
			private Button btnDel = null;
			private TextView title;

			public ViewHolder(View convertView) {
				userIc = (ImageView) convertView.findViewById(R.id.list_btndel_item_ico);
				title = (TextView) convertView.findViewById(R.id.list_btndel_item_titleId);
				userNam = (TextView) convertView.findViewById(R.id.list_btndel_item_name);
				chatContent = (TextView) convertView.findViewById(R.id.list_btndel_item_content);
				btnDel = (Button) convertView.findViewById(R.id.list_btndel_item_delBtn);
			}
		}
	}

	@Override
	public void onTouchingLetterChanged(int position) {
		if (letterPositionList == null || letterPositionList.isEmpty() || letterPositionList.size() <= position)
			return;
		// 当没有标题时，返回-1，不进行跳转
		if (letterPositionList.get(position) != -1) {
			// The side bar position is used directly as a title index, and setSelection scrolls to
			// the first row init recorded for it.
			xListView.setSelection(letterPositionList.get(position));
		}
	}

	@Override
	public void onTouchingLetterEnd() {
	}

}
