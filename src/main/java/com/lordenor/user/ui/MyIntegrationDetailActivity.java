/*
 * Shows a points-product detail screen with a title, a share icon in the title bar and a submit
 * button. An ImageFragment is placed into the frame layout during initView. The fragment's
 * arguments carry a "data" string list, and the transaction replaces whatever fragment the
 * container holds under the tag "fragment1". event must run after initView, because it registers
 * listeners on views initView looks up.
 */
package com.lordenor.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.activity.fragment.ImageFragment;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;

import java.util.ArrayList;

public class MyIntegrationDetailActivity extends BaseActivity implements View.OnClickListener{

    private ImageView goHome;
    private TextView titleTv;
    private TextView nameTextView,jifenTextView,placesTextView;
    private ImageView rightImageView;
    private Button submit;
    private FragmentManager fragmentManager;
    private Fragment mFragment;
    private FragmentTransaction transaction;
    /**
     * Set to this activity in initView before the other views are looked up.
     */
    private Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myintegration_detail);
        initView();
        event();
    }

    @Override
    public void initView() {
        super.initView();
        context=this;
        goHome = (ImageView)findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);
        titleTv = (TextView)findViewById(R.id.title_name);
        titleTv.setText("积分商品详情");
        rightImageView = (ImageView)findViewById(R.id.right_image);
        rightImageView.setImageResource(R.drawable.top_rt_fenxiang_selector);
        rightImageView.setVisibility(View.VISIBLE);
        
        jifenTextView=(TextView) findViewById(R.id.myintegration_detail_jifen_tv);
        placesTextView=(TextView) findViewById(R.id.myintegration_detail_places_tv);
        nameTextView=(TextView) findViewById(R.id.myintegration_detail_name);
        submit=(Button) findViewById(R.id.myintegration_detail_bt);
        
        fragmentManager = getSupportFragmentManager();
        // The transaction is started here and committed at the end of initView, so the fragment is
        // attached while onCreate is still running.
        transaction = fragmentManager.beginTransaction();
        mFragment = new ImageFragment();
        Bundle bundle = new Bundle();
        ArrayList<String> urlList = new ArrayList<String>();
        urlList.add("11");
        urlList.add("11");
        urlList.add("11");
        // The fragment reads this list under the key "data"; the arguments are set before commit
        // so they exist when the fragment is created.
        bundle.putStringArrayList("data", urlList);
        mFragment.setArguments(bundle);
        // replace removes any fragment already in the container and tags the new one "fragment1"
        // so it can be found by tag later.
        transaction.replace(R.id.myintegration_detail_frament_layout, mFragment, "fragment1");
        transaction.commit();
    }

    @Override
    public void event() {
        super.event();
        rightImageView.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    /**
     * Runs the base goHome handling and then finishes this activity.
     */
    @Override
    public void goHome(View v) {
        super.goHome(v);
        finish();
    }

    /**
     * Dispatches clicks by view id for the share icon and the submit button registered in event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.right_image:
            
            break;

        default:
            break;
        }
    }
}
