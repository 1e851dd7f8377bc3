/*
 * Shows one home-school circle post with its replies, and lets the user comment on it, praise it,
 * or copy, collect and share it. onCreate reads the circle id, then loadCircleData looks for the
 * post in the local store; if it is not there, it fetches it, stores it and reads it back.
 * loadData fills the header views, turns URLs in the text into links, shows the images and cached
 * replies, and then calls loadDataFromNet to refresh the replies. Each network call runs in its
 * own AsyncTask and posts one Message to a Handler built on the UI thread: what 1 means success
 * and what -1 carries an AppException. The fields circle, isChange, isPull and mSendingDialog are
 * shared between these callbacks.
 */
package cn.teltaren.xxt.ui.homeschoolcircle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.HomeSchoolCircleCommentAdapter;
import cn.teltaren.xxt.adapter.PicGridAdapter;
import cn.teltaren.xxt.db.bean.HomeSchoolCircle;
import cn.teltaren.xxt.db.bean.HomeSchoolCircleReply;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.dao.HomeSchoolCircleDao;
import cn.teltaren.xxt.db.dao.HomeSchoolCircleReplyDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.CollectApi;
import cn.teltaren.xxt.net.api.HomeSchoolCircleApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.HomeSchoolCircleCommentResponse;
import cn.teltaren.xxt.net.response.HomeSchoolCirclePraiseResponse;
import cn.teltaren.xxt.net.response.HomeSchoolCircleReplyResponse;
import cn.teltaren.xxt.net.response.HomeSchoolCircleResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.popup.SharePopup;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;
import cn.teltaren.xxt.widget.QTListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also the click listener for the back, share, praise and send views, which are routed through
 * onClick below.
 */
public class SendCommentActivity extends BaseActivity implements OnClickListener{
	
	private PopupWindow groupPopupWindow;
	/**
	 * Starts at 0 in initView and is set to 1 after fresh replies are stored or a praise succeeds.
	 */
	private int isChange;  //是否有评论的更改
	/**
	 * Comes from the intent extra "circleID"; -1 means the extra was absent and the activity
	 * finishes at once.
	 */
	private int circleId;
	private Button   sendBtn;
	private EditText inputEdit;
	private TextView  name;
	private TextView  content;
	private TextView time;
	private TextView  goodCount;
	private TextView  replyCount;
	private TextView replyHint;
	private QTListView commemtListView;
	private ImageView headView ;// 头像提示图片
	private ImageView picView; // 图像提示图片
	private HomeSchoolCircle circle;
	private HomeSchoolCircleReplyResponse listResponse;
	/**
	 * Written by the background fetch in loadCircleData; only its first item is stored.
	 */
	private HomeSchoolCircleResponse  circleResponse;
	
	private DisplayImageOptions mOptions;
	private DisplayImageOptions userAvatarOptions;
	
	private GridView gridView;
	private PicGridAdapter picGridAdapter;
	
	private ImageView backBtn;
	private ImageView btn_share;//分享
	private AsyncTask getReplyListAsyncTask;
	private AsyncTask circleAsyncTask;
	private AsyncTask sendCommentAsyncTask;
	private HomeSchoolCircleCommentAdapter adapter;
	
	/**
	 * Parsed reply to the most recent comment send; its result message becomes the Handler's
	 * msg.obj.
	 */
	private HomeSchoolCircleCommentResponse  response;
	private HomeSchoolCircleDao circleDao;
	private HomeSchoolCircleReplyDao  replyDao;
	/**
	 * Sent to the server as the "isPull" parameter of the reply-list request; loadData sets it to
	 * 1 before the first fetch.
	 */
	private int isPull;  //轮询的方式
	
	/**
	 * Result code for the caller when the user leaves with the back button; GOTO_COMMENT_BAD is
	 * used when no circle can be shown.
	 */
	private  static int GOTO_COMMENT_OK=2;   //返回的消息
	private  static int GOTO_COMMENT_BAD=3;  //返回的消息
	
	/**
	 * Shared by sendComment and collectRequest; each call replaces the field, and its handler
	 * cancels whichever dialog the field holds when the message arrives.
	 */
	private ProgressDialog mSendingDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_school_send_comment_activity);
		circleId=this.getIntent().getIntExtra("circleID", -1);
		// With no valid id nothing is loaded: a toast is shown and the caller gets
		// GOTO_COMMENT_BAD.
		if(circleId==-1){
			UIUtil.showToast(this.aContext, "动态获取失败，请检查网络连接后重试");
			this.setResult(GOTO_COMMENT_BAD);
			this.finish();
		}else{
			// initView must run first, because loadCircleData may call loadData right away, and
			// that writes into the views and DAOs set up there.
			initView();
		    loadCircleData();
		}
	}
	
	/*
	 * 初始化页面信息 
	 */
	void initView(){
		isChange=0;
		backBtn=(ImageView)findViewById(R.id.home_school_circle_detial_btn_back); //返回
		backBtn.setOnClickListener(this);
		
		btn_share=(ImageView)findViewById(R.id.btn_share); //分享
		btn_share.setOnClickListener(this);
		
		sendBtn=(Button)findViewById(R.id.home_school_circle_detial_btn_send); //发送
		sendBtn.setOnClickListener(this);
		replyHint=(TextView)findViewById(R.id.home_school_circle_detial_if_data); //无评论提示
		replyHint.setVisibility(View.GONE);
		
		inputEdit=(EditText)findViewById(R.id.home_school_circle_detial_edit);  // 输入框
		// Switches the skin while the finger is down and back on release; returning false lets the
		// EditText still handle the touch for focus and cursor placement.
		inputEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v,  MotionEvent event) {		
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: //按下
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP: //放开
					UIUtil.setSkin(aContext, userType, false);
				default:
					break;
				}
			return false;
			}
		});
		name=(TextView)findViewById(R.id.home_school_circle_detial_name);//姓名
		content=(TextView)findViewById(R.id.home_school_circle_detial_content); //内容
		time=(TextView)findViewById(R.id.home_school_circle_detial_time);//时间
		goodCount=(TextView)findViewById(R.id.home_school_circle_detial_praise);//赞
		goodCount.setOnClickListener(this);
		
		
		replyCount=(TextView)findViewById(R.id.home_school_circle_detial_reply);//评论
		commemtListView=(QTListView)findViewById(R.id.home_school_circle_detial_comment_list);//评论列表
		
		adapter=new HomeSchoolCircleCommentAdapter(aContext);
		commemtListView.setAdapter(adapter);
		
		// Both DAOs are keyed by the activity's userId and userType together with the circle id.
		circleDao=new HomeSchoolCircleDao(aContext);  //动态的存取
		replyDao=new HomeSchoolCircleReplyDao(aContext); //评论的存取
		
		// 处理图片加载
		headView = (ImageView) findViewById(R.id.home_school_circle_detial_image);// 家校圈头像
		picView = (ImageView) findViewById(R.id.home_school_circle_detial_pic);// 家校圈的图像
		mOptions = ImageUtil.getDisplayImageOptions();// 加载图片的设置---大图---
		userAvatarOptions = ImageUtil.getAvatarDisplayImageOptions();// 加载用户头像属性
		

		gridView =(GridView) findViewById(R.id.home_school_weibo_pic_girdview);// 图片列表
		// 进行设置
		picGridAdapter = new PicGridAdapter(this);
		gridView.setAdapter(picGridAdapter);
		
	}
	
	/*
	 * 加载动态
	 */
	private void  loadCircleData(){
		//先看存储中是否存在动态如果没有则从网络请求
		circle=circleDao.queryById(this.userId, this.userType, circleId);
		
		System.out.println("circle = " + circle);
		//没有从网络请求
		if(circle==null){
			// Created on the main thread, so handleMessage runs there and may touch views, even
			// though the message is sent from the background task.
			Handler circleHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						UIUtil.showToast(aContext, (String)msg.obj);
						// The circle is read back from the store rather than from the response, so
						// if the response had no items the lookup stays null and the activity
						// finishes with GOTO_COMMENT_BAD.
						circle=circleDao.queryById(SendCommentActivity.this.userId, SendCommentActivity.this.userType, circleId);
						if(circle!=null){
							loadData();
						}else{
							UIUtil.showToast(aContext, "动态获取失败，请检查网络连接后重试");
							SendCommentActivity.this.setResult(GOTO_COMMENT_BAD);
							SendCommentActivity.this.finish();
						}
					}else if(msg.what==-1){
						// On a network or parse failure only a toast appears; the activity stays
						// open without post data.
						AppException exception=(AppException)msg.obj;
						AppException.makeToast(aContext, exception);
					}
				}
			};
			   circleAsyncTask=new AsyncTask(){

				@Override
				protected Object doInBackground(Object... params) {
					// The message is obtained before the try, and the finally block sends it even
					// after the early return in the catch, so the Handler gets exactly one message
					// per run.
					Message msg=circleHandler.obtainMessage();
					String responseBody;
					try {
						responseBody = HomeSchoolCircleApi.getCircleByNet(aContext, circleId);
						 circleResponse=HttpManager.jsonParse(responseBody, HomeSchoolCircleResponse.class);
						 
						 msg.what = 1;
						 msg.obj =circleResponse.getResultMsg();
						 //存储circle这个 circle响应体
							HomeSchoolCircleDao tmpdao=new HomeSchoolCircleDao(aContext);        
					        List<HomeSchoolCircle> list = circleResponse.getItems();       
					        // Only the first returned item is stored; an empty or null list stores
					        // nothing.
					        if(list != null && list.size() > 0){		 
					        	tmpdao.insert(list.get(0),userId,userType);
					        }     
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;  
						msg.obj=e;
						return null;
					}finally{
						circleHandler.sendMessage(msg);					
					}
					
					return null;
				}
			};
			
			
			circleAsyncTask.execute();
			
		}else{
			loadData();
		}
		
	
	}
	
	/**
	 * Requires circle to be non-null; both callers check this first.
	 */
	private void loadData(){
		
		name.setText(circle.getName());
        if(circle.getContent()!=null){
        	//添加URL高亮显示
    		SpannableString  spannable=new SpannableString(circle.getContent());
        	Pattern pattern = Pattern.compile("(www\\.\\w+\\.(com|cn))|" +
                    "(https?://[0-9A-Za-z:/\\-_#?=.&%]*)", Pattern.CASE_INSENSITIVE);  		
        	Matcher matcher = pattern.matcher(circle.getContent());
        	int startPoint=0;
        	while (matcher.find(startPoint)) {
        		int endPoint = matcher.end();
        		String hit=matcher.group();
        		ClickableSpan clickSpan=new NoLineClickSpan(hit);
        		// endPoint minus the hit length is the match start, so the span covers exactly the
        		// matched text.
        		spannable.setSpan(clickSpan, endPoint-hit.length(),endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		startPoint=endPoint;
        	}
        	this.content.setVisibility(View.VISIBLE);
    		this.content.setText(spannable);
    		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
    		this.content.setMovementMethod(LinkMovementMethod.getInstance());	
        }else{
        	this.content.setVisibility(View.GONE);
        }
		String timeStr = circle.getDateTime();
		timeStr= StringUtil.friendly_time(timeStr);
		time.setText(timeStr);
		
		// Appending "" makes a String, so setText does not treat the int as a resource id.
		goodCount.setText(circle.getGoodCount()+"");
		
		replyCount.setText(circle.getCommentCount()+"");

		
		String avatarUrl = circle.getAvatarThumb();//头像地址
        if(!StringUtil.isEmpty(avatarUrl)){
			imageLoader.displayImage(avatarUrl,headView, userAvatarOptions);//加载用户头像
		}else{
			headView.setImageResource(R.drawable.public_user_head_nomal);//加载用户头像
		}
	
		if (circle.getImages() != null) {
			// Exactly one image uses the single ImageView, which opens the original on tap; any
			// other non-null list, empty ones included, goes to the grid.
			if (circle.getImages().size() == 1) {
				// 只有一张处理
				picView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			    final Image image = circle.getImages().get(0);		
				// With an empty thumbnail URL the view stays visible, but no image is loaded and
				// no click handler is set.
				if (!StringUtil.isEmpty(image.getThumb())) {
					imageLoader.displayImage(image.getThumb(),picView, mOptions);// 加载图片
					picView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							ImageUtil.showPicByUrl(aContext,image.getOriginal());// 点击看大图
						}			
					});
				}
			} else {
				// 多张图片处理	
				picView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				picGridAdapter.appendToList(circle.getImages());// 初始化数据
				
			}
		} else {
			// 没有图片
			gridView.setVisibility(View.GONE);
			picView.setVisibility(View.GONE);
		}
		
		isPull=1;
		// Cached replies are shown at once and replaced when the network refresh's handler reloads
		// them.
		List<HomeSchoolCircleReply> list=replyDao.queryReplyList(this.userId, this.userType, circleId);
		if(list!=null  && list.size()>0){
			adapter.appendToList(list);
			adapter.notifyDataSetChanged();
			// The hint is only updated here when the cache had replies; otherwise it stays hidden
			// from initView until loadDataFromNet's handler runs.
			if(adapter.getCount()<1){
				replyHint.setVisibility(View.VISIBLE);
			}else{
				replyHint.setVisibility(View.GONE);
			}
		}
		//从网络加载评论回复
		loadDataFromNet();
	
	}
	
	
	/*
	 * 轮询动态回复
	 */
	public void  loadDataFromNet(){
		
		// Also reused after a successful send, so each call builds its own Handler and task.
		Handler handler=new Handler(){
			

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					// The count was already written into circle by the background task before this
					// message was sent.
					replyCount.setText(circle.getCommentCount()+"");//更新评论数
					//评论列表更新
					
					List<HomeSchoolCircleReply> list=replyDao.queryReplyList(userId, userType, circleId);
					// Replies are re-read from the store; if the store returns nothing, the
					// adapter keeps its current rows and only the hint visibility is recomputed.
					if(list!=null  && list.size()>0){
					   adapter.clear();
					   adapter.appendToList(list);
					   adapter.notifyDataSetChanged();	 
					}
					if(adapter.getCount()<1){
						replyHint.setVisibility(View.VISIBLE);
					}else{
						replyHint.setVisibility(View.GONE);
					}
							
				}else if(msg.what==-1){
					AppException ex=(AppException)msg.obj;
					AppException.makeToast(aContext, ex);
				}
			}
		};
		
		getReplyListAsyncTask=new AsyncTask(){

			@Override
			protected Object doInBackground(Object... args) {
				
				Message msg=handler.obtainMessage();
				try{
					new HomeSchoolCircleApi();
					Map<String,Object> params = new HashMap<String, Object>();
					// Request parameters: command 10045, the circle id, an empty updateTime, the
					// pull mode, and a page size of 50.
					params.put("cmd", "10045");
					params.put("id", circleId);
					params.put("updateTime", "");
					params.put("isPull", isPull);
					params.put("pageSize", 50);
					String responeBody=HomeSchoolCircleApi.commentListRequest(aContext, params);
					HomeSchoolCircleReplyResponse homeSchoolCircleResponse=HttpManager.jsonParse(responeBody, HomeSchoolCircleReplyResponse.class);
					msg.what=1;
					List<HomeSchoolCircleReply> replylist=homeSchoolCircleResponse.getItems();
					if(replylist!=null && replylist.size()>0){
							for(int i=0;i<replylist.size();i++){
								// Each reply is tagged with this circle's id before it is stored
								// with the user's id and type.
								replylist.get(i).setParentId(circleId);
							}
							
							//存储评论的回复
		                     replyDao.insert(replylist, userId, userType);
		                     
		                     //更新评论的数量
		                    circle.setCommentCount(replylist.size());
		                    circleDao.update(circle, userId, userType);
							isChange=1;
					 }		
				}catch(AppException e){
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}finally{
					// Sent from finally, so the handler also runs on failure and shows the
					// exception toast.
					handler.sendMessage(msg);
				}
		
				return null;
			}
			
		};
		
		getReplyListAsyncTask.execute();
	
	}
	
	/*
	 * 发送评论请求
	 */
	void sendComment(){
		   // Trimmed first, so input of only spaces is rejected like empty input.
		   final String content_str=inputEdit.getText().toString().trim();
		   if(StringUtil.isEmpty(content_str)){
			   UIUtil.showToast(aContext, "分享内容不能为空");
		   }else{
			    // show() creates it as not cancelable; the next call makes it cancelable with the
			    // back key, while a touch outside still does not close it.
			    mSendingDialog = ProgressDialog.show(this, null, "评论发送中",true, false);
			    mSendingDialog.setCancelable(true);
			    mSendingDialog.setCanceledOnTouchOutside(false);
				Handler handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						   // The dialog is closed before the result is checked, so it closes on
						   // success and on failure alike.
						   mSendingDialog.cancel();
				        if(msg.what==1){
				        	//发表成功
				        	KeyboardUtility.closeKeyboard(aContext);
				        	inputEdit.setText("");
				        	UIUtil.showToast(aContext, "评论已成功发布");
				         
				            // A successful send reloads the reply list from the network so the new
				            // comment appears.
				            loadDataFromNet();      	
				        }else if(msg.what==-1){
				        	AppException ex=(AppException)msg.obj;
				        	AppException.makeToast(aContext, ex);
				        	
				        }
					}
				};
				
				
				sendCommentAsyncTask=new AsyncTask(){

					@Override
					protected Object doInBackground(Object... params) {
						Message msg=handler.obtainMessage();
						try{
							 // content_str is final so that the anonymous task can capture the
							 // trimmed text.
							 String responseBody=HomeSchoolCircleApi.sendCommentRequest(aContext, circleId, content_str);
							 response=HttpManager.jsonParse(responseBody, HomeSchoolCircleCommentResponse.class);
					 		 msg.what=1;
							 msg.obj=response.getResultMsg();
						}catch(AppException e){
							e.printStackTrace();
							msg.what=-1;
							msg.obj=e;
						}finally{
						
							handler.sendMessage(msg);
						}
						return null;
					}	
				};
				
				sendCommentAsyncTask.execute();
		   }
		
	}

	/*
	 * 点赞请求
	 */
	private void  clickPraise(){
		// A praise is only refused when the locally held circle already has isPraise set to 1.
		if(circle.getIsPraise()==1){
			UIUtil.showToast(aContext, "您已经点过赞了");
		}else{
			Handler handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						HomeSchoolCirclePraiseResponse praiseResponse=(HomeSchoolCirclePraiseResponse)msg.obj;
						// A parsed response can still report failure; its server message is then
						// shown, and the count stays unchanged.
						if(praiseResponse.getResultState()==ResultState.SUCCESS){
							//点赞成功时更新点赞的数据
							circle.setGoodCount(praiseResponse.getCount());
							circleDao.update(circle, circle.getUserId(), circle.getUserType());
							goodCount.setText(circle.getGoodCount()+"");
							isChange=1;
						}else{
							UIUtil.showToast(SendCommentActivity.this, praiseResponse.getResultMsg());
						}
					}else if (msg.what==-1){
						AppException e=(AppException)msg.obj;
						AppException.makeToast(aContext, e);
					}
				}	
			};
			
			AsyncTask clickPraiseTask=new AsyncTask(){
				@Override
				protected Object doInBackground(Object... args) {
					Message msg=handler.obtainMessage();
					try{
						new HomeSchoolCircleApi();
						int id=circle.getId();
						String responeBody=HomeSchoolCircleApi.praiseRequest(aContext,id);
						HomeSchoolCirclePraiseResponse praiseResponse=HttpManager.jsonParse(responeBody, HomeSchoolCirclePraiseResponse.class);
						msg.what=1;
						msg.obj=praiseResponse;
					}catch(AppException e){
						e.printStackTrace();
						msg.what=-1;
						msg.obj=e;
					}finally{
						handler.sendMessage(msg);
					}
					return null;
				}	
			};
			clickPraiseTask.execute();
		}
	
	}
	
	@Override
	public void onClick(View v) {
		// The switch compares against resource ids, so any view not listed here does nothing.
		switch (v.getId()) {
		 case R.id.btn_share:
			showPopupWindow(v);
			break;
		 case  R.id.home_school_circle_detial_btn_back:
			 //返回
			 this.setResult(GOTO_COMMENT_OK);
			 KeyboardUtility.closeKeyboard(aContext);
			 this.finish();
			 break;
		 case   R.id.home_school_circle_detial_praise:
			 //执行点赞函数
			 clickPraise();
			 break;
		 case   R.id.home_school_circle_detial_btn_send:
			 //执行评论发送函数
			 sendComment();
			 break;
		 }
	}
	
	private void showPopupWindow(View parentView) {
		// The popup and its listeners are built once, on the first tap, and reused later; each
		// show anchors it below the tapped view.
		if (groupPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.comment_homeschoolcircle_popup, null);

			LinearLayout copy = (LinearLayout) view.findViewById(R.id.copy);
			LinearLayout collect = (LinearLayout) view.findViewById(R.id.collect);
			LinearLayout share = (LinearLayout) view.findViewById(R.id.share);
			copy.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (groupPopupWindow != null) {
						groupPopupWindow.dismiss();
					}
					// Copies the post's raw text, not the link-styled spannable.
					String text = circle.getContent();
					StringUtil.copy(text, aContext);
					UIUtil.showToast(aContext, "成功复制到粘贴板");
				}
			});
			collect.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (groupPopupWindow != null) {
						groupPopupWindow.dismiss();
					}
					collectRequest(circle.getId());
				}
			});
			share.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (groupPopupWindow != null) {
						groupPopupWindow.dismiss();
					}
					Intent intent = new Intent(aContext, SharePopup.class);
					Bundle data = new Bundle();
					data.putInt("fromType", 1);
					data.putInt("Id", circle.getId());
				    String content = circle.getContent();
					// When the post has images, the first image's original URL is appended
					// straight after the text, with no separator, before it is handed to
					// SharePopup.
					if (circle.getImages() != null && circle.getImages().size() > 0) {
						content += circle.getImages().get(0).getOriginal();
					}
					data.putString("content", content);
					intent.putExtras(data);
					startActivity(intent);
				}
			});
			groupPopupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			groupPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			// Focusable and outside-touchable, with a background drawable set, so a touch outside
			// or the back key dismisses the popup.
			groupPopupWindow.setFocusable(true);
			groupPopupWindow.setOutsideTouchable(true);
			groupPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		groupPopupWindow.showAsDropDown(parentView, 0, 0);
	}
	
	/**
	 * 家校圈收藏接口
	 */
	private void collectRequest(int id) {
		// Unlike the send dialog, this one can be cancelled from the start; the result still
		// arrives as a toast.
		mSendingDialog = ProgressDialog.show(this, null, "正在收藏中...", true, true);

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mSendingDialog.cancel();
				if (msg.what == 1) {
					UIUtil.showToast(aContext, "收藏成功");
				} else if (msg.what == -1) {
					AppException e = (AppException) msg.obj;
					AppException.makeToast(aContext, e);
				}
			}
		};
		AsyncTask asyncTask = new AsyncTask() {
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					// The Handler only checks the message type; on success it shows a fixed toast,
					// not the response's message.
					String responeBody = CollectApi.collectRequest(aContext, 1,id);			
					BaseResponse response = HttpManager.jsonParse(responeBody,BaseResponse.class);
					msg.what = 1;
					msg.obj = response.getResultMsg();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
	}
	
	
	
	   
	 /**
	  * A link span for a URL matched in the post text: drawn in blue without underline, and on tap
	  * it opens the text with ACTION_VIEW.
	  */
	 class NoLineClickSpan extends ClickableSpan{  
	   
		   String text;  
		   /**
		    * Set on each click from text; it is not kept between clicks in any meaningful way.
		    */
		   Uri url;
		   public NoLineClickSpan(String text) {  
		       super();  
		       this.text = text;  
		   }  
		   @Override  
		   public void updateDrawState(TextPaint ds) {  
		       ds.setColor(Color.parseColor("#0000ff"));  
		       ds.setUnderlineText(false);         
		   }  
		   @Override  
		   public void onClick(View widget) { 

 
		   	   
		   	  Intent intent=new Intent();
		   	  intent.setAction(Intent.ACTION_VIEW);
		   	  
		   	  if(text.startsWith("http://") || text.startsWith("https://")){
		   	  	//有http 开头的URL
		   	  	 url=Uri.parse(text);
		   	  	 intent.setData(url);
		   	  }else{
		   		
		   	  	//加上http://开头的URl
		   	  	String http="http://"+text;
		   	    url=Uri.parse(http);
		   	  	intent.setData(url);
		   	
		   	  
		   	   }
		   	   // Calls the enclosing activity's startActivity, which this inner class can reach
		   	   // because it is not static.
		   	   startActivity(intent);  	  
		   }  
	   }     
}
