/*
 * Shows a paged, filterable list of hair stylists near the user, fetched from a server search
 * endpoint. Startup reads cached coordinates and either fetches page 1 at once or starts a locate
 * request and fetches when it reports back. The area and sort popups, pull-to-refresh and
 * load-more all change the shared query fields (pageNo, areaid, orderType, sex, lat/ln) and then
 * call getData, which adds each returned page to data, the list behind MyAdapter. A sequence
 * counter makes sure only the newest request's response changes the list or the paging state.
 */
package com.lordenor.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.MerchantLocationActivity;
import com.lordenor.laction.entity.Location;
import com.lordenor.search.entity.Area;
import com.lordenor.search.entity.HairStylist;
import com.lordenor.search.entity.MapInfo;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.XListView;
import com.lordenor.view.image.SmartImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索发型师
 *
 */
public class FindHairStylistActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private Context context;
	/**
	 * Total row count reported by the last accepted response; compared with data.size() to decide
	 * whether load-more stays enabled.
	 */
	private int totalcount=0;
	//返回按钮
	private ImageView goHome;
	// 定位控件
	private ImageView locationImg;
	private  View locationView;
	private TextView locationTextView;

	//切换到地图
	private ImageView  rightImageView;
	//区域控件
	private TextView whereButton;
	//排序控件
	private TextView sortButton;
	//标题
	private TextView titleTv;
	//区域按钮
	private View leftBtn;
	//排序按钮
	private View rightBtn;

	//popuwindow
	private PopupWindow popupWindow;
	//popuwindow显示数据
	private ListView poplistView;

	//无数据显示view
	private View emptyView;
	//正在加载view
	private View loadingView;


	//ListView布局
	private XListView mListView;
	//数据源
	private List<HairStylist> data;
	/**
	 * Row views cached per adapter position through soft references, so a position reuses its own
	 * inflated row until the garbage collector clears it.
	 */
	private static SparseArray<SoftReference<View>> cacheSparse;
	private MyAdapter myAdapter;

	private List<Area> areas;//区域列表
	private List<String> areaNames;
	private List<String> orderList;

	//屏幕宽度
	private int diaplayWidth;

	//翻页标记 
	private int pageNo=1;
	//弹窗类型：1区域，0排序
	private int flag;

	// 获取附近发型师数据使用的经纬度
	private double ln,lat;
	//区域Id
	private String areaid="0";
	/**
	 * Local city/area lookup; used for the city id at startup and for the area list when the area
	 * popup opens.
	 */
	private CityOper cityOper;
	// 是否首次定位
	private boolean isFirstLocate=false;
	// 定位
	private Locate locate;
	//刷新标记
	private boolean isReflash;
	// 只处理最新一次请求的结果
	private int requestSeq = 0;
	/**
	 * Pixel width and height requested for each avatar load.
	 */
	private final int size=75;
	/**
	 * Server sort code sent as orderType; set by the sort popup, with 1 used for nearest first.
	 */
	private int orderType=1;
	/**
	 * Stays empty when the saved city name has no match in CityOper.
	 */
	private String cityCode="";
	/**
	 * Sex filter sent with each request; only sort choices 3 and 4 set it, to 1 and 2.
	 */
	private int sex = 0;

	private boolean isLocate=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The call order matters. initView assigns context and the views that loate writes to, so
		// loate has to run after it. event attaches listeners to views that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_merchant);
		mImageFetcher.setLoadingImage(R.drawable.fyq_my_head_male);
		diaplayWidth=this.getWindowManager().getDefaultDisplay().getWidth();
		iniQuery();
		initView();
		event();
		loate();
	}



	private void iniQuery(){
		cityOper=new CityOper(this);
		// Looks up the city id from the city name saved in MyShared; if there is no match,
		// cityCode keeps its empty default.
		if(cityOper.findByFullName(MyShared.getString("city_name",""))!=null) {
			this.cityCode = cityOper.findByFullName(MyShared.getString("city_name", "")).getId();
		}
		poplistView=new ListView(this);
		// The order of these labels must match the position switch in showPopuWindow, which maps
		// positions 0–4 to orderType 1, 3, 4, 2, 2.
		orderList=new ArrayList<String>();
		orderList.add("离我最近");
		orderList.add("最热");
		orderList.add("点评最多");
		orderList.add("男神");
		orderList.add("女神");
	}

	//初始化控件
	@Override
	public void initView(){
		super.initView();
		context=this;
		data=new ArrayList<HairStylist>();
		cacheSparse=new SparseArray<SoftReference<View>>();
		titleTv=(TextView)findViewById(R.id.title_name);
		titleTv.setText("找发型师");
		goHome=(ImageView)findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		rightImageView=(ImageView)findViewById(R.id.right_image);
		rightImageView.setBackgroundResource(R.drawable.top_rt_shop_top_map_selector);
		rightImageView.setVisibility(View.VISIBLE);

		whereButton=(TextView)findViewById(R.id.search_result_bt1);
		sortButton=(TextView)findViewById(R.id.search_result_bt3);

		leftBtn=findViewById(R.id.search_leftBtn);
		rightBtn=findViewById(R.id.search_rightBtn);
		locationTextView=(TextView)findViewById(R.id.laction_text);
		locationImg=(ImageView)findViewById(R.id.laction_refreshBtnId);
		locationView=findViewById(R.id.laction_refreshViewId);
		emptyView=findViewById(R.id.empty_Layout);

		mListView=(XListView)findViewById(R.id.xlistview);
		loadingView=findViewById(R.id.loading_viewId);
		myAdapter=new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
	}
	//定位
	private void loate(){
		// Coordinates saved by an earlier locate, with "0" when missing; they are parsed as
		// doubles and sent with every request.
		ln=Double.parseDouble(MyShared.getString("longitude","0"));//经度
		lat=Double.parseDouble(MyShared.getString("latitude","0"));//纬度
		isLocate=true;
		locationTextView.setText(MyShared.getString("address"," "));
		locationImg.setSelected(false);//刷新停止
		// Both coordinates at 0 means nothing was cached. A locate starts, and the first fetch
		// waits for FindHairStylistLocate, which calls getData(1) once on success or failure.
		if(ln==0&&lat==0){
			locationImg.setSelected(true);
			isFirstLocate=true;
			locate=new Locate(context, new FindHairStylistLocate());
		}else{
			getData(1);
		}
	}

	@Override
	public void event(){
		super.event();
		rightImageView.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		locationView.setOnClickListener(this);
		//列表点击
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The click position is moved down by one before it indexes data. An index outside
				// data throws, and the catch below only prints the error.
				int index=position-1;
				try {
					Intent intent=new Intent(FindHairStylistActivity.this.context, HairStylistPageActivity.class);
					intent.putExtra("id", data.get(index).id);
					intent.putExtra("name", data.get(index).nickname);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	//请求数据
	private void getData(final int prams){
		// Each request captures its own number. The callbacks compare it with requestSeq, so if an
		// area choice (seq 1) is quickly followed by a sort choice (seq 2), a late response for
		// seq 1 is dropped and does not add rows.
		final int seq = ++requestSeq;
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("is_fxs",1);
		map.put("pageNo", pageNo);
		map.put("pageSize",15);
		map.put("sex", sex);
		map.put("latitude", lat);
		map.put("longitude",ln);
		map.put("is_star_teacher", 0);
		map.put("cityid", cityCode);
		map.put("areaid", areaid);
		map.put("orderType",orderType);
		final RequestEntity  HairStyleWorkDayInfo=new RequestEntity(URLUtils.FIND_HAIR_STYLE_LIST,map);
		// The inherited callback is given loadingView. Its prepare step runs only when prams is 1
		// (popup choices and the first load). Pull-refresh and load-more pass 0 and rely on the
		// list's own indicators.
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(FindHairStylistActivity.this,loadingView) {
			
			@Override
			public void onRequestPrepared() {
				if(prams==1){
					super.onRequestPrepared();
				}
			}
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The inherited success handling runs even for a stale response; only the list
				// updates below are skipped.
				if (seq != requestSeq) {
					return;
				}
				loadComplete();
				String res=JsonUtil.getJsonValueByKey(result, "list");
				// A "list" value that is empty or "[]" adds no rows, but totalcount is still
				// parsed and used.
				totalcount=Integer.parseInt(JsonUtil.getJsonValueByKey(result,"totalcount"));
				if(res!=null&&!"".equals(res)&&!"[]".equals(res)){
					data.addAll(JsonUtil.toObjectList(res,HairStylist.class));
				}
				myAdapter.notifyDataSetChanged();
				if(data!=null&&!data.isEmpty()){
					emptyView.setVisibility(View.GONE);
				}else{
					emptyView.setVisibility(View.VISIBLE);
				}
				// Example with 15 rows per page and totalcount 40: after page 2, data holds 30, so
				// load-more stays on. After page 3 brings 10 rows, data holds 40 and it is turned
				// off.
				if(data!=null&&totalcount>data.size()){
					mListView.setPullLoadEnable(true);
				}else{
					mListView.setPullLoadEnable(false);
				}
			}
			
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				if (seq != requestSeq) {
					return;
				}
				// Undoes the increment from onLoadMore, so the next load-more asks for the same
				// page again, for example 3 becoming 2 and then back to 3.
				if(pageNo>1){
					pageNo--;
				}
				emptyView.setVisibility(View.VISIBLE);
				if(myAdapter!=null){
					myAdapter.notifyDataSetChanged();
				}
				loadComplete();
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, FindHairStylistActivity.this);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open area or sort popup, and only leaves the screen when no popup
		// is showing.
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			super.onBackPressed();
		}
	}
	//监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_leftBtn:
			flag=1;
			
			if(popupWindow!=null&&popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			
			// The area list is rebuilt with an "all areas" entry with id "0" at index 0, followed
			// by the city's areas. Popup positions then line up directly with areas.
			if(areas==null||!areas.isEmpty()){
				areas=new ArrayList<Area>();
				areas.add(new Area("0",getResources().getString(R.string.all_area)));
				areas.addAll(cityOper.findByCityCode(cityCode));
			}
			if(areaNames==null){
				areaNames=new ArrayList<String>();
			}else{
				areaNames.clear();
			}
			for(Area area:areas){
				areaNames.add(area.name);
			}
			showPopuWindow(leftBtn, areaNames);
			break;
		case R.id.search_rightBtn:
			flag=0;
			if(popupWindow!=null&&popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			showPopuWindow(rightBtn, orderList);//显示排序选项
			break;
		case R.id.laction_refreshViewId:
			locationTextView.setText("正在定位...");
			if(locate==null){
				locate=new Locate(context, new FindHairStylistLocate());
			}else{
				locate.locate();
			}
			locationImg.setSelected(true);//开始定位动画效果
			break;
		case R.id.right_image:
			Intent intent=new Intent(context,MerchantLocationActivity.class);
			List<MapInfo> mapInfoList = new ArrayList<>();
			// The map screen gets only the stylists loaded so far, with each salon name shown as
			// the address line.
			for(HairStylist shop:data){
				MapInfo mapInfo = new MapInfo();
				mapInfo.name = shop.nickname;
				mapInfo.address = "所属沙龙:" + shop.shopname;
				mapInfo.latitude = shop.latitude;
				mapInfo.longitude = shop.longitude;
				mapInfoList.add(mapInfo);
			}
			intent.putParcelableArrayListExtra("data", (ArrayList) mapInfoList);
			startActivity(intent);
			break;
		}
	}
	
	
	//显示popuwindow窗口
	private void showPopuWindow(View view,List<String> list){
		// The single poplistView is reused for both popups; flag, set before this call, tells the
		// shared item listener which list is showing.
		poplistView.setAdapter(new ArrayAdapter<String>(context, R.layout.popuwindow_listview_item,list));
		poplistView.setDivider(getResources().getDrawable(R.color.popuwindow_divider));
		poplistView.setDividerHeight(1);
		poplistView.setBackgroundResource(R.drawable.shape_visit_detail_item_bg);
		// The popup is half the screen width. It is focusable, so it takes key and touch focus
		// while it is showing.
		popupWindow=new PopupWindow(poplistView,diaplayWidth/2,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_search_popudialog_bg));
		popupWindow.showAsDropDown(view);
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			 
				if(flag==1){
					if(areas!=null&&!areas.isEmpty()){
						areaid=areas.get(position).id;
						whereButton.setText(areas.get(position).name);
					}
				}else{
					switch (position) {
					case 0://离我最近
						orderType=1;
						break;
					case 1://最热
						orderType=3;
						break;
					case 2://点评最多
						orderType=4;
						break;
					case 3://男神
						orderType=2;
						sex=1;
						break;
					case 4://女神
						orderType=2;
						sex=2;
						break;
					}
					sortButton.setText(orderList.get(position));
				}
				// Every choice starts a new query. The list scrolls to the top, the page goes back
				// to 1, old rows are cleared, and page 1 is fetched with the loading view.
				mListView.setSelection(0);
				pageNo=1;
				data.clear();
				getData(1);
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// isReflash blocks overlapping refresh and load-more requests; loadComplete clears it when
		// the current request finishes.
		if(!isReflash){
			isReflash=true;
			data.clear();
			pageNo=1;
			getData(0);
		}
		
	}
	/**
	 *加载更多
	 */
	@Override
	public void onLoadMore() {
		// The page number goes up before the request; onResponseFailed moves it back if the
		// request fails.
		if(!isReflash){
			isReflash=true;
			pageNo++;
			getData(0);
		}
	}
	//停止刷新
	private void loadComplete(){
		// Clears the in-progress guard and stops both list indicators, since either one may have
		// started the request.
		isReflash=false;
		if(mListView!=null){
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}


	/**
	 *  定位回调
	 */
	private class FindHairStylistLocate implements Locate.LocateCallback{
		@Override
		public void locateSuccess(Location location) {
			locationTextView.setText(location.address);
			locationImg.setSelected(false);
			// New coordinates are saved for the next start and used by later requests. Notifying
			// the adapter redraws each row's distance from the new position.
			ln=location.lng;
			lat=location.lat;
			isLocate=true;
			myAdapter.notifyDataSetChanged();
			MyShared.saveData("longitude",ln);
			MyShared.saveData("latitude",lat);
			MyShared.saveData("address",location.address);
			// Only the first locate after startup with no cached coordinates triggers a fetch; a
			// locate from the refresh button only updates the position.
			if(isFirstLocate){
				getData(1);
				isFirstLocate=false;
			}
		}
		@Override
		public void locateFail(String text) {
			locationTextView.setText("未定位成功");
			locationImg.setSelected(false);//停止定位动画效果
			isLocate=false;
			// A failed first locate still fetches once, using the zero coordinates.
			if(isFirstLocate){
				getData(1);
				isFirstLocate=false;
			}
		}
	}

	

	
	
	
	
	/**
	 * 数据适配器
	 * 
	 *
	 */
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Returns 0 when data is null or empty.
			return data!=null&&!data.isEmpty()?data.size():0;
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
			// The recycled convertView passed in is replaced by this position's cached row, or by
			// null when the row is not cached or has been cleared.
			convertView=cacheSparse.get(position)==null?null:cacheSparse.get(position).get();
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.item_search_hairsytlist_list, null);
				viewHolder=new ViewHolder(convertView);
				convertView.setTag(viewHolder);
				cacheSparse.put(position, new SoftReference<View>(convertView));
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			try {
				viewHolder.nameTextView.setText(data.get(position).nickname);
				// userjob is shifted down by one before the job title lookup.
				viewHolder.jobTv.setText("职位:"+Utils.getJob(data.get(position).userjob-1));
				// An empty salon name or "无" is shown as "暂无".
				if(!"".equals(data.get(position).shopname)&&!"无".equals(data.get(position).shopname)){
					viewHolder.shopTextView.setText("门店:"+data.get(position).shopname);
				}else{
					viewHolder.shopTextView.setText("门店:暂无");
				}
				viewHolder.showCountTextView.setText("发型秀:\t"+data.get(position).showCount);
				viewHolder.locationTextView.setText(data.get(position).address);
				// Distance from the current ln/lat to the stylist. Before a locate succeeds, this
				// uses the cached or zero coordinates.
				viewHolder.distanceTextView.setText(Utils.getDistance(ln, lat, data.get(position).latitude, data.get(position).longitude));
                viewHolder.shopTextView.setVisibility(View.VISIBLE);
				viewHolder.locationTextView.setVisibility(View.VISIBLE);
				// Badges use INVISIBLE rather than GONE, so the row layout keeps their space
				// whether they are shown or not.
				if(data.get(position).fxs_verify.equals("1")){
					viewHolder.renzImageView.setVisibility(View.VISIBLE);
				}else{
					viewHolder.renzImageView.setVisibility(View.INVISIBLE);
				}
				if(data.get(position).is_reserve==1){
					viewHolder.yuyueImageView.setVisibility(View.VISIBLE);
				}else{
					viewHolder.yuyueImageView.setVisibility(View.INVISIBLE);
				}
				// An empty or missing avatar URL falls back to the bundled male avatar image,
				// which is also the loading placeholder set in onCreate.
				if(data.get(position).head_img!=null&&!data.get(position).head_img.equals("")){
					mImageFetcher.loadImage(data.get(position).head_img, viewHolder.imageView,size,size);
				}else{
					viewHolder.imageView.setImageResource(R.drawable.fyq_my_head_male);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		class ViewHolder{
			//头像
			SmartImageView imageView;
			//认证
			ImageView renzImageView;
			//预约
			ImageView yuyueImageView;
			//昵称
			TextView nameTextView;
			//职位
			TextView jobTv;
			//门店
			TextView shopTextView;
			//发型秀
			TextView showCountTextView;
			//地址
			TextView locationTextView;
			//距离
			TextView distanceTextView; 
			
			/**
			 * Finds each row widget once, when the row is inflated; getView then reads them from
			 * the view's tag.
			 */
			public ViewHolder(View view){
				imageView=(SmartImageView)view.findViewById(R.id.merchant_detail_item_ico);
				renzImageView=(ImageView)view.findViewById(R.id.merchant_detail_item_rz);
				yuyueImageView=(ImageView)view.findViewById(R.id.merchant_detail_item_yy);
				nameTextView=(TextView)view.findViewById(R.id.merchant_detail_item_name);
				jobTv=(TextView)view.findViewById(R.id.merchant_detail_item_job);
				shopTextView=(TextView)view.findViewById(R.id.merchant_detail_item_shop);
				showCountTextView = (TextView)view.findViewById(R.id.fxshi_item_fxxiu);
				locationTextView=(TextView)view.findViewById(R.id.merchant_detail_item_mxy_total);
				distanceTextView=(TextView)view.findViewById(R.id.merchant_detail_item_weizi);
			}
			
		}
	}
}
