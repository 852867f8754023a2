/*
 * Binds a list of JSON records to rows of row_previewstu, showing for each student an avatar, real
 * name, start time, a progress label and two correctness percentages. getView reuses a recycled
 * row and the ViewHolder stored in its tag, then reads every field in its own try block. A missing
 * key therefore leaves only that field as null, or 0 for the percentages, and the rest of the row
 * is still filled. The list is stored by reference, so the caller changes the data by changing
 * that list.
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

public class AfterStusAdapter extends BaseAdapter {

	private List<JSONObject> list = new ArrayList<JSONObject>();

	private Context context;
	private LayoutInflater inflater;

	public AfterStusAdapter(Context context, List<JSONObject> list) {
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

	@Override
	public Object getItem(int position) {
		// Returns null for a position outside the list instead of throwing; getView then skips
		// binding.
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
			convertView = inflater.inflate(R.layout.row_previewstu, parent, false);
		}

		// The tag is null only on a freshly inflated view; the holder is built once there and
		// reused on every later bind of that view.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.starttime = (TextView) convertView.findViewById(R.id.starttime);
			holder.processlabel = (TextView) convertView.findViewById(R.id.processlabel);
			holder.previewcorrect = (TextView) convertView.findViewById(R.id.previewcorrect);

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
			// username may be null when the key is missing, and is passed to UserUtils unchanged.
			UserUtils.setUserAvatar(getContext(), username, holder.avatar);

			String name = null;
			try {
				name = row.getString("usertruename");
			} catch (JSONException e) {
			}
			holder.name.setText(name);

			String starttime = null;
			try {
				starttime = row.getString("starttime");
			} catch (JSONException e) {
			}
			holder.starttime.setText(starttime);

			String lessonitemtotal = null;
			String lessonitemStutotal = null;
			try {
				lessonitemtotal = row.getString("lessonitemtotal");
			} catch (JSONException e) {
			}
			try {
				lessonitemStutotal = row.getString("lessonitemStutotal");
			} catch (JSONException e) {
			}
			// Missing counts print as the text "null"; with lessonitemStutotal 3 and
			// lessonitemtotal 10 the label reads 进度：3/10.
			String processlabel = "进度：" + lessonitemStutotal + "/" + lessonitemtotal;
			holder.processlabel.setText(processlabel);

			double stucorrect1 = 0;
			double stucorrect2 = 0;
			try {
				stucorrect1 = row.getDouble("stucorrect1");
			} catch (JSONException e) {
			}
			try {
				stucorrect2 = row.getDouble("stucorrect2");
			} catch (JSONException e) {
			}
			// The percent format multiplies by 100 and keeps at most one decimal, so 0.123 shows
			// as 12.3% and a missing value shows as 0%.
			NumberFormat nf = NumberFormat.getPercentInstance();
			nf.setMaximumFractionDigits(1);
			String previewcorrect = "正确率：" + nf.format(stucorrect1) + "（主观）" + nf.format(stucorrect2) + "（客观）";
			holder.previewcorrect.setText(previewcorrect);

		}

		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView starttime;
		TextView processlabel;// 进度标签
		TextView previewcorrect;// 正确率标签

		LinearLayout list_item_layout;
	}

}
