/*
 * Builds the page fragment for one item by reflection, from a class name formed with the item's
 * typeId. The class needs a public constructor taking the int flag. The item, its position and the
 * flag go into the fragment's arguments. Any failure is logged and rethrown with a fixed message.
 */
package cn.evberel.comm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.evberel.comm.model.ItemBase;

import java.lang.reflect.Constructor;

public class ItemFragmentManager {
    /**
     * The class name is this prefix, then the item's typeId, then "Fragment". For typeId "T" that
     * gives cn.evberel.comm.fragment.ItemTFragment.
     */
    private static final String CLASS_ITEM = "cn.evberel.comm.fragment.Item";
    private static final String CLASS_FRAGMENT = "Fragment";
    public static Fragment getItemFragment(ItemBase item, int position, int flag)
             throws Exception{
        try {
            StringBuilder s = new StringBuilder();
            s.append(CLASS_ITEM);
            s.append(item.getTypeId());
            s.append(CLASS_FRAGMENT);
            Class<?> clz = Class.forName(s.toString());
            // getConstructor sees public constructors only, so a type without a public (int)
            // constructor fails here, as a missing class fails at forName.
            Constructor<?> c = clz.getConstructor(int.class);
            c.setAccessible(true);
            Fragment f = (Fragment)c.newInstance(flag);
            Bundle args = new Bundle();
            args.putSerializable("item", item);
            args.putInt("position", position);
            args.putInt("flag", flag);
            f.setArguments(args);
            return f;
        }catch (Exception e) {
            // String.valueOf turns a null message into "null".
            Log.e("试题类型解析类错误:", String.valueOf(e.getMessage()));
            throw new Exception("试题类型解析类错误");
        }
    }
}
