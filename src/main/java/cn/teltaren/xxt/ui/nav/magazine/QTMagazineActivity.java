/*
 * Shows a grid of magazine issues and an ad image, loaded through QTMagazineService for a UserInfo
 * built from the current role. loadData runs on create and on each pull-to-refresh; its callback
 * replaces items when the response has any, loads the first ad image with the screen size as query
 * parameters, and updates the status text. The inner adapter renders items and stores each cell's
 * position in its content description. mItemOnClick reads that position back to mark an issue as
 * shown, raise its read count locally, report it through updateStatus and open the cover screen.
 * Share sends the first item to SharePopup.
 */
package cn.teltaren.xxt.ui.nav.magazine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.MagazineAdItem;
import cn.teltaren.xxt.db.bean.MagazineItem;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.AsyncDatabaseUpdater;
import cn.teltaren.xxt.net.response.MagazineResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.popup.SharePopup;
import cn.teltaren.xxt.utils.AsyncBitmapLoader;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class QTMagazineActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "QTMagazineActivity";
	private View btn_back;
	private TextView btn_share;

	/**
	 * Holds the current role's ids passed to every service call; it is built in onCreate before
	 * initView and loadData use it.
	 */
	private UserInfo mUser;

	private QTMagazineAdapter qTMagazineAdapter;
	private PullToRefreshGridView magazine_gridview;
	private GridView mGridView;
	private DisplayImageOptions userAvatarOptions;
	private TextView no_message_txt;
	private RelativeLayout no_message_layout;
	private ImageView magazine_ad;
	private ProgressBar magazine_gridview_progress_bar;

	/**
	 * The list the adapter reads directly, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<MagazineItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_magazine);
		Log.v(TAG, "onCreate");
		mUser = new UserInfo();
		mUser.setSchoolId(currentRole.getSchoolId());
		mUser.setUserId(currentRole.getUserId());
		mUser.setAccountType(currentRole.getUserType());
		mUser.setAreaAbb(currentRole.getAreaAbb());
		mUser.setAccount(currentRole.getAccount());
		mUser.setClassId(currentRole.getClassId());
		initView();
		loadData();
	}

	public void initView() {
		userAvatarOptions = ImageUtil.getAvatarDisplayImageOptions();
		btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_share = (TextView) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		// Users of type 2 get no share button.
		if(this.userType==2)
		{			
			btn_share.setVisibility(View.GONE);
		}
		no_message_layout = (RelativeLayout) findViewById(R.id.no_message_layout);
		no_message_txt = (TextView) this.findViewById(R.id.no_message_txt);
		magazine_ad = (ImageView) findViewById(R.id.magazine_ad);
		items = new ArrayList<MagazineItem>();
		qTMagazineAdapter = new QTMagazineAdapter();
		magazine_gridview = (PullToRefreshGridView) this.findViewById(R.id.magazine_gridview);
		mGridView = magazine_gridview.getRefreshableView();
		magazine_gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				loadData();
			}
		});
		mGridView.setAdapter(qTMagazineAdapter);
	}

	public void loadData() {
		// The loading text stays until the callback replaces it with the empty or finished text.
		no_message_txt.setText(R.string.loading_magazine_txt);
		QTMagazineService.GetMagazine(aContext, mUser, new QTMagazineService.ReturnGetMagazineCallback() {
			@Override
			public void onResult(MagazineResponse response) {
				// A null or empty item list keeps the issues already shown rather than clearing
				// the grid.
				if (response.getItems() != null && response.getItems().size() > 0) {
					items.clear();
					items.addAll(response.getItems());
					qTMagazineAdapter.notifyDataSetChanged();
				}
				if (response.getAdItems() != null && response.getAdItems().size() > 0) {
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();// 为获取屏幕宽、高
					
					int screenWidth = display.getWidth();
					int screenHeight = display.getHeight();
					
					MagazineAdItem ad = response.getAdItems().get(0);
					// The screen size is appended as a query string; for example, image "a.jpg" on
					// a 1080x1920 screen becomes "a.jpg?screenWidth=1080&screenHeight=1920".
					String adUrl = ad.getAdImage()+"?" +
							"screenWidth="+screenWidth+"&screenHeight="+screenHeight;
					Log.i(TAG, "adUrl = "+adUrl);
					imageLoader.displayImage(adUrl,
							magazine_ad, userAvatarOptions);
				}
				// With 0 items the empty text and message layout are shown; with any items the
				// layout is hidden.
				no_message_txt.setText(items.size() == 0 ? R.string.no_magazine_txt : R.string.finish_magazine_txt);
				no_message_layout.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
				// The ad stays visible only when there are zero or one issues; for example, 3
				// issues hide it.
				magazine_ad.setVisibility(items.size() > 1 ? View.GONE : View.VISIBLE);
				// Stops the pull-to-refresh indicator even when the response brought no items.
				magazine_gridview.onRefreshComplete();
			}
		});
	}

	public void updateStatus(int postId) {
		// The result is ignored because the read count and status were already updated locally
		// before this call.
		QTMagazineService.updateMagazineReadNumber(aContext, mUser, postId, new AsyncDatabaseUpdater.DatabaseUpadterCallback() {
			@Override
			public void onResult(String result) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_share:
			// 分享最新一期
			if (items.size() > 0) {
				Intent intent = new Intent(aContext, SharePopup.class);
				intent.putExtra(SharePopup.ID, items.get(0).getPostId());
				intent.putExtra(SharePopup.TITLE, items.get(0).getName());
				intent.putExtra(SharePopup.CONTENT, items.get(0).getName() + " " + items.get(0).getCategory());
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Detaching the adapter releases the grid's link to it before the activity is torn down.
		mGridView.setAdapter(null);
		mGridView = null;
		super.onDestroy();
	}

	public class QTMagazineAdapter extends BaseAdapter {
		AsyncBitmapLoader imgLoeader;
		
		public QTMagazineAdapter() {
			imgLoeader = new AsyncBitmapLoader(aContext);
		}

		@Override
		public int getCount() {
			// The count follows the shared list, so the grid shrinks or grows only after
			// notifyDataSetChanged.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; no stable ids come from the items.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new cell is inflated once and its child views are cached in a Holder tag for
			// reuse.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(QTMagazineActivity.this).inflate(R.layout.qt_item_magazine, null);
				holder.magazine_gridview_item_background = (LinearLayout) convertView
						.findViewById(R.id.magazine_gridview_item_background);
				holder.magazine_gridview_item_cover = (ImageView) convertView
						.findViewById(R.id.magazine_gridview_item_cover);
				holder.magazine_gridview_item_status_new = (ImageView) convertView
						.findViewById(R.id.magazine_gridview_item_status_new);
				holder.magazine_gridview_item_name = (TextView) convertView
						.findViewById(R.id.magazine_gridview_item_name);
				holder.magazine_gridview_item_post_number = (TextView) convertView
						.findViewById(R.id.magazine_gridview_item_post_number);
				holder.magazine_gridview_item_post_date = (TextView) convertView
						.findViewById(R.id.magazine_gridview_item_post_date);
				holder.magazine_gridview_item_read_number = (TextView) convertView
						.findViewById(R.id.magazine_gridview_item_read_number);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
				//回收前一张图片
				holder.magazine_gridview_item_cover.setImageResource(R.drawable.magazine_default);
			}
			MagazineItem magazineItem;
			try {
				// An out-of-range position returns the view unfilled instead of crashing the grid.
				magazineItem = items.get(position);
			}catch(IndexOutOfBoundsException e){
				e.printStackTrace();
				return convertView;
			}
			// The cover loads through the activity's imageLoader with magazine_default as its
			// placeholder.
			imageLoader.displayImage(magazineItem.getCoverThumb(), holder.magazine_gridview_item_cover,
					ImageUtil.getDisplayImageOptions(R.drawable.magazine_default));

			holder.magazine_gridview_item_name.setText(magazineItem.getName());
			// The post number is wrapped as an issue label; 12 shows as "第12期".
			holder.magazine_gridview_item_post_number.setText("第" + StringUtil.getString(magazineItem.getPostNumber()) + "期");
			holder.magazine_gridview_item_post_date.setText(magazineItem.getPostDate());
			holder.magazine_gridview_item_read_number
					.setText(StringUtil.getString(magazineItem.getReadNumber()));
			if (magazineItem.getStatus() == MagazineItem.STATUS_NEW) {
				holder.magazine_gridview_item_status_new.setVisibility(View.VISIBLE);
			} else {
				holder.magazine_gridview_item_status_new.setVisibility(View.GONE);
			}
			// The position is stored as text so that the one shared listener can find which item
			// was tapped.
			holder.magazine_gridview_item_background.setContentDescription(String.valueOf(position));
			holder.magazine_gridview_item_background.setOnClickListener(mItemOnClick);
			return convertView;
		}

		public final class Holder {
			public LinearLayout magazine_gridview_item_background;
			public ImageView magazine_gridview_item_cover;
			public ImageView magazine_gridview_item_status_new;
			public TextView magazine_gridview_item_name;
			public TextView magazine_gridview_item_post_number;
			public TextView magazine_gridview_item_post_date;
			public TextView magazine_gridview_item_read_number;
		}

		private View.OnClickListener mItemOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getContentDescription() != null) {
					// Range-checked against the current count, because items may have been
					// replaced since this cell was bound.
					int position = Integer.parseInt(v.getContentDescription().toString());
					if (position >= 0 && position < getCount()) {
						MagazineItem m_item = items.get(position);
						// Only the first open counts: the status becomes shown and, for example, a
						// read number of 5 becomes 6, so later taps just open the cover.
						if (m_item.getStatus() != MagazineItem.STATUS_SHOW) {
							m_item.setStatus(MagazineItem.STATUS_SHOW);
							m_item.setReadNumber(m_item.getReadNumber() + 1);
							updateStatus(m_item.getPostId());
							qTMagazineAdapter.notifyDataSetChanged();
						}
						Intent intent = new Intent();
						intent.setClass(QTMagazineActivity.this, QTMagazineCoverActivity.class);
						// The item object itself is handed to the cover screen as the
						// PARAMS_MAGAZINE extra.
						intent.putExtra("PARAMS_MAGAZINE", m_item);
						startActivity(intent);
					}
				}
			}
		};
		
		public void recycleBitmap(){
			
		}
	}
}
