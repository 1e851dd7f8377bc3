/*
 * Shows the user's subscribed apps in a pull-to-refresh list, loaded a page at a time through
 * StudyApi on background tasks, and lets the user open or unsubscribe from each entry. onCreate
 * wires the views, the search box and paging, then fetches page one. Each successful page is
 * appended both to the adapter's displayed list and to its search copies. Typing in the search box
 * runs the adapter's filter over those copies, matching on name, pinyin and pinyin initials.
 * Unsubscribing asks for confirmation, calls the server, then marks the entry pending or removes
 * it, and a removal is reported back to the caller in the result intent on back press.
 */
package cn.teltaren.xxt.ui.study;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.WrapBaseAdapter;
import cn.teltaren.xxt.db.bean.AppInfo;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.StudyApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.SubscibeResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.message.PublicMessageListAcitivity;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.PingYinUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 订购的记录
 */
public class StudyMySubscribeActivity extends BaseActivity implements View.OnClickListener  {


	/**
	 * 每页显示的个数
	 */
	public static final int PAGESIZE = 25;
	private ImageView ivBack;
	private RelativeLayout rlContent;
	private PullToRefreshListView refreshListView;
	private EditText editSearch;
	private View loadingView;
	private SubscibeAdapter adapter;
	/**
	 * Number of the last requested page, starting at 1. It is raised before each pull-up load and
	 * lowered again if that load fails, so a retry asks for the same page.
	 */
	private int page = 1;
	/**
	 * Becomes true once a free subscription has been removed. onBackPressed returns it as the
	 * "subscribe" extra so the calling screen can tell the list changed.
	 */
	private boolean subscribe = false;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_my_subscibe_activity);
		initView();
		initListener();
		// Only the first page is fetched here; later pages come from the pull-up listener set in
		// initListener.
		getMySubscribeList();
	}


	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		rlContent = (RelativeLayout) findViewById(R.id.my_subscibe_content);
		// Content stays hidden behind the loading view until a page loads successfully in
		// getMySubscribeList.
		rlContent.setVisibility(View.GONE);
		loadingView = findViewById(R.id.loading_layout);
		editSearch = (EditText) findViewById(R.id.my_subscibe_edit);
		refreshListView = (PullToRefreshListView) findViewById(R.id.my_subscibe_listview);
		ListView lv = refreshListView.getRefreshableView();
		/**
		 * 去掉ListView的光晕效果
		 */
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position is reduced by one before indexing the adapter, so the first
				// row of the refreshable list is treated as not being an adapter item.
				AppInfo info = (AppInfo) adapter.getItem(position-1);
				// openType selects the action: 1 opens the in-app browser with id and name, 2
				// launches an external app, 3 opens a public-account message list, and any other
				// value shows the PC_SHOW hint dialog.
				if(info.getOpenType()==1){
					Bundle data = new Bundle();
					data.putInt("id", info.getId());
					data.putString("name", info.getName());
					IntentUtil.startActivity(aContext,
							StudyBrowserActivity.class, data);
				}else if(info.getOpenType()==2){
					// If the package is installed, it is started with its open value, the current
					// role and the app token; otherwise its download URL opens in the system
					// browser.
					if(IntentUtil.checkApkExist(aContext, info.getAndroidPackagename())){
						IntentUtil.startCpApp(aContext, info.getAndroidPackagename(),
								info.getOpen(),appContext.getCurrentRole(),info.getAppToken());
					}else{
						Intent intent = IntentUtil.getSystemBrowserIntent(info.getAndroidDownload());
						startActivity(intent);
					}
				}else if(info.getOpenType()==3){
					if(!StringUtil.isNulOrBlank(info.getOpen())){
						Bundle b = new Bundle();
						// The open value must be an integer string here, because Integer.parseInt
						// throws NumberFormatException on anything else.
						b.putInt("pid", Integer.parseInt(info.getOpen()));
						b.putString("name", info.getName());
						b.putString("avatar", info.getIcon());
						IntentUtil.startActivity(aContext, PublicMessageListAcitivity.class, b);
					}else{
						UIUtil.showToast(aContext, "公众号未开放");
					}
				}else{
					UIUtil.showHintDialog(aContext,PC_SHOW);
				}
			}
		});
		// Starts empty; rows arrive only through the first successful page load.
		adapter = new SubscibeAdapter(aContext);
		lv.setAdapter(adapter);
	}

	private void initListener() {
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filters afresh on every edit, so clearing the box passes an empty constraint and
				// restores the full list.
				adapter.getFilter().filter(s);
			}
		});
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Requests the next page. For example, with page at 2 a pull-up asks for
						// page 3 with PAGESIZE 25.
						page++;
						getMySubscribeList();

					}
				});

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}

	}
	
	
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("subscribe", subscribe);
		// The result is always RESULT_OK; the caller learns whether anything changed only from the
		// "subscribe" extra.
		setResult(RESULT_OK,intent);
		super.onBackPressed();
	}


	/**
	 * 描述：获取用户已订购的列表
	 */
	private void getMySubscribeList() {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				Object object = null;
				try {
					String responseBody = StudyApi.getMysubscribeList(aContext,
							page, PAGESIZE, "", null);
					object = HttpManager.jsonParse(responseBody,
							SubscibeResponse.class);

				} catch (AppException e) {
					object = e;
				}
				return object;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Stops the pull-up indicator whether the request succeeded or failed.
				refreshListView.onRefreshComplete();
				if (result instanceof AppException) {
					AppException.makeToast(aContext, (AppException) result);
					// On failure of the first page the content stays hidden. On a later page the
					// counter rolls back, e.g. a failed page 3 leaves page at 2, so the next
					// pull-up asks for page 3 again.
					if (page == 1)
						rlContent.setVisibility(View.GONE);
					if (page > 1)
						page--;
				} else {
					loadingView.setVisibility(View.GONE);
					rlContent.setVisibility(View.VISIBLE);
					SubscibeResponse response = (SubscibeResponse) result;
					ArrayList<AppInfo> appList = response.getItems();
					if (appList != null && appList.size() > 0) {

						// Both calls are needed: appendToList feeds the visible rows, while
						// setAppInfoList feeds the parallel lists the search filter reads.
						adapter.appendToList(appList);
						adapter.setAppInfoList(appList);
						adapter.notifyDataSetChanged();
					} else {
						// An empty page with a nonzero total means paging ran past the end; an
						// empty result with total 0 shows no message.
						if (response.getTotal() != 0)
							UIUtil.showToast(aContext, "没有更多的数据");
					}

				}

			}

		}.execute();
	}

	/**
	 * Description: Adapter
	 */
	private class SubscibeAdapter extends WrapBaseAdapter<AppInfo> implements
			Filterable {
		private Context context;
		private LayoutInflater inflater;
		/**
		 * allApp and the three name lists below are index-aligned: entry i of each describes the
		 * same AppInfo. setAppInfoList and unSubscribe keep them the same length, and
		 * performFiltering depends on this.
		 */
		private List<AppInfo> allApp;
		private DisplayImageOptions options;
		private ArrayList<String> appNameList;
		private ArrayList<String> appNamePinyinList;
		private ArrayList<String> appNameheaderCharList;


		public SubscibeAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.allApp = new ArrayList<AppInfo>();
			this.appNameList = new ArrayList<String>();
			this.appNamePinyinList = new ArrayList<String>();
			this.appNameheaderCharList = new ArrayList<String>();
			this.options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc()
					.showImageOnFail(R.drawable.default_image)
					.showStubImage(R.drawable.default_image)
					.showImageForEmptyUri(R.drawable.default_image)
					.displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(
							context, 30))).build();
		}

		/**
		 * For each app, a missing name is stored as an empty string, and its pinyin initials and
		 * full pinyin are computed once here so filtering does no conversion per keystroke.
		 */
		public void setAppInfoList(List<AppInfo> appInfos) {
			for (AppInfo appInfo : appInfos) {
				allApp.add(appInfo);
				String s = StringUtil.isEmpty(appInfo.getName()) ? ""
						: appInfo.getName();
				appNameList.add(s);
				appNameheaderCharList.add(PingYinUtil.getPinYinHeadChar(s));
				appNamePinyinList.add(PingYinUtil.getPingYin(s));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = inflater.inflate(R.layout.my_subscibe_ls_item,
						null);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.my_subscibe_item_iv_icon);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.my_subscibe_item_tv_name);
				holder.tvFee = (TextView) convertView
						.findViewById(R.id.my_subscibe_item_tv_fee);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.my_subscibe_item_tv_time);
				holder.btnUnSubscibe = (Button) convertView
						.findViewById(R.id.my_subscibe_item_btn_unsubscribe);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			AppInfo info = (AppInfo) getItem(position);
			if (info != null) {
				imageLoader.displayImage(info.getIcon(),
						holder.ivIcon, ImageUtil.getAvatarDisplayImageOptions());
				
				// A null or empty name shows a placeholder label instead of a blank row.
				if (info.getName() != null && !"".equals(info.getName())) {
					holder.tvName.setText(info.getName());
				} else {
					holder.tvName.setText("未命名");
				}
				// isCharge 0 means a free app and shows the free label; any other value shows the
				// fee text.
				if (info.getIsCharge() == 0) {
					holder.tvFee.setText("免费");
				} else {
					holder.tvFee.setText(info.getFee());
				}
				// odStatus 2 allows unsubscribing; 3 means an unsubscription is pending, so the
				// button is disabled.
				if (info.getOdStatus() == 2) {
					holder.btnUnSubscibe.setEnabled(true);
					holder.btnUnSubscibe.setText("退订");
				} else if (info.getOdStatus() == 3) {
					holder.btnUnSubscibe.setEnabled(false);
					holder.btnUnSubscibe.setText("退订中");
				}
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvTime.setText(info.getOrderDate());
				// The AppInfo is stored on the button so the click handler acts on the row's
				// current item even after the view is recycled.
				holder.btnUnSubscibe.setTag(info);
				holder.btnUnSubscibe.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppInfo appInfo = (AppInfo) v.getTag();
						unSubscribePrompt(appInfo);
					}
				});
			}
			return convertView;
		}

		/**
		 * 描述：退订提示
		 *
		 * @param appInfo the app info
		 */
		private void unSubscribePrompt(final AppInfo appInfo) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("是否要退订？");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					unSubscribe(appInfo);
				}
			});
			builder.create().show();
		}

		/**
		 * 描述：退订
		 *
		 * @param appInfo the app info
		 */
		private void unSubscribe(final AppInfo appInfo) {
			new AsyncTask<Void, Void, Object>() {
				@Override
				protected Object doInBackground(Void... params) {
					Object object = null;
					try {
						String responeBody = StudyApi.unSubscribe(context,
								appInfo.getId());
						object = HttpManager.jsonParse(responeBody,
								BaseResponse.class);

					} catch (AppException e) {
						object = e;
					}
					return object;
				}

				@Override
				protected void onPostExecute(Object result) {
					if (result instanceof AppException) {
						AppException.makeToast(aContext, (AppException) result);
					} else {
						BaseResponse response = (BaseResponse) result;
						UIUtil.showToast(aContext, response.getResultMsg());
						// A charged app is not removed; it is switched to status 3, which redraws
						// its button as disabled and pending. A free app is removed at once and
						// flags the change for the caller.
						if (appInfo.getIsCharge() == 1) {
							appInfo.setOdStatus(3);
						} else {
							subscribe = true;
							getList().remove(appInfo);
							// The entry is looked up in allApp, and the same index is removed from
							// every parallel list so they stay aligned for the filter.
							int index = allApp.indexOf(appInfo);
							if (index >= 0) {
								allApp.remove(index);
								appNameList.remove(index);
								appNamePinyinList.remove(index);
								appNameheaderCharList.remove(index);
							}
						}
						notifyDataSetChanged();
					}
				}

			}.execute();
		}

		@Override
		public Filter getFilter() {
			return new Filter() {

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// Replaces the visible rows with the filter result, so after an
					// unsubscribe-driven removal the shown list is rebuilt from allApp.
					getList().clear();
					List<AppInfo> infoList = (List<AppInfo>) results.values;
					for (AppInfo appInfo : infoList) {
					}
					appendToList(infoList);
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// The constraint is lowercased and trimmed, then each app is kept if its
					// initials, pinyin or name contains it. For example, "ab" keeps an app whose
					// initials string contains "ab".
					if (constraint != null && constraint.length() != 0) {
						String prefixString = constraint.toString().toLowerCase().trim();

						final int count = allApp.size();
						final ArrayList<AppInfo> showAppInfo = new ArrayList<AppInfo>();
						for (int i = 0; i < count; i++) {
							String headerChar = appNameheaderCharList.get(i);
							String pinyin = appNamePinyinList.get(i);
							String name = appNameList.get(i);
							AppInfo appInfo = allApp.get(i);
							if (headerChar.contains(prefixString)
									|| pinyin.contains(prefixString)
									|| name.contains(prefixString)) {
								showAppInfo.add(appInfo);
							}
						}
						results.values = showAppInfo;
						results.count = showAppInfo.size();
					} else {
						// An empty or null constraint returns every loaded app.
						results.values = allApp;
						results.count = allApp.size();
					}
					return results;
				}
			};
		}

	}

	private static class HolderView {
		ImageView ivIcon;
		TextView tvName;
		TextView tvFee;
		TextView tvTime;
		Button btnUnSubscibe;
	}
	
	private static final String PC_SHOW = "该产品暂不支持手机端服务，请通过电脑登录www.school-portal.example 和教育平台使用";

	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UIUtil.dismissProgressDialog();
			// Any message dismisses the progress dialog first; what 0 also shows a timeout toast,
			// while what 1 does nothing more.
			switch (msg.what) {
			case 1:
				break;
			case 0:
				UIUtil.showToast(aContext, "请求超时");
				break;
			}
		}
	};
}
