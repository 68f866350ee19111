/*
 * Shows a paged list of paid home-visit orders (the request always sends pay_status 1) for the
 * logged-in user, choosing between the hairstylist query and the customer query from the user's
 * is_fxs flag. Each successful response appends up to 15 orders to dataList, and the adapter draws
 * every row from that list. Pull-to-refresh clears the list, resets pageNo to 1 and bumps
 * requestSeq so responses from older requests are dropped. Load-more advances pageNo and steps it
 * back on failure. Row and button clicks open detail, verification or comment screens, and any of
 * them returning result code 55 triggers a refresh.
 */
package com.lordenor.visit.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.view.XListView;
import com.lordenor.visit.entity.VisitOrder;
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.visit.ui.UtilsVisit;
import com.lordenor.visit.ui.VisitCommentActivity;
import com.lordenor.visit.ui.VisitDetailActivity;
import com.lordenor.visit.ui.VisitOrderDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVisitPaidFragment extends BaseFragment implements XListView.IXListViewListener {
    public static MyVisitPaidFragment hairPeopleYuyueList = null;
    private XListView mListView;
    private MyAdapter myAdapter;
    private List<VisitOrder> dataList = new ArrayList<VisitOrder>();
    /**
     * Re-entry guard for onRefresh; it is set when a refresh starts and cleared only by onLoad, so
     * a second pull while a request is pending does nothing.
     */
    private boolean isRefresh;// 是否刷新
    /**
     * One-based page sent with every request: onRefresh resets it to 1, onLoadMore increments it,
     * and a failed response decrements it while it is above 1.
     */
    private int pageNo = 1;
    /**
     * Each request captures this value, and onRefresh increments it. Example: a page-2 request
     * leaves with seq 0, the user refreshes (requestSeq becomes 1), and when page 2 arrives, 0 !=
     * 1, so its rows are not appended to the freshly cleared list.
     */
    private int requestSeq = 0;// 刷新序号
    /**
     * Server-reported total of matching orders, compared with dataList.size() to decide whether
     * load-more stays enabled.
     */
    private int totalcount = 0;
    private View loadingLayout;// 加载图标
    private View empty_view;// 空view
    /**
     * Turned false by the first accepted successful response of either query.
     */
    public boolean isFirst = true;
    private boolean is_fxs;//判断用户是不是发型师

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImageFetcher.setLoadingImage(R.drawable.nopicture);
        // Read once per view creation; a value of "1" selects the stylist endpoint, row labels and
        // click actions for the rest of this fragment's life.
        if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
            is_fxs = true;
        } else {
            is_fxs = false;
        }
        View v = inflater.inflate(R.layout.visit_fragment_list, null);
        loadingLayout = v.findViewById(R.id.loading_layout);
        empty_view = v.findViewById(R.id.empty_Layout);
        mListView = (XListView) v.findViewById(R.id.xlistview);
        mListView.setDividerHeight(0);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        // Load-more stays off until a response reports more orders than are loaded.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        event();
        getArguments();
        // The first request passes flag 1, so the loading indicator is shown; refresh and
        // load-more pass 0 to suppress it.
        if(is_fxs){
            getHairStyleOrder(1);
        }else{
            getCustomerOrder(1);
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not outlive this fragment.
        hairPeopleYuyueList = null;
        System.gc();
    }

    /**
     * 获得订单信息
     */
    private void getCustomerOrder(final int flag) {
        // Requests the current page (size 15, paid orders only) keyed by the user's id as
        // customer. Flag 1 lets onRequestPrepared show the loading indicator, and any other value
        // skips it.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userServiceOrder.customer_id", UserLoginState.getUserInfo().userid);
        // Captured before the call so both callbacks can tell whether a refresh has started since
        // this request was sent.
        final int seq = requestSeq;
        map.put("pageNo", pageNo);
        map.put("pageSize", 15);
        map.put("userServiceOrder.pay_status", 1);
        RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryCustomerUserServiceOrderV2.do", map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity(), loadingLayout) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                if (seq != requestSeq) return;
                isFirst = false;
                onLoad();
                String res = JsonUtil.getJsonValueByKey(result, "list");
                // Integer.parseInt throws NumberFormatException if totalCount is absent or not
                // numeric, so nothing below runs for that response.
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalCount"));
                // Rows are appended, not replaced; only onRefresh empties the list before page 1
                // is fetched again.
                dataList.addAll(JsonUtil.toObjectList(res, VisitOrder.class));
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
                if (empty_view != null && (dataList == null || dataList.isEmpty())) {
                    empty_view.setVisibility(View.VISIBLE);
                } else if (empty_view != null) {
                    empty_view.setVisibility(View.GONE);
                }
                // Example: totalCount 40. After two pages the size is 30, so load-more is enabled;
                // after the third page the size is 40, so it is disabled.
                if (dataList != null && totalcount > dataList.size()) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                if (seq != requestSeq) return;
                // Rolls the page back so the next load-more asks for the same page again. For
                // example, page 3 fails, pageNo returns to 2, and the next pull requests 3 again;
                // a failure on page 1 leaves it at 1.
                if (pageNo > 1) pageNo--;
                empty_view.setVisibility(View.VISIBLE);
                onLoad();
            }

            //解决每次加载请求的时候都有加载等待框的问题
            @Override
            public void onRequestPrepared() {
                // Calls the parent hook, which shows the indicator, only for the initial request.
                if (flag == 1) {
                    super.onRequestPrepared();
                }
            }
        });
        apiCaller.call(HairStyleWorkDayInfo, getActivity());
    }

    //获取发型师的上门订单
    private void getHairStyleOrder(final int flag) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Same paging, stale-response check and failure rollback as getCustomerOrder, but the
        // user's id is sent as hairstyle_id to the stylist endpoint, and the callbacks dereference
        // myAdapter and empty_view without null checks.
        map.put("userServiceOrder.hairstyle_id", UserLoginState.getUserInfo().userid);
        final int seq = requestSeq;
        map.put("pageNo", pageNo);
        map.put("pageSize", 15);
        map.put("userServiceOrder.pay_status", 1);
        RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryHairStyleUserServiceOrderV2.do", map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity(), loadingLayout) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                if (seq != requestSeq) return;
                isFirst = false;// 第一次请求为false
                onLoad();
                String res = JsonUtil.getJsonValueByKey(result, "list");
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalCount"));
                dataList.addAll(JsonUtil.toObjectList(res, VisitOrder.class));
                myAdapter.notifyDataSetChanged();
                if (dataList == null || dataList.isEmpty()) {
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    empty_view.setVisibility(View.GONE);
                }
                if (dataList != null && totalcount > dataList.size()) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                if (seq != requestSeq) return;
                if (pageNo > 1) pageNo--;
                empty_view.setVisibility(View.VISIBLE);
                onLoad();
            }

            //解决每次加载请求的时候都有加载等待框的问题
            @Override
            public void onRequestPrepared() {
                if (flag == 1) {
                    super.onRequestPrepared();
                }
            }
        });
        apiCaller.call(HairStyleWorkDayInfo, getActivity());
    }
    private String getProjectName(String project) {
        // Takes the text before the first "->", splits it on "@" and returns the fourth field.
        // Example: "a@b@c@Cut->x" yields "Cut". Fewer than four fields throws
        // ArrayIndexOutOfBoundsException.
        return project.split("->")[0].split("@")[3];
    }
    private void event() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The click position is shifted down by one before it is used as a dataList index;
                // an index outside the list throws inside the try and is only logged.
                position--;
                try {
                    Intent intent = new Intent(getActivity(), VisitOrderDetailActivity.class);
                    intent.putExtra("orderId", dataList.get(position).order_id);
                    intent.putExtra("shopid", dataList.get(position).shop_id);
                    intent.putExtra("customerNickname", dataList.get(position).nickname);
                    // Request code 1; onActivityResult ignores the request code and reacts only to
                    // result code 55.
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
            // The old rows are cleared and redrawn before the new request, and the sequence bump
            // makes any in-flight page response stale.
            dataList.clear();
            myAdapter.notifyDataSetChanged();
            pageNo = 1;
            requestSeq++;
            if (is_fxs) {
                getHairStyleOrder(0);
            } else {
                getCustomerOrder(0);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // requestSeq is not changed here, so a load-more response is accepted unless a refresh
        // begins before it arrives.
        pageNo++;
        if (is_fxs) {
            getHairStyleOrder(0);
        } else {
            getCustomerOrder(0);
        }
    }

    /**
     * Runs after every accepted response, success or failure. It re-arms onRefresh and stops both
     * list indicators. A response dropped as stale skips it, leaving the newer request to call it.
     */
    public void onLoad() {
        isRefresh = false;
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    private class MyAdapter extends BaseAdapter {
        /**
         * Shared by the pay-button handlers of all rows and reassigned on each click before it is
         * started.
         */
        Intent intent;

        @Override
        public int getCount() {
            // The row count comes straight from dataList; getItem and getItemId return
            // placeholders, so rows are bound by index into dataList only.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // Holder for one row's views, created once per inflated row and then reused
                // through the view tag when the list recycles that row.
                class ViewHolder {
                    View btnLayout;
                    ImageView head_imageView;
                    TextView head_name;
                    TextView projectName;
                    TextView priceTv;
                    TextView visitTime;
                    TextView addressTv;
                    TextView orderState;
                    Button payBtn;
                    Button cancelOrderBtn;//Button不可见
                    Drawable payBg;
                    public ViewHolder(View view){
                        btnLayout = view.findViewById(R.id.visit_order_list_btnLayout);
                        head_imageView = (ImageView) view.findViewById(R.id.visit_order_list_headImgId);
                        head_name = (TextView) view.findViewById(R.id.visit_order_list_nameId);
                        projectName = (TextView) view.findViewById(R.id.visit_order_list_projectId);
                        priceTv = (TextView) view.findViewById(R.id.visit_order_list_priceId);
                        visitTime = (TextView) view.findViewById(R.id.visit_order_list_visitTimeId);
                        addressTv = (TextView) view.findViewById(R.id.visit_order_list_addressId);
                        orderState = (TextView) view.findViewById(R.id.visit_order_list_orderStateId);
                        payBtn = (Button) view.findViewById(R.id.visit_order_list_payBtnId);
                        // Keeps the button's original background so rows whose earlier state
                        // cleared it can have it restored on rebind.
                        payBg = payBtn.getBackground();
                        cancelOrderBtn = (Button) view.findViewById(R.id.visit_order_list_cancelOrderId);
                    }
                }
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_order_list, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder =
                            (ViewHolder) convertView.getTag();
                }
                // Visibility and background are reset on every bind because a recycled row still
                // carries whatever the previous order set.
                holder.cancelOrderBtn.setVisibility(View.GONE);
                holder.payBtn.setVisibility(View.VISIBLE);
                holder.orderState.setVisibility(View.VISIBLE);
                holder.payBtn.setBackgroundDrawable(holder.payBg);
                // For stylists, status 1 shows "待服务" with "去验证", while 2 and 5 show "交易完成" with a
                // background-less "未点评" or "已点评". For customers, 1 shows "待消费" with "去退款", 2 shows
                // "未点评" with "去点评", and 5 shows "已点评" with "查看详情". Any other status hides the
                // state label and both buttons.
                switch (dataList.get(position).pay_status) {
                    case 1:
                        if (is_fxs) {
                            holder.orderState.setText("待服务");
                            holder.payBtn.setText("去验证");
                        } else {
                            holder.orderState.setText("待消费");
                            holder.payBtn.setText("去退款");
                        }
                        break;
                    case 2:
                        if (is_fxs) {
                            holder.orderState.setText("交易完成");
                            holder.payBtn.setBackgroundDrawable(null);
                            holder.payBtn.setText("未点评");
                        } else {
                            holder.orderState.setText("未点评");
                            holder.payBtn.setText("去点评");
                        }
                        break;
                    case 5:
                        if (is_fxs) {
                            holder.orderState.setText("交易完成");
                            holder.payBtn.setBackgroundDrawable(null);
                            holder.payBtn.setText("已点评");
                        } else {
                            holder.orderState.setText("已点评");
                            holder.payBtn.setText("查看详情");
                        }
                        break;
                    default:
                        holder.payBtn.setVisibility(View.GONE);
                        holder.orderState.setVisibility(View.GONE);
                        holder.cancelOrderBtn.setVisibility(View.GONE);
                        break;
                }
                // Stylist rows also force the button row visible; both roles show the order's
                // nickname.
                if (is_fxs) { //发型师和用户显示不一样
                    holder.head_name.setText(dataList.get(position).nickname);
                    holder.btnLayout.setVisibility(View.VISIBLE);
                    holder.cancelOrderBtn.setVisibility(View.GONE);
                } else {
                    holder.head_name.setText(dataList.get(position).nickname);
                }
                holder.visitTime.setText("上门时间："+dataList.get(position).come_date + " " + dataList.get(position).start_time);
                holder.addressTv.setText("上门地址："+dataList.get(position).come_address);
                holder.priceTv.setText("¥" + dataList.get(position).all_price);
                // Display uses UtilsVisit.getProjectName, while the comment screen below gets its
                // project name from this fragment's getProjectName.
                holder.projectName.setText(UtilsVisit.getProjectName(dataList.get(position).detail_package));
                // The avatar is fetched at 85 by 85, with the nopicture drawable set in
                // onCreateView as the placeholder.
                mImageFetcher.loadImage(dataList.get(position).head_img, holder.head_imageView, 85, 85);

                // Listeners are replaced on every bind so that a recycled row acts on the order at
                // its current position.
                holder.head_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (is_fxs) {
                            Intent intent = new Intent(getActivity(), MemberPageActivity.class);
                            intent.putExtra("id", dataList.get(position).user_id);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, VisitDetailActivity.class);
                            intent.putExtra("id", dataList.get(position).user_id);
                            startActivity(intent);
                        }
                    }
                });

                holder.payBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-reads pay_status at click time. Status 1 opens verification for
                        // stylists (request code 22) or the order detail for customers (code 2).
                        // Status 2 opens commenting for customers (code 22) or the detail for
                        // stylists. Statuses 3 and 5 open the detail; other statuses do nothing.
                        switch (dataList.get(position).pay_status) {
                            case 1:
                                if (is_fxs) {
                                    intent = new Intent(getActivity(), TestCodeActivity.class);
                                    // Type 2 and these extras describe the order to
                                    // TestCodeActivity; the date joins come_date and start_time
                                    // with spaces and a tab.
                                    intent.putExtra("type", 2);
                                    intent.putExtra("nickname",dataList.get(position).nickname);
                                    intent.putExtra("date", dataList.get(position).come_date+"  \t"+dataList.get(position).start_time);
                                    intent.putExtra("project", dataList.get(position).detail_package);
                                    intent.putExtra("address", dataList.get(position).come_address);
                                    intent.putExtra("totalPay", String.valueOf(dataList.get(position).all_price));
                                    intent.putExtra("orderId", dataList.get(position).order_id);
                                    startActivityForResult(intent, 22);
                                } else {
                                    //给发型师退款
                                    intent = new Intent(getActivity(), VisitOrderDetailActivity.class);
                                    intent.putExtra("orderId", dataList.get(position).order_id);
                                    intent.putExtra("shopid", dataList.get(position).shop_id);
                                    intent.putExtra("customerNickname", dataList.get(position).nickname);
                                    startActivityForResult(intent, 2);
                                }
                                break;
                            case 2:
                                if (!is_fxs) {
                                    // 去点评
                                    intent = new Intent(getActivity(), VisitCommentActivity.class);
                                    // Type 3 plus the stylist, shop, price, project, image and
                                    // order id carry everything the comment screen is given about
                                    // this order.
                                    intent.putExtra("type", 3);
                                    intent.putExtra("fxsName", dataList.get(position).nickname);
                                    intent.putExtra("fxsid", dataList.get(position).user_id);
                                    intent.putExtra("shopid", dataList.get(position).shop_id);
                                    intent.putExtra("price", String.valueOf(dataList.get(position).all_price));
                                    intent.putExtra("projectName", getProjectName(dataList.get(position).detail_package));//评论的项目名
                                    intent.putExtra("img", dataList.get(position).head_img);
                                    intent.putExtra("orderid", dataList.get(position).order_id);
                                    startActivityForResult(intent, 22);
                                } else {
                                    intent = new Intent(getActivity(), VisitOrderDetailActivity.class);
                                    intent.putExtra("orderId", dataList.get(position).order_id);
                                    intent.putExtra("shopid", dataList.get(position).shop_id);
                                    intent.putExtra("customerNickname", dataList.get(position).nickname);
                                    startActivityForResult(intent, 2);
                                }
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
                // A failure while binding is logged, and the row is returned as far as it got
                // bound.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 55 from any request code reloads page 1; it has no effect if a refresh is
        // already pending, because onRefresh checks isRefresh.
        if (resultCode == 55) {
            onRefresh();
        }
    }
}
