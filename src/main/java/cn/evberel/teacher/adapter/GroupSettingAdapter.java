/*
 * Lists groups for a ListView, one row per JSONObject in the caller's list. getView inflates a new
 * row or reuses a recycled one, caches its child views in a ViewHolder stored as the view tag, and
 * fills in the group name. It then fills a JSON-array string of member names read from the
 * object's "stus" array. The list is held by reference, so the caller's edits show once the
 * adapter is told the data changed.
 */
package cn.evberel.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.teacher.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class GroupSettingAdapter extends android.widget.BaseAdapter {

	private List<JSONObject> list;
	private Context context;
	private LayoutInflater inflater;
	
	public GroupSettingAdapter(Context context, List<JSONObject> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	public Context getContext() {
        return context;
    }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		JSONObject object = null;
		try {
			object = list.get(position);
		} catch (IndexOutOfBoundsException e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row already carries its ViewHolder tag, so findViewById runs only once for
		// each inflated row.
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_groupsetting, parent, false);
        }
		ViewHolder holder = (ViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.groupname = (TextView)convertView.findViewById(R.id.groupname);
            holder.groupmembers = (TextView)convertView.findViewById(R.id.groupmembers);
            holder.list_item_layout = (LinearLayout)convertView.findViewById(R.id.list_item_layout);
            convertView.setTag(holder);
        }
		
		JSONObject json = (JSONObject)getItem(position);
		
		if (json != null) {
            String groupname = null;
			try {
				// getString throws when the key is missing, and the empty catch leaves groupname
				// null.
				groupname = json.getString("groupname");
			} catch (JSONException e) {
			}
            holder.groupname.setText(groupname + " :");
            
            // Builds a new array of names only, so stus [{"name":"Ann"},{"name":"Bo"}] shows as
            // ["Ann","Bo"]. Entries in stus that are not objects are skipped.
            JSONArray stus_names = new JSONArray();
            JSONArray stus = json.optJSONArray("stus");
            if (stus != null) {
            	for (int i=0; i<stus.length(); i++) {
            		JSONObject obj = stus.optJSONObject(i);
            		if (obj != null) {
            			String name = obj.optString("name");
            			if (name != null) {
            				stus_names.put(name);
            			}
            		}
            	}
            }
            
            holder.groupmembers.setText(stus_names.toString());
		}
		
		return convertView;
	}

	class ViewHolder {
        TextView groupname;
        TextView groupmembers;
        LinearLayout list_item_layout;
    }
}
