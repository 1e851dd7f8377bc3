/*
 * Lists every stored role and switches the app to the one tapped. The choice becomes the current
 * role on AppContext, the skin follows the role's user type, and the main framework screen is
 * restarted in a fresh task. The activity registers itself with AppManager in onCreate and removes
 * itself in onDestroy.
 */
package cn.teltaren.xxt.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.adapter.RoleAdapter;
import cn.teltaren.xxt.config.SkinEnum;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.List;

/**
 * 选择角色，专用于切换角色
 */
public class ChooseRoleActivity extends Activity{
	private Activity aContext;
	private AppContext appContext;
	private ImageView btnBack;
	private ListView roleListView;
	private RoleAdapter roleAdapter;
	private List<Role> roleList;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		//加入activity管理器，以便管理
		AppManager.addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_choose_role_activity);
		aContext = this;
		appContext = (AppContext) getApplicationContext();
		initView();
		initRoles();
	}
	
	private void initView(){
		btnBack = (ImageView)this.findViewById(R.id.btn_Back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseRoleActivity.this.finish();
			}
		});
		roleListView = (ListView)this.findViewById(R.id.role_listview);
		roleAdapter = new RoleAdapter(aContext);
		roleListView.setAdapter(roleAdapter);
		roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Role role = roleAdapter.getItem(position);
				changeRole(role);
				// userType 1 selects the teacher skin; every other user type gets the parent skin.
				if (role.getUserType() == 1)
				{
					 appContext.setSkin(SkinEnum.TEACHER_BLUE);					
				}
				else {
					 appContext.setSkin(SkinEnum.PARENT_PURPLE);					
				}
			UIUtil.showToast(ChooseRoleActivity.this, "您已成功切换角色，当前角色为"+role.getUserName());	
				Intent intent= new Intent(aContext,MainFrameworkActivity.class);		
				// NEW_TASK together with CLEAR_TASK drops every activity in the current task
				// before the main screen starts, so no screen built for the previous role stays on
				// the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				ChooseRoleActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				ChooseRoleActivity.this.finish();
			}
		});
	}
	
	/**
	 * 加载角色列表
	 */
	private void initRoles(){
		RoleDao roleDao = new RoleDao(aContext);
		// The whole role table is appended to the adapter once; this screen never reloads it.
		roleList = roleDao.queryAllRoles();
		roleAdapter.appendToList(roleList);
		roleAdapter.notifyDataSetChanged();
	}
	
	private void changeRole(Role role){
		// Fetches the application context again rather than using the field; both refer to the
		// same AppContext object.
		AppContext appContext = (AppContext)getApplicationContext();
		appContext.setCurrentRole(role);
	}
	
	@Override
	protected void onDestroy() {
		//将activity从list中抹除
		AppManager.removeActivity(this);
		super.onDestroy();
	}
}
