/*
 * Binds class albums to list rows that show the name, creation time, like and comment counts, a
 * large cover and up to four small thumbnails. getView alternates the row background by position
 * and loads the first photo's original image as the cover. It then adds one inflated thumbnail
 * view, built by getItemView, for each further photo. Albums with a null or empty photo list show
 * a bundled placeholder instead.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.ClassAlbum;
import cn.teltaren.xxt.db.bean.ClassPictrues;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 班级相册列表界面数据绑定
 */
public class ClassAlbumListAdapter extends WrapBaseAdapter<ClassAlbum> {
  
	private LayoutInflater inflater;
	private Context mContext;
	private Activity mActivity;
	private RelativeLayout.LayoutParams relativeParams;
	private DisplayImageOptions  options;
	
	public ClassAlbumListAdapter(Context context,Activity ac) {
		mContext = context;
		mActivity = ac;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getDisplayImageOptions();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_albumlist_item, null);
			holder = new ViewHolder();
			
			holder.album_name = (TextView) convertView
					.findViewById(R.id.album_name);
			holder.album_createtime = (TextView) convertView
					.findViewById(R.id.album_createtime);
			holder.album_goodcount = (TextView) convertView
					.findViewById(R.id.albumlist_goodcount);
			holder.album_commentcount = (TextView) convertView
					.findViewById(R.id.albumlist_commentcount);
			holder.album_image1 = (ImageView) convertView
					.findViewById(R.id.album_image1);
			
			holder.album_image_layout = (LinearLayout)convertView.findViewById(R.id.album_image_layout);
			
			holder.layout = (LinearLayout)convertView.findViewById(R.id.layout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		// Even positions use activity_bg and odd ones classalbum_list_item_bg, giving striped
		// rows. Both branches set a color, so a recycled row never keeps the other stripe.
		if(position%2 == 0){
			
			holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.activity_bg));
		}else{
			holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.classalbum_list_item_bg));
		}

		ClassAlbum object = getItem(position);
		
		holder.album_createtime.setText(DateUtil.getDateTimeString(object.getcreated()));
		holder.album_name.setText(object.getname());
		// Appending an empty string turns the counts into text; if they are ints, passing them
		// straight to setText would treat them as string resource ids.
		holder.album_goodcount.setText(object.getlikes()+"");
		holder.album_commentcount.setText(object.getcomments()+"");
		
		List<ClassPictrues> photoItemslist = object.getphotoItems();
		
       if(photoItemslist != null){
    	   int photoitemscount = photoItemslist.size();
    	   
    	   if(photoitemscount != 0){
               
    		   // The cover uses the first photo's original image rather than its thumbnail.
    		   imageLoader.displayImage(object.getphotoItems().get(0).getoriginal(),holder.album_image1,options);
    		   // A recycled row still holds the previous album's thumbnails, so the strip is
    		   // cleared before new ones are added.
    		   holder.album_image_layout.removeAllViews();
    		   // Caps the photos considered at five: index 0 is the cover and indices 1 to 4
    		   // become thumbnails. For example, 8 photos give one cover and 4 thumbnails, and 2
    		   // photos give one cover and 1 thumbnail.
    		   if(photoitemscount > 5)
    			   photoitemscount = 5;
    		   for(int i = 1; i < photoitemscount; i++){
    			   ClassPictrues classpictrues = photoItemslist.get(i);
    			   holder.album_image_layout.addView(getItemView(classpictrues,position));
    		   }
    	   }else{
    		   holder.album_image_layout.removeAllViews();
    		   imageLoader.displayImage("drawable://" + R.drawable.album_empty,holder.album_image1,options);
    	   }
    	  
       }else{
    	   holder.album_image_layout.removeAllViews();
    	   imageLoader.displayImage("drawable://" + R.drawable.album_empty,holder.album_image1,options);
       }
      
		return convertView;
	}
	
	/**
	 * Inflates a fresh small view for each thumbnail on every bind; these views are not recycled
	 * between binds.
	 */
	private View getItemView(ClassPictrues object,int position){
		View convertview = inflater.inflate(R.layout.class_albumlist_item_item, null);
		
		ImageView image = (ImageView) convertview.findViewById(R.id.album_image);
		
		imageLoader.displayImage(object.getthumb(),image,options);
		
		return convertview;
	}
	

	public final class ViewHolder {
		TextView album_commentcount;
		TextView album_createtime;
		TextView album_name;
		TextView album_goodcount;
		ImageView album_image1;
		ImageView album_image2;
		ImageView album_image3;
		ImageView album_image4;
		ImageView album_image5;
		LinearLayout album_image_layout;
		LinearLayout layout;
	}
}
