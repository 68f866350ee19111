/*
 * Runs a one-to-one chat screen with the friend passed in the "friendInfo" extra, and closes at
 * once if that extra is absent. Messages live in dataList, which MyAdapter draws as right-hand
 * rows for the logged-in user and left-hand rows for the friend. ChatOper supplies the local
 * history: the newest three messages on open, up to eight older ones per pull-down, and the
 * highest stored id. Between onStart and onStop a background loop polls the server every three
 * seconds for ids above receiveMaxId, stores what comes back and shows incoming messages. A sent
 * message appears at once as sending, and the server reply marks it sent or failed; a failed
 * message can be resent by tapping it.
 */
package com.lordenor.hairfriendcircle.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.ChatOper;
import com.lordenor.hairfriendcircle.entity.Info;
import com.lordenor.hairfriendcircle.entity.MyFriend;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.Base64;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.InputBox;
import com.lordenor.view.XListView;
import com.lordenor.view.image.SmartImageView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 私信界面
 */
public class ChatDetailActivity extends BaseActivity implements View.OnClickListener,
	XListView.IXListViewListener {

    private static final String TAG = "ChatDetailActivity";

    private ImageView goHome;
    private ImageView rightImage;
    /** 顶部标题 */
    private TextView titleTv;
    private MyFriend myFriend;
    
    //输入框
    private InputBox inputBox;
    /**
     * Counts polls made; only the first poll shows the progress dialog, and the reply or failure
     * for that poll hides it.
     */
    private int isFirst;
    
    // 发信
    private String content;
    String contentImgUrl;
    private XListView mListView;
    /**
     * Rows drawn by the adapter, oldest first: history is inserted at index 0, while sent and
     * received messages are appended at the end.
     */
    private List<Info> dataList = new ArrayList<Info>();
    private MyAdapter myAdapter;
    private List<Info> messageList = new ArrayList<Info>();
    
    //刷新
    private boolean isReflash = false;
    //是否报异常
    protected boolean isException = false;
    /**
     * Highest message id known so far, sent as maxId on every poll and saved through chatOper so a
     * later visit resumes polling from there; it is volatile because the polling thread reads it.
     */
    private volatile int receiveMaxId = 0;
    private int type = 1;

    /**
     * True while polling should run; onStop and onDestroy clear it, and the loop then ends after
     * its current sleep.
     */
    private boolean isReceiver = false;
    /**
     * Raised by each startGetMessage; an older polling thread exits once its captured value no
     * longer matches, so a quick stop and restart cannot leave two loops running.
     */
    private volatile int pollGeneration;
    private ChatOper chatOper;
    private Context context;
    /**
     * A what of 1 shows the shared progress dialog, and any other value dismisses Utils.mDialog if
     * it is showing; the polling thread goes through this Handler because it is bound to the main
     * thread that builds the activity.
     */
    private Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    if(msg.what == 1){
		Utils.progressDialog(context).show();
	    }else if(Utils.mDialog != null && Utils.mDialog.isShowing()){
		Utils.mDialog.dismiss();
	    }
	}
    };
    /**
     * Format of the local timestamp on messages sent from this screen, with no year, e.g. "03-07
     * 14:05:09".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss",Locale.CHINA);
    /**
     * While true, received messages are appended without scrolling the list to the end.
     */
    private boolean viewHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.haircircle_chat_detail);
	
	mImageFetcher.setLoadingImage(R.drawable.nopicture);
	myFriend = (MyFriend)getIntent().getSerializableExtra("friendInfo");
	// Every later step reads myFriend, so without the extra the screen finishes instead of
	// building its views.
	if(myFriend != null){
	    initView();
	    event();
	} else {
	    finish();
	}

    }

    @Override
    public void initView() {
	super.initView();

	// Set first because the handler and toasts use it.
	context = this;
	goHome = (ImageView) findViewById(R.id.go_home);
	goHome.setVisibility(View.VISIBLE);
	titleTv = (TextView) findViewById(R.id.title_name);
	titleTv.setText(myFriend.nickname);
	rightImage = (ImageView) findViewById(R.id.right_image);
	rightImage.setBackgroundResource(R.drawable.selector_haircicle_myfriend_detail);
	rightImage.setVisibility(View.VISIBLE);

	mListView = (XListView) findViewById(R.id.xlistview);
	mListView.setXListViewListener(this);
	// Only pull-down refresh is used, to load older history; there is no load-more footer.
	mListView.setPullLoadEnable(false);
	// 是否倒序显示
	mListView.setType(true);

	// 加载list数据适配器
	myAdapter = new MyAdapter();
	mListView.setAdapter(myAdapter);
	
	inputBox = (InputBox) findViewById(R.id.start_show_detail_inputBoxId);
	addViewPager(inputBox.faceLayout.faceGridView.mViewPager);

	// The store is scoped to this friend's userid, and it provides both the starting receiveMaxId
	// and the stored row count.
	chatOper = new ChatOper(context,myFriend.userid);
	receiveMaxId = chatOper.getMaxId(myFriend.userid);
	int count = chatOper.getCount(myFriend.userid);
	// Picks at most the newest 3 stored rows as (offset, row count), the same way onRefresh reads
	// them: count 10 gives star 7 and end 3, so rows 7 to 9; count 2 gives star 0 and end 2.
	int star = 0,end = 3;
	if(count>0){
		if(3<count){
			star = count-3;
		}else{
			end = count;
		}
		dataList.addAll(0,chatOper.getScrollData(myFriend.userid,star,end));
		myAdapter.notifyDataSetChanged();
		mListView.setSelection(end);
	}
	myAdapter.notifyDataSetChanged();
	mListView.setSelection(dataList.size()-1);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Polling starts only if a loop is not already flagged as running.
    	if(!isReceiver){
    	    startGetMessage();
    	}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Pauses polling while the screen is hidden; onStart restarts it with a new generation.
    	stopGetMessage();
    }

    // 每3秒轮询一次新消息，直到 isReceiver 被置为 false
    private void startGetMessage() {
	isReceiver = true;
	final int generation = ++pollGeneration;
	new Thread(new Runnable() {
	    
	    @Override
	    public void run() {
		while(isReceiver && generation == pollGeneration){
		    receiveMessage();
		    try {
			// 3000 ms between polls; an interrupt is only printed, and the loop then checks its
			// condition again.
			Thread.sleep(3000);
		    } catch (InterruptedException e) {
			e.printStackTrace();
		    }
		}
	    }
	}).start();
    }

    private void stopGetMessage() {
	isReceiver = false;
    }

    /**
     * True when the text after an "<img" split starts with src="N"> and N parses as an int, e.g. '
     * src="123">hi' reduces to "123" and returns true, while " abc" returns false.
     */
    private boolean isFaceId(String segment) {
	try {
	    Integer.parseInt(segment.replace("src=\"", "").split("\">")[0].trim());
	    return true;
	} catch (NumberFormatException e) {
	    return false;
	}
    }

    @Override
    public void event() {
	super.event();
	rightImage.setOnClickListener(this);
	inputBox.sendCommentBtn.setOnClickListener(this);
    }
    
    /**
     * Turns numeric entities into chars, e.g. "a&#65;b" becomes "aAb". Every ';' is used as a
     * separator and consumed, and a non-numeric "&#" part throws NumberFormatException.
     */
    public String UnicodeToGBK2(String utfString){  
        String[] k = utfString.split(";");  
        String rs="";  
        for(int i=0;i<k.length;i++){  
            int strIndex = k[i].indexOf("&#");  
            String newstr = k[i];  
            if(strIndex>-1){  
                if(strIndex>0){  
                    String kstr = newstr.substring(0,strIndex);  
                    rs+=kstr;  
                    newstr = newstr.substring(strIndex);  
                }  
                int m = Integer.parseInt(newstr.replace("&#",""));  
                char c  = (char) m;  
                rs+=c;  
            }else{  
                rs+=k[i];  
            }  
        }  
        return rs;  
    }  
    
    /**
     * Performs one poll for messages between the logged-in user and the friend whose ids are above
     * receiveMaxId; synchronized so that two calls never build and send requests at the same time.
     */
    private synchronized void receiveMessage(){
	isFirst ++;
	// Captured as final because the callback runs after isFirst may have grown further.
	final boolean firstPoll = isFirst == 1;
	if(firstPoll){
	    // Called from the polling thread, so the dialog is shown through handler rather than
	    // touched directly.
	    handler.sendEmptyMessage(1);
	}
	Map<String, Object> map = new HashMap<String, Object>();
	map.put("hfxMessagesBean.userid", UserLoginState.getUserInfo().userid);
	map.put("hfxMessagesBean.touserid", myFriend.userid);
	map.put("hfxMessagesBean.maxId", receiveMaxId);
	RequestEntity requestEntity = new RequestEntity(URLUtils.GET_MESSAGE_LIST,map);
	ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

	    @Override
	    public void onRequestPrepared() {
	    }

	    @Override
	    public void onResponseSuccess(String result) {
		super.onResponseSuccess(result);
		if(firstPoll){
		    handler.sendEmptyMessage(2);
		}
		String res = JsonUtil.getJsonValueByKey(result, "messageList");
		messageList = JsonUtil.toObjectList(res, Info.class);
		// On an empty or unparsable reply, neither receiveMaxId nor the list changes.
		if (messageList == null || messageList.isEmpty()) {
		    return;
		}
		// Takes the last item's id as the new maximum when it is higher, which relies on the list
		// arriving in ascending id order. It is saved so a reopened screen resumes from here.
		int prevMaxId = receiveMaxId;
		receiveMaxId = Math.max(receiveMaxId, messageList.get(messageList.size()-1).id);
		chatOper.saveMaxId(receiveMaxId,myFriend.userid);
		for(Info info : messageList){
		    // Skips ids at or below the old maximum, so an overlapping reply is neither stored nor
		    // shown twice; e.g. with prevMaxId 40 and ids 39, 41, 42, only 41 and 42 are handled
		    // and the new maximum is 42.
		    if(info.id <= prevMaxId){
			continue;
		    }
		    // Every new message is stored locally. Only those addressed to the current user are
		    // appended, because this user's own messages were already added when sent.
		    chatOper.save(myFriend.userid,info);
		    if(info.touserid == UserLoginState.getUserInfo().userid){
			dataList.add(info);
			myAdapter.notifyDataSetChanged();
			if(!viewHistory){
			    mListView.setSelection(dataList.size()-1);
			}
		    }
		}
	    }

	    @Override
	    public void onResponseFailed(String result) {
		if(firstPoll){
		    handler.sendEmptyMessage(2);
		}
	    }
	});
	apiCaller.call(requestEntity, this);
    }

    public String BitmapTOString(Bitmap bitmap){

	String filestr = null;
	if(bitmap!=null){
	    InputStream is = Utils.Bitmap2IS(bitmap);
	    try {
		byte[] bytes = new byte[is.available()];
		is.read(bytes);
		filestr = Base64.encode(bytes);
		is.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	} 
	return filestr;
    }
    
    /**
     * Drops the message only when both its text and contentImgUrl are null or empty; otherwise it
     * shows the message at once as status 1 (sending) and scrolls to it before the request goes
     * out, and sendMessage later sets the same object to 0 or 2.
     */
    private void send_get(Info letter){
	if((letter.content == null || "".equals(letter.content)) 
		&& (contentImgUrl == null || "".equals(contentImgUrl))){
	    return;
	}
		
	letter.isOk = 1;
	//将发送的消息数据添加到adapter加载数据
	dataList.add(letter);
	//数据刷新
	myAdapter.notifyDataSetChanged();
	mListView.setSelection(dataList.size()-1);
	sendMessage(letter);
    }
    
    /**
     * Builds the server text from letter.content while the letter keeps its original HTML for
     * display; each face image tag becomes "<-" plus the resource entry name of its numeric src
     * plus "->". E.g. 'hi<img src="123">x' splits into "hi" and ' src="123">x' and gives "hi<-" +
     * name of 123 + "->x". Also used to resend a failed row.
     */
    private void sendMessage(final Info letter){
    	try {
			//对发送消息添加：<表情>处理
			content = letter.content;
			
			String[]message = content.split("<img");
			content = "";
			 for(int i =0; i<message.length;i++){
			     if(message[i].contains("src=") && isFaceId(message[i])){
				 String[] str2 = message[i].replace("src=\"", "").split("\">");
				 for(int n =0; n<str2.length;n++){
				     if(n==0){
					content += "<-" + getResources().getResourceEntryName(Integer.parseInt(str2[0].trim())) + "->";
				     }else{
					content += str2[n];
				     }
				     
				 }
			     }else{
				 content +=message[i];
			     }
			 }
		} catch (Exception e) {
			e.getStackTrace();
		}
		
		// The rewritten text in the shared content field is what gets posted.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hfxMessagesBean.userid", UserLoginState.getUserInfo().userid);
		map.put("hfxMessagesBean.touserid", myFriend.userid);
		map.put("hfxMessagesBean.content", content);
		map.put("hfxMessagesBean.systype", "android");
		RequestEntity requestEntity = new RequestEntity(URLUtils.SEND_MESSAGE,map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

		    @Override
		    public void onResponseSuccess(String result) {
			super.onResponseSuccess(result);

			// Updates the same object held in dataList, so a redraw moves that row from spinner to
			// no indicator.
			letter.isOk = 0;
			myAdapter.notifyDataSetChanged();
		    }

		    @Override
		    public void onResponseFailed(String result) {
			super.onResponseFailed(result);
			// Status 2 makes the row show the error icon, which resends the message when tapped.
			letter.isOk = 2;
			myAdapter.notifyDataSetChanged();

		    }
		});
		apiCaller.call(requestEntity, this);
    }
    
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.right_image:
	    friendDetail(myFriend.userid,myFriend.nickname,myFriend.is_fxs,myFriend.head_img);

	    break;
	case R.id.comment_sendBtnId:
	    // Blocks empty input before any Info is built, so send_get's own empty check only applies
	    // to calls that come from elsewhere.
	    if(inputBox.getText() == null || "".equals(inputBox.getText())){
		ToastUtil.showToast(context, "发送消息不能为空");
		return;
	    }
	    Info letter = new Info();
	    letter.content = inputBox.getText();
	    letter.createtime = sdf.format(new Date(System.currentTimeMillis()));
	    letter.userid = UserLoginState.getUserInfo().userid;
	    letter.touserid = myFriend.userid;
	    send_get(letter);
	    // The text is cleared only after the message has been queued, because send_get has already
	    // taken its own copy of the content.
	    inputBox.cleanEditText();
	    mListView.setSelection(dataList.size()-1);
	    break;

	default:
	    break;
	}

    }
    
    /**
     * Type 1 opens the stylist page with id and name; any other value opens the member page with
     * id only.
     */
    private void friendDetail(int id,String name,int type,String head_image) {
		if(type == 1){
		    Intent intent = new Intent(this, HairStylistPageActivity.class);
		    intent.putExtra("id", id);
		    intent.putExtra("name", name);
		    startActivity(intent);
		}else{
		    Intent intent = new Intent(this, MemberPageActivity.class);
		    intent.putExtra("id", id);
		    startActivity(intent);
		}

    }
    
    @Override
    public void onBackPressed() {
	// Finishes directly, so onStop and then onDestroy stop polling.
	finish();
    }

    @Override
    public void goHome(View v) {
	super.goHome(v);
	finish();
    }
    
    /**
     * Draws dataList; each row holds both a right (own) and a left (friend) layout and shows one
     * of them by comparing the sender and recipient ids with the logged-in user's id.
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
	public View getView(int position, View convertView, ViewGroup parent) {
	    final int pt = position;
	    try {
		ViewHolder viewHolder;
		if (convertView == null) {
		    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sixin_item_layout, null);
		    viewHolder = new ViewHolder(convertView);
		    convertView.setTag(viewHolder);
		} else {
		    viewHolder = (ViewHolder) convertView.getTag();
		}

		Info letter = dataList.get(position);
		// The own-message branch: a status of 2 shows the error icon, 0 shows nothing, and any
		// other value (1 while sending) shows the loading view.
		if (letter.userid ==  UserLoginState.getUserInfo().userid) {
		    viewHolder.timeTextView.setVisibility(View.GONE);
		    viewHolder.rightLayout.setVisibility(View.VISIBLE);
		    viewHolder.leftLayout.setVisibility(View.GONE);
		    if (letter.isOk == 2) {
			
			viewHolder.errImageView.setVisibility(View.VISIBLE);
			viewHolder.loadView.setVisibility(View.GONE);

			// The listener is set again on every bind because views are recycled; it reads the row
			// by pt when tapped, marks it as sending and resends it.
			viewHolder.errImageView.setOnClickListener(new View.OnClickListener() {

			    @Override
			    public void onClick(View v) {
				Log.i(TAG,"setOnClickListener~position"+pt);
				Info letter = dataList.get(pt);
				letter.isOk = 1;
				myAdapter.notifyDataSetChanged();
				sendMessage(letter);
			    }
			});
		    } else if (letter.isOk == 0) {
			viewHolder.errImageView.setVisibility(View.GONE);
			viewHolder.loadView.setVisibility(View.GONE);
		    } else {
			viewHolder.errImageView.setVisibility(View.GONE);
			viewHolder.loadView.setVisibility(View.VISIBLE);
		    }
		    viewHolder.infoTextView.setVisibility(View.VISIBLE);
		    viewHolder.infoTextView.setText(inputBox.getHtmlContent(letter.content));
		    viewHolder.timeTextView.setVisibility(View.VISIBLE);
		    viewHolder.timeTextView.setText(letter.createtime);
		    
		    try {
			viewHolder.head_imageView.setOnClickListener(new View.OnClickListener() {
    			    @Override
    			    public void onClick(View v) {
    				friendDetail(UserLoginState.getUserInfo().userid, UserLoginState.getUserInfo().nickname,Integer.parseInt(UserLoginState.getUserInfo().is_fxs), UserLoginState.getUserInfo().head_img);
    			    }
    			});
    			
    			mImageFetcher.loadImage(UserLoginState.getUserInfo().head_img, viewHolder.head_imageView);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		} else if (letter.touserid == UserLoginState.getUserInfo().userid) {
		    viewHolder.rightLayout.setVisibility(View.GONE);
		    viewHolder.leftLayout.setVisibility(View.VISIBLE);
		    viewHolder.timeTextView.setVisibility(View.GONE);
		    viewHolder.errImageView_left.setVisibility(View.GONE);
		    viewHolder.loadView_left.setVisibility(View.GONE);
		    viewHolder.infoTextView_left.setVisibility(View.VISIBLE);
		    viewHolder.infoTextView_left.setText(inputBox.getHtmlContent(letter.content));
		    viewHolder.timeTextView.setVisibility(View.VISIBLE);
		    viewHolder.timeTextView.setText(letter.createtime);

		    try {

			viewHolder.head_imageView_left.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				friendDetail(myFriend.userid, myFriend.nickname,myFriend.is_fxs, myFriend.head_img);
			    }
			});
			mImageFetcher.loadImage(myFriend.head_img, viewHolder.head_imageView_left);
		    } catch (Exception e) {
			e.printStackTrace();
		    }

		}
	    } catch (Exception e) {
		// A failing row is logged and its view is still returned, so the list keeps drawing.
		e.printStackTrace();
	    }

	    return convertView;
	}

    // Views that doesn't change in the ListView, so we can reuse it
	    class ViewHolder {
		SmartImageView head_imageView;
		EditText infoTextView;
		RelativeLayout rightLayout;
		ImageView errImageView;
		View loadView;
		RelativeLayout leftLayout;
		SmartImageView head_imageView_left;
		EditText infoTextView_left;
		ImageView errImageView_left;
		View loadView_left;
		TextView timeTextView;

		public ViewHolder(View view) {
		    head_imageView = (SmartImageView) view.findViewById(R.id.sixin_item_ico);
		    infoTextView = (EditText) view.findViewById(R.id.sixin_item_content);
		    rightLayout = (RelativeLayout) view.findViewById(R.id.sixin_item_right);
		    errImageView = (ImageView) view.findViewById(R.id.sixin_item_content_err_right);
		    loadView = view.findViewById(R.id.sixin_item_content_err_right_load);
		    leftLayout = (RelativeLayout) view.findViewById(R.id.sixin_item_left);
		    head_imageView_left = (SmartImageView) view.findViewById(R.id.sixin_item_ico_left);
		    infoTextView_left = (EditText) view.findViewById(R.id.sixin_item_content_left);
		    errImageView_left = (ImageView) view.findViewById(R.id.sixin_item_content_err_left);
		    loadView_left = view.findViewById(R.id.sixin_item_content_err_left_load);
		    timeTextView = (TextView) view.findViewById(R.id.sixin_item_content_creatTime);
		}
	    }
    }
    
    /**
     * Pull-down inserts up to 8 older rows from the local store ahead of the shown rows, and
     * isReflash blocks re-entry until onLoad. With count 20 and 3 shown, start is 9 and end 8, so
     * rows 9 to 16 are inserted; with count 10 and 3 shown, start is -1, so end becomes 7 and
     * start 0, which loads rows 0 to 6.
     */
    @Override
    public void onRefresh() {
	if(!isReflash){
	    isReflash = true;
	    int count = chatOper.getCount(myFriend.userid);
	    if(count > dataList.size()){
	    viewHistory = true;
	    if(viewHistory){
		// 从本地库再向前加载最多8条历史消息
		int start = 0,end = 8;
		start = count - end - dataList.size();
		if(start<0){
		    end = end+start;
		    start = 0;
		}
		List<Info> list = chatOper.getScrollData(myFriend.userid,start,end);
		dataList.addAll(0,list);
		myAdapter.notifyDataSetChanged();
		// After inserting end rows at the front, the row that was first before sits at index end,
		// so the view stays where the user was.
		mListView.setSelection(end);
		onLoad();
	    }
	    }else{
		// When nothing older is stored, only the refresh header is stopped.
		onLoad();
	    }
	}
    }
    
    @Override
    public void onLoadMore() {
    }

    /**
     * Clears both flags so the next pull-down can run, and stops the header and footer animations.
     */
    private void onLoad() {
	viewHistory = false;
	isReflash = false;
	mListView.stopRefresh();
	mListView.stopLoadMore();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Also ends the polling loop here, in case onStop has not already done so.
    	isReceiver = false;
    }
}
