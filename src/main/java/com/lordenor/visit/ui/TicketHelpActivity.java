/*
 * Shows a fixed list of four cash-coupon questions and answers in the same layout the coupon
 * screen uses. The view with id ticket_helpId is relabelled with the customer-service number and
 * dials that number when tapped.
 */
package com.lordenor.visit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.utils.Utils;

public class TicketHelpActivity extends BaseActivity implements View.OnClickListener{
	private ListView listView;
	private Myadapter myadapter;
	
	/**
	 * title and content are parallel arrays indexed by row position; getCount uses title.length,
	 * so content needs at least as many entries.
	 */
	private String[] title={"1.什么是现金券？","2.现金券怎么获得？","3.现金券如何使用？","4.现金券找零兑现?"};
	private String[] content={"现金券是示例沙龙发行和认可的购物券，可以在上门服务预约消费付款时抵扣相应面值的金额",
			"用户登录示例沙龙客户端通过分享示例沙龙相关内容到社交平台,通过示例沙龙工作人员验证确认后，会给用户发放一张现金券",
			"在示例沙龙客户端上门服务预约付款时,可以选择使用现金券，抵扣相应的金额","现金券不找零，不兑现。"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Reuses the coupon screen's layout, so only its list and the ticket_helpId view are used
		// here.
		setContentView(R.layout.ticket_activity);
		initView();
		event();
		
	}
	
	@Override
	public void initView(){
		super.initView();
		((TextView)findViewById(R.id.title_name)).setText("现金券说明");
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);

		TextView telTv=(TextView)findViewById(R.id.ticket_helpId);
		// The same tel_num string resource is used for this label and for the number dialed in
		// onClick.
		telTv.setText("客服电话："+getResources().getString(R.string.tel_num));
		
		listView=(ListView)findViewById(R.id.ticket_listId);
		
		myadapter=new Myadapter();
		listView.setAdapter(myadapter);
		
	}
	
	@Override
	public void event(){
		super.event();
		findViewById(R.id.ticket_helpId).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ticket_helpId:
				// Hands the number to Utils.callTel together with the context.
				Utils.callTel(getResources().getString(R.string.tel_num), context);
				break;
			default:
				break;
		}
	}
	
	private class Myadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return title.length;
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
		public View getView(int position, View arg1, ViewGroup arg2) {

			// Each row takes the title and content at the same position.
			View view=LayoutInflater.from(TicketHelpActivity.this.context).inflate(R.layout.ticket_help_item, null);
			
			TextView titleTv =(TextView)view.findViewById(R.id.ticket_item_titleId);
			TextView contentTv=(TextView)view.findViewById(R.id.ticket_item_contentId);
			
			titleTv.setText(title[position]);
			contentTv.setText(content[position]);
			
			return view;
		}
		
	}
}
