/*
 * Shows the logged-in user's fans in a pull-to-refresh list and lets the user follow or unfollow
 * each fan from its row. Rows come from queryFansList.do, 15 per page. onCreate builds the views,
 * wires item clicks and fetches page 1. onRefresh and onLoadMore change page and call getData, and
 * isReflash blocks a second request until onLoad clears it. Each successful response appends to
 * dataList, which the adapter reads directly, and totalcount decides whether load-more stays
 * enabled. The follow button calls addFollow or cancelFollow, which flip that fan's isFollow flag
 * and redraw the list on success.
 */
package com.lordenor.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.entity.MyFans;
import com.lordenor.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  我的粉丝
 *
 */
public class MyFansActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Load-more is turned on only while the server's totalcount is larger than the number of rows
     * already in dataList.
     */
    private XListView mListView;
    
    /**
     * Made visible by isEmpty when dataList has no rows after a response or a failure, and hidden
     * otherwise.
     */
    private View empty_view;
    private MyAdapter myAdapter;
    /**
     * 1-based page sent as pageNo. onLoadMore raises it before requesting, onRefresh resets it to
     * 1, and a failed response lowers it again when it is above 1.
     */
    private int page = 1;
    /**
     * True while a refresh or load-more request is running; onLoad clears it. The first getData(1)
     * from onCreate does not set it.
     */
    private boolean isReflash = false; //是否刷新
    /**
     * Total row count reported by the last successful response, compared with dataList.size() to
     * enable or disable load-more.
     */
    private int totalcount = 0;//总数量
    
    /** 数据 */
    private List<MyFans> dataList = new ArrayList<MyFans>();
    /**缓存数据*/
    private SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pull_listiew_layout);
        // Placeholder drawable shown in each row's avatar until mImageFetcher finishes loading the
        // fan's head_img.
        mImageFetcher.setLoadingImage(R.drawable.fyq_my_head_male);
        
        initView();
        event();
        // Flag 1 lets the callback run the default onRequestPrepared; refresh and load-more pass 2
        // and skip it.
        getData(1);
    }

    @Override
    public void initView() {
        super.initView();
        TextView titleTv = (TextView)findViewById(R.id.title_name);
        titleTv.setText("我的粉丝");
        ImageView goHome = (ImageView)findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);
        empty_view=findViewById(R.id.empty_Layout);//空数据界面
        mListView = (XListView) findViewById(R.id.xlistview);
        // Stays off until a response shows the server holds more fans than are loaded.
        mListView.setPullLoadEnable(false);//设置加载更多不可用
        mListView.setXListViewListener(this);
        
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
    }
    
    @Override
    public void event() {
        super.event();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The click position is one ahead of the dataList index, so position 1 maps to
                // dataList[0]. A fan with is_fxs 1 opens the stylist page with id and name; any
                // other value opens the member page with id only.
                if (dataList.get(position-1).is_fxs!=1) {
                    //非发型师，跳到用户主页
                    Intent intent = new Intent(context, MemberPageActivity.class);
                    intent.putExtra("id", dataList.get(position-1).userid);
                    startActivity(intent);
                }else{
                    //发型师，跳到发型师主页
                    Intent sIntent = new Intent(context, HairStylistPageActivity.class);
                    sIntent.putExtra("id", dataList.get(position-1).userid);
                    sIntent.putExtra("name", dataList.get(position-1).nickname);
                    startActivity(sIntent);
                }
                
            }
        });
    }
    
    /**
     * Requests page `page` of the current user's fans, 15 per page. Results are appended rather
     * than replacing rows, so a refresh depends on onRefresh having already cleared dataList and
     * reset page to 1.
     */
    private void getData(final int flag){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", UserLoginState.getUserInfo().userid);
        map.put("nickname", "");
        map.put("pageNo", page);
        map.put("pageSize", 15);
        RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryFansList.do", map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
            
            @Override
            public void onRequestPrepared() {
                // Only the initial load (flag 1) runs the base class's request preparation; pull
                // actions rely on the list's own indicators instead.
                if (flag == 1) {
                    super.onRequestPrepared();
                }
            }
            
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
                String res= JsonUtil.getJsonValueByKey(result, "list");
                // Rows are added to the end of the shared dataList; each load-more page extends
                // the same list that the adapter reads.
                dataList.addAll(JsonUtil.toObjectList(res, MyFans.class));
                
                myAdapter.notifyDataSetChanged();
                // Example: totalcount 40 leaves load-more on after page 1 (15 rows) and page 2 (30
                // rows), and turns it off once page 3 brings the count to 40.
                if (totalcount > dataList.size()) {
                    mListView.setPullLoadEnable(true);
                }else{
                    mListView.setPullLoadEnable(false);
                }
                isEmpty();
                // Clears isReflash so the next pull is accepted, and stops both list indicators.
                onLoad();
            }
            
            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again. Page 1 is never lowered below 1.
                if (page > 1) {
                    page = page-1;
                }
                onLoad();
                isEmpty();
            }
        });
        apiCaller.call(HairStyleWorkDayInfo, this);
    }
    
    /**
     * Shows the empty layout when there are no fans and hides it once any rows exist.
     */
    private void isEmpty() {
        if (dataList == null || dataList.isEmpty()) {
            empty_view.setVisibility(View.VISIBLE);
        }else{
            empty_view.setVisibility(View.GONE);
        }
    }
    
    /**
     * Ignored while another request is running. The list is cleared and the adapter notified
     * before the request, so the old rows disappear at once.
     */
    @Override
    public void onRefresh() {
        if (isReflash == false) {
            isReflash = true;
            dataList.clear();
            myAdapter.notifyDataSetChanged();
            page=1;
            getData(2);
        }
    }

    /**
     * Ignored while a request is running; otherwise asks for the next page, which
     * onResponseSuccess appends.
     */
    @Override
    public void onLoadMore() {
        if (isReflash == false) {
            isReflash = true;
            page = page+1;
            getData(2);
        }
    }
    
    private void onLoad() {
        isReflash = false;
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
    
    /**添加关注
     * @param recommend*/
    private void addFollow(final MyFans recommend){
        // Falls back to user id 0 when there is no login info, so the request is still sent.
        int userId = 0;
        if (UserLoginState.getUserInfo() != null) {
            userId=UserLoginState.getUserInfo().userid;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("videoBean.to_user_id", recommend.userid);// 被关注的用户id
        params.put("videoBean.user_id",  userId);// 用户id
        RequestEntity requestEntity = new RequestEntity("addFollow.do",params);
        // The empty onRequestPrepared override skips the base class's preparation step for this
        // follow request.
        ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(context) {
            
            @Override
            public void onRequestPrepared() {
                
            }
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                ToastUtil.showToast(context, "关注成功");
                // The MyFans object passed in is the one held in dataList, so setting isFollow and
                // notifying redraws that row's button as followed.
                recommend.isFollow=1;
                myAdapter.notifyDataSetChanged();
            }
        });
        apiCaller.call(requestEntity, context);
    }
    
    /**取消关注
     * @param recommend*/
    private void cancelFollow(final MyFans recommend){
        // Mirrors addFollow with the same parameters against cancelFollow.do, and also falls back
        // to user id 0 without login info.
        int userId = 0;
        if (UserLoginState.getUserInfo() != null) {
            userId=UserLoginState.getUserInfo().userid;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("videoBean.to_user_id", recommend.userid);// 被关注的用户id
        params.put("videoBean.user_id",  userId);// 用户id
        RequestEntity requestEntity = new RequestEntity("cancelFollow.do",params);
        ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(context) {
            
            @Override
            public void onRequestPrepared() {
                
            }
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                ToastUtil.showToast(context, "取消关注");
                // Sets isFollow to 0 on the same shared object, so the row's button goes back to
                // the add icon.
                recommend.isFollow=0;
                myAdapter.notifyDataSetChanged();
            }
        });
        apiCaller.call(requestEntity, context);
    }
    
    /**
     * Binds rows straight from dataList. getItem returns null and getItemId returns 0, so callers
     * can only locate a row through its position.
     */
    private class MyAdapter extends BaseAdapter{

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
            // A row view is looked up in cacheSparse by position. convertView is never used, so
            // when no cached view is found a new row is inflated.
            View view= null;
            // 从软引用map集合中获取一个SoftReference对象
            if (cacheSparse.get(position) != null) {
                view= cacheSparse.get(position).get();// 可以获取到View
            }
            try {
                ViewHolder holder;
                if (view==null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_list_item, null);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                }else{
                    holder = (ViewHolder) view.getTag();
                }
                
                final MyFans fan = dataList.get(position);
                holder.nickName.setText(fan.nickname);
                holder.fansNum.setText("粉丝:"+fan.userFansCount);
                // Stylists show fxs_desc as their description line; other users show u_signa.
                if (fan.is_fxs==1) {
                    holder.content.setText(fan.fxs_desc);
                }else{
                    holder.content.setText(fan.u_signa);
                }
                // The button icon follows isFollow: 1 shows the already-followed drawable, and any
                // other value shows the add drawable.
                if(fan.isFollow==1){
                    holder.btn.setImageResource(R.drawable.user_fensi_yi);
                }else{
                    holder.btn.setImageResource(R.drawable.user_fensi_jia);
                }
                
                mImageFetcher.loadImage(fan.head_img, holder.headImage);
                
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The click reads dataList at click time, so a follow state changed after
                        // binding still picks the right request.
                        if (dataList.get(position).isFollow==1) {
                            //已经关注，取消关注
                            cancelFollow(dataList.get(position));
                        }else{
                            //未关注，添加关注
                            addFollow(dataList.get(position));
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while binding is printed, and the view is still returned as far as
                // it got bound.
                e.printStackTrace();
            }
            
            return view;
        }
        
        /**
         * Holds the row's child views, which are looked up once and kept in the view's tag so
         * reused views skip findViewById.
         */
        class ViewHolder {
            ImageView headImage,btn;
            TextView nickName,fansNum,content;
            public ViewHolder(View view) {
                headImage = (ImageView) view.findViewById(R.id.recommend_item_headImageId);
                nickName = (TextView) view.findViewById(R.id.recommend_item_nameId);
                content = (TextView) view.findViewById(R.id.recommend_item_messageId);
                fansNum = (TextView) view.findViewById(R.id.recommend_item_fansNumId);
                btn=(ImageView) view.findViewById(R.id.recommend_item_btnId);
            }
        }
        
    }

}
