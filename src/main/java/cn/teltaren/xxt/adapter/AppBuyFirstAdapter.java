/*
 * Renders AppInfo entries as purchase rows. Each row shows an icon, a name with a placeholder when
 * blank, a category label chosen from the numeric type, an order count and a status button.
 * getView builds a row on first use and reuses it afterwards through the HolderView kept in the
 * view tag. It fills the text fields directly, hands the button's colours and label to updateBtn,
 * and gets the category text from getCategoryByType.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.AppInfo;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.utils.ImageUtil;

public class AppBuyFirstAdapter extends WrapBaseAdapter<AppInfo> {

	private LayoutInflater inflater;
	private Context context;

	public AppBuyFirstAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Only a freshly inflated row looks up its child views and stores the holder as its tag; a
		// recycled row gets that holder back from getTag, so the tag must be set here on every
		// inflation.
		if (convertView == null) {
			holder = new HolderView();
			convertView = inflater.inflate(R.layout.study_app_buy_item, null);
			
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.app_item_iv_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.app_item_tv_name);
			holder.tvCategory = (TextView) convertView.findViewById(R.id.app_item_tv_category);
			holder.tvBook = (TextView) convertView.findViewById(R.id.app_item_booknum);
			holder.btn = (TextView) convertView.findViewById(R.id.app_item_btn);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		AppInfo item = getItem(position);
		// With a null item nothing is rebound, so a recycled row keeps showing the values of
		// whatever item it held before.
		if (item != null) {
			imageLoader.displayImage(item.getIcon(), holder.ivIcon, ImageUtil.getAvatarDisplayImageOptions());

			// A name that is null or empty falls back to the placeholder text meaning unnamed.
			if (item.getName() != null && !item.getName().equals("")) {
				holder.tvName.setText(item.getName());
			} else {
				holder.tvName.setText("未命名");
			}

			holder.tvCategory.setText(getCategoryByType(item.getType()));

			// The count is placed inside a fixed sentence, so an order count of 12 shows as
			// 已有12人订购.
			holder.tvBook.setText("已有" + String.valueOf(item.getOrderCounter()) + "人订购");

			updateBtn(holder.btn, item);
		}
		return convertView;
	}

	private void updateBtn(TextView btn, AppInfo appInfo) {
		// isOrder equal to 1 gives the orange style and the ordered label; any other value gives
		// the green style. In that case isCharge equal to 0 shows the free label, and any other
		// value shows the fee string exactly as the item holds it.
		if (appInfo.getIsOrder() == 1) {
			btn.setBackgroundResource(R.drawable.app_buy_first_btn_orage);
			btn.setTextColor(Color.parseColor("#ffb54c"));
			btn.setText("已订购");
		} else {
			btn.setBackgroundResource(R.drawable.app_buy_first_btn_green);
			btn.setTextColor(Color.parseColor("#20a138"));
			if (appInfo.getIsCharge() == 0) { // 未收费，显示免费
				btn.setText("免费");
			} else {
				btn.setText(appInfo.getFee());
			}
		}
	}

	private String getCategoryByType(int type) {
		// The news label is the default, so any type outside 1 to 3, such as 0 or 4, still
		// displays as 资讯类; case 1 sets the same value again.
		String category = "资讯类";
		switch (type) {
		case 1:
			category = "资讯类";
			break;
		case 2:
			category = "视频类";
			break;
		case 3:
			category = "互动类";
			break;
		}
		return category;
	}

	private void unSubscribe(final AppInfo appInfo) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... arg0) {
				Object obj = null;
				try {
					String responeBody = null;

					BaseResponse result = HttpManager.jsonParse(responeBody, BaseResponse.class);
					obj = result;
				} catch (AppException e) {
					obj = e;
				}
				return obj;
			}

			@Override
			protected void onPostExecute(Object result) {
				boolean isException = result instanceof AppException;
				if (isException) {
					AppException e = (AppException) result;
					AppException.makeToast(context, e);
				} else {
					getList().remove(appInfo);
					notifyDataSetChanged();
				}
			}
		}.execute();
	}

}
