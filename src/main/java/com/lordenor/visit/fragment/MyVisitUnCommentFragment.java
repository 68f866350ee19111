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
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.view.XListView;
import com.lordenor.visit.entity.VisitOrder;
import com.lordenor.visit.ui.UtilsVisit;
import com.lordenor.visit.ui.VisitOrderDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 上门未点评
 */
public class MyVisitUnCommentFragment extends BaseFragment implements XListView.IXListViewListener {
    private MyAdapter myAdapter;
    private View loadingLayout,empty_view;
    private XListView mListView;

    private boolean isRefresh; // 是否刷新

    private List<VisitOrder> dataList = new ArrayList<VisitOrder>();
    private int pageNo = 1; // 分页
    private int totalcount = 0;  
    public boolean isFirst = true;
  //已提醒订单的ID
    int orderId;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImageFetcher.setLoadingImage(R.drawable.nopicture);
        View v = inflater.inflate(R.layout.visit_fragment_list, null);

        loadingLayout = v.findViewById(R.id.loading_layout);
        empty_view = v.findViewById(R.id.empty_Layout);
        mListView = (XListView) v.findViewById(R.id.xlistview);
        mListView.setDividerHeight(0);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        
        event();
        getArguments();
        getHairStyleOrder(1);
        return v;
    }

    private void getHairStyleOrder(final int flag) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userServiceOrder.hairstyle_id", UserLoginState.getUserInfo().userid);
        map.put("pageNo", pageNo);
        // Must match the paging in onLoadMore, which only advances pageNo by one.
        map.put("pageSize", 15);
        // The list holds only pay_status 2 orders, so every row takes the reminder branch in
        // getView.
        map.put("userServiceOrder.pay_status", 2);
        RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryHairStyleUserServiceOrderV2.do", map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity(), loadingLayout) {
            @Override
            public void onRequestPrepared() {
                // Only the first load (flag 1) shows loadingLayout; refresh and load-more pass 0
                // and rely on the XListView's own indicators.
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

                // Pages are appended, so onRefresh must clear dataList and reset pageNo before
                // reloading.
                dataList.addAll(JsonUtil.toObjectList(res, VisitOrder.class));
                myAdapter.notifyDataSetChanged();
                if (dataList == null || dataList.isEmpty()) {
                	empty_view.setVisibility(View.VISIBLE);
				}else {
					empty_view.setVisibility(View.GONE);
				}
                // Load-more stays on while the server total exceeds the rows held. With totalCount
                // 40 and 15 per page, 30 rows keep it on and 40 rows turn it off.
                if (dataList != null && totalcount > dataList.size()) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                if (pageNo > 1) {
                    pageNo--;
                }
                empty_view.setVisibility(View.VISIBLE);
                onLoad();
            }
        });
        apiCaller.call(HairStyleWorkDayInfo, getActivity());
    }
    
    /***
     * 顾客点评提醒
     */
    private void CommentPushBusiness(final int customer_id,final int order_id){
    	// Only the last reminded order is remembered, so reminding order A, then B, then A again
    	// sends a second request for A.
    	if (orderId == order_id) {
    		ToastUtil.showToast(context, "大师，您已提醒过了，不要重复提醒");
		}else {
			Map<String, Object> map = new HashMap<String, Object>();
	        map.put("userServiceOrder.hairstyle_id", UserLoginState.getUserInfo().userid);
	        map.put("userServiceOrder.customer_id", customer_id);
	        map.put("userServiceOrder.order_id", order_id);
	        RequestEntity HairStyleWorkDayInfo = new RequestEntity("CommentPushBusiness.do", map);
	        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
	            @Override
	            public void onResponseSuccess(String result) {
	                super.onResponseSuccess(result);
	                // Stored for both server answers, so a repeat tap on this order is refused
	                // locally without a request.
	                orderId = order_id;
	                // "0" is treated as a new reminder; any other value means the customer was
	                // already reminded.
	                if (JsonUtil.getJsonValueByKey(result, "isComment").equals("0")) {
	                	ToastUtil.showToast(MyVisitUnCommentFragment.this.context, "提醒成功");
					}else {
						ToastUtil.showToast(MyVisitUnCommentFragment.this.context, "大师，您已提醒过了，不要重复提醒");
					}
	            }

	            @Override
	            public void onResponseFailed(String result) {
	                super.onResponseFailed(result);
	                // Cleared on failure so the same order can be reminded again.
	                orderId = 0;
	            }
	        });
	        apiCaller.call(HairStyleWorkDayInfo, getActivity());
		}
    }

    private void event() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表头部占一行
                position = position - 1;
                // Tapping the header gives -1, and tapping past the last row gives an index beyond
                // dataList; get() then throws, and the exception is swallowed so nothing opens.
                try {
                    Intent intent = new Intent(getActivity(), VisitOrderDetailActivity.class);
                    intent.putExtra("orderId", dataList.get(position).order_id);
                    intent.putExtra("shopid", dataList.get(position).shop_id);
                    intent.putExtra("customerNickname", dataList.get(position).nickname);
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onRefresh() {
        // Stops a second pull-to-refresh from clearing and refilling the list while a request is
        // still running, which would duplicate rows. onLoad resets the flag on both success and
        // failure.
        if (!isRefresh) {
            isRefresh = true;
            dataList.clear();
            myAdapter.notifyDataSetChanged();
            pageNo = 1;
            getHairStyleOrder(0);
        }
    }

    @Override
    public void onLoadMore() {
        pageNo++;
        getHairStyleOrder(0);
    }

    /**
     * Called from both response paths so the refresh flag and both list indicators are always
     * released.
     */
    public void onLoad() {
        isRefresh = false;
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 55 from either detail screen (request code 1 or 2) reloads the list from
        // page 1.
        if (resultCode == 55) {
            onRefresh();
        }
    }

    /**
     * Rows are read straight from dataList by position. getItem and getItemId return placeholders,
     * so nothing should rely on them.
     */
    private class MyAdapter extends BaseAdapter {
        Intent intent;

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_order_list, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Reset on every bind because convert views are recycled from other rows.
                holder.cancelOrderBtn.setVisibility(View.GONE);

                // Only status 2 sets these texts; rows of any other status keep whatever the
                // recycled view showed.
                if (dataList.get(position).pay_status == 2) {
                    holder.orderState.setText("未点评");
                    holder.payBtn.setText("提醒顾客点评");
                }
                holder.head_name.setText(dataList.get(position).nickname);
                holder.visitTime.setText("上门时间：" + dataList.get(position).come_date + " " + dataList.get(position).start_time);
                holder.addressTv.setText("上门地址：" + dataList.get(position).come_address);
                holder.priceTv.setText("¥" + dataList.get(position).all_price);
                holder.projectName.setText(UtilsVisit.getProjectName(dataList.get(position).detail_package));
                // The head image is requested at 85 by 85, with the nopicture placeholder set in
                // onCreateView.
                mImageFetcher.loadImage(dataList.get(position).head_img, holder.head_imageView, 85, 85);
                holder.head_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MemberPageActivity.class);
                        intent.putExtra("id", dataList.get(position).user_id);
                        startActivity(intent);
                    }
                });
                holder.payBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// Status 2 sends a comment reminder; 3 and 5 open the order detail with
                    	// request code 2; other statuses do nothing.
                    	switch (dataList.get(position).pay_status) {
                        case 2:// 提醒
                        	CommentPushBusiness(dataList.get(position).user_id,dataList.get(position).order_id);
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

        class ViewHolder {
            View  btnLayout;
            ImageView  head_imageView;
            TextView head_name, projectName, priceTv, visitTime, addressTv, orderState;
            Button payBtn,cancelOrderBtn;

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
