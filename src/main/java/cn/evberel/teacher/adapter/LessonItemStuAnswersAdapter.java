/*
 * Supplies one pager fragment per ItemBase in the list, built by ItemFragmentManager from the
 * item, its position and the fixed argument 2. As a FragmentStatePagerAdapter it creates fragments
 * on demand and lets off-screen ones be destroyed with their state saved.
 */
package cn.evberel.teacher.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.evberel.comm.fragment2.ItemFragmentManager;
import cn.evberel.comm.model.ItemBase;

import com.umeng.common.message.Log;

import java.util.List;

public class LessonItemStuAnswersAdapter extends FragmentStatePagerAdapter {

	private Activity activity;
	private List<ItemBase> list;
	
	public LessonItemStuAnswersAdapter(FragmentManager fm,
			List<ItemBase> list, Activity activity) {
		super(fm);
		this.list = list;
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = null;
		// Any exception while building the fragment is logged with its message, and null is
		// returned.
		try {
			f = ItemFragmentManager.getItemFragment(list.get(position), position, 2);
		} catch (Exception e) {
			Log.e(LessonItemStuAnswersAdapter.class.getName(), e.getMessage());
		}
		return f;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
}
