/*
 * Shows a pull-to-refresh, paged list of the logged-in user's reservation records with
 * reserve_status 1, fetched 15 at a time. onCreateView, onRefresh and onLoadMore each set pageNo
 * and then call getData. Its callback appends the page to dataList and tells MyAdapter to redraw.
 * It turns load-more on only while the server's totalcount exceeds the rows held. dataList, pageNo
 * and totalcount are shared by the response callbacks, the adapter and the list listener methods.
 * MyAdapter binds each SpendOrder to a recycled row, and the row's buttons open the member page or
 * the post screen.
 */
package com.lordenor.order;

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
import com.lordenor.order.entity.SpendOrder;
import com.lordenor.starshow.ui.ReleaseStarshowActivity;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*******************************************************
 * @功能描述(Description): 消费记录
 *******************************************************/
public class HistoryOrderFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Raises onRefresh and onLoadMore on this fragment through the listener set in onCreateView.
     */
    private XListView mListView;
    private MyAdapter myAdapter;
    /**
     * Rows from every page fetched since the last clear, in arrival order; getCount and getView
     * read this list directly.
     */
    private List<SpendOrder> dataList = new ArrayList<SpendOrder>();
    /**
     * Page number sent to the server; it starts at 1, onLoadMore raises it, and a refresh or a new
     * view sets it back to 1.
     */
    private int pageNo = 1;
    /**
     * Total row count from the last successful response, compared with dataList.size() to decide
     * whether more pages exist.
     */
    private int totalcount = 0;
    public static HistoryOrderFragment hairPeopleYuyueList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not applied against
        // container.
        View v = inflater.inflate(R.layout.grab_order_fragment, null);
        mListView = (XListView) v.findViewById(R.id.xlistview);

        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        // Load-more stays off until a response reports more rows than are held.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        event();
        // A view made again for the same fragment loads from page 1 into an emptied list.
        dataList.clear();
        pageNo = 1;
        getData();
        return v;
    }

    /**
     * Posts the current user id, reserve_status 1, pageNo and a page size of 15. The result is
     * appended rather than replacing the list, so callers clear dataList first when they want page
     * 1 alone. It needs a non-null UserLoginState.getUserInfo(), because its userid is read
     * directly.
     */
    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("huserid", UserLoginState.getUserInfo().userid);
        map.put("reserve_status", 1);
        map.put("pageNo", pageNo);
        map.put("pageSize", 15);
        RequestEntity HairStyleWorkDayInfo = new RequestEntity(
                URLUtils.QUOTE_RESERVE_BY_HUSERID, map);

        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
                getActivity()) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // The spinners are stopped before parsing, so they stop even if the parsing below
                // throws.
                HistoryOrderFragment.this.onLoad();
                String res = JsonUtil.getJsonValueByKey(result, "list");
                // Integer.parseInt throws NumberFormatException if totalcount is not a decimal
                // integer, and then no rows from this page are added.
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
                        result, "totalcount"));
                dataList.addAll(JsonUtil.toObjectList(res, SpendOrder.class));
                myAdapter.notifyDataSetChanged();
                // Example with totalcount 40 and 15 per page: after page 1 there are 15 rows, and
                // 40 > 15 enables load-more. After page 3 there are 40 rows, 40 > 40 is false, and
                // load-more is turned off.
                if (null != dataList && totalcount > dataList.size()) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                // The spinners stop here. pageNo steps back so the failed page is requested again,
                // and the list keeps its rows.
                if (pageNo > 1) {
                    pageNo--;
                }
                HistoryOrderFragment.this.onLoad();
            }
        });
        apiCaller.call(HairStyleWorkDayInfo, getActivity());
    }

    /**
     * Adapter over dataList; getView reads rows by position itself rather than through getItem.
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
            // An exception while binding is printed, and the row is returned with only the fields
            // bound before it.
            try {
                ViewHolder holder;
                // A recycled row carries its ViewHolder as the tag, so findViewById runs only once
                // per inflated row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.grab_order_fragment_item, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.head_name.setText(dataList.get(position).nickname);
                holder.yuyueTimeTextView.setText("消费时间:"
                        + dataList.get(position).reserve_date);
                // The distance label shows the same fixed text on every row.
                holder.distanceText.setText("12km");
                holder.yuyueTypeTextView.setText("发型用途:"
                        + dataList.get(position).hairStyleUse);
                holder.otherTextView.setText("消费金额:"
                        + dataList.get(position).quotePrice + "元");
                holder.projectTextView
                        .setText(dataList.get(position).reserve_project);
                mImageFetcher.loadImage(dataList.get(position).head_img,
                        holder.head_imageView);

                // A sex value of 1 shows the male icon; any other value, 0 included, shows the
                // female icon.
                if (dataList.get(position).sex == 1) {
                    holder.sexImage.setImageResource(R.drawable.sex_male);
                } else {
                    holder.sexImage.setImageResource(R.drawable.sex_female);
                }

                holder.btn.setText("秀发型");
                // Listeners are set again on each bind, so a recycled row's button acts on its
                // current position; dataList is read when the click happens.
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(),
                                ReleaseStarshowActivity.class);
                        // Passes the customer's userid and nickname as the id and name extras.
                        intent.putExtra("id", dataList.get(position).userid);
                        intent.putExtra("name", dataList.get(position).nickname);
                        startActivity(intent);
                    }
                });
                holder.head_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MemberPageActivity.class);
                        intent.putExtra("id", dataList.get(position).userid);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the row's child views, looked up once when the row is inflated.
         */
        class ViewHolder {
            ImageView head_imageView;
            TextView head_name;
            TextView distanceText;
            TextView yuyueTimeTextView;
            Button btn;

            TextView yuyueTypeTextView;
            TextView otherTextView;
            TextView projectTextView;
            ImageView sexImage;

            public ViewHolder(View view) {
                head_imageView = (ImageView) view
                        .findViewById(R.id.grab_order_fragment_item_headImageId);
                sexImage = (ImageView) view
                        .findViewById(R.id.grab_order_fragment_item_sexImageId);
                head_name = (TextView) view
                        .findViewById(R.id.grab_order_fragment_item_nameId);
                yuyueTypeTextView = (TextView) view
                        .findViewById(R.id.grab_order_fragment_item_typeId);
                projectTextView = (TextView) view
                        .findViewById(R.id.grab_order_fragment_item_objectNameId);
                yuyueTimeTextView = (TextView) view
                        .findViewById(R.id.grab_order_fragment_item_timeId);
                otherTextView = (TextView) view
                        .findViewById(R.id.grab_order_fragment_item_otherId);
                distanceText = (TextView) view
                        .findViewById(R.id.grab_order_fragment_item_distanceId);
                btn = (Button) view
                        .findViewById(R.id.grab_order_fragment_item_btnId);
            }
        }
    }

    private void event() {
        // The row click listener is empty; taps act only through the button and avatar listeners
        // set in getView.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

    }

    /**
     * Pull-down empties the rows, redraws the now empty list, and asks for page 1 again.
     */
    @Override
    public void onRefresh() {
        dataList.clear();
        myAdapter.notifyDataSetChanged();
        pageNo = 1;
        getData();

    }

    @Override
    public void onLoadMore() {
        // pageNo is raised before the request, so getData sends the next page.
        pageNo++;
        getData();

    }

    /**
     * Ends both the refresh and the load-more spinners; it does nothing before onCreateView has
     * set mListView.
     */
    public void onLoad() {
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

}
