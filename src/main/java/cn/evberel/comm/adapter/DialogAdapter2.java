/*
 * Adapts a list of Sound entries into rows of fragment_dailog_row for the fragment2
 * Item04Fragment, showing each entry's speaker name, text, optional rounded score and action
 * buttons. On every getView it reads that fragment's currentPosition, isGlobal, isGlobalPlaying,
 * currentActor and onclick fields, so which row shows controls or progress depends on their values
 * at bind time. Row views are reused through a ViewHolder stored as the view tag, and each bind
 * sets every toggled visibility so nothing leaks from a previous position. The buttons share the
 * fragment's listener and hold their position as a tag.
 */
package cn.evberel.comm.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evberel.comm.fragment2.Item04Fragment;
import cn.evberel.comm.ifly.Sound;
import cn.evberel.comm.utils.ColorPhrase;
import cn.evberel.teacher.R;

import java.util.List;

public class DialogAdapter2 extends BaseAdapter {
	private List<Sound> list = null;
	/**
	 * Shared reference reassigned on each getView call; it holds only the most recently bound
	 * Sound.
	 */
	Sound item = null;
	private Context context;
	private Item04Fragment fragment;

	/**
	 * Throws ClassCastException unless given the fragment2 Item04Fragment; the Sound list is
	 * stored as passed and is not copied here.
	 */
	public DialogAdapter2(Fragment fragment, List<Sound> lessonRecordList) {
		this.context = fragment.getActivity();

		this.fragment = (Item04Fragment) fragment;

		this.list = lessonRecordList;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Yields the entry's scontent string, not the Sound object.
	 */
	public String getItem(int position) {
		return list.get(position).getScontent();
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_dailog_row, parent, false);
		}
		// Only a newly inflated view lacks the holder tag, so the lookups happen once per view and
		// recycled views skip them.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();

			holder.dialog_text = (TextView) convertView
					.findViewById(R.id.dialog_text);
			holder.dialog_actor = (TextView) convertView
					.findViewById(R.id.dialog_actor);
			holder.dialog_single_test = (RelativeLayout) convertView
					.findViewById(R.id.dialog_single_test);
			holder.dialog_single_eval = (Button) convertView
					.findViewById(R.id.dialog_single_eval);
			holder.dialog_single_tts = (Button) convertView
					.findViewById(R.id.dialog_single_tts);

			holder.dialog_single_player = (Button) convertView
					.findViewById(R.id.dialog_single_player);
			holder.dialog_result = (TextView) convertView
					.findViewById(R.id.dialog_result);
			holder.dialog_probar = (ProgressBar) convertView
					.findViewById(R.id.dialog_probar);
			holder.dialog_eval = (ProgressBar) convertView
					.findViewById(R.id.dialog_eval);
			convertView.setTag(holder);
		}

		item = list.get(position);

		String actor = item.getName();
		holder.dialog_actor.setText(actor);

		holder.dialog_text.setText("");
		// A non-empty erContent is styled through ColorPhrase with a "{}" separator and separate
		// inner and outer colors; a null or empty value falls back to scontent, unstyled.
		if (item.getErContent() != null && !item.getErContent().equals("")) {

			CharSequence chars = ColorPhrase.from(item.getErContent())
					.withSeparator("{}").innerColor(0xffe6454a)
					.outerColor(0xff666666).format();
			holder.dialog_text.setText(chars);

		} else {
			holder.dialog_text.setText(item.getScontent());
		}

		// The score is parsed and rounded up to a whole number printed as a double, for example
		// "59.1" gives "60.0 分"; text that is not a number makes parseDouble throw. Missing scores
		// use INVISIBLE, not GONE, so the row layout keeps their space.
		if (item.getResult() != null && !item.getResult().equals("")) {
			holder.dialog_result.setText(Math.ceil(Double.parseDouble(item
					.getResult())) + " 分");
			holder.dialog_result.setVisibility(View.VISIBLE);
			holder.dialog_single_player.setVisibility(View.VISIBLE);
		} else {
			holder.dialog_result.setVisibility(View.INVISIBLE);
			holder.dialog_single_player.setVisibility(View.INVISIBLE);
		}

		// Controls appear only on the current row. In global mode the single-test panel is gone.
		// While playing, the row whose name matches currentActor shows dialog_eval, and any other
		// current row shows dialog_probar. Outside global mode the panel shows and both progress
		// bars hide.
		if (position == fragment.currentPosition) {
			if (fragment.isGlobal) {
				holder.dialog_single_test.setVisibility(View.GONE);
				if (fragment.isGlobalPlaying) {
					if (fragment.currentActor != null
							&& fragment.currentActor.equals(item.getName())) {
						holder.dialog_eval.setVisibility(View.VISIBLE);
						holder.dialog_probar.setVisibility(View.GONE);
					} else {
						holder.dialog_eval.setVisibility(View.GONE);
						holder.dialog_probar.setVisibility(View.VISIBLE);
					}
				} else {
					holder.dialog_eval.setVisibility(View.GONE);
					holder.dialog_probar.setVisibility(View.GONE);
				}
			} else {
				holder.dialog_single_test.setVisibility(View.VISIBLE);
				holder.dialog_eval.setVisibility(View.GONE);
				holder.dialog_probar.setVisibility(View.GONE);
			}
		} else {
			// Non-current rows hide everything, undoing state left on a recycled view.
			holder.dialog_single_test.setVisibility(View.GONE);
			holder.dialog_eval.setVisibility(View.GONE);
			holder.dialog_probar.setVisibility(View.GONE);
		}

		// Tagging each button with its position lets the one shared listener map a click back to
		// its row; when onclick is null, no listener is attached.
		if (fragment.onclick != null) {
			holder.dialog_single_eval.setOnClickListener(fragment.onclick);
			holder.dialog_single_tts.setOnClickListener(fragment.onclick);
			holder.dialog_single_player.setOnClickListener(fragment.onclick);
			holder.dialog_single_eval.setTag(position);
			holder.dialog_single_tts.setTag(position);
			holder.dialog_single_player.setTag(position);
		}

		return convertView;
	}

	/**
	 * Holds the row's looked-up child views for reuse.
	 */
	private class ViewHolder {
		public TextView dialog_text;
		public TextView dialog_actor;
		public RelativeLayout dialog_single_test;
		public Button dialog_single_eval;
		public Button dialog_single_tts;
		public ProgressBar dialog_eval;
		public ProgressBar dialog_probar;
		public Button dialog_single_player;
		public TextView dialog_result;
	}

}
