/*
 * Builds the in-class view of one spoken-dialog question, section by section, into the containers
 * that onCreateView finds in fragment_item2. onActivityCreated then runs inflaterItemView, which
 * fills the head, statistics, body, optional audio, the dialog rows, the optional reference
 * reading and finally the students' answers. The public fields are state shared with the row
 * adapter, and the fragment's onclick listener routes row buttons to the DialogReader. onPause and
 * onDestroy pass the lifecycle on to the audio player and the reader.
 */
package cn.evberel.comm.fragment2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.adapter.DialogAdapter2;
import cn.evberel.comm.ifly.DialogReader;
import cn.evberel.comm.ifly.Sound;
import cn.evberel.comm.model.Item04;
import cn.evberel.comm.utils.URLImageGetter;
import cn.evberel.comm.view.SndPlayer;
import cn.evberel.teacher.R;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import java.text.NumberFormat;

/**
 * Shows one Item04 dialog in class: title, statistics, body, the sentences in rows built by
 * DialogAdapter2, the reference reading, then the students' answers. Tapping a row makes it current; its 示范 button reads the sentence through
 * the speech synthesizer, and 回放 replays the student's recording (16 kHz mono 16-bit PCM).
 */
public class Item04Fragment extends ItemFragment {
	/**
	 * Read by DialogAdapter: the current row, the whole-dialog mode (not used on this page, where
	 * rows are read one by one), its playing state, the actor being read, and the row buttons'
	 * listener.
	 */
	public int currentPosition = -1;
	public boolean isGlobal = false;
	public boolean isGlobalPlaying = false;
	public String currentActor;
	public View.OnClickListener onclick;

	/**
	 * Created only when the item names an audio file and null otherwise, which is why onPause and
	 * onDestroy check it.
	 */
	SndPlayer sndPlayer;
	private Item04 myItem;
	private DialogAdapter2 adapter;
	private LinearLayout dialogRows;
	/**
	 * One reader serves every row, so starting a new replay or reading replaces the one in
	 * progress.
	 */
	private DialogReader reader;

	/**
	 * flag is a bit set kept by ItemFragment; its SHOWRIGHTANSWER bit decides whether the
	 * reference reading is added.
	 */
	public Item04Fragment(int flag) {
		super(flag);
	}

	/**
	 * A fragment needs a public no-argument constructor to be recreated; here flag is 0, so no
	 * reference reading is shown.
	 */
	public Item04Fragment() {
		this(0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept because inflaterItemView inflates every section with it, and that method runs
		// later, from onActivityCreated.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_item2, container, false);
		// Each container found here is filled later by inflaterItemView, so these ids must exist
		// in fragment_item2.
		item_container_head = (LinearLayout) view.findViewById(R.id.item_container_head);
		item_container_stat = (LinearLayout) view.findViewById(R.id.item_container_stat);
		item_container_body = (LinearLayout) view.findViewById(R.id.item_container_body);
		item_container_selections = (LinearLayout) view.findViewById(R.id.item_container_selections);
		item_container_rightanswer = (LinearLayout) view.findViewById(R.id.item_container_rightanswer);
		item_container_stusanswer = (LinearLayout) view.findViewById(R.id.item_container_stusanswer);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so inflater and the containers are already set when the
		// sections are built.
		inflaterItemView();
	}

	public void inflaterItemView() {
		// Assumes the item is an Item04; any other type throws ClassCastException here.
		myItem = (Item04) item;
		// 题头：答题时间
		View v_title = inflater.inflate(R.layout.fragment_item_titletime, null);
		TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
		String title = "";
		// With answertype 1, limitsecond 30 and stype 对话 the title is 限时30秒抢答，对话题; with
		// limitsecond 0 it is 抢答，对话题; any other answertype gives just 对话题.
		if (item.getAnswertype() == 1) {
			if (item.getLimitsecond() > 0)
				title += "限时" + item.getLimitsecond() + "秒";
			title += "抢答，";
		}
		title += item.getStype() + "题";
		tv_title.setText(title);
		TextView tv_time = (TextView) v_title.findViewById(R.id.item_time);
		tv_time.setText(item.getCreatetime());
		item_container_head.addView(v_title);
		// 统计
		View v_stat = inflater.inflate(R.layout.fragment_item_stat, null);
		TextView tv_count = (TextView) v_stat.findViewById(R.id.item_count);
		tv_count.setText("参与：" + item.getStusfinished() + "/" + item.getStustotal());
		TextView tv_correct = (TextView) v_stat.findViewById(R.id.item_correct);
		// NaN is replaced by 0 so the text reads 0% rather than a NaN sign; the percent format
		// multiplies by 100, so 0.85 shows as 85%.
		double stucorrect = item.getStucorrect();
		if (Double.isNaN(stucorrect))
			stucorrect = 0;
		tv_correct.setText("正确率：" + NumberFormat.getPercentInstance().format(stucorrect));
		TextView tv_answerobj = (TextView) v_stat.findViewById(R.id.item_answerobj);
		String answerobj = "答题对象：";
		// Any objectusers value other than 0, 1 or 2 leaves the text view's layout text untouched.
		if (item.getObjectusers() == 0) {
			tv_answerobj.setText(answerobj + "全班学生");
		} else if (item.getObjectusers() == 1) {
			tv_answerobj.setText(answerobj + "默认分组");
		} else if (item.getObjectusers() == 2) {
			tv_answerobj.setText(answerobj + "临时分组");
		}
		item_container_stat.addView(v_stat);
		// 文本
		if (myItem.getC_content() != null && myItem.getC_content().length() > 0) {
			View v_body = inflater.inflate(R.layout.fragment_item_body, null);
			TextView tv_body = (TextView) v_body.findViewById(R.id.item_body);
			tv_body.setText(Html.fromHtml(myItem.getC_content(),
					new URLImageGetter(getActivity(), tv_body), null));
			item_container_body.addView(v_body);
		}
		// 音频
		if (myItem.getC_filename() != null && myItem.getC_filename().length() > 0) {
			sndPlayer = new SndPlayer(getActivity(), myItem.getC_filepath(), myItem.getC_filename());
			item_container_body.addView(sndPlayer.getMdiaPlayerView());
		}
		// 对话
		reader = new DialogReader(getActivity());
		onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag must hold the row's Integer index into getSounds(); the view id tells
				// which button was pressed.
				Sound sound = myItem.getSounds().get((Integer) v.getTag());
				switch (v.getId()) {
				case R.id.dialog_single_tts:
					speak(sound);
					break;
				case R.id.dialog_single_player:
					reader.replay(sound);
					break;
				default:
					// dialog_single_eval records and scores a reading, which is the student's part:
					// this page never has CANSUBMIT.
					break;
				}
			}
		};
		// The adapter receives this fragment so that it can read the public fields above when it
		// builds each row.
		adapter = new DialogAdapter2(this, myItem.getSounds());
		dialogRows = new LinearLayout(getActivity());
		dialogRows.setOrientation(LinearLayout.VERTICAL);
		item_container_selections.addView(dialogRows);
		// Needs the adapter and dialogRows built first; currentPosition is still -1 here, so no
		// row starts out current.
		showRows();
		// 标准答案 flag&2>0: the sentences as they should be read
		if ((flag & SHOWRIGHTANSWER) > 0) {
			item_container_rightanswer.setVisibility(View.VISIBLE);
			View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
			TextView tv_title6 = (TextView) v_title6.findViewById(R.id.item_title);
			tv_title6.setText(getActivity().getString(R.string.item_rightanser));
			item_container_rightanswer.addView(v_title6);
			for (Sound sound : myItem.getSounds()) {
				// One line per sentence, for example A：Hello.
				addText(sound.getName() + "：" + sound.getScontent());
			}
			if (myItem.getC_tip2() != null && myItem.getC_tip2().length() > 0) {
				addText(myItem.getC_tip2());
			}
		}

		// Runs last, after all the other sections have been added.
		loadStusAnswer();
	}

	/**
	 * Appends one text line to the reference-reading section; it is called only when
	 * SHOWRIGHTANSWER is set.
	 */
	private void addText(String text) {
		View v_text = inflater.inflate(R.layout.fragment_item_text, null);
		TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
		tv_text.setText(text);
		item_container_rightanswer.addView(v_text);
	}

	/**
	 * Builds the rows again through the adapter; a tap on a row makes it the current one.
	 */
	private void showRows() {
		// Clearing first keeps exactly one view per sentence; without it each tap would append
		// another full set.
		dialogRows.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			// A null convertView makes the adapter build a fresh row that reflects the current
			// currentPosition.
			View row = adapter.getView(i, null, dialogRows);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping row 2 sets currentPosition to 2 and rebuilds every row, so the old
					// current row loses its state and row 2 gains it.
					currentPosition = index;
					showRows();
				}
			});
			dialogRows.addView(row);
		}
	}

	private void speak(final Sound sound) {
		// currentActor is set when speech starts and cleared when it ends, whether or not there
		// was an error.
		reader.speak(sound, new SynthesizerListener() {
			@Override
			public void onSpeakBegin() {
				currentActor = sound.getName();
			}

			@Override
			public void onCompleted(SpeechError error) {
				currentActor = null;
				// getActivity() is null once the fragment is detached, so a late callback skips
				// the toast.
				if (error != null && getActivity() != null) {
					Toast.makeText(getActivity(), error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onPause() {
		// Stops the item's own audio; reader.pause stops both the synthesizer and any replay.
		if (sndPlayer != null) {
			sndPlayer.pause();
		}
		if (reader != null) {
			reader.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Frees the player and the synthesizer; the reader must not be used after this.
		if (sndPlayer != null) {
			sndPlayer.onDestroy();
		}
		if (reader != null) {
			reader.destroy();
		}
		super.onDestroy();
	}
}
