/*
 * Lists students' preview progress: avatar, real name, start time, items done out of the total,
 * and subjective and objective correct rates. Rows are recycled through a ViewHolder kept as the
 * view tag. Each JSON field is read in its own try, so a missing key affects only its own value.
 */
package cn.evberel.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.teacher.R;
import cn.evberel.teacher.chat.utils.UserUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewStusAdapter extends BaseAdapter {

	private List<JSONObject> list = new ArrayList<JSONObject>();
	private LayoutInflater inflater;
	private Context context;
	
	public PreviewStusAdapter(Context context, List<JSONObject> list) {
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
            convertView = inflater.inflate(R.layout.row_previewstu, parent, false);
        }
		// A freshly inflated row has no tag, so its views are looked up and cached here exactly
		// once.
		ViewHolder holder = (ViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.starttime = (TextView)convertView.findViewById(R.id.starttime);
            holder.processlabel = (TextView)convertView.findViewById(R.id.processlabel);
            holder.previewcorrect = (TextView)convertView.findViewById(R.id.previewcorrect);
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
			// The username, which may be null, is passed with the avatar view to UserUtils.
			UserUtils.setUserAvatar(getContext(), username, holder.avatar);
					
            String name = null;
			try {
				name = json.getString("usertruename");
			} catch (JSONException e) {
			}
            holder.name.setText(name);
            
            String starttime = null;
			try {
				starttime = json.getString("starttime");
			} catch (JSONException e) {
			}
            holder.starttime.setText(starttime);
            
            // The progress label puts lessonitemStutotal over lessonitemtotal, so 4 and 10 give
            // "4/10". getString coerces numbers to text, and a missing key leaves its value null.
            String lessonitemtotal = null, lessonitemStutotal = null;
			try {
				lessonitemtotal = json.getString("lessonitemtotal");
			} catch (JSONException e1) {
			}
			try {
				lessonitemStutotal = json.getString("lessonitemStutotal");
			} catch (JSONException e2) {
			}
			String processlabel = "进度：" + lessonitemStutotal + "/" + lessonitemtotal;
            holder.processlabel.setText(processlabel);
            
            // Both rates start at 0, so a missing or non-numeric field is displayed as 0%.
            double stucorrect1 = 0, stucorrect2=0;
			try {
				stucorrect1 = json.getDouble("stucorrect1");
			} catch (JSONException e1) {
			}
			try {
				stucorrect2 = json.getDouble("stucorrect2");
			} catch (JSONException e2) {
			}
			NumberFormat nf = NumberFormat.getPercentInstance();
			// Allowing one fraction digit makes 0.8567 print as 85.7% and 0.5 as 50%, since
			// trailing zeros are dropped.
			nf.setMaximumFractionDigits(1); 
			// stucorrect1 is labelled subjective and stucorrect2 objective, in that order.
			String previewcorrect = "正确率："+nf.format(stucorrect1)+"（主观）"+ nf.format(stucorrect2)  +"（客观）";
            holder.previewcorrect.setText(previewcorrect);
		}
		return convertView;
	}

	class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView starttime;
        TextView processlabel;
        TextView previewcorrect;
        LinearLayout list_item_layout;
    }
}
