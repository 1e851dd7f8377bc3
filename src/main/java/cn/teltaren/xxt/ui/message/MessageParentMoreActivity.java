/*
 * Shows a grid of message categories read from a per-user JSON file and lets the user keep up to
 * three of them checked. loadData reads the file after a 500 ms delay and turns it into NewMessage
 * objects, using ClassDeserializer to turn stored class names back into Class objects. It also
 * copies the checked entries into checkedMsg and into a snapshot, oldCheckedMsg. Long-presses and
 * the adapter's check icon change the checked flag on those same objects, which newMessages also
 * holds. On back, onBackPressed can write newMessages back to the same file through
 * ClassSerializer and return MORE_RESULT_CODE.
 */
package cn.teltaren.xxt.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.WrapBaseAdapter;
import cn.teltaren.xxt.db.bean.NewMessage;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.ParentHelper;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.nav.exam.ExamListActivity;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.FileUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageParentMoreActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,View.OnClickListener{
	private ImageView ivBack;
	private ImageView ivRefresh;
	private Animation mRotateAnimation;
	private TextView tvHint;
	private GridView gridView;
	private MessageMoreAdapter adapter;
	/**
	 * Current selection, capped at three by onItemLongClick; oldCheckedMsg is the selection as
	 * loaded, kept for isEquals.
	 */
	private List<NewMessage> checkedMsg;
	private List<NewMessage> oldCheckedMsg;
	/** 旋转动画执行时间(毫秒) */
	private static final int ROTATION_ANIMATION_DURATION = 1200;
	
	public static final int MORE_REQUEST_CODE=101;
	/**
	 * Set as the result only when onBackPressed saves the list.
	 */
	public static final int MORE_RESULT_CODE=100;
	private List<NewMessage> newMessages;
	/**
	 * Becomes true once an item has opened another screen, and then forces a save on back even if
	 * the selection is unchanged.
	 */
	private boolean isItemClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_parent_more_activity);
		initView();
		initAnimation();
		loadData();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.message_more_iv_back);
		ivRefresh = (ImageView) findViewById(R.id.message_more_iv_refresh);
		tvHint = (TextView) findViewById(R.id.message_more_tv_hint);
		gridView = (GridView) findViewById(R.id.message_more_grid);
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		adapter = new MessageMoreAdapter(this);
		gridView.setAdapter(adapter);
		ivBack.setOnClickListener(this);
		ivRefresh.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}
	
	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		// Two full turns about the icon's centre per 1200 ms cycle, restarted forever (repeat
		// count -1), until loadData clears it.
		mRotateAnimation = new RotateAnimation(0.0f, 720.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);// 1200ms
		mRotateAnimation.setRepeatCount(-1);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
	}
	
	/**
	 * 加载本地数据
	 */
	private void loadData(){
		ivRefresh.startAnimation(mRotateAnimation);
		tvHint.setVisibility(View.GONE);
		// The Handler belongs to the main thread, so the file read, parsing and view updates all
		// run there after the 500 ms delay.
		new Handler().postDelayed(new Runnable() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void run() {
				// The file name is the user id, "_" and MessageParentActivity.FILE_NAME, the same
				// path onBackPressed writes, so each user has a separate list.
				String json = (String)FileUtil.objectFromFilePath(MessageParentMoreActivity.this, currentRole.getUserId()+"_"+MessageParentActivity.FILE_NAME);
				Gson gson = new GsonBuilder().registerTypeAdapter(Class.class, new ClassDeserializer()).create();
				List<NewMessage> msgs = gson.fromJson(json, new TypeToken<List<NewMessage>>(){}.getType());
				
				ivRefresh.clearAnimation();
				newMessages = msgs;
				
				checkedMsg = new ArrayList<NewMessage>();
				oldCheckedMsg = new ArrayList<NewMessage>();
				for (NewMessage newMessage : msgs) {
					if(newMessage.isChecked()){
						checkedMsg.add(newMessage);
					}
				}
				// The snapshot holds the same object references, so isEquals compares which items
				// are picked, not their flags.
				oldCheckedMsg.addAll(checkedMsg);
				tvHint.setVisibility(View.VISIBLE);
				// appendToList adds to what the adapter holds, which is why the refresh button
				// clears the adapter before calling loadData.
				adapter.appendToList(newMessages);
				adapter.notifyDataSetChanged();
			}
		},500L);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_more_iv_back:
			onBackPressed();
			break;
		case R.id.message_more_iv_refresh:
			adapter.clear();
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only roles whose role code contains "YingYongV2" can open a category; all others get the
		// permission toast.
		if(!TextUtils.isEmpty(currentRole.getRoleCode())&&currentRole.getRoleCode().contains("YingYongV2")){
			NewMessage msg = adapter.getItem(position);
			// The exam branch opens with an empty Bundle and neither clears the unread count nor
			// sets isItemClick.
			if(msg.getCls().equals(ExamListActivity.class)){
				IntentUtil.startActivity(aContext, ExamListActivity.class, new Bundle());
			}else{
				Intent intent = new Intent(getApplicationContext(),msg.getCls());
				startActivity(intent);
				// Resets this category's unread count to 0 and redraws, so its badge disappears
				// from the grid.
				ParentHelper.setMsgUnReadNumByCmd(aContext, msg.getCmd(), 0);
				adapter.notifyDataSetChanged();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				isItemClick = true;
			}
		}else{
			UIUtil.showToast(aContext, aContext.getString(R.string.role_permission_hint_txt));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		NewMessage message = adapter.getItem(position);
		if(message.isChecked()){
			message.setChecked(false);
			checkedMsg.remove(message);
		}else{
			// Example: with A, B and C checked, long-pressing D shows the toast and changes
			// nothing; long-pressing C first unchecks it, leaving two, and then D can be added.
			if(checkedMsg.size()==3){
				UIUtil.showToast(this,"至多选择3个,请删除选中的某一个");
				return true;
			}else{
				message.setChecked(true);
				checkedMsg.add(message);
			}
		}
		adapter.notifyDataSetChanged();
		// Returning true consumes the long-press, so onItemClick does not also fire.
		return true;
	}
	
	@Override
	public void onBackPressed() {
		//当选择的内容没有改变或者选或删除的数量不为3时，直接退出
		if(checkedMsg!=null&&((!isEquals()&&checkedMsg.size()==3)||isItemClick)){
			Gson gson = new GsonBuilder().registerTypeAdapter(Class.class, new ClassSerializer()).create();
			String json = gson.toJson(newMessages);
			FileUtil.saveFileByPath(this, currentRole.getUserId()+"_"+MessageParentActivity.FILE_NAME, json);
			setResult(MORE_RESULT_CODE);
		}
		super.onBackPressed();
	}
	
	/**
	 * 当选择的内容没有更改的前提下
	 * @return
	 */
	private boolean isEquals(){
		// Returns true only if every current pick was in the snapshot; an empty checkedMsg returns
		// false. Example: old A, B, C and current A, B gives true.
		boolean isFlag = false;
		for (NewMessage msg : checkedMsg) {
			isFlag = oldCheckedMsg.contains(msg);
			if(!isFlag){
				break;
			}
		}
		return isFlag;
	}
	
	/**
	 * 消息列表更多按钮适配器
	 */
	private class MessageMoreAdapter extends WrapBaseAdapter<NewMessage>{
        private Context context;
        public MessageMoreAdapter(Context c){
        	context = c;
        }
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Rows are recycled: a new row inflates the layout and keeps its views in a HolderView
			// tag, and a reused row takes them back from the tag.
			if(convertView==null){
				holder = new HolderView();
				convertView = LayoutInflater.from(context).inflate(R.layout.message_parent_more_grid_item, null);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.message_more_item_iv_icon);
				holder.ivChecked = (ImageView) convertView.findViewById(R.id.message_more_item_ck_checked);
				holder.tvName = (TextView) convertView.findViewById(R.id.message_more_item_tv_name);
				holder.tvCount = (TextView) convertView.findViewById(R.id.message_more_item_tv_count);
				convertView.setTag(holder);
			}else{
			    holder = (HolderView) convertView.getTag();
			}
			NewMessage msg = getItem(position);
			if (msg != null) {
				holder.ivIcon.setImageResource(BitmapUtil.getDrawableIndentifier(context, msg.getIconName()));
				holder.tvName.setText(msg.getMsgName());
				// The tag carries the row's current item, so a recycled icon's listener acts on
				// the right NewMessage.
				holder.ivChecked.setTag(msg);
				// Tapping the check icon can only uncheck; checking is done by long-press.
				holder.ivChecked.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NewMessage message = (NewMessage) v.getTag();
						if(message.isChecked()){
							message.setChecked(false);
							checkedMsg.remove(message);
							notifyDataSetChanged();
						}
					}
				});
				// A checked item shows the check icon in place of the unread badge.
				if(msg.isChecked()){
					holder.tvCount.setVisibility(View.GONE);
					holder.ivChecked.setVisibility(View.VISIBLE);
					holder.ivChecked.setBackgroundResource(R.drawable.choose_checked);
				}else{
					int unRead = ParentHelper.getMsgUnReadNumByCmd(context, msg.getCmd());
					if(unRead>0){
						holder.tvCount.setVisibility(View.VISIBLE);
						// Example: 7 unread shows "7"; 150 shows "99+".
						holder.tvCount.setText(String.valueOf((unRead>99?"99+":unRead)));
					}else{
						holder.tvCount.setVisibility(View.GONE);
					}
					holder.ivChecked.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
	
	private static class HolderView{
		ImageView ivIcon;
		ImageView ivChecked;
		TextView tvName;
		TextView tvCount;
	}
	
	/**
	 * Class.forName turns a stored name back into a Class; an unknown name prints the trace and
	 * returns null.
	 */
	public static class ClassDeserializer implements JsonDeserializer<Class<?>> {
		@Override
		public Class<?> deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			try {
				return Class.forName(json.getAsJsonPrimitive().getAsString());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	public static class ClassSerializer implements JsonSerializer<Class<?>> {
		@Override
		public JsonElement serialize(Class<?> src, Type typeOfSrc,
				JsonSerializationContext context) {
			// getName gives the fully qualified name that ClassDeserializer passes to
			// Class.forName.
			return new JsonPrimitive(src.getName());
		}

	}
}
