/*
 * Shows shops in a list ordered by the pinyin initial of their names, with a letter side bar and a
 * floating group header above the list. setData sorts the list, then init builds two index lists
 * from it: one holds each row's group title, and the other holds the first row for each letter.
 * The adapter uses the per-row list to show section titles. The scroll listener uses it to update
 * the floating header. Side-bar touches use the per-letter list to jump to a row. Nothing is
 * listed until setData is given a non-null list.
 */
package com.lordenor.view;

import android.content.Context;
import android.util.AttributeSet;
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
import com.lordenor.search.entity.Shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class MySaloSideListView extends FrameLayout implements MySideBar.OnTouchingLetterChangedListener{
	private TextView headText;//头，字母组
	public XListView xListView;//ListView
	private MyAdapter myAdapter; 
	private Context context;
	private MySideBar sideBar;//字母
	public ImageFetcher mImageFetcher;
	private List<Integer> letterCharList;//保存数据每行应该显示的字母的索引
	private List<Integer> letterPositionList;//保存字母出现的位置，letterPositionList.get(1)表示"A"出现的位置
	private String[] title = {"其他","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U",
			"V","W","X","Y","Z"};
	/**
	 * Set only when the first visible row starts a group, so onScroll can tell when the list is
	 * being scrolled back up.
	 */
	private int lastFirstVisibleItem;//上一次第一个可以见的items索引
	private List<Shop> data;
	
	public MySaloSideListView(Context context) {
		super(context);
		initView(context);
	}
	public MySaloSideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public MySaloSideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Returns the first letter of the first pinyin reading for characters in U+4E00–U+9FA5 and
	 * lowercases A–Z. Any other character comes back unchanged, for example 'B' gives 'b' and '3'
	 * stays '3'.
	 */
	public char toPinYin(char ch){
		char c = ch;
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		if(ch >= '\u4E00'  &&  ch <= '\u9FA5'){
			String[] temp = null;
			try {
				temp = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If pinyin lookup failed or gave no readings, the original character is kept.
			if(temp != null && temp.length > 0) c = temp[0].charAt(0);
		}else if(ch >= 'A' && ch <= 'Z'){
			c = (char) (ch + 'a' - 'A');
		}
		return c;
	}
	
	/**
	 * 初始化视图
	 * @param context
	 */
	private void initView(Context context) {
		this.context = context;
		mImageFetcher = new ImageFetcher(context, 240);
		letterCharList = new ArrayList<Integer>();
		letterPositionList = new ArrayList<Integer>();
		// The layout is attached to this frame, so the three children below are found inside it.
		View view = LayoutInflater.from(context).inflate(R.layout.sidebar_listview, this, true);
		
		headText = (TextView) view.findViewById(R.id.sideBar_listView_headTextId);
		xListView = (XListView) view.findViewById(R.id.sideBar_listView_xlistview);
		sideBar = (MySideBar) view.findViewById(R.id.sideBar_listView_sideBarId);
		myAdapter = new MyAdapter();
		event();
	}
	
	private void init() {
		letterPositionList.clear();
		letterCharList.clear();
		// The leading space makes each letter's index match title and letterPositionList. With "
		// ABC…Z", 'A' is at 1 and 'Z' at 26, leaving 0 for "其他".
		String tmepTitle = " ";
		for (int i = 1; i < title.length; i++) {
			tmepTitle += title[i];
		}
		for (int i = 0; i < 27; i++) {
			letterPositionList.add(-1);
		}
		char temp = '0';
		for (int i = 0; i < data.size(); i++) {
			// Subtracting 32 turns the lowercase initial into uppercase, for example 'b' (98)
			// becomes 'B' (66), whose index is 2.
			char ch = (char) (toPinYin(data.get(i).shopname.charAt(0)) - 32);
			int temp1 = 0;
			if(tmepTitle.contains(String.valueOf(ch))){
				temp1 = tmepTitle.indexOf(String.valueOf(ch));
			}
			// Records only the first row of each letter, which works because data is already
			// sorted. Index 0 is never filled, so "其他" keeps -1.
			if(temp1 != 0 && letterPositionList.get(temp1) == -1) letterPositionList.set(temp1, i);
			if(i == 0){
				letterCharList.add(temp1);
			}else if(ch == temp){
				letterCharList.add(-1);
			}else{
				letterCharList.add(temp1);
			}
			temp = ch;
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The bounds check keeps out positions that have no entry in letterCharList, such
				// as before setData has run.
				if(letterCharList != null && !letterCharList.isEmpty() && letterCharList.size() > firstVisibleItem){
					if(letterCharList.get(firstVisibleItem) >= 0){
						headText.setText(title[letterCharList.get(firstVisibleItem)]);
						lastFirstVisibleItem = firstVisibleItem;
					}else if(lastFirstVisibleItem > firstVisibleItem){
						int k = firstVisibleItem;
						while(k > 0 && letterCharList.get(k) < 0) k--;
						if(letterCharList.get(k) >= 0) headText.setText(title[letterCharList.get(k)]);
					}
				}
			}
		});
	}
	
	/**
	 * 设置填充的数据
	 * @param data
	 */
	public void setData(List<Shop> data) {
		if (data != null) {
			Collections.sort(data, new Comparator<Shop>() {
				@Override
				public int compare(Shop lhs, Shop rhs) {
					if (lhs.shopname.equals(rhs.shopname))
						return 0;
					char[] temp1 = lhs.shopname.toCharArray();
					char[] temp2 = rhs.shopname.toCharArray();
					// Compares only up to the shorter name's length. Characters that are equal or
					// share a pinyin initial are skipped, so names that match that far compare as
					// 0 whatever their length.
					int j = temp1.length - temp2.length >= 0 ? temp2.length
							: temp1.length;
					for (int i = 0; i < j; i++) {
						if (temp1[i] == temp2[i]
								|| toPinYin(temp1[i]) == toPinYin(temp2[i]))
							continue;
						return toPinYin(temp1[i]) > toPinYin(temp2[i]) ? 1 : -1;
					}
					return 0;
				}
			});
			this.data = data;
			init();
		}
	}
	
	@Override
	public void onTouchingLetterChanged(int s) {
		if(letterPositionList != null && !letterPositionList.isEmpty() && letterPositionList.size() > s && letterPositionList.get(s) != -1){
			xListView.setSelection(letterPositionList.get(s));//主要步骤
		}
	}
	
	/**
	 * Only redraws rows. The letter indexes are rebuilt by setData alone, so changes to the list's
	 * contents or order need setData.
	 */
	public void notifyDataSetChanged() {
		myAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onTouchingLetterEnd() {
	}
	
	private class MyAdapter extends BaseAdapter {



		public int getCount() {
			if(data != null && !data.isEmpty()){
				return data.size();
			}else{
				return 0;
			}
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_btndel_item_layout, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A row shows a section title only when it starts a group in letterCharList. This
			// relies on positions matching the sorted data that init indexed.
			if(letterCharList != null && letterCharList.get(position) >= 0){
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(title[letterCharList.get(position)]);
			}else{
				holder.title.setVisibility(View.GONE);
			}
			// Loads the shop picture through the shared fetcher into the recycled row's icon.
			mImageFetcher.loadImage(data.get(position).showpic,holder.userIc);
			holder.userNam.setText(data.get(position).shopname);
			holder.chatContent.setText(data.get(position).address);
			return convertView;
		}

		/**
		 * Caches a row's child views so they are looked up once per inflated row, not on every
		 * getView.
		 */
		class ViewHolder {
			private ImageView userIc = null;
			private TextView userNam = null;
			private TextView chatContent = null;
			private Button btnDel = null;
			private TextView title;

			public ViewHolder(View convertView) {
				this.userIc = (ImageView) convertView
						.findViewById(R.id.list_btndel_item_ico);
				this.title = (TextView) convertView
						.findViewById(R.id.list_btndel_item_titleId);
				this.userNam = (TextView) convertView
						.findViewById(R.id.list_btndel_item_name);
				this.chatContent = (TextView) convertView
						.findViewById(R.id.list_btndel_item_content);
				this.btnDel = (Button) convertView
						.findViewById(R.id.list_btndel_item_delBtn);
			}
		}
	}
}
