/*
 * Lets the user pick photos by camera or gallery and upload them into a class album. On start it
 * reads the class and album ids from the intent extras, then fetches the class's albums in a
 * background task; if no album id was passed, the first album is selected. Each picked image is
 * re-encoded to a JPEG in the image cache and added to mImageFileList. A matching tile is inserted
 * before the trailing add tile in list. On confirm, uploadImage sends the files, collects the
 * returned original and thumbnail URLs, and sendContent posts them with albumId. onDestroy deletes
 * the cached files.
 */
package cn.teltaren.xxt.ui.classalbum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.ClassUploadPictureAdapter;
import cn.teltaren.xxt.db.bean.ClassAlbum;
import cn.teltaren.xxt.db.bean.ClassPictrues;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.dao.ClassAlbumDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.AsyncFileLoader;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.ClassAlbumApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.ClassSimpleAlbumListResponse;
import cn.teltaren.xxt.net.response.UploadImageResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.popup.PreviewPopup;
import cn.teltaren.xxt.ui.popup.SelectPicPopup;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.DisplayUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * 班级相册上传图片界面
 */
public class ClassUploadPictureActivity extends BaseActivity implements View.OnClickListener,SelectPicPopup.OnSelectPicClickCallBack{

	public final static String CLASSID="classId";
	public final static String ALBUMID="albumId";
	public final static String ALBUMNAME="albumName";

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell a newly
	 * created album from a picked or captured photo.
	 */
	private final static byte CREATE_ALBUM=2;
    private final static byte OPEN_ALBUM=3;
    private final static byte OPEN_CAMERA=4;
	
	private ImageView btn_back;
	private TextView title;
	private TextView ok;
	private LinearLayout new_album;//新建相册
	private LinearLayout switch_album;//切换相册
	private TextView switch_album_name;//相册名称
	private GridView gridview;
	
	/**
	 * Stays -1 when the extras carry no class id; it is passed as-is to the album list request and
	 * to ClassAddAlbumActivity.
	 */
	private int classId=-1;
	/**
	 * Zero means no album is chosen: confirming is refused, and getAlbumList replaces it with the
	 * first fetched album.
	 */
	private long albumId=0;
	private String albumName="";
	
	private Bundle bundle;
    private File mPicFile;
    private RelativeLayout.LayoutParams relativeParams;

	private ClassUploadPictureAdapter adapter;
	/**
	 * Grid model: picture tiles (upload type 2) in the order they were picked, then one add tile
	 * (upload type 1) while there is room. Picture positions therefore match indexes in
	 * mImageFileList, which delete relies on.
	 */
	private List<ClassPictrues> list=new ArrayList<ClassPictrues>();
	private List<ClassAlbum> albumlist;

	private ClassAlbumDao dao=new ClassAlbumDao(this);
	private ProgressDialog  mSendingDialog;	
	private boolean isSending=false;
	
	/**
	 * Cached JPEGs waiting to upload, in the order they were picked; uploadImage sends this list
	 * and clearTempFile deletes it.
	 */
	private ArrayList<File> mImageFileList=new ArrayList<File>();

	/**
	 * Runs on the main thread and is handed to the adapter. what 1 refreshes the grid, what 2
	 * opens the picture source popup, and what 3 asks to delete the picture at position arg1.
	 */
	private Handler mHandler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				adapter.notifyDataSetChanged();
			}else if(msg.what==2){			
				startActivity(new Intent(aContext,SelectPicPopup.class));
			}else if(msg.what==3){	
				delete(msg.arg1);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_uploadpicture_activity);
		initClass();
		initView();
		// initClass must run first, so classId and any preset albumId are known before the list is
		// fetched.
		getAlbumList(classId);
	}

	private void initClass(){
		bundle=getIntent().getExtras();
		if(bundle.containsKey(ALBUMID)){
			albumId=bundle.getLong(ALBUMID);
		}
		if(bundle.containsKey(ALBUMNAME)){
			albumName=bundle.getString(ALBUMNAME);
		}
		if(bundle.containsKey(CLASSID)){
			classId=bundle.getInt(CLASSID);
		}
	}

	private void initView() {
		btn_back=(ImageView)findViewById(R.id.btn_back);
		title=(TextView)findViewById(com.elvivik.school.demo.R.id.title);
		ok=(TextView)findViewById(R.id.ok);
		new_album=(LinearLayout)findViewById(R.id.new_album);
		switch_album=(LinearLayout)findViewById(R.id.switch_album);
		switch_album_name=(TextView)findViewById(R.id.switch_album_name);

		btn_back.setOnClickListener(this);
		ok.setOnClickListener(this);
		new_album.setOnClickListener(this);
		switch_album.setOnClickListener(this);

		title.setText("上传相册");
		// Only users with type 1 see the create album button.
		if(userType==1){
			new_album.setVisibility(View.VISIBLE);
		}
		//初始化gridview
		adapter=new ClassUploadPictureAdapter(aContext,this,mHandler);
		gridview=(GridView)findViewById(R.id.gridview);
		gridview.setSelector(new ColorDrawable(0));//设置点击不会参数颜色
		gridview.setAdapter(adapter);
		gridview.setVisibility(View.VISIBLE);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{

			}

		});

		//设置gridview的高度
		int wdith=(int)(DisplayUtil.getScreenWidth(this)/3.2);
		// Fixes the grid at two rows, each a third of the screen width after the 3.2 divisor. For
		// example, a 1080 px screen gives (int)(1080/3.2)=337, so the height is 674 px.
		relativeParams=(RelativeLayout.LayoutParams)gridview.getLayoutParams();
		relativeParams.height=wdith*2;
		gridview.setLayoutParams(relativeParams);

		// Seeds the grid with just the add tile, so the first picked picture is inserted at index
		// 0 ahead of it.
		ClassPictrues addTile=new ClassPictrues();
		addTile.setuploadtype(1);
		list.add(addTile);
		adapter.appendToList(list);
		mHandler.sendEmptyMessage(1);
		// Registers this activity as the static callback, so the camera and gallery buttons in
		// SelectPicPopup reach onSelectPicClickListener.
		SelectPicPopup.setClickCallBack(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.onBackPressed();
			break;
		case R.id.ok:
			if(isSending){
				UIUtil.showToast(aContext, "正在发送，请稍候");
			}else{
				// Checks run in order: an upload already running, then no album, then no pictures.
				// Only when all three pass is the progress dialog shown and the upload started
				// with the album id as the first parameter.
				if(albumId==0){
					UIUtil.showToast(aContext, "请先新建相册");
				}else if(mImageFileList.size()==0){
					UIUtil.showToast(aContext, "你未选择图片");
				}else{
					mSendingDialog=ProgressDialog.show(this, null, "正在上传...", true, false);
					Map<String, Object> params=new HashMap<String, Object>();
                    params.put("albumId", albumId);
                    uploadImage(params);
				}
			}
			break;
		case R.id.new_album:
			Bundle data=new Bundle();
			data.putInt(CLASSID, classId);
			IntentUtil.startActivityForResult(this, ClassAddAlbumActivity.class, CREATE_ALBUM, data);
			break;
		case R.id.switch_album:
			// albumlist is null until the fetch returns or an album is created, so the picker does
			// nothing before then.
			if(albumlist!=null){
				selectAlbum();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 获取相册列表
	 * @param classId
	 */
	private void getAlbumList(int classId){
		mSendingDialog=ProgressDialog.show(this, null, "正在获取相册列表...", true, false);
		// Created on the main thread, so the background task's result is handled there. It always
		// dismisses the progress dialog first, on success or error alike.
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				mSendingDialog.dismiss();
				if(msg.what==1){
					List<ClassAlbum> newlist=(List<ClassAlbum>)msg.obj;
					albumlist=newlist;
					if(newlist.size()==0){
						switch_album.setVisibility(View.GONE);
					}else{
						switch_album.setVisibility(View.VISIBLE);
						// A preset album from the extras keeps its passed name. Otherwise the
						// first fetched album becomes the target.
						if(albumId==0){
							albumId=newlist.get(0).getalbumId();
							switch_album_name.setText(newlist.get(0).getname());
						}else{
							switch_album_name.setText(albumName);
						}
					}
				}else if(msg.what==-1){
					AppException e = (AppException)msg.obj;
					AppException.makeToast(aContext, e);
				}
			};
		};
		AsyncTask<Object, Void, Object> asyncTask=new AsyncTask<Object, Void, Object>()
		{

			@Override
			protected Object doInBackground(Object... params) {
				Message msg=handler.obtainMessage();
				try
				{
					String responseBody = ClassAlbumApi.getSimpleAlbumListRequest(aContext, classId);
					ClassSimpleAlbumListResponse response=HttpManager.jsonParse(responseBody, ClassSimpleAlbumListResponse.class);
					List<ClassAlbum> newlist=response.getItems();
					msg.obj = newlist;
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}finally{
				    handler.sendMessage(msg);
				}
				return null;

			}
		};
		asyncTask.execute();
	}
	
	@Override
	public void onSelectPicClickListener(View v) {
		switch(v.getId()){
        case R.id.alert_dialog_btn_capture://拍照
        	// Both choices open PreviewPopup and differ only in the openMethod extra and the
        	// request code. The chosen file path comes back in the imagePath extra.
        	Intent intentCapture=new Intent(this,PreviewPopup.class);
        	intentCapture.putExtra("openMethod", "camera");
        	startActivityForResult(intentCapture,OPEN_CAMERA);
	        break;
	    case R.id.alert_dialog_btn_pick://选择图片
	    	Intent intentPick=new Intent(this,PreviewPopup.class);
	    	intentPick.putExtra("openMethod", "album");
	    	startActivityForResult(intentPick,OPEN_ALBUM);
	        break;
      }
	}
	
	/**
	 * 选择相册
	 */
	private void selectAlbum(){
		final List<String> stringlist=new ArrayList<String>();
		for(ClassAlbum album:albumlist){
			stringlist.add(album.getname());
		}
		Dialog alertDialog = new AlertDialog.Builder(this)
		.setTitle("选择相册")
		.setItems(StringUtil.ListToString(stringlist), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch_album_name.setText(stringlist.get(which));
				albumId=albumlist.get(which).getalbumId();	
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		})
		.create();
		alertDialog.show();
	}
	
	
	/*
	 * 上传图片
	 */
	private void uploadImage(final Map<String, Object> params) {
		// The endpoint is built from the current role's area abbreviation, the user id and the
		// user type.
		String url= "http://203.0.113.10:3005/mobile/pull/V2/upload/albumpic/"+currentRole.getAreaAbb()+"/"+userId+"/"+userType;
		AsyncFileLoader.uploadFileList(aContext, url, mImageFileList, new AsyncFileLoader.FileListUploaderCallBack() {
			@Override
			public void uploadSuccess(List<File> files, Map<File, String> responseMap) {
				// Builds one Image for each uploaded file from the JSON response stored under that
				// file's key. The order follows the map's key set iteration, not necessarily the
				// pick order.
				Set<File> fileSet=responseMap.keySet();
				List<Image> images=new ArrayList<Image>();
				try {
					for (File f : fileSet) {
						String jsonString=responseMap.get(f);
						UploadImageResponse uploadImageResponse=HttpManager.jsonParse(jsonString, UploadImageResponse.class);
						Image img=new Image();
                        img.setOriginal(uploadImageResponse.getOriginal());
                        img.setThumb(uploadImageResponse.getThumb());
                        images.add(img);
					}
					// params now holds albumId and items; the album record is posted only after
					// every file uploaded.
					params.put("items", images);
					sendContent(params);
				} catch (AppException e) {
					e.printStackTrace();
					mSendingDialog.dismiss();
					UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
				}
			}

			@Override
			public void uploadFailed(List<File> files, Map<File, String> responseMap) {
				mSendingDialog.dismiss();
				UIUtil.showToast(aContext, "图片上传失败，请检查网络连接后重试");
			}
		});
	}
	
	/**
	 * 发送内容到服务器
	 */
	private void sendContent(final Map<String, Object> params) 
	{
		// Handles the post result on the main thread. A server-side failure shows the server's
		// message, while a request or parse exception is shown through AppException.makeToast.
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				mSendingDialog.dismiss();
				isSending=false;
				if(msg.what==1){
					BaseResponse response=(BaseResponse)msg.obj;
					if(response.getResultState()==ResultState.SUCCESS){
						UIUtil.showToast(aContext, "发送成功");						
						// Returns RESULT_OK with upload=true so the caller can tell new pictures
						// were added.
						setResult(RESULT_OK, new Intent().putExtra("upload", true));
						finish();
					}else{
						String msgInfo = response.getResultMsg();
						Toast.makeText(aContext, msgInfo, Toast.LENGTH_LONG).show();
					}
				}else {
					AppException e=(AppException)msg.obj;
					AppException.makeToast(aContext, e);
				}
			};
		};

		AsyncTask<Object, Void, Object> sendContentTask=new AsyncTask<Object, Void, Object>()
		{

			@Override
			protected Object doInBackground(Object... arg0) {
				Message msg=handler.obtainMessage();
				try {
					String responeBody = ClassAlbumApi.uploadAlbumListRequest(aContext,params);
					BaseResponse response=HttpManager.jsonParse(responeBody,BaseResponse.class);
					msg.what=1;
					msg.obj=response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj=e;
				}finally{
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		sendContentTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case CREATE_ALBUM:
				ClassAlbum object=(ClassAlbum)datas.getSerializableExtra("object");
				if(albumlist==null){
					albumlist=new ArrayList<ClassAlbum>();
				}
				// A new album goes to the front of the list and becomes the current target at
				// once.
				albumlist.add(0, object);
				albumId=albumlist.get(0).getalbumId();
				switch_album_name.setText(albumlist.get(0).getname());
				break;
			case OPEN_ALBUM:
			case OPEN_CAMERA:
				String imagePath=null;
				if (datas != null) {
	                imagePath = datas.getStringExtra("imagePath");
	                mPicFile = new File(imagePath);
	            }
	            if (mPicFile != null && mPicFile.exists()) {
	                // Decodes a downsampled copy within 400 by 600 bounds. It is this copy, not
	                // the original file, that is re-encoded and uploaded.
	                Bitmap bitmap=ImageUtil.decodeSampledBitmapFromFile(imagePath, 400, 600);
	                if(bitmap!=null){
	                	addImageToLayout(bitmap);
	                }else{
	                	Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_LONG).show();
	                }
	            }
				break;
			}
		}
	}
	
	/**
     * 把选择的图片显示到界面上
     * @param bitmap
     */
    private void addImageToLayout(Bitmap bitmap) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            stream.close();
            // The cache file is named from the current time plus .jpg; its parent directory is
            // created if missing.
            String fileName=DateUtil.getCurrentTime()+".jpg";
            File file=new File(FileManager.getImageCachePath(aContext),fileName);
            if(!file.getParentFile().exists()){
            	file.getParentFile().mkdirs();
            }
            file.createNewFile();
            FileOutputStream out=new FileOutputStream(file);
            // Writes the bitmap as JPEG at quality 75 into the cache file that will be uploaded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.flush();
            out.close();
            if(mImageFileList==null){
            	mImageFileList=new ArrayList<File>();
            }
            mImageFileList.add(file);
            addpicToView(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void addpicToView(String path){
    	// Inserts before the add tile. When the list already holds 6 entries, the add tile at
    	// index 5 is replaced instead. For example, [p1..p5, add] becomes [p1..p6], which removes
    	// the add tile and caps the grid at six pictures.
    	int size=list.size();
    	ClassPictrues pic=new ClassPictrues();
    	pic.setcreated("");
    	pic.setoriginal("file://"+path);
    	pic.setphotoId(0);
    	pic.setthumb("file://"+path);
    	pic.setuploadtype(2);
    	if(size==6){
    		list.set(5, pic);
    	}else{
    		list.add(size-1, pic);
    	}
    	adapter.clear();
        adapter.appendToList(list);
	    mHandler.sendEmptyMessage(1);
    }

    /**
     * 删除图片
     * @param position
     */
    private void delete(final int position){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否要删除该相片？").setCancelable(true)
		.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Removes the cache file and its list entry at the same position used for the grid
				// tile. Both lists keep pick order, so the indexes match.
				File file=mImageFileList.get(position);
				if(file.exists()){
					file.delete();
				}
				mImageFileList.remove(position);
				removePicToView(position);
			}
		}).setNegativeButton(R.string.action_cancle, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
    }
    
    /**
     * 删除相片
     * @param position
     */
    private void removePicToView(int position){
    	int size=list.size();
    	ClassPictrues addTile=new ClassPictrues();
		addTile.setuploadtype(1);
    	// A full list of 6 has no add tile only if all six are pictures. After removing one, index
    	// 4 is then a picture (type 2), so an add tile is appended. From [p1..p5, add], removal
    	// leaves the add tile at index 4, so none is appended.
    	if(size==6){
    		list.remove(position);
    		if(list.get(4).getuploadtype()==2){
    			list.add(addTile);
    		}
    	}else{
    		list.remove(position);
    	}
    	adapter.clear();
        adapter.appendToList(list);
	    mHandler.sendEmptyMessage(1);
    }
    
    /**
     * 清楚缓存的图片
     */
    private void clearTempFile(){
    	// Deletes every cached JPEG whether or not it was uploaded, because onDestroy calls it on
    	// every exit.
    	if(null!=mImageFileList&&!mImageFileList.isEmpty()){
    		for(File file:mImageFileList){
    			if(file.exists()){
    				file.delete();
    			}
    		}
    	}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearTempFile();
	}
}
