/*
 * Lets the user pick a city from a sectioned list of built-in city names, a search box, a side
 * letter bar and a hot-city grid loaded from the server, then returns the choice to the caller
 * with result code 9. initView flattens the cities table into data and listKey, which keep
 * matching indexes, and builds the section tables that the side bar and the adapter read. Typing
 * swaps the list to searchAdapter, and isSearch then stops side bar jumps. A location callback
 * replaces the first entry with the located city, and getData fills the hot-city grid once its
 * request succeeds.
 */
package com.lordenor.citylist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sw.ui.R;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.utils.HanzitoPiny;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CityListActivity extends BaseActivity implements TextWatcher,MySideBar.OnTouchingLetterChangedListener {

	private Context context;
	private PinnedHeaderListView mainList;
	private MyAdapter adapter;
	private MyAdapter searchAdapter;
	private MySideBar myView;
	private EditText searchView;
	private List<String> data;
	private List<String> searchData;
	/**
	 * Pinyin key for data.get(i) at the same index i, used by the prefix search.
	 */
	private List<String> listKey;// 拼音
	/**
	 * One entry per flat list item: the title index when the item opens a group, otherwise -1.
	 */
	private List<Integer> letterCharList;//字母
	/**
	 * Flat list position of the first item of each group, indexed by group number.
	 */
	private List<Integer> letterPositionList;//字母对应的位置
	private TextView selectLetter;//手指放置在字母上显示该字母
	private ImageView emptyCity;
	
	private Locate.LocateCallback locateCallback;
	Locate location;
	
	/**
	 * Entry k heads group cities[k], so this array and cities must keep the same length and order
	 * (24 each).
	 */
	private String[] title = { "定位城市", "热门城市", "A", "B", "C", "D", "E", "F","G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W","X", "Y", "Z" };
	
	/**
	 * initView flattens this in row order, so a city's list position is the count of names in all
	 * earlier groups plus its index in its own group.
	 */
	private String[][] cities = {
			{ "(点击定位)" },
			{ "厦门" },
			{ "阿坝", "安庆", "安康", "阿里", "阿拉善", "澳门", "安阳", "鞍山", "安顺","阿克苏地区", "阿勒泰地区" },
			{ "北京", "保定", "包头", "蚌埠", "北海", "巴彦淖尔", "本溪", "白山","白城", "亳州", "滨州", "百色", "巴中", "毕节地区", "保山", "宝鸡","白银", "巴音郭楞" },
			{ "成都", "重庆", "长春", "常州", "滁州", "常德", "郴州", "长沙","常熟市", "慈溪", "承德", "沧州", "长治", "赤峰", "朝阳", "池州", "潮州","楚雄州", "昌吉州", "崇左" },
			{ "大连", "大庆", "东营", "东莞", "德阳", "大理", "大同", "丹东", "德州","达州", "德宏", "迪庆", "定西", "儋州" },
			{ "鄂尔多斯", "鄂州", "恩施州" },
			{ "福州", "抚顺", "阜阳", "抚州", "佛山", "福清市", "阜新", "防城港" },
			{ "广州", "桂林", "贵阳", "赣州", "贵港", "玉林", "广元", "广安", "甘孜州" },
			{ "杭州", "海口", "邯郸", "呼和浩特", "哈尔滨", "淮安", "湖州", "合肥","淮南", "淮北", "衡阳", "惠州", "黄岛", "衡水", "呼伦贝尔", "葫芦岛","鹤岗", "黑河", "黄山", "菏泽", "鹤壁", "黄石", "黄冈", "怀化", "河源","贺州", "河池", "红河", "汉中" , "海西", "哈密地区", "和田地区" },
			{ "济南", "晋中", "锦州 ", "吉林 ", "嘉兴 ", "金华 ", "九江 ","济宁 ", "焦作", "荆州", "江门 ", "江阴 ", "晋江 ", "晋城 ", "鸡西 ","佳木斯", "景德镇", "吉安", "荆门", "揭阳 ", "嘉峪关 ", "酒泉","济源" },
			{ "开封", "昆明", "昆山", "克拉玛依", "喀什地区" },
			{ "廊坊", "临汾", "连云港", "丽水", "临沂", "洛阳", "柳州", "丽江","兰州", "溧阳市", "吕梁", "辽阳", "辽源", "六安", "龙岩", "莱芜", "聊城","漯河", "娄底", "泸州", "乐山", "凉山", "六盘水", "临沧", "拉萨", "陇南","来宾", "陵水" },
			{ "马鞍山", "茂名", "绵阳", "牡丹江", "梅州", "眉山" },
			{ "南京", "宁波", "南通", "宁德", "南昌", "南宁", "南平", "南阳","内江", "南充" },
			{ "莆田", "平顶山", " 番禺", "盘锦", "萍乡", "濮阳", "攀枝花", " 普洱","平凉" },
			{ "青岛 ", "秦皇岛", "齐齐哈尔", "衢州", "泉州", "清远", "七台河 ","潜江 ", "钦州", "黔西南 ", "黔东南 ", "黔南 ", "曲靖 ", "庆阳", "琼海" },
			{ "日照" },
			{ "上海", "苏州", "深圳", "沈阳", "石家庄", "绍兴", "汕头", "三亚","朔州", "四平", "松原", "双鸭山", "绥化", "宿迁", "宿州", "三明", "上饶","三门峡", "商丘", "十堰", "随州", " 邵阳", "韶关", "汕尾", " 遂宁", " 商洛"," 石嘴山", " 石河子", "台湾" },
			{ "天津", "唐山", "太原", "泰州", "台州", "铜陵", "泰安", "太仓市","通辽", "铁岭", "通化", "天门", "铜仁", "铜川", "天水", "塔城地区", "台山市" },
			{ "无锡", "武汉", "温州 ", "芜湖 ", "潍坊 ", "威海", "乌鲁木齐", "吴江 ","乌海 ", "乌兰察布", "梧州 ", "文山州", "渭南", "武威 ", "吴忠 ", "万宁","文昌" },
			{ "厦门", "西安", "徐州", "新乡", "襄阳", "咸阳", "西宁", "邢台","忻州", "兴安盟", "锡林郭勒", "宣城", "新余", "许昌", "信阳", "孝感", "咸宁","仙桃", "湘潭", "湘西", "西双版纳", "香港" },
			{ "扬州", "运城", "盐城", "烟台", "宜昌", "岳阳", "阳江", "银川","义乌", "余姚市", "宜兴", "阳泉", "营口", "延边", "伊春", "鹰潭", "宜春", "益阳","永州", "云浮", "宜宾", "雅安", "玉溪", "延安", "榆林", "伊犁" },
			{ "镇江", "舟山", "漳州", "淄博", "枣庄", "郑州", "株洲", "珠海","湛江", "中山", "遵义", "张家港市", "章丘市", "张家口", "周口", "驻马店", "张家界","肇庆", "自贡", "资阳", "昭通", "张掖", "中卫" }, };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidepageviewtest_ui);
		context = this;
		initView();
		event();
		getData();
	}

	@Override
	public void initView() {
		((TextView) this.findViewById(com.lordenor.chinahairshow.R.id.title_name)).setText("选择城市");
		// Inflated without a parent and handed to the main adapter as the hot-city section view,
		// not added to this layout.
		hotCityView = getLayoutInflater().inflate(com.lordenor.chinahairshow.R.layout.citylist_hotcity_item,null);
		
		hotCityGridView = (GridView) hotCityView.findViewById(com.lordenor.chinahairshow.R.id.hotcity_gridView);
		Display display = getWindowManager().getDefaultDisplay();
		// Splits the width left after four 60dp cells into four gaps; a 1080px screen at density 3
		// gives (1080 - 720) / 4 = 90px.
		int space = (int) ((display.getWidth() - 60 * 4 * Utils.getDensity(context))/4);
		hotCityGridView.setHorizontalSpacing(space);
		
		TextView tv = ((TextView) hotCityView.findViewById(com.lordenor.chinahairshow.R.id.citylist_item2_tv01));
		tv.setText(title[1]);
		mainList = (PinnedHeaderListView) this.findViewById(com.lordenor.chinahairshow.R.id.mainlist);
		myView = (MySideBar) this.findViewById(com.lordenor.chinahairshow.R.id.myview);
		searchView = (EditText)this.findViewById(com.lordenor.chinahairshow.R.id.citylist_searchEditText);
		selectLetter = (TextView) this.findViewById(com.lordenor.chinahairshow.R.id.citylist_selectLetterId);
		emptyCity= (ImageView) this.findViewById(com.lordenor.chinahairshow.R.id.citylist_emptyId);
		emptyCity.setVisibility(View.GONE);
		selectLetter.setVisibility(View.GONE);

		locateCallback = new CityListLocate();
		location = new Locate(context, locateCallback);
		
		data = new ArrayList<String>();
		searchData = new ArrayList<String>();
		listKey = new ArrayList<String>();
		letterCharList = new ArrayList<Integer>();//字母对应的位置
		letterPositionList = new ArrayList<Integer>();//每个字母开头的城市的位置
		int letterPosition = 0;
		int titlePosition = 0;
		// Seeds the entry for flat item 0 with title index 0, because the first branch of the loop
		// adds nothing to letterCharList.
		letterCharList.add(titlePosition);
		
		for (int i = 0; i < cities.length; i++) {
			for (int j = 0; j < cities[i].length; j++) {
				// Traced: group 0 gives letterPositionList [0]; group 1 adds title index 1 and
				// position 1; the first A city gets title index 2 and position 2, and the later A
				// cities get -1.
				if (i == 0 && j == 0) {
					titlePosition++;
					letterPositionList.add(letterPosition);
				} else if (j == 0) {
					letterCharList.add(titlePosition);
					titlePosition++;
					letterPositionList.add(letterPosition);
				} else {
					letterCharList.add(-1);
				}
				letterPosition++;
				data.add(cities[i][j]);
				listKey.add(HanzitoPiny.getSpells(cities[i][j]));
			}
		}
		// The search adapter gets no section tables or header view and shows searchData, which
		// getSeachData refills in place.
		searchAdapter = new MyAdapter(this, searchData,null, null, null,true);
		mainList.setPinnedHeaderView(LayoutInflater.from(this).inflate(com.lordenor.chinahairshow.R.layout.citylist_group_item, mainList, false));
		adapter = new MyAdapter(this, data, letterCharList, title, hotCityView,false);
		mainList.setAdapter(adapter);
		// This stays the scroll listener even after afterTextChanged puts searchAdapter on the
		// list.
		mainList.setOnScrollListener(adapter);
	}

	@Override
	public void event() {
		myView.setOnTouchingLetterChangedListener(this);
		searchView.addTextChangedListener(this);
	}
	
	/**
	 * 根据拼音或汉字筛选城市
	 */
	private List<String> getSeachData(String newStr){
		// Letters go through a case-folded prefix match against listKey, and any other text
		// through a substring match on the city names. For input 门 the substring branch returns 厦门
		// twice, because it sits in both the hot group and the X group.
		emptyCity.setVisibility(View.GONE);
		searchData.clear();
		if(Utils.isLetter(newStr)){
			char ch = newStr.charAt(0);
			if(ch>'A' && ch <'Z'){
				ch =(char) (ch+32);
			}
			// The i-to-i pairing of listKey and data only holds because initView appends to both
			// lists in the same step.
			for(int i=0;i<listKey.size();i++){
				if(isSame(listKey.get(i),newStr.toLowerCase(Locale.US))){
					searchData.add(data.get(i));
				}
			}
		}else{
			for(String city:data){
				if(city.contains(newStr)){
					searchData.add(city);
				}
			}
		}
		// An empty result shows the empty-city image, while afterTextChanged still puts the empty
		// searchAdapter on the list.
		if (searchData == null || searchData.isEmpty()) {
			emptyCity.setVisibility(View.VISIBLE);
		}
		return searchData;
	}
	
	/**
	 * True when searchKey is a prefix of pinyin, and false at once when the key is longer. For
	 * example, pinyin "beijing" with key "bei" compares three chars and returns true, but key
	 * "beijings" returns false.
	 */
	private boolean isSame(String pinyin,String searchKey){
		if(pinyin.length()>=searchKey.length()){
			int length = pinyin.length()>searchKey.length()?searchKey.length():pinyin.length();
			for(int i=0;i<length;i++){
				if(pinyin.charAt(i)!=searchKey.charAt(i)){
					return false;
				}
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Side bar index s is offset by one against title and letterPositionList: s = 0 jumps to the
	 * hot group at position 1 and shows 热, and s = 1 jumps to the A group at position 2. The
	 * locate group has no side bar entry. Jumps are skipped during a search because the positions
	 * belong to the full list.
	 */
	@Override
	public void onTouchingLetterChanged(int s) {
		if(!isSearch){
			mainList.setSelection(letterPositionList.get(s + 1));
			if(s == 0){
				selectLetter.setText("热");
			}
			else{
				selectLetter.setText(title[s+1]);
			}
			selectLetter.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onTouchingLetterEnd() {
		selectLetter.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(location != null){
			location.deactivate();
		}
	}

	/**
	 * Set only by afterTextChanged; true while searchAdapter is on the list.
	 */
	public boolean isSearch = false;
	
	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the box restores the full adapter and hides the empty image. Any other text
		// refilters and reattaches searchAdapter on every change.
		if(searchView.getText().toString().equals("")){
			emptyCity.setVisibility(View.GONE);
			isSearch = false;
			mainList.setAdapter(adapter);
		}else{
			isSearch = true;
			getSeachData(searchView.getText().toString());
			mainList.setAdapter(searchAdapter);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	

	private GridView hotCityGridView;
	private List<HotCity> hotCityList;
	private View hotCityView;

	private void getData(){
		// Until onResponseSuccess runs, hotCityList stays null and HotCityAdapter is not yet
		// attached, so the grid shows nothing.
		RequestEntity requestEntity = new RequestEntity("getHotCityList.do");
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context){

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Takes the "list" field of the response and parses it into HotCity objects, then
				// attaches a new adapter instead of notifying an old one.
				String cityList = JsonUtil.getJsonValueByKey(result, "list");
				hotCityList = JsonUtil.toObjectList(cityList, HotCity.class);
				hotCityGridView.setAdapter(new HotCityAdapter());
			}
			
		});
		apiCaller.call(requestEntity,context);
	}
	
	private class CityListLocate implements Locate.LocateCallback{

		@Override
		public void locateSuccess(Location locate) {
			// Overwrites the placeholder at flat position 0, which shows as the locate section's
			// only row.
			data.remove(0);
			data.add(0, locate.cityName);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void locateFail(String error) {
		}
		
	}
	
	private class HotCityAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return hotCityList!=null?hotCityList.size():0;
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
			// A new row is inflated for every position; the recycled view argument is ignored.
			View view = getLayoutInflater().inflate(com.lordenor.chinahairshow.R.layout.citylist_item_hotcity, null);
			final TextView cityName = (TextView) view.findViewById(com.lordenor.chinahairshow.R.id.mainlist_item_tv02);
			cityName.setText(hotCityList.get(position).city_name);
			cityName.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("data", hotCityList.get(position).city_name);
					// Uses the same result code and "data" extra key that goHome and onBackPressed
					// use.
					setResult(9, intent);
					finish();
				}
			});
			return view;
		}
	}

	@Override
	public void goHome(View v) {
		// Leaving without a choice still returns code 9, carrying the city saved under
		// my_city_name, or 厦门 when none is stored.
		Intent intent = new Intent("BROADCAST_CITY_REFRESH");
		intent.putExtra("data", MyShared.getString("my_city_name", "厦门"));
		setResult(9, intent);
		super.goHome(v);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent("BROADCAST_CITY_REFRESH");
		intent.putExtra("data", MyShared.getString("my_city_name", "厦门"));
		setResult(9, intent);
		super.onBackPressed();
	}
}
