/*
 * Pages through a given list of fragments, one per page in list order; FragmentPagerAdapter keeps
 * the fragments it has created in its FragmentManager.
 */
package cn.teltaren.xxt.ui.nav.magazine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 杂志页面的Fragment翻页适配器：每页是列表中的一个Fragment
 */
public class QTMagazineFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentList;

	public QTMagazineFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.fragmentList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so getItem is then never asked for one.
		return fragmentList == null ? 0 : fragmentList.size();
	}
}
