/*
 * Shows group members as avatar tiles, each with a delete mark, and passes avatar taps to a
 * Handler. getView fills name and avatar from each GroupMember, and the member's mode decides the
 * tap: mode 3 sends an empty message with what 1, mode 2 sends what 2 with the row position in
 * arg1, and other modes do nothing. The delete mark appears only on mode 2 members, and only after
 * setIsMaster(true).
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.GroupMember;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * @category xxt 群组成员适配器
 */
public class GroupInfoAdapter extends WrapBaseAdapter<GroupMember> {

    private Activity mActivity;
    private Context mContext;
    private Handler mHandler;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private RelativeLayout.LayoutParams relativeParams;
    /**
     * False by default, so delete marks stay hidden until setIsMaster(true) is called.
     */
    private boolean isMaster = false;

    public GroupInfoAdapter(Context context, Activity ac, Handler handler) {
        super();
        this.mHandler = handler;
        this.mContext = context;
        this.mActivity = ac;
        inflater = LayoutInflater.from(context);
        options = ImageUtil.getAvatarDisplayImageOptions();
    }

    /**
     * Read in getView, so rows already shown change only after the list binds them again.
     */
    public void setIsMaster(boolean bool) {
        isMaster = bool;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.groupinfo_item, null);
            holder = new ViewHolder();

            holder.groupinfo_delete = (ImageView) convertView.findViewById(R.id.groupinfo_delete);
            holder.groupmember_avatar = (ImageView) convertView.findViewById(R.id.groupmember_avatar);
            holder.groupmember_name = (TextView) convertView.findViewById(R.id.groupmember_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GroupMember object = getItem(position);
        holder.groupmember_name.setText(object.getcontactName());
        // imageLoader is not declared here and comes from the superclass; the avatar display
        // options were set in the constructor.
        imageLoader.displayImage(object.getavatarThumb(), holder.groupmember_avatar, options);
        holder.groupmember_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (object.getmode() == 3) {
                    mHandler.sendEmptyMessage(1);
                } else if (object.getmode() == 2) {
                    Message msg = new Message();
                    msg.what = 2;
                    // position is final so the listener can capture it; the receiver gets the row
                    // index, for example arg1 4 for the fifth member.
                    msg.arg1 = position;
                    mHandler.sendMessage(msg);
                }
            }
        });

        // Example: a master sees the mark on a mode 2 member; the same member seen by a
        // non-master, or a mode 3 member seen by a master, has the mark set to GONE.
        if ((isMaster && object.getmode() == 2)) {
            holder.groupinfo_delete.setVisibility(View.VISIBLE);
        } else {
            holder.groupinfo_delete.setVisibility(View.GONE);
        }

        return convertView;
    }

    public final class ViewHolder {
        ImageView groupinfo_delete;
        ImageView groupmember_avatar;
        TextView groupmember_name;
    }

}
