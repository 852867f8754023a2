package cn.evberel.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evberel.teacher.R;

import java.util.List;

import org.json.JSONObject;

/**
 * One row per work: the lesson row, its catalog name led by the work's unitdir, as "[课前]...".
 */
public class WorksAdapter extends LessonsAdapter {

	public WorksAdapter(Context context, List<JSONObject> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		JSONObject json = (JSONObject) getItem(position);
		if (json != null) {
			TextView catalogtitle = (TextView) view.findViewById(R.id.catalogtitle);
			catalogtitle.setText("[" + json.optString("unitdir") + "]" + json.optString("catalogname"));
		}
		return view;
	}
}
