/*
 * Lists questions in rows of row_senditems with type, difficulty, a checkbox and a shortened
 * content preview. Ticking the checkbox writes a "checked" flag into that row's JSONObject, so the
 * selection lives in the data list, survives view recycling and can be read back from the list.
 * Each checkbox carries its current position in its tag, and the listener uses that tag rather
 * than a captured position.
 */
package cn.evberel.teacher.adapter;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseQuestionsAdapter extends BaseAdapter {

	private List<JSONObject> list = new ArrayList<JSONObject>();

	private Context context;
	private LayoutInflater inflater;

	public CourseQuestionsAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null for an out-of-range position instead of throwing.
	 */
	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			o = list.get(position);
		} catch (IndexOutOfBoundsException e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// The holder is created only when a view is inflated; a recycled view already carries it
		// in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_senditems, parent, false);

			holder.stype = (TextView) convertView.findViewById(R.id.stype);
			holder.hard = (TextView) convertView.findViewById(R.id.hard);
			holder.qId = (CheckBox) convertView.findViewById(R.id.qId);

			holder.content = (TextView) convertView.findViewById(R.id.content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// recycled rows must point at their current position
		holder.qId.setTag(position);

		JSONObject row = (JSONObject) getItem(position);
		if (row != null) {
			String stype = null;
			try {
				stype = row.getString("stype");
			} catch (JSONException e) {
			}
			holder.stype.setText("题型：" + stype);

			String hard = null;
			try {
				hard = row.getString("hard");
			} catch (JSONException e) {
			}
			holder.hard.setText("难度：" + hard);

			try {
				// "content" holds JSON text of its own and is parsed a second time. A parse
				// failure empties the content view.
				JSONObject jsonobject = new JSONObject(row.getString("content"));
				String c = jsonobject.optString("content", "");
				// Removes everything from a "<" to the nearest ">", which strips HTML tags, e.g.
				// "<p>x</p>" becomes "x".
				c = c.replaceAll("\\<.*?>", "");
				// When the stripped content is empty, the file name is shown instead, stripped the
				// same way.
				if (c == null || c.length() == 0) {
					c = jsonobject.optString("filename");
					c = c.replaceAll("\\<.*?>", "");
					// Text longer than 70 characters is cut to its first 70 followed by "...".
					if (c.length() > 70) {
						holder.content.setText(c.substring(0, 70) + "...");
					} else {
						holder.content.setText(c);
					}
				} else {
					if (c.length() > 70) {
						holder.content.setText(c.substring(0, 70) + "...");
					} else {
						holder.content.setText(c);
					}
				}
			} catch (JSONException e) {
				holder.content.setText("");
			}

			// optBoolean gives false when "checked" is missing, so unvisited rows start unticked.
			boolean ischecked = row.optBoolean("checked");
			// The listener left from the previous bind may fire here; since the tag already holds
			// the new position, it only writes this row's own state back into this row's object.
			holder.qId.setChecked(ischecked);

			holder.qId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton view, boolean ischecked) {
					try {
						// The position comes from the tag set during the latest bind, so a
						// recycled checkbox updates the row it now shows.
						int i = (Integer) view.getTag();
						JSONObject o1 = (JSONObject) getItem(i);
						o1.put("checked", ischecked);
					} catch (JSONException e) {
					}

				}
			});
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
