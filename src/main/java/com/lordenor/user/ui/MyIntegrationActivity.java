/*
 * Shows the user's points screen. It loads the avatar from the login info, fills the point count
 * through GetMyScore and opens RechargeActivity from the recharge button. initView must run before
 * GetMyScore.getData, because it assigns the jifenTextView that the call fills.
 */
package com.lordenor.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.util.GetMyScore;
import com.lordenor.login.ui.UserLoginState;

public class MyIntegrationActivity extends BaseActivity  implements View.OnClickListener{

    private ImageView goHome;
    private TextView titleTv;
    private ImageView icoImageView;
    private TextView jifenTextView;
    private View rechargeBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_my_coin);
        initView();
        event();
        // Passes the activity and the points TextView so GetMyScore can request the score and
        // write it into that view.
        GetMyScore.getData(this,jifenTextView);
    }

    @Override
    public void initView() {
        super.initView();
        goHome = (ImageView)findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);
        titleTv = (TextView)findViewById(R.id.title_name);
        titleTv.setText("我的积分");
        icoImageView=(ImageView) findViewById(R.id.myintegration_ico_img);
        jifenTextView=(TextView) findViewById(R.id.myintegration_jifen_tv);
        rechargeBtn=findViewById(R.id.myintegration_go_rechargeId);
        // The avatar URL comes from the cached login info, not from a request made by this screen.
        mImageFetcher.loadImage(UserLoginState.getUserInfo().head_img, icoImageView);
    }
    
    @Override
    public void event() {
        super.event();
        rechargeBtn.setOnClickListener(this);
    }
    
    @Override
    public void setValue() {
        super.setValue();
    }
    
    @Override
    public void goHome(View v) {
        super.goHome(v);
    }

    /**
     * Dispatches on view id. Only the recharge button is registered here, and it starts
     * RechargeActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.myintegration_go_rechargeId:
            startActivity(new Intent(MyIntegrationActivity.this, RechargeActivity.class));
            break;

        default:
            break;
        }
    }
    
}
