/*
 * Holds one list row's icon, name, book, category and button views so they can be reused.
 */
package cn.teltaren.xxt.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * @ClassName: HolderView
 * @Description: ListView Item holder
 *
 */
class HolderView {
    public ImageView ivIcon;
    public TextView tvName;
    public TextView tvBook;
    public TextView tvCategory;
    public TextView btn;
}
