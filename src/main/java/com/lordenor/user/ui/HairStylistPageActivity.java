/*
 * Shows a hair stylist's profile page. onCreate reads the stylist id and name from the launching
 * intent, binds the views, sends one HTTP request for the profile and then registers the
 * listeners. The response fills the counters, the profile fields and the package list; the list's
 * adapter reads the shared packageInfoList field. The header shows a blurred copy of the avatar,
 * and scrolling the DampView fades the header and swaps in bitmaps blurred to a lesser degree.
 * Follow and unfollow requests update hairStyleInfo and the fans counter locally on success. Most
 * click handlers do nothing until hairStyleInfo has loaded.
 */
package com.lordenor.user.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.image.ZoomImageActivity;
import com.lordenor.common.util.CallPhone;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.hairfriendcircle.entity.MyFriend;
import com.lordenor.hairfriendcircle.ui.ChatDetailActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.search.ui.HairstylistHairShows;
import com.lordenor.search.ui.MerchantDetailActivity;
import com.lordenor.user.entity.HairStylistPage_hairStylistInfo;
import com.lordenor.user.entity.PackagerInfo;
import com.lordenor.utils.Blur;
import com.lordenor.utils.ImageCallBack;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCListview;
import com.lordenor.view.DampView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发型师主页
 */
public class HairStylistPageActivity extends BaseActivity implements View.OnClickListener {
    private int id;
    private String name;
    private TextView fansTextView;// 人气TextView
    private TextView giftTextView;
    private TextView zanTextView;
    private TextView watchTextView;
    private ImageView headImage;// 头像
    private ImageView rightImageView;
    private TextView rightText;
    private ImageView headViewBg;// 头像部分背景view
    /**
     * bgBmp holds the unblurred avatar once it loads and stays null before that; newImg holds the
     * current fully blurred version (radius 10) that the scroll callback falls back to.
     */
    private Bitmap bgBmp, newImg;// 高斯模糊 临时存放
    private View yuyueButton;// 在线预约button
    private View messageBtn;
    private TextView nameText;// 名字
    private TextView job;// job
    private TextView tellNum;// 联系方式
    private TextView address;// 地址
    private TextView store;// 所属商家
    private TextView faxdesc;// 描述
    private View headViewLayout;// 头部区域
    private DampView scrollView;// 模糊处理的视图
    /**
     * Radius of the last intermediate blur handed to the scroll view; it starts at 0 and is
     * compared against each new radius to limit how often the bitmap is re-blurred.
     */
    private int tempRadius;// 临时用来算高斯模糊半径
    private ImageView renzhengIcon, sexImage;
    private HairStylistPage_hairStylistInfo hairStyleInfo;
    // 套餐列表
    private View ProjectListLayout;
    private DCListview projectListView;
    private MyAdapterPrice projectAdapter;
    private List<PackagerInfo> packageInfoList;
    private ImageFetcher headImageFetcher;
    private Intent intent;
    private TextView countTv2, countTv3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_hairstylist_home_page);
        // The id falls back to -1 when the extra is missing, and that value is still sent in the
        // request and used as the chat partner id.
        id = getIntent().getIntExtra("id", -1);
        name = getIntent().getStringExtra("name");
        headImageFetcher = new ImageFetcher(context, 240);
        headImageFetcher.setLoadingImage(R.drawable.head_icon);
        // initView must run before getData and event, because both use the views and the adapter
        // it creates, and the response callback writes into countTv2 and countTv3.
        initView();
        getData();
        event();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 登录用户是发型师时隐藏预约按钮
        if(UserLoginState.getUserInfo() != null && "1".equals( UserLoginState.getUserInfo().is_fxs)) {
            yuyueButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        super.initView();
        ((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
        rightImageView = (ImageView) findViewById(R.id.right_image);
        rightText = (TextView) findViewById(R.id.right_text);
        headViewBg = (ImageView) findViewById(R.id.hairstylist_page_headBg);
        ProjectListLayout = findViewById(R.id.hairstylist_page_packageListView);
        fansTextView = (TextView) findViewById(R.id.hairstylist_page_renqi);
        giftTextView = (TextView) findViewById(R.id.hairstylist_page_meigui);
        zanTextView = (TextView) findViewById(R.id.hairstylist_page_zhadan);
        watchTextView = (TextView) findViewById(R.id.hairstylist_page_pl);
        headImage = (ImageView) findViewById(R.id.hairstylist_page_ico);
        yuyueButton = findViewById(R.id.hairstylist_page_yuyue_bt);
        messageBtn = findViewById(R.id.hairstylist_page_sendMessage_bt);
        renzhengIcon = (ImageView) findViewById(R.id.mine_user_fxs_renzhengId);
        nameText = (TextView) findViewById(R.id.hairstylist_page_nameId);
        job = (TextView) findViewById(R.id.hairstylist_page_jop);
        tellNum = (TextView) findViewById(R.id.hairStylist_detail_telId);
        address = (TextView) findViewById(R.id.hairStylist_detail_addressId);
        store = (TextView) findViewById(R.id.hairStylist_detail_shopId);
        faxdesc = (TextView) findViewById(R.id.hairStylist_detail_fxsdescId);
        sexImage = (ImageView) findViewById(R.id.hairStylist_detail_sexId);
        headViewLayout = findViewById(R.id.hairstylist_page_headViewId);
        scrollView = (DampView) findViewById(R.id.hairstylist_page_item_scrollViewId);
        View view = findViewById(R.id.hairstylist_page_top);
        Display display = getWindowManager().getDefaultDisplay();
        // The header height is three quarters of the screen width; for example, a 1080 px wide
        // display gives an 810 px tall header.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, display.getWidth() * 3 / 4);
        view.setLayoutParams(params);
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.head_icon);
        // Until the real avatar arrives, the default head icon blurred with radius 10 serves as
        // the header background, so the header never starts empty.
        newImg = Blur.fastblur(context, ((BitmapDrawable) drawable).getBitmap(), 10);
        headViewBg.setImageBitmap(newImg);
        scrollView.setView(view, headViewBg, newImg);
        countTv2 = (TextView) findViewById(R.id.homepage_list_2_count);
        countTv3 = (TextView) findViewById(R.id.homepage_list_3_count);
        projectListView = (DCListview) findViewById(R.id.hairstylist_page_item1_dclist_project);
        // The adapter is created here but attached to the list only after package data arrives in
        // getData.
        projectAdapter = new MyAdapterPrice();
    }

    @Override
    public void event() {
        super.event();
        rightImageView.setOnClickListener(this);
        rightText.setOnClickListener(this);
        yuyueButton.setOnClickListener(this);
        messageBtn.setOnClickListener(this);
        headImage.setOnClickListener(this);
        findViewById(R.id.homepage_list_2).setOnClickListener(this);
        findViewById(R.id.homepage_list_3).setOnClickListener(this);
        findViewById(R.id.homepage_list_4).setOnClickListener(this);
        projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goYuYue(position);
            }
        });
        scrollView.setScrollListener(new DampView.ScrollCallBack() {
            @Override
            public void scrollCallBack(int scrollHeight, int newHeight) {
                // The header alpha falls linearly over 200 units of newHeight and is clamped at 0;
                // for example, newHeight 50 gives 1 - 0.25 = 0.75, and any value of 200 or more
                // gives 0.
                float val = 1 - (float) newHeight / 200;
                if (val < 0) val = 0;
                if (null != headViewLayout) {
                    headViewLayout.setAlpha(val);
                }
                // The blur radius drops from 10 to 0 over the same 200 units; newHeight 50 gives
                // 10 - 2.5 = 7.5, truncated to 7. A negative newHeight gives more than 10 and
                // selects the fully blurred newImg, while 0 or below shows the raw bgBmp.
                int radius = (int) (10 - ((float) newHeight / 200) * 10);
                if (radius <= 0) {
                    scrollView.setBitmap(bgBmp);
                } else if (radius >= 10) {
                    scrollView.setBitmap(newImg);
                } else {
                    // The image is re-blurred only when the radius has moved more than 1 since the
                    // last blur. For example, going from 9 to 7 triggers a new blur, while going
                    // from 9 to 8 keeps the current image, which cuts down on repeated blur work
                    // while scrolling.
                    if (Math.abs(tempRadius - radius) > 1) {
                        scrollView.setBitmap(Blur.fastblur(context, bgBmp, radius));
                        tempRadius = radius;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the blurred bitmap is recycled here; bgBmp came from the image fetcher and is just
        // dropped.
        if (newImg != null) newImg.recycle();
        bgBmp = null;
        newImg = null;
        System.gc();
        System.gc();
    }

    // 设置发型师 信息
    private void setHairStyleInfo(HairStylistPage_hairStylistInfo hairStyleInfo) {
        // The follow button is set first from isFollow, where any value above 0 means the user
        // already follows the stylist.
        setFollow(Integer.parseInt(hairStyleInfo.isFollow));// 是否关注了
        fansTextView.setText(hairStyleInfo.fansCount);
        watchTextView.setText(hairStyleInfo.followCount);
        giftTextView.setText(hairStyleInfo.gift_num);
        zanTextView.setText(hairStyleInfo.praise_num);
        if ("1".equals(hairStyleInfo.fxs_verify)) renzhengIcon.setVisibility(View.VISIBLE);
        // When an avatar URL is present, the callback keeps the raw bitmap as bgBmp and replaces
        // newImg with a radius-10 blur of it. From then on, the scroll callback blurs the real
        // avatar rather than the placeholder.
        if (null != hairStyleInfo.head_img && !"".equals(hairStyleInfo.head_img)) {
            headImageFetcher.loadImage(hairStyleInfo.head_img, headImage, new ImageCallBack() {
                @Override
                public void onSuccessCallBack(Bitmap bitmap, int p) {
                    bgBmp = bitmap;
                    newImg = Blur.fastblur(context, bitmap, 10);
                    headImageFetcher.setBsetBitmap(newImg, headViewBg, headViewBg.getWidth(),
                            headViewBg.getHeight(), null, 0);
                    scrollView.setView(headViewBg, newImg);
                }

                @Override
                public void onFailCallBack(String url) {
                }
            }, 0, true);
        } else {
            if ("1".equals(hairStyleInfo.sex))
                headImage.setImageBitmap(Utils.toRoundBitmap(this, R.drawable.head_icon));
            else
                headImage.setImageBitmap(Utils.toRoundBitmap(this, R.drawable.head_icon));
        }
        nameText.setText(hairStyleInfo.nickname);
        address.setText(hairStyleInfo.address);
        store.setText(hairStyleInfo.shopname);
        faxdesc.setText(hairStyleInfo.fxs_desc);
        tellNum.setText(hairStyleInfo.mobile);
        // Placeholder texts are chosen after the server values are set, so both empty and
        // whitespace-only values are replaced.
        if (this.store.getText().toString().trim().equals("")) {
            store.setText("该发型师还没有沙龙信息");
        }
        if (this.address.getText().toString().trim().equals("")) {
            address.setText("该发型师还没有沙龙信息");
        }
        if (this.tellNum.getText().toString().trim().equals("")) {
            tellNum.setText("没有填写联系电话哦~你可以私信Ta哟！");
        }
        if (this.faxdesc.getText().toString().trim().equals("")) {
            faxdesc.setText("这家伙很懒，什么都没留下..");
        }
        if ("1".equals(hairStyleInfo.sex))
            sexImage.setImageResource(R.drawable.fxs_sex_nan);
        else
            sexImage.setImageResource(R.drawable.fxs_sex_nv);
        int jobIndex = 0;
        try {
            // userjob is 1-based. 0 clears the label, and n shows Utils.getJob(n - 1); for
            // example, "3" maps to getJob(2). A non-numeric value lands in the catch block and
            // also clears the label.
            jobIndex = Integer.parseInt(hairStyleInfo.userjob);
            if (jobIndex == 0) job.setText("");
            else job.setText("职位：" + Utils.getJob(jobIndex - 1));
        } catch (Exception e) {
            e.getStackTrace();
            job.setText("");
        }
    }

    private void getData() {
        // A guest user is sent as userid 0, which lets the page load without a login.
        int userid = 0;
        if (UserLoginState.getUserInfo() != null) {
            userid = UserLoginState.getUserInfo().userid;
        }
        Map<String, Object> paramnameValuePairs = new HashMap<String, Object>();
        paramnameValuePairs.put("id", id);
        paramnameValuePairs.put("userid", userid);
        RequestEntity HairStyleWorkDayInfo = new RequestEntity(URLUtils.FIND_HAIR_STYLE_LIST_HOME_PAGE_NEW, paramnameValuePairs);
        ApiCaller mApiCaller = new ApiCaller(new DefaultHttpCallback(this) {
            @Override
            public void onResponseSuccess(String response) {
                super.onResponseSuccess(response);
                String userInfo = JsonUtil.getJsonValueByKey(response, "hairStyleInfo");
                String packageList = JsonUtil.getJsonValueByKey(response, "packageList");
                JsonUtil.getJsonValueByKey(response, "videoCount");
                String starCount = JsonUtil.getJsonValueByKey(response, "starCount");
                String commentCount = JsonUtil.getJsonValueByKey(response, "commentCount");
                // The counts are shown in parentheses beside the list entries; for example, a
                // starCount of 12 is displayed as "(12)".
                countTv2.setText("(" + starCount + ")");
                countTv3.setText("(" + commentCount + ")");
                HairStylistPage_hairStylistInfo info = JsonUtil.toObject(userInfo,
                        HairStylistPage_hairStylistInfo.class);
                hairStyleInfo = info;
                // Profile fields are filled only when the hairStyleInfo JSON converts to an
                // object. Otherwise hairStyleInfo stays null, which keeps the click handlers that
                // depend on it inactive.
                if(hairStyleInfo != null) setHairStyleInfo(hairStyleInfo);
                // The package string is rejected when it is null, the literal "null" or empty; in
                // each of those cases the whole package section is hidden instead of showing an
                // empty list.
                if (packageList != null && !"null".equals(packageList)
                        && !"".equals(packageList)) {
                    packageInfoList = JsonUtil.toObjectList(packageList, PackagerInfo.class);
                    // The adapter is attached only after packageInfoList is assigned, so its first
                    // getCount already sees the loaded rows.
                    projectListView.setAdapter(projectAdapter);
                    scrollView.smoothScrollTo(0, 0);// 移动到顶部
                } else {
                    ProjectListLayout.setVisibility(View.GONE);
                }
            }
        });
        mApiCaller.call(HairStyleWorkDayInfo, this);
    }

    /**
     * The adapter reads the activity's packageInfoList field directly, reporting zero rows while
     * that field is null. getItem and getItemId carry no data because item clicks use only the
     * position.
     */
    private class MyAdapterPrice extends BaseAdapter {

        @Override
        public int getCount() {
            return null != packageInfoList ? packageInfoList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder = null;
                // Standard view recycling: a newly inflated row gets a ViewHolder stored as its
                // tag, and a recycled row reuses the holder already attached to it.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.select_package_listview_item, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.name.setText(packageInfoList.get(position).package_name);
                holder.price.setText("¥" + packageInfoList.get(position).package_price);
                holder.des.setText(packageInfoList.get(position).package_desc);
                holder.endTime.setText(packageInfoList.get(position).valida_end_time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Caches the four text views of one package row so that recycled rows skip repeated
     * findViewById lookups.
     */
    class ViewHolder {
        private TextView name = null;
        private TextView price = null;
        private TextView des = null;
        private TextView endTime = null;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.select_package_list_item_nameId);
            price = (TextView) view.findViewById(R.id.select_package_list_item_priceId);
            des = (TextView) view.findViewById(R.id.select_package_list_item_desId);
            endTime = (TextView) view.findViewById(R.id.select_package_list_item_endTimeId);
        }
    }

    private void goYuYue(int position) {
        // IsLogin.isLogin opens the login screen and returns false when nobody is logged in. The
        // verification flag is checked before the reservation flag, so an unverified stylist
        // always gets the first toast.
        if (IsLogin.isLogin(context) && hairStyleInfo != null) {
            if("0".equals(hairStyleInfo.fxs_verify)) ToastUtil.showToast(context, "亲,当前发型师未认证，不能预约");
            else if("0".equals(hairStyleInfo.is_reserve)) ToastUtil.showToast(context, "当前发型师未开启预约功能");
            else {
                if("1".equals(UserLoginState.getUserInfo().is_fxs)){// 发型师登录   预约取消
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hairstylist_page_yuyue_bt://在线预约
                // Passes -1 because the button is not tied to any package row.
                goYuYue(-1);
                break;
            case R.id.hairstylist_page_ico:
                // The zoom viewer receives the avatar URL as a one-element array under the "data"
                // extra.
                if (hairStyleInfo != null && hairStyleInfo.head_img != null && !hairStyleInfo.head_img.equals("")) {
                    Intent intent = new Intent(context, ZoomImageActivity.class);
                    String[] imageDate = new String[]{hairStyleInfo.head_img};
                    intent.putExtra("data", imageDate);
                    startActivity(intent);
                }
                break;
            case R.id.right_image:
            case R.id.right_text:
                if (IsLogin.isLogin(context) && hairStyleInfo != null) {
                    // The same view toggles between follow and unfollow, based on the current
                    // isFollow value.
                    if (Integer.parseInt(hairStyleInfo.isFollow) > 0)
                        cancelFollow();
                    else
                        addFollow();
                }
                break;
            case R.id.hairstylist_page_sendMessage_bt:
                // 小喇叭点击， 跳到聊天页面
                if (IsLogin.isLogin(context) && hairStyleInfo != null) {
                    // 判断是否登陆
                    try {
                        // Messaging is refused when the logged-in user's id equals the id of the
                        // page being viewed.
                        if (UserLoginState.getUserInfo().userid == id) {
                            ToastUtil.showToast(context, "嘿！，不能自言自语哦~");
                            return;
                        }
                        Intent intent = new Intent(context, ChatDetailActivity.class);
                        MyFriend friendInfo = new MyFriend();
                        friendInfo.head_img = hairStyleInfo.head_img;
                        friendInfo.nickname = hairStyleInfo.nickname;
                        friendInfo.userid = id;
                        intent.putExtra("friendInfo", friendInfo);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.homepage_list_2:// 跳转更多作品
                if (hairStyleInfo != null) {
                    intent = new Intent(this, HairstylistHairShows.class);
                    // The stylist id is passed here as the string from the profile, but the
                    // comment screen below receives it parsed to an int.
                    intent.putExtra("id", hairStyleInfo.id);
                    intent.putExtra("name", hairStyleInfo.nickname);
                    startActivity(intent);
                }
                break;
            case R.id.homepage_list_3:// 跳转评论
                if (hairStyleInfo != null) {
                    intent = new Intent(this, MoreCommentActivity.class);
                    intent.putExtra("id", Integer.parseInt(hairStyleInfo.id));
                    intent.putExtra("mode", 2);
                    intent.putExtra("name", hairStyleInfo.nickname);
                    startActivity(intent);
                }
                break;
            case R.id.homepage_list_4:
                if (this.hairStyleInfo != null) {
                    // The merchant page opens only when the stylist has a non-empty shopid; the
                    // extra passed along is this page's id.
                    if (hairStyleInfo.shopid != null && !"".equals(hairStyleInfo.shopid)) {
                        intent = new Intent(this, MerchantDetailActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.hairStylist_detail_telId:
                try {
                    if (this.hairStyleInfo != null)
                        if (!hairStyleInfo.mobile.equals("")) {
                            CallPhone.dial(context, hairStyleInfo.mobile);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // 关注
    private void addFollow() {
        // Expects hairStyleInfo to be non-null, which the onClick caller checks. On success, local
        // state is updated without fetching the profile again, and the fans count is parsed and
        // incremented; for example, "41" becomes "42".
        int userId = 0;
        if (UserLoginState.getUserInfo() != null) userId = UserLoginState.getUserInfo().userid;
        Map<String, Object> paramnameValuePairs = new HashMap<String, Object>();
        paramnameValuePairs.put("videoBean.to_user_id", hairStyleInfo.id);
        paramnameValuePairs.put("videoBean.user_id", userId);
        RequestEntity requestEntity = new RequestEntity("addFollow.do",
                paramnameValuePairs);
        ApiCaller api = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onResponseSuccess(String response) {
                super.onResponseSuccess(response);
                ToastUtil.showToast(context, "关注成功");
                hairStyleInfo.isFollow = "1";
                setFollow(1);
                // 关注成功 粉丝数加一
                int count = Integer.parseInt(hairStyleInfo.fansCount) + 1;
                hairStyleInfo.fansCount = "" + count;
                fansTextView.setText(hairStyleInfo.fansCount);
            }
        });
        api.call(requestEntity, context);
    }

    // 取消关注
    private void cancelFollow() {
        // Mirrors addFollow against the cancel endpoint. On success, it clears isFollow and
        // decrements the parsed fans count; for example, "42" becomes "41".
        int userId = 0;
        if (UserLoginState.getUserInfo() != null) userId = UserLoginState.getUserInfo().userid;
        Map<String, Object> paramnameValuePairs = new HashMap<String, Object>();
        paramnameValuePairs.put("videoBean.to_user_id", hairStyleInfo.id);
        paramnameValuePairs.put("videoBean.user_id", userId);
        RequestEntity requestEntity = new RequestEntity("cancelFollow.do",
                paramnameValuePairs);
        ApiCaller api = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onResponseSuccess(String response) {
                super.onResponseSuccess(response);
                ToastUtil.showToast(context, "取消关注");
                hairStyleInfo.isFollow = "0";
                setFollow(0);
                // 取消关注 粉丝数减一
                int count = Integer.parseInt(hairStyleInfo.fansCount) - 1;
                hairStyleInfo.fansCount = "" + count;
                fansTextView.setText(hairStyleInfo.fansCount);
            }
        });
        api.call(requestEntity, context);
    }

    // 设置是否关注
    private void setFollow(int mode) {
        // Any positive mode shows the followed state, and 0 or a negative value shows the follow
        // prompt.
        if (mode > 0) {
            rightText.setText("已关注");
            rightImageView.setImageResource(R.drawable.user_index_top_cfav);
        } else {
            rightText.setText("加关注");
            rightImageView.setImageResource(R.drawable.user_index_top_fav);
        }
    }
}
