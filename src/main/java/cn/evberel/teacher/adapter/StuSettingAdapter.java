/*
 * Lists students with a name label and a checkbox whose state lives in each JSONObject's "checked"
 * field. getView recycles rows through a ViewHolder tag and binds the checkbox from the object. It
 * also attaches a listener that writes every toggle back into the object at the checkbox's tagged
 * position, so the caller's list holds the current selection.
 */
package cn.evberel.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.teacher.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class StuSettingAdapter extends android.widget.BaseAdapter {

	private List<JSONObject> list;
	private Context context;
	private LayoutInflater inflater;
	
	public StuSettingAdapter(Context context, List<JSONObject> list) {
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
		
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_users, parent, false);
        }
		ViewHolder holder = (ViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
	        holder.username = (TextView)convertView.findViewById(R.id.username);
	        holder.uId = (CheckBox)convertView.findViewById(R.id.uId);
	        holder.list_item_layout = (LinearLayout)convertView.findViewById(R.id.list_item_layout);
            convertView.setTag(holder);
        }
		// the checkbox tag holds the row position read by the listener, so it must follow recycled rows
		holder.uId.setTag(position);
		
		JSONObject json = (JSONObject)getItem(position);
		
		if (json != null) {
	        String name = null;
			try {
				name = json.getString("name");
			} catch (JSONException e) {
			}
	        holder.username.setText("姓名：" + name);
	        
	        // setChecked runs before the new listener is attached, so it may fire the listener
	        // left from the row's previous binding. Because the tag already holds this position,
	        // that call only writes this item's own checked value back. For example, a row moved
	        // from position 2 to 7 writes item 7's value into item 7.
	        boolean ischecked = json.optBoolean("checked");
	        holder.uId.setChecked(ischecked);
	        holder.uId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						// The position comes from the tag at toggle time rather than from the
						// captured parameter, so the listener follows the row's current binding.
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
        TextView username;
        CheckBox uId;
        LinearLayout list_item_layout;
    } 
}
