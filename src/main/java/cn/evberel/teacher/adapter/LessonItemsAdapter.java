/*
 * Shows lesson items (ItemBase) as list rows with type, correct rate, completion count, a
 * plain-text preview of the content and creation time. getView recycles rows through a ViewHolder
 * kept in the view tag. It leaves the row's views as they were when getItem gives null for the
 * position.
 */
package cn.evberel.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.teacher.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonItemsAdapter extends BaseAdapter {

	private List<ItemBase> list = new ArrayList<ItemBase>();
	private LayoutInflater inflater;
	private Context context;
	
	public LessonItemsAdapter(Context context, List<ItemBase> list) {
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
		ItemBase object = null;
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
            convertView = inflater.inflate(R.layout.row_lessonitem, parent, false);
        }
		// A row without a tag is one just inflated; its child views are looked up once and cached.
		ViewHolder holder = (ViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.typename = (TextView)convertView.findViewById(R.id.typename);
            holder.stucorrect = (TextView)convertView.findViewById(R.id.stucorrect);
            holder.count = (TextView)convertView.findViewById(R.id.count);
            holder.content = (TextView)convertView.findViewById(R.id.content);
            holder.creattime = (TextView)convertView.findViewById(R.id.creattime);
            holder.list_item_layout = (LinearLayout)convertView.findViewById(R.id.list_item_layout);
            convertView.setTag(holder);
        }
		
		ItemBase itemBase = (ItemBase)getItem(position);
		
		if (itemBase != null) {
			String typename = itemBase.getStype();
			// The type label is the item's stype followed by a fixed suffix character.
			holder.typename.setText(typename + "题");
			
			double stucorrect = itemBase.getStucorrect();
			// A NaN rate is shown as 0, so the percent formatter prints 0% rather than its NaN
			// symbol.
			if (Double.isNaN(stucorrect)) {
				stucorrect = 0;
			}
			// The default percent formatter scales by 100 and rounds to a whole percent in the
			// default locale, so 0.857 becomes 86%.
			String correc = "正确率："+NumberFormat.getPercentInstance().format(stucorrect);
			holder.stucorrect.setText(correc);
			
			int total = itemBase.getStustotal();
			int finished = itemBase.getStusfinished();
			// For 12 finished out of 30 the label ends in "12/30".
			String count = "完成人数：" + finished + "/"
					+ total;
			holder.count.setText(count);
			
			try {
				// The item content is a JSON string. Each <...> span is removed with a non-greedy
				// match, so "<p>ab</p>" becomes "ab". An empty result falls back to "filename".
				// Text longer than 70 characters is cut to 70 plus "...". If the JSON cannot be
				// parsed, the content view is emptied.
				JSONObject obj = new JSONObject(itemBase.getContent());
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
				holder.content.setText("");
			}
			
			// createtime is shown as the raw string the item holds.
			String creattime = itemBase.getCreatetime();
			holder.creattime.setText(creattime);
		}
		return convertView;
	}

	class ViewHolder {
        TextView typename;
        TextView stucorrect;
        TextView count;
        TextView content;
        TextView creattime;
        LinearLayout list_item_layout;
    }
}
