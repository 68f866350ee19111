/*
 * Builds the order home tab: a title and main button, plus four entry tiles that open search,
 * merchant and group-buy screens. onResume sets the labels and the type and userType fields from
 * whether the logged-in user's is_fxs is "1", so a login change between visits is picked up. Both
 * fields get their value from the same test. The main button and the tile clicks read those fields
 * when the click happens to pick which activity to start.
 */
package com.lordenor.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.groupBuy.GroupBuyListActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.search.ui.FindCustomerActivity;
import com.lordenor.search.ui.FindHairStyleShowActivity;
import com.lordenor.search.ui.FindHairStylistActivity;
import com.lordenor.search.ui.MerchantActivity;
import com.lordenor.user.ui.IsLogin;

/**
 * 抢单 or 发布页面
 */
public class OrderFragmentHomePage extends Fragment implements View.OnClickListener {
    private TextView title, text1, text2, findFxsText;
    private Button btn;
    /**
     * Both are 1 for a user whose is_fxs is "1", and 0 otherwise, including when no user is logged
     * in. They stay 0 until the first onResume.
     */
    private int type = 0, userType;// 0客户 1发型师
    /**
     * The hosting activity, taken in onCreateView and used to build the Intents in onClick.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not applied against
        // container.
        View view = getLayoutInflater(getArguments()).inflate(
                R.layout.grab_order_homepage, null);
        context = getActivity();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null user info falls to the customer branch instead of throwing.
        if (UserLoginState.getUserInfo() != null && "1".equals(UserLoginState.getUserInfo().is_fxs)) {
            btn.setText("进入抢单");
            title.setText("抢单");
            type = 1;
        } else {
            type = 0;
            btn.setText("私人定制");
            title.setText("定制");
        }
        if (UserLoginState.getUserInfo() != null && "1".equals(UserLoginState.getUserInfo().is_fxs)) {
            userType = 1;
            findFxsText.setText("找顾客");
        } else {
            userType = 0;
            findFxsText.setText("找发型师");
        }
    }

    private void initView(View view) {
        title = (TextView) view.findViewById(R.id.title_name);
        text1 = (TextView) view.findViewById(R.id.fragment_graborder_text1Id);
        text2 = (TextView) view.findViewById(R.id.fragment_graborder_text2Id);
        btn = (Button) view.findViewById(R.id.fragment_graborder_enterBtnId);
        //找发型
        View findHair = view.findViewById(R.id.my_frd_add_findfHair_layout);
        //找发型师 / 找顾客
        View findFxs = view.findViewById(R.id.my_frd_add_findfxs_layout);
        //找商家
        View findSalon = view.findViewById(R.id.my_frd_add_findSalon_layout);
        //团购
        View groupBuy = view.findViewById(R.id.my_frd_add_group_buy_layout);

        findHair.setOnClickListener(this);
        findFxs.setOnClickListener(this);
        findSalon.setOnClickListener(this);
        groupBuy.setOnClickListener(this);
        // onResume relabels findFxsText, and onResume runs after onCreateView, so the field is set
        // by then.
        findFxsText = (TextView) view.findViewById(R.id.myfrd_findFxs_text);
        // 进入抢单 or 发布
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing starts here unless IsLogin.isLogin returns true.
                if (IsLogin.isLogin(getActivity())) {
                    // type 0 opens the release screen, and 1 opens the grab screen.
                    if (type == 0) {// 0客户 1发型师
                        startActivity(new Intent(getActivity(),
                                ReleaseOrderViewPagerFragment.class));
                    } else {
                        startActivity(new Intent(getActivity(),
                                GrabOrderViewPagerFragment.class));
                    }
                }
            }
        });

    }
    @Override
    public void onClick(View v) {
        // Tiles are told apart by view id. The find-stylist tile opens the customer search when
        // userType is 1, and the stylist search otherwise.
        switch (v.getId()) {
            case R.id.my_frd_add_findfxs_layout:
                Intent intent;
                if (userType == 1) {
                    intent = new Intent(context, FindCustomerActivity.class);
                } else {
                    intent = new Intent(context, FindHairStylistActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.my_frd_add_findSalon_layout:
                startActivity(new Intent(context, MerchantActivity.class));
                break;
            case R.id.my_frd_add_findfHair_layout:
                startActivity(new Intent(context, FindHairStyleShowActivity.class));
                break;
            case R.id.my_frd_add_group_buy_layout:
                startActivity(new Intent(context, GroupBuyListActivity.class));
                break;
            default:
                break;
        }
    }
}
