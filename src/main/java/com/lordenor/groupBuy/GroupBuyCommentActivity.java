/*
 * Shows the comments for one group-buy deal as a list. onCreate reads the deal id from the
 * launching Intent's "id" extra, builds the views and, only when an id was given, posts it to
 * groupbuyCommentList.do. The success callback takes the "commentList" value from the JSON,
 * replaces commentList with the parsed GroupBuyComment objects and asks the adapter to redraw. The
 * inner adapter reads that shared list for its count and rows, filling recycled rows through a
 * ViewHolder. Tapping a commenter's avatar opens either a member page or a hair stylist page.
 */
package com.lordenor.groupBuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.groupBuy.entity.GroupBuyComment;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.MemberPageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**团购评论列表**/
public class GroupBuyCommentActivity extends BaseActivity implements View.OnClickListener {

	private ImageView goHome = null;
	private TextView titleTv = null;
	private ListView mListView = null;
	private MyAdapter myAdapter = null;
	
	/**
	 * Starts empty so the adapter reports zero rows until the response arrives, or for good when
	 * no id was passed.
	 */
	private List<GroupBuyComment> commentList = new ArrayList<GroupBuyComment>();
	private String id;
	
	/**
	 * Indexed directly by comment_level, so it covers scores 0 through 5.
	 */
	private int[] starImage={R.drawable.dp_avg0,R.drawable.dp_avg1,R.drawable.dp_avg2,R.drawable.dp_avg3,R.drawable.dp_avg4,R.drawable.dp_avg5};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_comment_list);
		id = getIntent().getStringExtra("id");
		// initView must run before getData, because the response callback calls
		// notifyDataSetChanged on the adapter that initView creates.
		initView();
		if(id != null){
			getData();
		}
	}

	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView)findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView)findViewById(R.id.title_name);
		titleTv.setText("团购评论");
		mListView = (ListView)findViewById(R.id.groupbuy_comment_listview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
	}
	
	@Override
	public void goHome(View view){
		super.goHome(view);
		finish();
	}
	/**点评列表**/
	private void getData(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commentBean.groupbuy_id", id);
		RequestEntity requestEntity = new RequestEntity("groupbuyCommentList.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String json) {
				super.onResponseSuccess(json);
				// The callback first hands the raw JSON to DefaultHttpCallback, then extracts the
				// nested "commentList" string and parses it into the list.
				String commentStr = JsonUtil.getJsonValueByKey(json, "commentList");
				// Assigns a new list rather than appending, so a later response fully replaces the
				// rows shown.
				commentList = JsonUtil.toObjectList(commentStr, GroupBuyComment.class);
				myAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
	
	private class MyAdapter extends BaseAdapter{

		public MyAdapter() {
		}
		
		@Override
		public int getCount() {
			return commentList.size();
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
			ViewHolder viewHolder;
			if(convertView == null){
				// Inflation and view lookup happen only for new rows; setTag stores the holder so
				// recycled rows reuse the same references.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_buy_comment_list, null);
				viewHolder = new ViewHolder();
				viewHolder.userIc = (ImageView)convertView.findViewById(R.id.comment_list_item_ico);
				viewHolder.userNam = (TextView)convertView.findViewById(R.id.comment_list_item_name);
				viewHolder.timeTv = (TextView)convertView.findViewById(R.id.comment_list_item_time);
				viewHolder.chatContent = (TextView)convertView.findViewById(R.id.comment_list_item_content);
				viewHolder.server_level = (TextView)convertView.findViewById(R.id.comment_list_item_server_level);
				viewHolder.envir_level = (TextView)convertView.findViewById(R.id.comment_list_item_envir_level);
				viewHolder.comment_level = (TextView)convertView.findViewById(R.id.comment_list_item_comment_level);
				viewHolder.starLeve = (ImageView)convertView.findViewById(R.id.comment_list_item_comment_level_starId);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			try{
				// For a score of 4, this block shows "4分" and the dp_avg4 star image. A score
				// outside 0 to 5 throws at the array lookup. The catch below then logs it, and the
				// row's remaining fields and click listener keep the recycled view's values.
				GroupBuyComment mComment = commentList.get(position);
				viewHolder.userNam.setText(mComment.user_name);
				viewHolder.timeTv.setText(mComment.createtime);
				viewHolder.chatContent.setText(mComment.content);
				viewHolder.comment_level.setText(mComment.comment_level+"分");
				viewHolder.starLeve.setImageResource(starImage[mComment.comment_level]);
				// Only 1 to 5 set a label, 4 with the word the rating screen shows for it. Any other
				// value leaves whatever text the recycled row view already showed.
				switch(mComment.envir_level) {
				case 1:viewHolder.envir_level.setText("不满意");break;
				case 2:viewHolder.envir_level.setText("一般");break;
				case 3:viewHolder.envir_level.setText("满意");break;
				case 4:viewHolder.envir_level.setText("满意");break;
				case 5:viewHolder.envir_level.setText("很满意");break;
				}
				switch(mComment.server_level) {
				case 1:viewHolder.server_level.setText("不满意");break;
				case 2:viewHolder.server_level.setText("一般");break;
				case 3:viewHolder.server_level.setText("满意");break;
				case 4:viewHolder.server_level.setText("满意");break;
				case 5:viewHolder.server_level.setText("很满意");break;
				}
				//加载网络图片
				mImageFetcher.loadImage(mComment.head_img, viewHolder.userIc);
				// Each bind replaces the avatar's listener, so a recycled view opens the page for
				// its current position.
				viewHolder.userIc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads commentList when the tap happens, not when the row was drawn. An
						// is_fxs of 0 opens MemberPageActivity with only the user id. Any other
						// value opens HairStylistPageActivity with the id and the user name.
						if(commentList.get(position).is_fxs==0){
							Intent intent = new Intent(GroupBuyCommentActivity.this,MemberPageActivity.class);
							intent.putExtra("id", commentList.get(position).user_id);
							startActivity(intent);
						}else{
							Intent intent = new Intent(GroupBuyCommentActivity.this,HairStylistPageActivity.class);
							intent.putExtra("id", commentList.get(position).user_id);
							intent.putExtra("name", commentList.get(position).user_name);
							startActivity(intent);
						}
					}

				});
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Holds one row's child views, cached on the row via setTag, so getView looks them up only
	 * once per inflated view.
	 */
	class ViewHolder{
		private ImageView userIc = null;
		private ImageView starLeve = null;
		private TextView userNam = null;
		private TextView timeTv = null;
		private TextView comment_level = null;
		private TextView envir_level = null;
		private TextView server_level = null;
		private TextView chatContent = null;
	}

}
