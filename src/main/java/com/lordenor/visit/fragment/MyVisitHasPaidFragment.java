/*
 * Shows the logged-in customer's paid visit orders in a paged list that supports pull-to-refresh
 * and load-more. onCreateView builds the list and its adapter, wires the item click handler and
 * requests page 1. getCustomerOrder asks the server for 15 orders with pay status 2 and appends
 * them to dataList, which the adapter reads directly. onRefresh clears dataList and restarts at
 * page 1, while onLoadMore advances pageNo; both success and failure call onLoad to stop the
 * list's progress indicators. Row buttons open the comment screen or the order detail screen,
 * chosen by each order's pay_status.
 */
package com.lordenor.visit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.view.XListView;
import com.lordenor.visit.entity.VisitOrder;
import com.lordenor.visit.ui.UtilsVisit;
import com.lordenor.visit.ui.VisitCommentActivity;
import com.lordenor.visit.ui.VisitDetailActivity;
import com.lordenor.visit.ui.VisitOrderDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVisitHasPaidFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Static reference that onDestroy sets back to null, so it holds no fragment after
     * destruction.
     */
    public static MyVisitHasPaidFragment hairPeopleYuyueList = null;
    private MyAdapter myAdapter;
    private View loadingLayout;
    private View empty_view;
    /**
     * Backing list shared by the adapter and the request callbacks: each successful response
     * appends one page, and onRefresh empties it.
     */
    private List<VisitOrder> dataList = new ArrayList<VisitOrder>();
    /**
     * Set while a pull-to-refresh request is in flight, so a second pull does nothing until onLoad
     * clears it.
     */
    private boolean isRefresh;
    /**
     * One-based page number sent with each request; onLoadMore raises it before requesting, and a
     * failed request lowers it again.
     */
    private int pageNo = 1;
    /**
     * Server's total order count from the latest response, compared with dataList's size to decide
     * whether load-more stays enabled.
     */
    private int totalcount = 0;
    private XListView mListView;
    private int[] color_bg = {R.color.white, R.color.title_bg1, R.color.title_bg2, R.color.title_bg3};
    /**
     * Becomes false after the first successful response.
     */
    public boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImageFetcher.setLoadingImage(R.drawable.nopicture);// 设置默认图
        View v = inflater.inflate(R.layout.visit_fragment_list, null);
        loadingLayout = v.findViewById(R.id.loading_layout);
        empty_view = v.findViewById(R.id.empty_Layout);
        mListView = (XListView) v.findViewById(R.id.xlistview);
        mListView.setDividerHeight(0);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        // Load-more stays off until a response shows that the server has more orders than are
        // loaded.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        event();

        Bundle bundle = getArguments();
        if (bundle != null) {
            int flag = bundle.getInt("flag");
        }
        // Flag 1 marks the initial load, the only case that shows the loading layout.
        getCustomerOrder(1);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hairPeopleYuyueList = null;
        System.gc();
    }

    /**
     * Flag 1 lets the callback show loadingLayout, while flag 0 (refresh and load-more) relies on
     * the list's own indicators. Example: totalCount 32 gives 15 rows after page 1 and 30 after
     * page 2, so load-more stays on; after page 3 the size is 32, which is not below the total, so
     * it turns off.
     */
    private void getCustomerOrder(final int flag) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userServiceOrder.customer_id", UserLoginState.getUserInfo().userid);
        map.put("pageNo", pageNo);
        map.put("pageSize", 15);
        map.put("userServiceOrder.pay_status", 2);
        RequestEntity requestEntity = new RequestEntity("queryCustomerUserServiceOrderV2.do", map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity(), loadingLayout) {
            @Override
            public void onRequestPrepared() {
                // 只有首次加载显示加载视图
                if (flag == 1) {
                    super.onRequestPrepared();
                }
            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                isFirst = false;
                onLoad();
                String res = JsonUtil.getJsonValueByKey(result, "list");
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalCount"));
                // The new page is appended, not swapped in, so a fresh first page depends on
                // onRefresh having emptied dataList first.
                dataList.addAll(JsonUtil.toObjectList(res, VisitOrder.class));
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }

                if (dataList == null || dataList.isEmpty()) {
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    empty_view.setVisibility(View.GONE);
                }
                // Load-more is enabled only while the server reports more orders than the list
                // holds.
                if (dataList != null && totalcount > dataList.size()) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                // Undoes onLoadMore's increment so the next load-more asks for the same page
                // again; page 1 is never lowered.
                if (pageNo > 1) {
                    pageNo--;
                }
                // Rows already loaded stay visible on failure; the empty view appears only if
                // nothing has loaded.
                if (dataList.isEmpty()) {
                    empty_view.setVisibility(View.VISIBLE);
                }
                onLoad();
            }
        });
        apiCaller.call(requestEntity, getActivity());
    }

    // 绑定点击事件
    private void event() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // List positions are one ahead of dataList indices, so position 1 maps to the
                // first order. An out-of-range index throws inside the try and is only logged.
                final int index = position - 1;
                try {
                    Intent intent = new Intent(getActivity(), VisitOrderDetailActivity.class);
                    intent.putExtra("orderId", dataList.get(index).order_id);
                    intent.putExtra("shopid", dataList.get(index).shop_id);
                    intent.putExtra("customerNickname", dataList.get(index).nickname);
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (!isRefresh) {
            isRefresh = true;
            // The old rows are cleared and the adapter notified before the request, because the
            // response appends to dataList.
            dataList.clear();
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }
            pageNo = 1;
            // Flag 0 keeps the loading layout hidden, since the pull header already shows
            // progress.
            getCustomerOrder(0);
        }

    }

    // 加载更多时调用
    @Override
    public void onLoadMore() {
        // Advances the page before requesting; the failure callback steps it back.
        pageNo++;
        getCustomerOrder(0);
    }

    // 加载完毕
    public void onLoad() {
        // Clears the refresh guard so the next pull can start a request, then stops both list
        // indicators; mListView is null-checked before use.
        isRefresh = false;
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    private class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // The row count comes straight from dataList, so every change to that list must be
            // followed by notifyDataSetChanged.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; the click handlers read dataList by index instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * One Intent field is shared by every row's button handler and reassigned on each click.
         */
        Intent intent;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                // A new row view is inflated only when there is none to recycle; otherwise its
                // cached ViewHolder is reused.
                if (convertView == null) {

                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_order_list, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The cancel button is hidden on every row of this list.
                holder.cancelOrderBtn.setVisibility(View.GONE);
                // Only statuses 2 and 5 set the state label and button text here.
                switch (dataList.get(position).pay_status) {
                    case 2:
                        holder.orderState.setText("未点评");
                        holder.payBtn.setText("去点评");
                        break;
                    case 5:
                        holder.orderState.setText("已点评");
                        holder.payBtn.setText("查看详情");
                        break;
                }

                holder.head_name.setText("发型师：" + dataList.get(position).nickname);
                holder.visitTime.setText("上门时间：" + dataList.get(position).come_date + " " + dataList.get(position).start_time);
                holder.addressTv.setText("上门地址：" + dataList.get(position).come_address);
                holder.priceTv.setText("合计: ¥" + dataList.get(position).all_price);
                holder.projectName.setText(UtilsVisit.getProjectName(dataList.get(position).detail_package));
                // Loads the head image at 85 by 85; the placeholder was set in onCreateView.
                mImageFetcher.loadImage(dataList.get(position).head_img, holder.head_imageView, 85, 85);
                // Listeners are set again on each getView so they capture this row's current
                // position.
                holder.head_imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VisitDetailActivity.class);
                        intent.putExtra("id", dataList.get(position).user_id);
                        startActivity(intent);
                    }
                });
                holder.payBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The status is read at click time. Status 1 does nothing, status 2 opens
                        // the comment screen with request code 22, and statuses 3 and 5 open the
                        // order detail with request code 2.
                        switch (dataList.get(position).pay_status) {
                            case 1:
                                break;
                            case 2:
                                intent = new Intent(getActivity(), VisitCommentActivity.class);

                                intent.putExtra("type", 3);
                                intent.putExtra("fxsName", dataList.get(position).nickname);
                                intent.putExtra("fxsid", dataList.get(position).user_id);
                                intent.putExtra("shopid", dataList.get(position).shop_id);
                                intent.putExtra("img", dataList.get(position).head_img);
                                intent.putExtra("orderid", dataList.get(position).order_id);

                                startActivityForResult(intent, 22);
                                break;
                            case 3:
                            case 5:
                                intent = new Intent(getActivity(), VisitOrderDetailActivity.class);
                                intent.putExtra("orderId", dataList.get(position).order_id);
                                intent.putExtra("shopid", dataList.get(position).shop_id);
                                intent.putExtra("customerNickname", dataList.get(position).nickname);
                                startActivityForResult(intent, 2);
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the row's child view lookups so a recycled row is not searched again.
         */
        class ViewHolder {
            View btnLayout;
            ImageView head_imageView;
            TextView head_name, orderState, priceTv, addressTv, visitTime, projectName;
            Button payBtn, cancelOrderBtn;

            public ViewHolder(View view) {
                btnLayout = view.findViewById(R.id.visit_order_list_btnLayout);
                head_imageView = (ImageView) view.findViewById(R.id.visit_order_list_headImgId);
                head_name = (TextView) view.findViewById(R.id.visit_order_list_nameId);
                projectName = (TextView) view.findViewById(R.id.visit_order_list_projectId);
                priceTv = (TextView) view.findViewById(R.id.visit_order_list_priceId);
                visitTime = (TextView) view.findViewById(R.id.visit_order_list_visitTimeId);
                addressTv = (TextView) view.findViewById(R.id.visit_order_list_addressId);
                orderState = (TextView) view.findViewById(R.id.visit_order_list_orderStateId);

                payBtn = (Button) view.findViewById(R.id.visit_order_list_payBtnId);
                cancelOrderBtn = (Button) view.findViewById(R.id.visit_order_list_cancelOrderId);
            }
        }
    }
}
