/*
 * Renders the lesson list. Each JSONObject row gets the user's avatar and real name, the catalog
 * name, a status label with matching colours, attendance, preview and homework counts, and the
 * start time. getView recycles rows through a ViewHolder tag. It reads each field with getString
 * inside its own try, so a missing key leaves only that value null. Status is derived from the
 * startingon and closed strings.
 */
package cn.evberel.teacher.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.teacher.R;
import cn.evberel.teacher.chat.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonsAdapter extends BaseAdapter {

	private List<JSONObject> list = new ArrayList<JSONObject>();
	private LayoutInflater inflater;
	private Context context;
	
	public LessonsAdapter(Context context, List<JSONObject> list) {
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
            convertView = inflater.inflate(R.layout.row_lessons, parent, false);
        }
		// Only a newly inflated row lacks the tag; its child views are found once and cached in
		// the holder.
		ViewHolder holder = (ViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.catalogtitle = (TextView)convertView.findViewById(R.id.catalogtitle);
            holder.startingon = (TextView)convertView.findViewById(R.id.startingon);
            holder.attendelabel = (TextView)convertView.findViewById(R.id.attendelabel);
            holder.prefinishedlabel = (TextView)convertView.findViewById(R.id.prefinishedlabel);
            holder.aftfinishedlabel = (TextView)convertView.findViewById(R.id.aftfinishedlabel);
            holder.starttime = (TextView)convertView.findViewById(R.id.starttime);
            holder.list_item_layout = (LinearLayout)convertView.findViewById(R.id.list_item_layout);
            convertView.setTag(holder);
        }
		
		JSONObject json = (JSONObject)getItem(position);
		
		if (json != null) {
			
			String username = null;
			try {
				username = json.getString("username");
			} catch (JSONException e) {
			}
			// The username, which may be null, is handed to UserUtils together with the avatar
			// view.
			UserUtils.setUserAvatar(getContext(), username, holder.avatar);
					
            String name = null;
			try {
				name = json.getString("usertruename");
			} catch (JSONException e) {
			}
            holder.name.setText(name);
            
            String catalogtitle = null;
			try {
				catalogtitle = json.getString("catalogname");
			} catch (JSONException e) {
			}
            holder.catalogtitle.setText(catalogtitle);
            
            // Both flags are read with getString, which coerces a numeric JSON 1 to the string "1"
            // for the comparisons below.
            String startingon = null, closed = null;
			try {
				startingon = json.getString("startingon");
			} catch (JSONException e1) {
			}
			try {
				closed = json.getString("closed");
			} catch (JSONException e2) {
			}
            // Status rules: startingon "1" with closed "0" marks the lesson live, in green on a
            // pink row. closed "1" marks it ended, in gray on white. Anything else, including
            // missing values, clears the label. The "1".equals form keeps null fields from
            // throwing.
            if ("1".equals(startingon) && "0".equals(closed)) {
            	holder.startingon.setText("正上课");
            	Resources r = getContext().getResources();
            	holder.startingon.setTextColor(r.getColor(R.color.main_green));
            	// Each branch sets the row background because the view may be a recycled row that
            	// was pink before.
            	convertView.setBackgroundResource(R.color.pink);
            } else if ("1".equals(closed)) {
            	holder.startingon.setText("已结束");
            	Resources r = getContext().getResources();
            	holder.startingon.setTextColor(r.getColor(R.color.gray_text));
            	convertView.setBackgroundColor(Color.WHITE);
            } else {
            	holder.startingon.setText("");
            	convertView.setBackgroundColor(Color.WHITE);
            }
            
            String stutotal = null, stuattended = null;
			try {
				stutotal = json.getString("stutotal");
			} catch (JSONException e1) {
			}
			try {
				stuattended = json.getString("stuattended");
			} catch (JSONException e2) {
			}
            // With stuattended 12 and stutotal 30 the attendance label ends in "12/30". The same
            // stutotal is the denominator for the preview and homework labels below.
            String attendelabel = "出席：" + stuattended + "/" + stutotal;
            holder.attendelabel.setText(attendelabel);
            
            String prefinishedcount = null;
			try {
				prefinishedcount = json.getString("prefinishedcount");
			} catch (JSONException e1) {
			}
			String prefinishedlabel = "预习：" + prefinishedcount + "/" + stutotal;
            holder.prefinishedlabel.setText(prefinishedlabel);
            
            String aftfinishedcount = null;
			try {
				aftfinishedcount = json.getString("aftfinishedcount");
			} catch (JSONException e1) {
			}
			String aftfinishedlabel = "作业：" + aftfinishedcount + "/" + stutotal;
            holder.aftfinishedlabel.setText(aftfinishedlabel);
            
            String starttime = null;
			try {
				starttime = json.getString("starttime");
			} catch (JSONException e) {
			}
            // starttime is shown as the raw string from the object.
            holder.starttime.setText(starttime);
		}
		return convertView;
	}

	class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView catalogtitle;
        TextView startingon;
        TextView attendelabel;
        TextView prefinishedlabel;
        TextView aftfinishedlabel;
        TextView starttime;
        LinearLayout list_item_layout;
    }
}
