/*
 * Binds document records to rows of row_doc showing the extension, the title prefixed with its
 * unit directory in brackets, the creation time rendered through DateUtils, a description and a
 * browse count. Each field is read separately, so a missing key affects only its own view. The
 * creation time is parsed from "yyyy-MM-dd HH:mm" text and falls back to the current time when
 * absent or unparseable.
 */
package cn.evberel.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.teacher.R;
import cn.evberel.teacher.chat.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning for the SimpleDateFormat built without an explicit locale in getView.
 */
@SuppressLint("SimpleDateFormat")
public class DocsAdapter extends BaseAdapter {

	private List<JSONObject> list = new ArrayList<JSONObject>();

	private Context context;
	private LayoutInflater inflater;

	public DocsAdapter(Context context, List<JSONObject> list) {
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
	 * Returns null for an out-of-range position, leaving the row unbound.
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
			convertView = inflater.inflate(R.layout.row_doc, parent, false);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.ext = (TextView) convertView.findViewById(R.id.ext);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.creattime = (TextView) convertView.findViewById(R.id.creattime);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.browsecount = (TextView) convertView.findViewById(R.id.browsecount);

			holder.list_item_layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		}

		JSONObject row = (JSONObject) getItem(position);
		if (row != null) {

			String ext = null;
			try {
				ext = row.getString("ext");
			} catch (JSONException e) {
			}
			holder.ext.setText(ext);

			String title = null;
			String unitdir = null;
			try {
				title = row.getString("title");
			} catch (JSONException e) {
			}
			
			try {
				unitdir = row.getString("unitdir");
			} catch (JSONException e) {
			}
			
			// Missing parts print as "null"; unit "a" and title "b" give "[a]b".
			title = "[" + unitdir + "]" + title;
			holder.title.setText(title);
			
			String creattime = null;
			// A new formatter is made on each call, so no instance is shared between binds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The current time is the fallback when creattime is missing or does not parse.
			Date date = new Date();
			try {
				creattime = row.getString("creattime");
			} catch (JSONException e) {
			}
			if (creattime != null) {
				try {
					// parse reads only the leading "yyyy-MM-dd HH:mm" part, so extra trailing text
					// such as seconds is ignored rather than failing.
					date = sdf.parse(creattime);
				} catch (ParseException e) {
				}
			}
			holder.creattime.setText(DateUtils.getTimestampString(date));
			

			String description = null;
			try {
				description = row.getString("description");
			} catch (JSONException e) {
			}
			holder.description.setText(description);
			
			String browsecount = null;
			try {
				// When browsecount is missing the label stays null and the view is given null
				// instead of a prefixed count.
				browsecount = "浏览："+row.getString("browsecount");
			} catch (JSONException e) {
			}
			holder.browsecount.setText(browsecount);
		}

		return convertView;
	}

	class ViewHolder {
		TextView ext;
		TextView title;
		TextView creattime;
		TextView description;
		TextView browsecount;

		LinearLayout list_item_layout;
	}

}
