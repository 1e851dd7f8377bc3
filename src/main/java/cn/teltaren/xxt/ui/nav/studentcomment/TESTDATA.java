/*
 * Maps a comment rank from 1 to 5 to the matching level icon on an ImageView, and uses the level3
 * icon for any other value; these are the same drawables SubmitCommentActivity pairs with rank
 * values.
 */
package cn.teltaren.xxt.ui.nav.studentcomment;

import android.widget.ImageView;

import cn.teltaren.xxt.jiezhangjz.R;

public class TESTDATA {

	// 设置评级图标
	public static void setRankIco(ImageView ico, int rank) {
		switch (rank) {
		case 1:
			ico.setImageResource(R.drawable.level1);
			break;
		case 2:
			ico.setImageResource(R.drawable.level2);
			break;
		case 3:
			ico.setImageResource(R.drawable.level3);
			break;
		case 4:
			ico.setImageResource(R.drawable.level4);
			break;
		case 5:
			ico.setImageResource(R.drawable.level5);
			break;
		default:
			ico.setImageResource(R.drawable.level3);
			break;
		}
	}
}
