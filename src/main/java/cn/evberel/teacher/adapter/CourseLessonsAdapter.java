/*
 * Binds lesson records to rows of row_lesson: teacher avatar and name, catalog and lesson title, a
 * status badge, attendance, preview and homework counts, and the start time. Each field is read on
 * its own, so a missing key affects only its own text. The status comes from the string values of
 * startingon and closed and also sets the row background. Because rows are recycled, every status
 * branch sets the background again so a pink row cannot carry over to a finished or unstarted
 * lesson.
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

public class CourseLessonsAdapter extends BaseAdapter {

	private List<JSONObject> list = new ArrayList<JSONObject>();

	private Context context;
	private LayoutInflater inflater;

	public CourseLessonsAdapter(Context context, List<JSONObject> list) {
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
	 * Returns null for an out-of-range position, which makes getView leave the row unbound.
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
			convertView = inflater.inflate(R.layout.row_lesson, parent, false);
		}

		// Only a newly inflated view has no holder; the lookup of child views happens once per
		// view.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.catalogtitle = (TextView) convertView.findViewById(R.id.catalogtitle);
			holder.startingon = (TextView) convertView.findViewById(R.id.startingon);
			holder.attendelabel = (TextView) convertView.findViewById(R.id.attendelabel);
			holder.prefinishedlabel = (TextView) convertView.findViewById(R.id.prefinishedlabel);
			holder.aftfinishedlabel = (TextView) convertView.findViewById(R.id.aftfinishedlabel);
			holder.starttime = (TextView) convertView.findViewById(R.id.starttime);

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

			String lessontitle = null;
			String catalogname = null;
			try {
				catalogname = row.getString("catalogname");
			} catch (JSONException e) {
			}
			try {
				lessontitle = row.getString("lessonname");
			} catch (JSONException e) {
			}
			// A missing catalog or lesson name prints as "null"; the two parts are separated by
			// four spaces.
			lessontitle = catalogname + "    " + lessontitle;
			holder.catalogtitle.setText(lessontitle);

			String startingon = null;
			String closed = null;
			try {
				startingon = row.getString("startingon");
			} catch (JSONException e) {
			}
			try {
				closed = row.getString("closed");
			} catch (JSONException e) {
			}
			// The literal is compared first, so a missing key (null) falls through without
			// throwing. startingon "1" with closed "0" marks a running lesson with green text on
			// pink; closed "1" marks it ended in gray; any other pair, including missing keys,
			// leaves the badge empty.
			if ("1".equals(startingon) && "0".equals(closed)) {
				holder.startingon.setText("正上课");
				Resources r = getContext().getResources();
				holder.startingon.setTextColor(r.getColor(R.color.main_green));
				convertView.setBackgroundResource(R.color.pink);
			} else if ("1".equals(closed)) {
				holder.startingon.setText("已结束");
				Resources r = getContext().getResources();
				holder.startingon.setTextColor(r.getColor(R.color.gray_text));
				// White is set in both other branches to undo the pink of a recycled
				// running-lesson row.
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				holder.startingon.setText("");
				convertView.setBackgroundColor(Color.WHITE);
			}

			String stutotal = null;
			String stuattended = null;
			try {
				stutotal = row.getString("stutotal");
			} catch (JSONException e) {
			}
			try {
				stuattended = row.getString("stuattended");
			} catch (JSONException e) {
			}
			// Shows attended over total, e.g. stuattended 18 and stutotal 20 give 出席：18/20; a
			// missing value prints as "null".
			String attendelabel = "出席：" + stuattended + "/" + stutotal;
			holder.attendelabel.setText(attendelabel);

			String prefinishedcount = null;
			try {
				prefinishedcount = row.getString("prefinishedcount");
			} catch (JSONException e) {
			}
			// Preview and homework counts share stutotal as their denominator, read once above.
			String prefinishedlabel = "预习：" + prefinishedcount + "/" + stutotal;
			holder.prefinishedlabel.setText(prefinishedlabel);

			String aftfinishedcount = null;
			try {
				aftfinishedcount = row.getString("aftfinishedcount");
			} catch (JSONException e) {
			}
			String aftfinishedlabel = "作业：" + aftfinishedcount + "/" + stutotal;
			holder.aftfinishedlabel.setText(aftfinishedlabel);

			String starttime = null;
			try {
				starttime = row.getString("starttime");
			} catch (JSONException e) {
			}
			holder.starttime.setText(starttime);

		}

		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;// 任课老师
		TextView catalogtitle;// 章节和标题
		TextView startingon;// 上课中标志
		TextView attendelabel;// 出勤率标签
		TextView prefinishedlabel;// 预习完成率标签
		TextView aftfinishedlabel;// 作业完成率标签
		TextView starttime;

		LinearLayout list_item_layout;
	}

}
