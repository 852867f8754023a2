/*
 * Lists candidate questions, each a JSONObject, with type, difficulty, a tag-free content preview
 * and a checkbox that mirrors the object's "checked" flag. getView builds a ViewHolder only when
 * it inflates a row; otherwise it takes the holder from the recycled view's tag. The "content"
 * field is itself a JSON string and is parsed again for each row.
 */
package cn.evberel.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.teacher.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonQuestionsAdapter extends BaseAdapter {

	private List<JSONObject> list = new ArrayList<JSONObject>();
	private LayoutInflater inflater;
	private Context context;
	
	public LessonQuestionsAdapter(Context context, List<JSONObject> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_sendlessonitems, parent, false);
            holder.stype = (TextView)convertView.findViewById(R.id.stype);
            holder.hard = (TextView)convertView.findViewById(R.id.hard);
            holder.qId = (CheckBox)convertView.findViewById(R.id.qId);
            holder.qId.setTag(position);
            holder.content = (TextView)convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        JSONObject json = (JSONObject)getItem(position);
        if (json != null) {
        	String stype = null;
			try {
				// A missing key leaves stype null, and the empty catch moves on to the next field.
				stype = json.getString("stype");
			} catch (JSONException e) {
			}
        	holder.stype.setText("题型：" + stype);
        	
        	String hard = null;
			try {
				hard = json.getString("hard");
			} catch (JSONException e) {
			}
        	holder.hard.setText("难度：" + hard);
        	
			try {
				// content is parsed as a JSON object and its tags are stripped non-greedily. An
				// empty result falls back to filename, and text past 70 characters is cut to 70
				// plus "...". If parsing fails, the content view's text is left as it was.
				JSONObject obj = new JSONObject(json.getString("content"));
				String html = obj.optString("content", "").replaceAll("\\<.*?>", "");
				
				if (html == null || html.length() == 0) {
					html = obj.optString("filename").replaceAll("\\<.*?>", "");
					if (html.length() > 70) {
						holder.content.setText(html.substring(0, 70) + "...");
					} else {
						holder.content.setText(html);
					}
				} else {
					if (html.length() > 70) {
						holder.content.setText(html.substring(0, 70) + "...");
					} else {
						holder.content.setText(html);
					}
				}
			} catch (JSONException e) {
			}
			
        	// optBoolean gives false when "checked" is absent, so such items show unchecked.
        	boolean ischecked = json.optBoolean("checked");
        	holder.qId.setChecked(ischecked);
        }
		return convertView;
	}

	class ViewHolder {
        TextView stype;
        TextView hard;
        CheckBox qId;
        TextView content;
        LinearLayout list_item_layout;
    }
}
