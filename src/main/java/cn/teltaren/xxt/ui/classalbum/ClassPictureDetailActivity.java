/*
 * Shows the photos of a class album in a square, full-width pager and, for the photo on screen,
 * loads its likes and comments from the server and lets the user comment, like, collect or share
 * it. Intent extras set the starting page, the title, the album and photo ids, and whether the
 * pager holds a single photo; the photo list itself comes from the local ClassAlbumDao. Each
 * network call runs in an AsyncTask that posts a Message (what 1 for success, -1 for an
 * AppException) to a Handler made for that request, so view updates happen on the main thread. The
 * field photoId follows the selected page and is the target of every comment and like request.
 */
package cn.teltaren.xxt.ui.classalbum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.ClassPictureDetailAdapter;
import cn.teltaren.xxt.db.bean.ClassPictrues;
import cn.teltaren.xxt.db.bean.ClassPictureDetailComment;
import cn.teltaren.xxt.db.dao.ClassAlbumDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ClassAlbumApi;
import cn.teltaren.xxt.net.api.CollectApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.ClassPictrueCommentResponse;
import cn.teltaren.xxt.net.response.ClassPictrueDetailResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.popup.SharePopup;
import cn.teltaren.xxt.utils.DisplayUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ClassPictureDetailActivity extends BaseActivity implements View.OnClickListener{
	private List<ClassPictrues> list;
	private ClassPictureDetailAdapter myAdapter;
	private ViewPager myViewPager;
	private ImageView btn_back,album_good,album_comment;
	private TextView upload,album_goodcount,album_commentcount,title,album_goodname;
	/**
	 * Both ids stay 0 when the matching extra is missing; photoId is overwritten on every page
	 * change.
	 */
	private long albumId=0,photoId=0;
	private int position=0;
	private int currentPosition=0;
	private String titlestr="";
	/**
	 * When true the pager holds only the photo named by photoId, and the upload button is hidden.
	 */
	private boolean isMyAlbum=false;
	/**
	 * Keys of the Intent extras read in initData; callers must put their values under these names.
	 */
	public static final String POSITION = "position";
	public static final String TITLE = "title";
	public static final String ALBUMID = "albumId";
	public static final String PHOTOID = "photoId";
	public static final String ISMYALBUM = "isMyAlbum";
	private Bundle bundle;
	private Button send_comment;
	private ProgressBar progressbar;
	private EditText edittext;
	private LinearLayout edittext_layout;
	private ProgressDialog mSendingDialog;
	private ScrollView scrollview;
	private LinearLayout good_layout,comment_layout;
	private PopupWindow operationPopupWindow;
	private ClassAlbumDao dao=new ClassAlbumDao(this);
	private DisplayImageOptions pictureOptions;
	/**
	 * The order matters: initData fills list, which the adapter in initView needs, and
	 * getCommentList uses the progress bar and scroll view that initView looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_picturedetail_activity);
		initData();
		initView();
		getCommentList(photoId);
	}

	private void initData() 
	{
		bundle = getIntent().getExtras();
		// Each extra is read only if present, so an absent key keeps the field default (page 0,
		// empty title, ids 0, not own album).
		if (bundle != null && bundle.containsKey(POSITION)) 
		{
			position = bundle.getInt(POSITION);
		}
		currentPosition=position;
		if (bundle != null && bundle.containsKey(TITLE)) 
		{
			titlestr = bundle.getString(TITLE);
		}
		if (bundle != null && bundle.containsKey(ALBUMID)) 
		{
			albumId = bundle.getLong(ALBUMID);
		}
		if (bundle != null && bundle.containsKey(PHOTOID)) 
		{
			photoId = bundle.getLong(PHOTOID);
		}
		if (bundle != null && bundle.containsKey(ISMYALBUM)) 
		{
			isMyAlbum = bundle.getBoolean(ISMYALBUM);
		}
		
		// For the own-album case a one-element list is built from a single lookup by album and
		// photo id; otherwise the whole album is loaded for the current userId and userType.
		if(isMyAlbum)
		{
			list=new ArrayList<ClassPictrues>();
			list.add(dao.queryClassPictrue(albumId, photoId, userId, userType));
		}
		else
		{
			list=dao.queryClassPictruesList(albumId,userId, userType);
		}
	}
	
	private void initView()
	{
		pictureOptions=ImageUtil.getDisplayImageOptions();
		title=(TextView) findViewById(com.elvivik.school.demo.R.id.title);
		title.setText(titlestr);
		btn_back= (ImageView) findViewById(R.id.btn_back);
		upload=(TextView) findViewById(R.id.upload);
		btn_back.setOnClickListener(this);
		upload.setOnClickListener(this);
		if(isMyAlbum){
			upload.setVisibility(View.GONE);
		}
		
		myAdapter=new ClassPictureDetailAdapter(this, list,mHandler);
		myViewPager=(ViewPager) findViewById(R.id.viewpager);

		// The pager is forced into a square whose side is the screen width, e.g. 1080 by 1080
		// pixels on a 1080-pixel-wide screen.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) myViewPager.getLayoutParams(); //取控件当前的布局参数
		linearParams.width = DisplayUtil.getScreenWidth(this);// 控件的宽高强制设成全屏宽度
		linearParams.height=DisplayUtil.getScreenWidth(this);
		myViewPager.setAdapter(myAdapter);
		// The start page is set before the page listener is attached, so no onPageSelected fires
		// for it; onCreate loads the comments for the photoId extra instead.
		myViewPager.setCurrentItem(position);
		myViewPager.setLayoutParams(linearParams);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				// The new page's photo becomes the target of later comment and like taps, and its
				// comment panel is reloaded.
				photoId=list.get(arg0).getphotoId();
				getCommentList(photoId);
			}
			
		});
		
		
		progressbar=(ProgressBar) findViewById(R.id.progressbar);
		album_goodcount=(TextView) findViewById(R.id.album_goodcount);
		album_commentcount=(TextView) findViewById(R.id.album_commentcount);
		album_goodname=(TextView) findViewById(R.id.album_goodname);
		album_good=(ImageView) findViewById(R.id.album_good);
		album_comment=(ImageView) findViewById(R.id.album_comment);
		scrollview=(ScrollView) findViewById(R.id.scrollview);
		good_layout=(LinearLayout) findViewById(R.id.good_layout);
		comment_layout=(LinearLayout) findViewById(R.id.comment_layout);
		edittext_layout=(LinearLayout) findViewById(R.id.edittext_layout);
		edittext=(EditText) findViewById(R.id.edittext);
		edittext.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The skin is switched while the finger is down on the input and switched back on
				// release; returning false leaves normal EditText touch handling (focus, cursor)
				// intact.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP:
					UIUtil.setSkin(aContext, userType, false);
					break;
				}
				return false;
			}
		});
		send_comment=(Button) findViewById(R.id.send_comment);
		
		album_good.setOnClickListener(this);
		album_comment.setOnClickListener(this);
		send_comment.setOnClickListener(this);
	}
	
	private void setCommentView(ClassPictrueDetailResponse response)
	{
		// Hides the spinner that getCommentList showed and reveals the comment panel.
		progressbar.setVisibility(View.GONE);
		scrollview.setVisibility(View.VISIBLE);
		album_goodcount.setText(response.getlikes()+"");
		album_commentcount.setText(response.getcomments()+"");
		List<ClassPictureDetailComment> items=response.getItems();
		// The likers line appears only when there is at least one like.
		if(response.getlikes()>0)
		{
			album_goodname.setVisibility(View.VISIBLE);
			album_goodname.setText(response.getlikers());
		}
		else
		{
			album_goodname.setVisibility(View.GONE);
		}
		// Clearing first stops the comments of the previously viewed photo from piling up under
		// the new ones.
		comment_layout.removeAllViews();
		for(ClassPictureDetailComment object:items)
		{
			comment_layout.addView(CommentItemView(object));
		}
	}
	
	/**
	 * Inflates one comment row with the author name and text; used both for comments from the
	 * server and for a comment just posted.
	 */
	private View CommentItemView(ClassPictureDetailComment object)
	{
		View commentItemView;
		LayoutInflater inflater=LayoutInflater.from(this);
		commentItemView=inflater.inflate(R.layout.class_picturedetail_comment_item, null);
		TextView comment_name=(TextView) commentItemView.findViewById(R.id.comment_name);
		TextView comment_content=(TextView) commentItemView.findViewById(R.id.comment_content);
		comment_name.setText(object.getname());
		comment_content.setText(object.getcontent());

		return commentItemView;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.send_comment:
			// Type 1 sends a text comment and type 2 (the album_good button) a like, both for the
			// current photoId.
			sendComment(photoId,1);
			break;
		case R.id.upload:
			Bundle bundle = new Bundle(); 
			bundle.putLong(ClassPictureDetailActivity.ALBUMID, albumId);
			// Opens the upload screen for this album, passing the screen title as the album name.
			bundle.putString("albumName", titlestr);
			IntentUtil.startActivity(ClassPictureDetailActivity.this, ClassUploadPictureActivity.class, bundle);
			break;
		case R.id.album_good:
			sendComment(photoId,2);
			break;
		}
	}
	/**
	 * 获取评论列表
	 */
	private void getCommentList(long photoId)
	{
		// The spinner replaces the comment panel until the response arrives.
		progressbar.setVisibility(View.VISIBLE);
		scrollview.setVisibility(View.GONE);
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what 1 carries the parsed response; -1 carries an AppException that is shown as
				// a toast.
				if(msg.what==1){
					ClassPictrueDetailResponse response=(ClassPictrueDetailResponse) msg.obj;
					setCommentView(response);
				}else if(msg.what==-1){
					AppException e=(AppException) msg.obj;
					AppException.makeToast(aContext,e);
				}
			}
		};
		AsyncTask asyncTask=new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				ClassPictrueDetailResponse response=null;
				try {
					String responeBody=ClassAlbumApi.getClassPictrueDetailRequest(aContext, photoId, "");
					response = HttpManager.jsonParse(responeBody,
							ClassPictrueDetailResponse.class);
					msg.what = 1;
					msg.obj =response;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					// Other exceptions are wrapped through AppException.runException so the
					// handler can cast msg.obj to AppException.
					msg.obj = e instanceof AppException ? e : AppException.runException(e);
				} finally {
					// Posting in finally sends a message whether the request and parsing succeeded
					// or failed.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
	}
	
	public void sendComment(final long photoId,final int type) 
	{
		// The text is read for both types; a like (type 2) sends it too, but skips the empty check
		// and the progress dialog.
		final String content_str = edittext.getText().toString().trim(); 
		if(type==1){
			if (StringUtil.isEmpty(content_str))
			{
				UIUtil.showToast(aContext, "分享内容不能为空");
				return;
			}
			// The dialog can be cancelled with back but not by touching outside it.
			mSendingDialog = ProgressDialog.show(this, null, "评论发送中", true, false);
			mSendingDialog.setCancelable(true);
			mSendingDialog.setCanceledOnTouchOutside(false);
		}

		Handler handler = new Handler() {
			public void handleMessage(Message msg) 
			{
				if (msg.what == 1) 
				{
					// On success the new comment is added at the top locally, from the current
					// user's name and the sent text, without reloading from the server.
					if(type==1){
						mSendingDialog.cancel();
						KeyboardUtility.closeKeyboard(aContext);
						edittext.setText("");
						UIUtil.showToast(aContext,"评论已成功发布");
						ClassPictureDetailComment object=new ClassPictureDetailComment();
						object.setname(currentRole.getUserName());
						object.setcontent(content_str);
						comment_layout.addView(CommentItemView(object),0);
					}else{
						UIUtil.showToast(aContext,"点赞成功");
						// The like count is incremented from the text on screen, e.g. "4" becomes
						// "5", and the likers line is replaced by the current user's name alone.
						int num=Integer.parseInt(album_goodcount.getText().toString());
						album_goodcount.setText((num+1)+"");
						album_goodname.setVisibility(View.VISIBLE);
						album_goodname.setText(currentRole.getUserName());
					}
				} 
				else if (msg.what == -1) 
				{
						AppException e = (AppException) msg.obj;
						AppException.makeToast(aContext, e);
				}
			}
		};

		AsyncTask sendCommentAsyncTask = new AsyncTask() 
		{
			protected Object doInBackground(Object... params) 
			{
				Message msg = handler.obtainMessage();
				ClassPictrueCommentResponse response = null;
				try {
					String strCommentPicture = ClassAlbumApi.commentPitrueRequest(aContext,type, content_str,photoId);
					response = HttpManager.jsonParse(strCommentPicture, ClassPictrueCommentResponse.class);
					msg.what = 1;
					// Only the result message is passed on; the success branch of the handler does
					// not read it.
					msg.obj = response.getResultMsg();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally 
				{
					handler.sendMessage(msg);
				}
				return null;
			}

		};
		sendCommentAsyncTask.execute();
	}
	
	/**
	 * Page index from the latest opening of the popup; the listeners, built once, read this field
	 * so they act on the latest page rather than the one current when the popup was created.
	 */
	int operationPosition;
	private void showOperationPanle(View parentView,final int position) {
		operationPosition=position;
		// The popup is built lazily on first use and reused afterwards.
		if (operationPopupWindow == null)
		{
			View layout;
	        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService("layout_inflater");
	        layout = mLayoutInflater.inflate(R.layout.class_picturedetail_operation, null);
	        TextView collect = (TextView) layout.findViewById(R.id.collect);
			TextView share = (TextView) layout.findViewById(R.id.share);
			collect.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					collectRequest(list.get(operationPosition).getphotoId());
				}
			});
			share.setOnClickListener(new View.OnClickListener(){ 
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(aContext, SharePopup.class);
					Bundle data = new Bundle();// 保存数据的bundle(类似Map)
					data.putInt("fromType", 2);
					// The photo id is narrowed to int for the share screen.
					data.putInt("Id",(int) list.get(operationPosition).getphotoId());
					data.putString("title", list.get(operationPosition).getoriginal());
					data.putString("content", list.get(operationPosition).getoriginal());
					intent.putExtras(data);
					startActivity(intent);
				}
			});
			// Half the screen wide; being focusable and outside-touchable with a background
			// drawable lets a tap outside dismiss it.
			operationPopupWindow = new PopupWindow(layout, screenWidth/2,ViewGroup.LayoutParams.WRAP_CONTENT);
			operationPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			operationPopupWindow.setFocusable(true);
			operationPopupWindow.setOutsideTouchable(true);
			operationPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// showAsDropDown offsets from the anchor's left edge, so xPos is a quarter of the screen
		// width, e.g. 270 on a 1080-pixel screen with a 540-pixel popup; getHeight returns the
		// WRAP_CONTENT value (-2) given to the constructor, so yPos is minus the anchor height
		// plus 2, lifting the popup to about the anchor's top edge.
		int xPos=screenWidth/2-operationPopupWindow.getWidth()/2;
		int yPos=-parentView.getHeight()-operationPopupWindow.getHeight();
		operationPopupWindow.showAsDropDown(parentView, xPos, yPos);
	}
	
	/**
	 * 收藏请求
	 */
	
	private void collectRequest(final long id) 
	{

		// Unlike the comment dialog, this one can also be dismissed, though the request keeps
		// running.
		mSendingDialog = ProgressDialog.show(this, null, "正在收藏中...", true,true);
		Handler handler = new Handler() {
			public void handleMessage(Message msg) 
			{
				// Both outcomes close the dialog and the popup before showing the result.
				mSendingDialog.cancel();
				operationPopupWindow.dismiss();
				if (msg.what == 1) 
				{
						// On success the server's result message is shown as the toast.
						UIUtil.showToast(aContext,(String)msg.obj);
				} 
				else if (msg.what == -1) 
				{
					AppException e = (AppException) msg.obj;
					AppException.makeToast(aContext, e);
				}

			}
		};
		AsyncTask asyncTask = new AsyncTask() 
		{

			@Override
			protected Object doInBackground(Object... params) 
			{
				Message msg = handler.obtainMessage();
				BaseResponse response = null;
				try {
					
					String collect = CollectApi.collectRequest(aContext,2,id);
					response = HttpManager.jsonParse(collect,
							BaseResponse.class);
					msg.what = 1;
					msg.obj = response.getResultMsg();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally 
				{
					handler.sendMessage(msg);
				}
				return null;
			}

		};
		asyncTask.execute();

	}
	/**
	 * Passed to the adapter; a message with what 1 carries the anchor view in obj and the page
	 * index in arg2, and opens the collect/share popup for that page.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) 
		{

			switch (msg.what) 
			{
				case 1:
					showOperationPanle((View) msg.obj,msg.arg2);
					break;
			}
		}
	};
}
