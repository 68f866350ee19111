/*
 * Shows a fashion-news screen whose body is a WebView loading a page under the image base URL, and
 * also sends one paged customer-list request when created. onCreate runs setContentView, initView,
 * event and getData in that order, because initView looks up views that exist only once the layout
 * is set. The request's result goes only to the default callback handling, and nothing in this
 * class reads it. The WebView is released in onDestroy.
 */
package com.lordenor.fashion;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.search.entity.CustomerList;
import com.lordenor.utils.URLUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FashionDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private View view;
	/**
	 * 总记录数
	 */
	private int totalcount = 0;
	/**
	 * 当前页
	 */
	private int pageNo = 1;
	private boolean isReflash;
    private WebView webView;
	
    private List<CustomerList> data;
	/**
	 * 排序方式
	 */
	private int orderType =1;
	/**
	 * 性别筛选
	 */
	private int sex = 2;
	/**
	 * 视图缓存
	 */
	private static SparseArray<SoftReference<View>> cacheSparse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_fashion_detail_activity_layout);
		initView();
		event();
		getData();
	}
	
	
	@Override
	public void initView() {
		data = new ArrayList<CustomerList>();
		// The cache map is static, so each new instance replaces the one map shared by every
		// instance of this class.
		cacheSparse = new SparseArray<SoftReference<View>>();
		((TextView)findViewById(R.id.title_name)).setText("时尚资讯");
		((ImageView)findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		webView = (WebView)findViewById(R.id.home_fashion_detail_webViewId);
		// The page address is the image base URL with "/groupby_view.html" appended.
		webView.loadUrl(URLUtils.BASE_URL_IMAGE + "/groupby_view.html");
	}

	@Override
	public void goHome(View view) {
		// The base class handles the home action first, and then this screen closes itself.
		super.goHome(view);
		this.finish();
	}
	
	@Override
	public void event() {
	}
	
	/**
	 * 请求客户列表
	 */
	private void getData() {
		// With the field defaults this asks for page 1 with sex 2, orderType 1 and areaid 0, at 15
		// records per page.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("pageNo", pageNo);
		paramMap.put("sex", sex);
		paramMap.put("pageSize", 15);
		paramMap.put("areaid", 0);
		paramMap.put("orderType", orderType);
		RequestEntity requestEntity = new RequestEntity(URLUtils.QUERY_CUSTOMER, paramMap);
		// The callback uses the activity's context field from the base class.
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
			}
		});
		apiCaller.call(requestEntity, context);
	}
	
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	protected void onDestroy() {
		// webView is null only if initView never assigned it. It is destroyed before
		// super.onDestroy so it is released while the activity still exists.
		if(webView != null){
			webView.destroy();
		}
		super.onDestroy();
	}
	
}
