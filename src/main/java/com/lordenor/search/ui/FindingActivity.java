/*
 * Shows the entry tiles that open the search screens. onCreateView inflates the layout, binds the
 * views and registers this fragment as the click listener. Each onResume checks the logged-in
 * user's is_fxs flag to set userType and the first tile's label, and onClick uses userType to open
 * either the customer search or the stylist search.
 */
package com.lordenor.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.groupBuy.GroupBuyListActivity;
import com.lordenor.login.ui.UserLoginState;

/**
 * 
 * 寻找
 * 
 */
public class FindingActivity extends Fragment implements View.OnClickListener {

	private TextView titleTv;
	private View view;
	private Context context;
	private View fxsImageView;
	//门店
	private View shopImageView;
        //优秀作品
	private View fxxImageView;
	//名师
	private View masterView;
	//优惠券
	private View groupBuyView;
	//找发型师:找顾客
	private TextView findFxsOrCs;
	//找沙龙
	private TextView findstore;

        @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view must be assigned before initView, which looks up every child through it.
		view = inflater.inflate(R.layout.home_1_finding_fragment, null);
		initView();
		event();

		return view;
	}
	
	public void initView() {
		context = getActivity();
		titleTv = (TextView) view.findViewById(R.id.title_name);
		titleTv.setText("寻找");
		fxsImageView = view.findViewById(R.id.searc_fxs1);
		shopImageView = view.findViewById(R.id.searc_shop1);
		groupBuyView= view.findViewById(R.id.searc_yjsy1);
		fxxImageView = view.findViewById(R.id.searc_fxx1);
		masterView=view.findViewById(R.id.searc_findMasterId);
		findFxsOrCs=(TextView)view.findViewById(R.id.finding_fxsORcsId);
		findstore=(TextView)view.findViewById(R.id.searc_findstore);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so a login change made on another screen takes effect on
		// return. With no logged-in user, userType is 0; the second label is the same in both
		// branches.
		if(UserLoginState.getUserInfo()!=null&&UserLoginState.getUserInfo().is_fxs.equals("1")){
			userType=1;
			findFxsOrCs.setText("找顾客");
			findstore.setText("找沙龙");
		}else{
			userType=0;
			findFxsOrCs.setText("找发型师");
			findstore.setText("找沙龙");
		}
	}
	public void event() {
		fxsImageView.setOnClickListener(this);
		shopImageView.setOnClickListener(this);
		groupBuyView.setOnClickListener(this);
		fxxImageView.setOnClickListener(this);
		masterView.setOnClickListener(this);
	}
   /**
    * 1 when the user's is_fxs is "1", otherwise 0. Only onResume sets it, so it stays at 0 until
    * the first resume.
    */
   private int userType;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searc_fxs1:
			Intent intent1;
			// The same tile opens the customer search when userType is 1 and the stylist search
			// otherwise.
			if(userType==1){
				intent1=new Intent(context, FindCustomerActivity.class);
			}else{
				intent1=new Intent(context, FindHairStylistActivity.class);
			}
			startActivity(intent1);
			break;
		case R.id.searc_findMasterId:
			Intent intent4 = new Intent(context,
					FindMasterActivity.class);
			startActivity(intent4);
			break;
		case R.id.searc_fxx1:
			Intent intent3 = new Intent(context,
					FindHairStyleShowActivity.class);
			startActivity(intent3);
			break;
		case R.id.searc_shop1:
			Intent intent2 = new Intent(context, MerchantActivity.class);
			startActivity(intent2);
			break;
		case R.id.searc_yjsy1:
			startActivity(new Intent(context, GroupBuyListActivity.class));
			 break ;
		}
	}
}
