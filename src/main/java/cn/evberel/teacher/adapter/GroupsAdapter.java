/*
 * Renders a list of group JSONObjects as checkable rows. Each row's check state is kept inside its
 * own JSONObject under "checked", so the list itself holds the selection. getView reuses recycled
 * row views through a ViewHolder stored as the row's tag. The checkbox's own tag carries the
 * current position for its listener. The list is held by reference, so ticking a box changes the
 * caller's objects.
 */
package cn.evberel.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.teacher.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per group: a checkbox, the group name and the names of its members. Toggling the box
 * writes "checked" back into that group's JSONObject, which SelectGroupsActivity reads on submit.
 */
@SuppressLint("SimpleDateFormat")
public class GroupsAdapter extends android.widget.BaseAdapter {

	private List<JSONObject> list;
	private Context context;
	private LayoutInflater inflater;
	
	public GroupsAdapter(Context context, List<JSONObject> list) {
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
		// Returns null instead of throwing for a position outside the list.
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
		
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_groups, parent, false);
        }
		// A freshly inflated view has no tag yet, so a holder is built once per row view and
		// reused whenever that view is recycled.
		ViewHolder holder = (ViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.groupname = (TextView)convertView.findViewById(R.id.groupname);
            holder.groupmembers = (TextView)convertView.findViewById(R.id.groupmembers);
            holder.groupId = (CheckBox)convertView.findViewById(R.id.groupId);
            holder.list_item_layout = (LinearLayout)convertView.findViewById(R.id.list_item_layout);
            convertView.setTag(holder);
        }
		// the checkbox tag holds the row position read by the listener, so it must follow recycled rows
		holder.groupId.setTag(position);
		
		JSONObject json = (JSONObject)getItem(position);
		
		if (json != null) {
            String groupname = null;
			try {
				groupname = json.getString("groupname");
			} catch (JSONException e) {
			}
            holder.groupname.setText(groupname + " :");
            
            // Member names are collected into a JSONArray, so the row shows them as a JSON list
            // such as ["x","y"]. Entries that are not objects are skipped, and an object without a
            // name adds an empty string.
            JSONArray stus_names = new JSONArray();
            JSONArray stus = json.optJSONArray("stus");
            if (stus != null) {
            	for (int i=0; i<stus.length(); i++) {
            		JSONObject obj = stus.optJSONObject(i);
            		if (obj != null) {
            			stus_names.put(obj.optString("name"));
            		}
            	}
            }
            holder.groupmembers.setText(stus_names.toString());
            
            // The state is set while a recycled row's old listener is still attached. That
            // listener reads the tag, which already holds this position, so it writes this same
            // value into this row's object.
            holder.groupId.setChecked(json.optBoolean("checked"));
            holder.groupId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						// The position is read from the tag instead of being captured, so a
						// listener left on a recycled box updates the row the box shows now.
						int position = (Integer) buttonView.getTag();
						((JSONObject)getItem(position)).put("checked", isChecked);
					} catch (JSONException e) {
					}
				}
            });
		}
		
		return convertView;
	}

	class ViewHolder {
        TextView groupname;
        TextView groupmembers;
        CheckBox groupId;
        LinearLayout list_item_layout;
    }
}
