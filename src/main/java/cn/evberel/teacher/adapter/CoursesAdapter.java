/*
 * Binds course records to rows of row_course with teacher avatar and name, course name, class name
 * with student count, and a progress bar. The bar is two TextViews whose LinearLayout weights
 * split the space between finished and remaining parts, and the finished/total text is drawn on
 * the larger part. Each field is read on its own so a missing key only affects that field, and the
 * layout params are replaced on every bind so recycled rows never keep an old split.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursesAdapter extends BaseAdapter {

	private List<JSONObject> list = new ArrayList<JSONObject>();

	private Context context;
	private LayoutInflater inflater;

	public CoursesAdapter(Context context, List<JSONObject> list) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_course, parent, false);
		}

		// Only a newly inflated view lacks a holder; the child lookups happen once per view.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.coursetitle = (TextView) convertView.findViewById(R.id.coursetitle);
			holder.clasztitle = (TextView) convertView.findViewById(R.id.clasztitle);
			holder.processlabel = (TextView) convertView.findViewById(R.id.processlabel);
			holder.processbarforground = (TextView) convertView.findViewById(R.id.processbarforground);
			holder.processbarbackground = (TextView) convertView.findViewById(R.id.processbarbackground);

			holder.list_item_layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		}

		JSONObject row = (JSONObject) getItem(position);
		if (row != null) {
			String username = null;
			try {
				username = row.getString("username");
			} catch (JSONException e) {
			}
			UserUtils.setUserAvatar(getContext(), username, holder.avatar);

			String name = null;
			try {
				name = row.getString("usertruename");
			} catch (JSONException e) {
			}
			holder.name.setText(name);

			String coursetitle = null;
			try {
				coursetitle = row.getString("coursename");
			} catch (JSONException e) {
			}
			holder.coursetitle.setText(coursetitle);

			String clasztitle = null;
			try {
				clasztitle = row.getString("claszname");
			} catch (JSONException e) {
			}
			try {
				// If stucount is missing the count suffix is skipped and the class name stands
				// alone; a missing claszname prints as "null".
				clasztitle = clasztitle + " 人数(" + row.getString("stucount") + ")";
			} catch (JSONException e) {
			}
			holder.clasztitle.setText(clasztitle);

			// sumcount defaults to 1 so a record without it shows 0/1 rather than dividing by a
			// missing value.
			int sumcount = 1;
			int finishedcount = 0;
			try {
				sumcount = row.getInt("sumcount");
			} catch (JSONException e) {
			}
			try {
				finishedcount = row.getInt("finishedcount");
			} catch (JSONException e) {

			}

			float fweight = 0.0f;
			float bweight = 1.0f;

			// For sumcount 0 or below the weights stay 0 and 1, an empty bar, and no division by
			// zero happens. With 3 finished of 4 the foreground weight is 0.75 and the background
			// 0.25.
			if (sumcount > 0) {
				fweight = (float) finishedcount / (float) sumcount;
				bweight = 1 - fweight;
			}
			
			// These params take effect only while the parent is a LinearLayout, which splits its
			// space by the two weights.
			holder.processbarforground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, fweight));
			
			holder.processbarbackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, bweight));
			
			// The count text goes on whichever part is strictly larger than half: 3/4 puts it on
			// the foreground, 2/4 on the background.
			if (fweight > 0.5f) {
				holder.processbarforground.setText(finishedcount + "/" + sumcount);
				holder.processbarbackground.setText("");
			} else {
				holder.processbarforground.setText("");
				holder.processbarbackground.setText(finishedcount + "/" + sumcount);
			}

		}

		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;// 任课老师名字，
		TextView coursetitle;// 课程名字
		TextView clasztitle;// 班级
		TextView processlabel;// 进度标签
		TextView processbarforground;// 进度条前景
		TextView processbarbackground;// 进度条背景

		LinearLayout list_item_layout;
	}

}
