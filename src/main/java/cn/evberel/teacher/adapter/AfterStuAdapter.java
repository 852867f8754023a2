/*
 * Feeds a fragment pager with one fragment per ItemBase in the list, each built by
 * ItemFragmentManager from the item, its position and the fixed value 23.
 */
package cn.evberel.teacher.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.evberel.comm.fragment.ItemFragmentManager;
import cn.evberel.comm.model.ItemBase;

import com.umeng.common.message.Log;

import java.util.List;

public class AfterStuAdapter extends FragmentStatePagerAdapter{
	
	private List<ItemBase> list;
	private Activity activity;
	public AfterStuAdapter(FragmentManager fm, List<ItemBase> list ,Activity activity) {
		super(fm);
		this.list=list;
		this.activity=activity;
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment f=null;
		// A failure while building the fragment is only logged, so getItem returns null for that
		// position instead of throwing.
		try {
			f = ItemFragmentManager.getItemFragment(list.get(position),position,23);
		} catch (Exception e) {
			Log.e(AfterStuAdapter.class.getName(),e.getMessage());
		}
		return f;
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so the count follows whatever the caller has put in it
		// since construction.
		return list.size();
	}
}
