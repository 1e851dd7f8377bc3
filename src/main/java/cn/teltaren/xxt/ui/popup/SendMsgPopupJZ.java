/*
 * Full-window menu with a group-chat entry and an add_cdt entry, gated by the current role from
 * BaseActivity. The role code must contain "QunLiaoCtdV2" for either entry to open anything;
 * otherwise a permission toast is shown. Whatever the outcome, a click or an outside touch closes
 * the popup.
 */
package cn.teltaren.xxt.ui.popup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.contacts.CTDDialListActivity;
import cn.teltaren.xxt.ui.ctd.ZJOpenCTDPhoneActivity;
import cn.teltaren.xxt.ui.message.GroupChatActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

public class SendMsgPopupJZ extends BaseActivity implements View.OnClickListener {
    private ImageView add_group, add_cdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_send_msg_jz);

        WindowManager.LayoutParams lay = this.getWindow().getAttributes();
        lay.height = WindowManager.LayoutParams.MATCH_PARENT;
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;
        add_group = (ImageView) findViewById(R.id.add_group);
        add_cdt = (ImageView) findViewById(R.id.add_cdt);


        add_group.setOnClickListener(this);
        add_cdt.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // isEmpty runs first, so a null role code never reaches contains. For example, a code of
        // "" or "ABC" shows the toast, while any code containing "QunLiaoCtdV2" as a substring
        // passes for both buttons.
        if (TextUtils.isEmpty(currentRole.getRoleCode()) || !currentRole.getRoleCode().contains("QunLiaoCtdV2")) {
            UIUtil.showToast(aContext,aContext.getString(R.string.role_permission_hint_txt));
        } else {
            switch (v.getId()) {
                case R.id.add_group:
                    IntentUtil.startActivity(aContext, GroupChatActivity.class);
                    break;
                case R.id.add_cdt:
                    // A ctdEnable of 0 opens the ZJOpenCTDPhone screen. Any other value, including
                    // negatives, opens the CTD dial list.
                    if (currentRole.getCtdEnable() == 0) {
                        IntentUtil.startActivity(aContext, ZJOpenCTDPhoneActivity.class);
                    } else {
                        IntentUtil.startActivity(aContext, CTDDialListActivity.class);
                    }
                    break;

                default:
                    break;
            }
        }

        // This also runs after the toast, so a denied click still dismisses the menu.
        finish();
    }
}
