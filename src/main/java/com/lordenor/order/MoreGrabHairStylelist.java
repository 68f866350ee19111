/*
 * Lists stylists' quotes for one reservation, five per page, with pull-to-refresh and load-more,
 * and lets the user pick one. The reservation arrives as the reserveid extra. onCreate reads
 * reserveid before initView, because initView chooses the title from it, and it requests page 1
 * only when the extra was present. getData appends each page to dataList and enables load-more
 * only while totalcount is larger than the rows held. A row's button calls selectHairSytle, which
 * sends the choice and closes the activity on success. The avatar opens the stylist's page.
 */
package com.lordenor.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.order.entity.QuoteHairStyle;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreGrabHairStylelist extends BaseActivity implements
        XListView.IXListViewListener {
    /**
     * Raises onRefresh and onLoadMore on this activity, through the listener set in initView.
     */
    private XListView mListView;
    private MyAdapter myAdapter;
    private TextView titleTv;
    private ImageView goHome;
    /**
     * Quotes from every page loaded since the last refresh, read by MyAdapter by position.
     */
    private List<QuoteHairStyle> dataList = new ArrayList<QuoteHairStyle>();
    /**
     * totalcount and reserveid start at 0 and pageNo at 1, so the first request from onCreate
     * sends pageNo 1. onRefresh restarts at 1.
     */
    private int totalcount, reserveid, pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_more);
        // -1 marks a missing extra. No data is requested then, and the list stays empty.
        reserveid = getIntent().getIntExtra("reserveid", -1);
        initView();
        if (reserveid != -1)
            getData();
    }

    @Override
    public void initView() {
        super.initView();
        goHome = (ImageView) findViewById(R.id.go_home);
        // The home button is made visible here; goHome below closes this screen.
        goHome.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_name);
        if (reserveid != -1) {
            titleTv.setText("更多评论");
        } else {
            titleTv.setText("选择发型师");
        }

        mListView = (XListView) findViewById(R.id.xlistview);
        // Load-more stays off until a response reports more rows than are held.
        mListView.setPullLoadEnable(false);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setXListViewListener(this);
    }

    @Override
    public void goHome(View v) {
        super.goHome(v);
        finish();
    }

    /**
     * Posts reserveid, isSelected 0, pageNo and a page size of 5. Rows are appended to dataList,
     * so onRefresh clears it first to start again from page 1.
     */
    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reserveid", reserveid);
        map.put("isSelected", 0);
        map.put("pageNo", pageNo);
        map.put("pageSize", 5);
        RequestEntity requestEntity = new RequestEntity(
                URLUtils.GET_HAIRSTYLE_RESERVE, map);

        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                String res = JsonUtil.getJsonValueByKey(result, "list");
                // Parsed before the rows are added. A totalcount that is not a decimal integer
                // makes Integer.parseInt throw NumberFormatException, and this page's rows are not
                // added.
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
                        result, "totalcount"));
                dataList.addAll(JsonUtil.toObjectList(res,
                        QuoteHairStyle.class));
                // Example with totalcount 12 and 5 per page: after page 2 there are 10 rows, and
                // 12 > 10 enables load-more. After page 3 there are 12 rows, and load-more is
                // turned off.
                if (null != dataList && totalcount > dataList.size()) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
                myAdapter.notifyDataSetChanged();
            }
        });
        apiCaller.call(requestEntity, this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Adapter over dataList; getView reads rows by position rather than through getItem.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A binding exception is printed, and the row is returned with only the fields bound
            // before it. A null fxs_verify does not throw and hides the badge.
            try {
                ViewHolder holder;
                // The ViewHolder is stored as the row's tag, so a recycled row skips findViewById.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(
                                    R.layout.grab_order_release_list_item2,
                                    null);

                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.name.setText(dataList.get(position).nickname);
                holder.priceText.setText("报价:"
                        + dataList.get(position).quotePrice + "元");
                holder.storeText.setText("所属门店:"
                        + dataList.get(position).shopname);
                holder.grabCount.setText("已 抢:"
                        + dataList.get(position).to_order_num + "单");
                // The payment-type label is the same fixed text on every row.
                holder.playTypeTextView.setText("在线支付");
                holder.scoreTextView.setText("评 分:"
                        + dataList.get(position).comment_level);
                // A sex value of 1 picks the male icon; any other value picks the female icon.
                if (dataList.get(position).sex == 1) {
                    holder.sexImage.setImageResource(R.drawable.sex_male);
                } else {
                    holder.sexImage.setImageResource(R.drawable.sex_female);
                }
                // Only the exact string "1" counts as verified.
                if ("1".equals(dataList.get(position).fxs_verify)) {
                    holder.fxs_verify
                            .setImageResource(R.drawable.fxs_renzheng);
                    // a recycled row may have hidden the badge before
                    holder.fxs_verify.setVisibility(View.VISIBLE);
                } else {
                    holder.fxs_verify.setVisibility(View.GONE);
                }
                mImageFetcher.loadImage(dataList.get(position).head_img,
                        holder.head_imageView);
                holder.choseBtn.setText("选Ta");
                // Set on every bind, so a recycled button acts on its current row; reserve_id and
                // huserid are read from dataList when the click happens.
                holder.choseBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectHairSytle(
                                dataList.get(position).reserve_id,
                                dataList.get(position).huserid);
                    }
                });
                holder.head_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // context is an inherited field. The stylist's huserid and nickname travel
                        // as the id and name extras.
                        Intent intent = new Intent(context, HairStylistPageActivity.class);
                        intent.putExtra("id", dataList.get(position).huserid);
                        intent.putExtra("name", dataList.get(position).nickname);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;

        }

        /**
         * Holds the row's child views, looked up once when the row is inflated.
         */
        class ViewHolder {
            ImageView head_imageView;
            TextView name;
            TextView storeText;
            TextView priceText;
            TextView playTypeTextView;
            TextView grabCount;
            TextView scoreTextView;
            Button choseBtn;
            ImageView sexImage, fxs_verify;

            public ViewHolder(View view) {
                head_imageView = (ImageView) view
                        .findViewById(R.id.grab_order_release_list_item2_headImageId);
                sexImage = (ImageView) view
                        .findViewById(R.id.grab_order_release_list_item2_sexImageId);
                fxs_verify = (ImageView) view
                        .findViewById(R.id.grab_order_release_list_item2_fxs_verifyId);
                name = (TextView) view
                        .findViewById(R.id.grab_order_release_list_item2_nameId);
                storeText = (TextView) view
                        .findViewById(R.id.grab_order_release_list_item_storeId);
                priceText = (TextView) view
                        .findViewById(R.id.grab_order_release_list_item2_priceId);
                playTypeTextView = (TextView) view
                        .findViewById(R.id.grab_order_release_list_item2_playTypeId);
                grabCount = (TextView) view
                        .findViewById(R.id.grab_order_release_list_item2_grabCountId);
                scoreTextView = (TextView) view
                        .findViewById(R.id.grab_order_release_list_item2_scoreId);
                choseBtn = (Button) view
                        .findViewById(R.id.grab_order_release_list_item2_btnId);
            }

        }
    }

    /**
     * 选发型师
     */
    private void selectHairSytle(int reserveid, int huserid) {
        // Posts the chosen reservation id and the stylist's user id. On success it shows a toast
        // and finishes the activity, which returns to the previous screen.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reserveid", reserveid);
        map.put("huserid", huserid);
        RequestEntity HairStyleWorkDayInfo = new RequestEntity(
                URLUtils.SELECT_HAIRSTYLE_RESERVE, map);

        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                ToastUtil.showToast(MoreGrabHairStylelist.this.context, "选择成功");
                finish();
            }
        });
        apiCaller.call(HairStyleWorkDayInfo, this);
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        dataList.clear();
        getData();
        // onLoad runs right after the request is sent, so the spinner stops without waiting for
        // the response.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Raises pageNo so that getData asks for the next page of five.
        pageNo++;
        getData();
        onLoad();
    }

    public void onLoad() {
        // Stops both spinners; mListView is set in initView, which runs from onCreate.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
}
