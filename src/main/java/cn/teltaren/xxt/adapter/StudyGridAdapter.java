/*
 * Lays out AppInfo entries as grid cells, each with a rounded icon and a name of up to two lines.
 * The constructor derives one square icon size from the screen width and the column count. getView
 * applies that size only when a cell is first inflated, because recycled cells keep their layout
 * params. Images load through the inherited imageLoader with the placeholder options built here.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.AppInfo;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.DisplayUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class StudyGridAdapter extends WrapBaseAdapter<AppInfo>{
	
	/**
	 * 每行列数
	 */
	private int numColumns = 5;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Context context;
	private int columnWidth;
	
	public StudyGridAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Takes the screen width, subtracts four 20 dp amounts and two 10 dp amounts, and divides
		// by 5 with integer truncation. If those amounts come to 60 px and 30 px on a 1080 px
		// screen, (1080 - 240 - 60) / 5 gives 156 px.
		columnWidth = (DisplayUtil.getScreenWidth(context)-BitmapUtil.dip2px(context, 20.0F) * 4 - (BitmapUtil.dip2px(context, 10.0F) * 2)) / numColumns;
		options = new DisplayImageOptions.Builder()
			.cacheInMemory()			//设置下载的图片是否缓存在内存中
			.cacheOnDisc()				//设置下载的图片是否缓存在SD卡中
			.showImageOnFail(R.drawable.public_user_head_nomal)		//设置图片加载/解码过程中错误时候显示的图片
			.showStubImage(R.drawable.public_user_head_nomal)		//设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.public_user_head_nomal)
			.displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(context, 8))) //设置成圆角
			.build();		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if(convertView == null) {
			
			convertView = inflater.inflate(R.layout.message_parent_item, null);
			
			holderView = new HolderView();
			holderView.imgIcon = (ImageView)convertView.findViewById(R.id.msg_icon);
			holderView.tvCount = (TextView)convertView.findViewById(R.id.msg_count);
			holderView.tvName = (TextView)convertView.findViewById(R.id.msg_name);
			
			//重新定义gridview的item大小
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holderView.imgIcon.getLayoutParams();
			params.width = columnWidth;
			params.height = columnWidth;
			params.bottomMargin = BitmapUtil.dip2px(context, 4);
			holderView.imgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holderView.imgIcon.setLayoutParams(params);
			
			holderView.tvName.setSingleLine(false);
			holderView.tvName.setMaxLines(2);
			holderView.tvName.setEllipsize(TextUtils.TruncateAt.END);
			holderView.tvName.setTextColor(context.getResources().getColor(R.color.txt_black_color));
			holderView.tvName.setTextSize(12);
			
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView)convertView.getTag();
		}
		
		//没有未读的信息数目，先隐藏
		holderView.tvCount.setVisibility(View.GONE);

		AppInfo appInfo = getItem(position);
		// getItem yields null for an out-of-range position; in that case the recycled cell keeps
		// its previous icon and name.
		if (appInfo != null) {
			imageLoader.displayImage(appInfo.getIcon(), holderView.imgIcon, options);
			if (appInfo.getName() != null && !"".equals(appInfo.getName())) {
				holderView.tvName.setText(appInfo.getName());
			} else {
				// A missing or empty name is shown as the fallback label and also written back
				// into the AppInfo, so later readers of the item see the same label.
				holderView.tvName.setText("未命名");
				appInfo.setName(holderView.tvName.getText().toString());
			}
		}

		return convertView;
	}
	
	/**
	 * Returns the divisor used for columnWidth, so a grid set to this many columns gets square
	 * icons sized to fit it.
	 */
	public int getNumColumn() {
		return this.numColumns;
	}
	
	private static class HolderView {
		ImageView imgIcon;
		TextView  tvCount;
		TextView  tvName;
	}

}
