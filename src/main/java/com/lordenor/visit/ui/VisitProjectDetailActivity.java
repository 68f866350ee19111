/*
 * Shows one project from a stylist's menu. onCreate reads from the Intent the project itself, the
 * stylist id, a home-service flag, a comment total and a comment list in JSON. The order of steps
 * matters: the comments are parsed before initView builds MyAdapter over them, event attaches the
 * click handlers, and setValue fills the project fields. Clicks lead to sharing, booking through
 * VisitDefineOrderActivity, or MoreCommentActivity. The booking string uses "@" with the same
 * first four fields that VisitPaySuccessActivity.getProject reads.
 */
package com.lordenor.visit.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.share.ShareActivity;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.image.ZoomImageActivity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.user.ui.MoreCommentActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCListview;
import com.lordenor.view.InputBox;
import com.lordenor.view.MyViewPager;
import com.lordenor.visit.entity.Comment;
import com.lordenor.visit.entity.DetailProject;

import java.util.List;

/**
 * 项目详情
 *
 */
public class VisitProjectDetailActivity  extends BaseActivity implements View.OnClickListener {
	private DetailProject projectInfo;
	private List<ShowFile> showpicfile;
	private ImageView zanwuImageView;
	private ScrollView scrollView;
	private MyViewPager myViewPager;
	private int hairStylistid,is_open_come_service;
	private InputBox inputBox;
	/**
	 * Thumbnail side length in dp. The layout params scale it by screen density (78 at density 2
	 * gives 156 px), while loadImage is passed the unscaled 78.
	 */
	private  final int size=78;
	private  LinearLayout.LayoutParams lp;
	private DCListview commentListView;
	private MyAdapter commentAdapter;
	private TextView projectNameTv,projectDesTv,serviceTimeTv,payCountTv,priceTv,activityMarkTv,price2Tv
	,activityDesTv,storePrice,commentCountTv,timeRange,moreCommentBtn;
	private  String commentTotal="0";
	private List<Comment> commentList;
	private int[] starImage = {R.drawable.dp_avg0,
	            R.drawable.dp_avg1,R.drawable.dp_avg2,
	            R.drawable.dp_avg3,R.drawable.dp_avg4,
	            R.drawable.dp_avg5};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_project_detail);
		float desity= Utils.getDensity(this);
		// A single LayoutParams object with a right margin of 5 dp is shared by every comment
		// thumbnail that MyAdapter creates.
		lp=new LinearLayout.LayoutParams((int)(size*desity),(int)(size*desity));
		lp.setMargins(0,0,(int)(5*desity),0);
		mImageFetcher.setLoadingImage(R.drawable.head_icon);
		// The stylist id defaults to -1 when it is missing. It is forwarded to the booking and
		// comment screens.
		hairStylistid=getIntent().getIntExtra("id", -1);
		// A value of 0, which is also the default, makes the booking button refuse with a toast.
		is_open_come_service=getIntent().getIntExtra("is_open_come_service", 0);
		commentTotal=getIntent().getStringExtra("commentTotal");
		// Parsed before initView, so the adapter reports the right count from its first layout
		// pass.
		commentList=JsonUtil.toObjectList(getIntent().getStringExtra("commentStr"),Comment.class);
		initView();
		event();
		setValue();
		addViewPager(myViewPager.mViewPager);
         // Returns the scroll view to the top once the content has been filled in.
         scrollView.smoothScrollTo(0, 0);
	}



	@Override
	public void initView() {
		ImageView gohomeImageView=(ImageView)findViewById(R.id.go_home);
		gohomeImageView.setVisibility(View.VISIBLE);
		TextView titleName=(TextView)findViewById(R.id.title_name);
		titleName.setText("详情");
		ImageView shareBtn=(ImageView)findViewById(R.id.right_image);
		shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setBackgroundResource(R.drawable.selector_share_icon);
        shareBtn.setOnClickListener(this);
		scrollView=(ScrollView)findViewById(R.id.visit_project_detail_scrollViewId);
		myViewPager=(MyViewPager)findViewById(R.id.start_show_detail_myViewPagerId);
		zanwuImageView=(ImageView)findViewById(R.id.visit_project_detail_zanwuId);
		zanwuImageView.setImageResource(R.drawable.nopicture);
		activityMarkTv=(TextView)findViewById(R.id.visit_detail_project_activityMark);
		activityDesTv=(TextView)findViewById(R.id.visit_project_detail_activity_desId);
		priceTv=(TextView)findViewById(R.id.visit_project_detail_priceId);
		price2Tv=(TextView)findViewById(R.id.visit_project_detail_price2Id);
		commentCountTv=(TextView)findViewById(R.id.visit_project_commentCount);
		projectNameTv=(TextView)findViewById(R.id.visit_project_detail_projectNameId);
		projectDesTv=(TextView)findViewById(R.id.visit_project_detail_projectDesId);
		payCountTv=(TextView)findViewById(R.id.visit_project_detail_payCountId);
		serviceTimeTv=(TextView)findViewById(R.id.visit_project_detail_timeId);
		storePrice=(TextView)findViewById(R.id.visit_project_detail_store_priceId);
		moreCommentBtn=(TextView)findViewById(R.id.visit_detail_comment_moreId);
        // The "more" link appears only when the total is above 5, so "7" shows it and "5" hides
        // it. A null or empty total hides it; non-numeric text makes parseInt throw.
        if(commentTotal!=null&&!commentTotal.equals("")&&Integer.parseInt(commentTotal)>5){
            moreCommentBtn.setVisibility(View.VISIBLE);
        }else{
            moreCommentBtn.setVisibility(View.GONE);
        }
		commentCountTv.setText("顾客评价（"+commentTotal+"）");
		inputBox=new InputBox(context);
		commentAdapter=new MyAdapter();
		commentListView=(DCListview)findViewById(R.id.visit_detail_comment_listid);
		commentListView.setAdapter(commentAdapter);
	}
	@Override
	public void event() {
		super.event();
        moreCommentBtn.setOnClickListener(this);
		findViewById(R.id.visit_detail_btn_yuyueId).setOnClickListener(this);
		findViewById(R.id.visit_detail_btn_addChoseId).setOnClickListener(this);
		findViewById(R.id.visit_project_pingjiaId).setOnClickListener(this);
	}
	@Override
	public void setValue() {

		// The project arrives as a Serializable extra. When it is null, only the no-picture
		// placeholder is shown.
		projectInfo=(DetailProject)getIntent().getSerializableExtra("projectDetail");

		if(projectInfo!=null){
			showpicfile=JsonUtil.toObjectList(projectInfo.image_addr,ShowFile.class);
			int diaplayWidth=this.getWindowManager().getDefaultDisplay().getWidth();

			/** 顶部图片循环部分 */
			myViewPager.setContent(showpicfile,diaplayWidth);
			// setContent runs before this check, even when the image JSON yields null. The
			// placeholder and the pager are then swapped by visibility.
			if(showpicfile==null){
				zanwuImageView.setVisibility(View.VISIBLE);
				myViewPager.setVisibility(View.GONE);
			}else{
				myViewPager.setVisibility(View.VISIBLE);
				zanwuImageView.setVisibility(View.GONE);
			}

			priceTv.setText(projectInfo.project_price+"");
			price2Tv.setText("价格：¥"+projectInfo.project_price);
			try{
				// The store price is shown, struck through, only when it is positive. title is
				// used as its prefix text.
				if(projectInfo.shop_price<=0){
					storePrice.setVisibility(View.GONE);
				}else{
					storePrice.setVisibility(View.VISIBLE);
					storePrice.setText(projectInfo.title+projectInfo.shop_price);
					storePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				}

				if(projectInfo.activity_desc==null||projectInfo.activity_desc.equals("")){
					findViewById(R.id.visit_detail_project_activityDes_layout).setVisibility(View.GONE);
					findViewById(R.id.visit_detail_project_activityDes_layout_line).setVisibility(View.GONE);
				}else{
					// activity_desc is expected as "mark@description", so "A@B" sets the mark to A
					// and the text to B. Without an "@", index 1 throws and the exception is
					// caught.
					String[] activityDes =projectInfo.activity_desc.split("@");
					if(activityDes!=null){
						activityMarkTv.setText(activityDes[0]);
						activityDesTv.setText(activityDes[1]);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// These lines sit outside the try, so the name, description and duration are still
			// shown when the price or activity part fails.
			projectNameTv.setText(projectInfo.project_name);
			projectDesTv.setText(projectInfo.project_desc);
			serviceTimeTv.setText("用时："+projectInfo.service_duration+"分钟");
		}else{
			zanwuImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:
            Intent intent = new Intent(this, ShareActivity.class);
            if(projectInfo!=null) {
                // The share message joins name, description and activity text with "##" and
                // appends the home site URL. The same URL is also passed separately.
                String url=URLUtils.HoME_WEBSITE;
                intent.putExtra("imageUrl", projectInfo.compshowpic);
                intent.putExtra("message", "分享@" + projectInfo.project_name +"##"+ projectInfo.project_desc + "##" + projectInfo.activity_desc +url+"\t" + "(分享自@样例应用官方微博)");
                intent.putExtra("url",url);
                startActivity(intent);
                overridePendingTransition(R.anim.push_down_in, R.anim.normal);
            }else{
              ToastUtil.showToast(context,"获取分享信息失败");
            }
			break;
      case R.id.visit_detail_btn_yuyueId:
            // Home service is checked before login, so a stylist without it refuses every user.
            if(is_open_come_service==0){
                ToastUtil.showToast(context,"该发型师还未开启上门服务");
                return ;
            }
			boolean isLogin=IsLogin.isLogin(context);
			if(isLogin){
                // Logged-in users whose is_fxs is "1" are turned away. When isLogin returns false,
                // this handler starts nothing itself.
                if(UserLoginState.getUserInfo().is_fxs.equals("1")){
                    ToastUtil.showToast(context,"发型师用户无法使用该功能");
                    return ;
                }
			if(projectInfo!=null){
				String project=projectInfo.project_id+"@"+projectInfo.project_price+"@"+projectInfo.service_duration
				+"@"+projectInfo.project_name+"@"+projectInfo.project_desc;
				Intent intent1=new Intent(this,VisitDefineOrderActivity.class);
				intent1.putExtra("project", project );
				intent1.putExtra("id", hairStylistid);
                intent1.putExtra("package_id",projectInfo.package_id);
				intent1.putExtra("totalPrice", projectInfo.project_price);
				intent1.putExtra("totalServiceTime", projectInfo.service_duration);
				startActivity(intent1);
			}
			}
			break;
          case R.id.visit_project_pingjiaId:
          // Both the rating area and the "more" link open the full comment list for this stylist
          // in mode 2.
          case R.id.visit_detail_comment_moreId:
                       Intent moreCommentIntent = new Intent(this, MoreCommentActivity.class);
                       moreCommentIntent.putExtra("id", hairStylistid);
                       moreCommentIntent.putExtra("mode", 2);
                       startActivity(moreCommentIntent);
              break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {

		// Releases the pager's bitmaps and drops the reference before the activity is torn down.
		myViewPager.destoryBitmap();
		myViewPager.destroyDrawingCache();
		myViewPager=null;
		System.gc();
		super.onDestroy();
	}

  /**
   * Makes one row per parsed comment. A null list gives zero rows.
   */
  private class MyAdapter extends BaseAdapter {
          
          public int getCount() {
              return commentList!=null?commentList.size():0;
          }
          
          public Object getItem(int position) {
              return null;
          }
          
          public long getItemId(int position) {
              return 0;
          }
          
          public View getView(final int position, View conyvertView,ViewGroup paren) {
              // A new layout is inflated each time. Any exception while filling it is printed, and
              // the partly filled row is still returned.
              View view= LayoutInflater.from(context).inflate(R.layout.comment_list_item2, null);
              try{
	              ImageView headIcon=(ImageView)view.findViewById(R.id.hairstylist_page_comment_item_headImageId);
	              TextView name=(TextView)view.findViewById(R.id.hairstylist_page_comment_item_nameId);
	              TextView content=(TextView)view.findViewById(R.id.hairstylist_page_comment_item_contentId);
	              TextView creatTime=(TextView)view.findViewById(R.id.hairstylist_page_comment_item_timeId);
	              ImageView starLevel=(ImageView)view.findViewById(R.id.hairstylist_page_comment_item_starlevelId);
	              LinearLayout contentImageLayout1=(LinearLayout)view.findViewById(R.id.comment_item_contentImage_layout1Id);
	              LinearLayout contentImageLayout2=(LinearLayout)view.findViewById(R.id.comment_item_contentImage_layout2Id);
		          mImageFetcher.loadImage(commentList.get(position).head_img, headIcon, 50, 50);
		          name.setText(commentList.get(position).nickname);
		          creatTime.setText(commentList.get(position).timeSpaceDesc);
		          content.setText(inputBox.getHtmlContent(commentList.get(position).content));
		          // comment_level indexes the six star drawables, so it must be in 0..5. A value
		          // outside that range throws, and the rest of the row is left unfilled.
		          starLevel.setImageResource(starImage[commentList.get(position).comment_level]);
                  List<ShowFile> images=JsonUtil.toObjectList(commentList.get(position).compshowpic, ShowFile.class);
                  List<ShowFile> image_addr=JsonUtil.toObjectList(commentList.get(position).image_addr, ShowFile.class);
                  contentImageLayout1.removeAllViews();
                  contentImageLayout2.removeAllViews();
                  // Thumbnails 0 to 2 go in the first row and the rest in the second. Five images
                  // split into three and two.
                  if(images!=null&&!images.isEmpty()){
                      for(int i=0;i<images.size();i++){
                          if(i<=2){
                              contentImageLayout1.addView(getView(images.get(i).showpic,i,image_addr));
                          }else {
                              contentImageLayout2.addView(getView(images.get(i).showpic,i,image_addr));
                          }
                      }
                  }
                  // Tapping the avatar opens the stylist page when is_fxs is 1, and the member
                  // page otherwise.
                  headIcon.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          if (commentList.get(position).is_fxs!= 1) {
                              Intent intent = new Intent(context, MemberPageActivity.class);
                              intent.putExtra("id", commentList.get(position).user_id);
                              context.startActivity(intent);
                          } else {
                              Intent intent = new Intent(context, HairStylistPageActivity.class);
                              intent.putExtra("id",commentList.get(position).user_id );
                              intent.putExtra("name",commentList.get(position).nickname );
                              context.startActivity(intent);
                          }
                      }
                  });
              }catch (Exception e){
                  e.printStackTrace();
              }
              return view;
          }

          /**
           * Builds a thumbnail from a compshowpic URL. Its index selects the starting image in the
           * image_addr list that the zoom screen receives.
           */
          public View getView(String imagUrl,final int position, final List<ShowFile> urlList){

              ImageView image=new ImageView(context);
              image.setLayoutParams(lp);
              image.setScaleType(ImageView.ScaleType.FIT_XY);
              image.setBackgroundColor(getResources().getColor(R.color.red));
              mImageFetcher.loadImage(imagUrl, image, size,size);
              image.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      Intent i=new Intent(context, ZoomImageActivity.class);
                      // Collects every showpic URL from image_addr so the zoom screen can page
                      // through all of a comment's images.
                      String[] imageData=new String[urlList.size()];
                      for(int i1=0;i1<urlList.size();i1++){
                          imageData[i1]=urlList.get(i1).showpic;
                      }
                      i.putExtra("data",imageData);
                      i.putExtra("position",position);
                      context.startActivity(i);

                  }
              });
              return image;
          }
      }
}
