/*
 * Builds an item screen for an Item00. onCreateView inflates fragment_item and binds six section
 * containers, and onActivityCreated then fills them through inflaterItemView using the item, flag
 * and inflater held by the ItemFragment base. Bits in flag decide whether the audit and
 * right-answer sections appear. The input callbacks store the answer (type 0) or, for any other
 * type, the P_ content into myItem, clearing the other two media slots so only one of text, image
 * or audio stays set, then pass the call up to the base class. onPause and onDestroy stop or
 * release the audio player and the input views.
 */
package cn.evberel.comm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.model.Item00;
import cn.evberel.comm.utils.URLImageGetter;
import cn.evberel.comm.view.ItemInputView;
import cn.evberel.comm.view.SndPlayer;
import cn.evberel.teacher.R;

public class Item00Fragment extends ItemFragment {
	SndPlayer sndPlayer;
	ItemInputView v_answer;
	ItemInputView v_audit;
	private Item00 myItem;

	/**
	 * flag holds the bits that inflaterItemView tests against SHOWAUDIT and SHOWRIGHTANSWER.
	 */
	public Item00Fragment(int flag) {
		super(flag);
	}

	/**
	 * With flag 0 both bit tests yield 0, so neither the audit section nor the right-answer
	 * section is shown.
	 */
	public Item00Fragment() {
		this(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Stored so that inflaterItemView can inflate its section views with it.
		this.inflater = inflater;

		View view = inflater.inflate(R.layout.fragment_item, container, false);

		item_container_head = (LinearLayout) view
				.findViewById(R.id.item_container_head);
		item_container_body = (LinearLayout) view
				.findViewById(R.id.item_container_body);
		item_container_answer = (LinearLayout) view
				.findViewById(R.id.item_container_answer);
		item_container_makesure = (LinearLayout) view
				.findViewById(R.id.item_container_makesure);
		item_container_audit = (LinearLayout) view
				.findViewById(R.id.item_container_audit);
		item_container_rightanswer = (LinearLayout) view
				.findViewById(R.id.item_container_rightanswer);

		return view;

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has assigned the containers that inflaterItemView adds to. Each
		// call appends views again, so calling it twice duplicates the sections.
		inflaterItemView();
	}

	public void inflaterItemView() {
		// item must already be set and be an Item00, or this cast throws.
		myItem = (Item00) item;
		// 标题
		View v_title = inflater.inflate(R.layout.fragment_item_title, null);
		TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
		tv_title.setText(item.getStype());
		item_container_head.addView(v_title);
		// 文本
		if (myItem.getC_content() != null && myItem.getC_content().length() > 0) {
			View v_body = inflater.inflate(R.layout.fragment_item_body, null);
			TextView tv_body = (TextView) v_body.findViewById(R.id.item_body);
			// The HTML content is rendered with URLImageGetter supplying images for tv_body; no
			// tag handler is given.
			tv_body.setText(Html.fromHtml(myItem.getC_content(),
					new URLImageGetter(getActivity(), tv_body), null));
			item_container_body.addView(v_body);
		}
		// 音频
		if (myItem.getC_filename() != null
				&& myItem.getC_filename().length() > 0) {
			// A player is created only when a file name is present, and onPause and onDestroy
			// check for null to match.
			sndPlayer = new SndPlayer(getActivity(), myItem.getC_filepath(),
					myItem.getC_filename());
			item_container_body.addView(sndPlayer.getMdiaPlayerView());
		}
		// 有答案view
		v_answer = (ItemInputView) myItem.getAnwserView(this, flag);
		item_container_answer.addView(v_answer);
		// 分割线
		if (myItem.getA_text() != null || myItem.getA_img() != null
				|| myItem.getA_audio() != null) {
			// Any non-null answer field, even an empty string, makes the divider line visible.
			item_container_answer.findViewById(
					R.id.item_container_answer_line).setVisibility(View.VISIBLE);
		}
		// 确定view
		item_container_makesure.addView(myItem.getMakeSureView(getActivity(),
				flag));

		// 审核 flag&4>0
		if ((flag & SHOWAUDIT) > 0) {
			// With the SHOWAUDIT bit set, the audit section is made visible and given a title plus
			// the item's audit input view.
			item_container_audit.setVisibility(View.VISIBLE);
			View v_title5 = inflater.inflate(R.layout.fragment_item_title, null);
			TextView tv_title5 = (TextView) v_title5
					.findViewById(R.id.item_title);
			tv_title5.setText(getActivity().getString(R.string.item_audit));
			item_container_audit.addView(v_title5);
			v_audit = (ItemInputView) myItem.getAuditView(this, flag);
			item_container_audit.addView(v_audit);
		}

		// 标准答案 flag&2>0
		if ((flag & SHOWRIGHTANSWER) > 0) {
			// The right-answer section shows a title, then c_answer and c_tip2 each in its own
			// text view when non-empty; with both empty, only the title appears.
			item_container_rightanswer.setVisibility(View.VISIBLE);
			View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
			TextView tv_title6 = (TextView) v_title6
					.findViewById(R.id.item_title);
			tv_title6.setText(getActivity().getString(R.string.item_rightanser));
			item_container_rightanswer.addView(v_title6);
			if (myItem.getC_answer() != null
					&& myItem.getC_answer().length() > 0) {
				View v_text = inflater.inflate(R.layout.fragment_item_text,
						null);
				TextView tv_text = (TextView) v_text
						.findViewById(R.id.item_text);
				tv_text.setText(myItem.getC_answer());
				item_container_rightanswer.addView(v_text);
			}
			if (myItem.getC_tip2() != null && myItem.getC_tip2().length() > 0) {
				View v_text = inflater.inflate(R.layout.fragment_item_text,
						null);
				TextView tv_text = (TextView) v_text
						.findViewById(R.id.item_text);
				tv_text.setText(myItem.getC_tip2());
				item_container_rightanswer.addView(v_text);
			}
		}
	}

	// 重写文本输入回调方法
	@Override
	public void setInputTextResult(int index, int type, String content) {
		// Type 0 writes the A_ answer fields and any other type writes the P_ fields; the two
		// sibling fields are nulled so only the latest input kind remains. Example: entering text
		// after a picture leaves A_img null and A_text set. The base class is called only after
		// myItem is updated.
		if (type == 0) {
			myItem.setA_text(content);
			myItem.setA_img(null);
			myItem.setA_audio(null);
		} else {
			myItem.setP_text(content);
			myItem.setP_img(null);
			myItem.setP_audio(null);
		}
		super.setInputTextResult(index, type, content);
	}

	// 重写图片输入回调方法
	@Override
	public void setInputPictureResult(int index, int type, String imageUrl) {
		// Splits on type in the same way as text input, keeping only the image URL.
		if (type == 0) {
			myItem.setA_text(null);
			myItem.setA_img(imageUrl);
			myItem.setA_audio(null);
		} else {
			myItem.setP_text(null);
			myItem.setP_img(imageUrl);
			myItem.setP_audio(null);

		}
		super.setInputPictureResult(index, type, imageUrl);
	}

	// 重写录音输入回调函数
	@Override
	public void setInputVoiceResult(int index, int type, String voicUrl) {
		// Splits on type in the same way, keeping only the voice URL.
		if (type == 0) {
			myItem.setA_text(null);
			myItem.setA_img(null);
			myItem.setA_audio(voicUrl);
		} else {
			myItem.setP_text(null);
			myItem.setP_img(null);
			myItem.setP_audio(voicUrl);
		}
		super.setInputVoiceResult(index, type, voicUrl);
	}

	@Override
	public void onPause() {
		// Pausing here stops the audio when the fragment leaves the foreground.
		if (sndPlayer != null) {
			sndPlayer.pause();
		}
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		// Releases the player and both input views before the base teardown; v_audit exists only
		// when the audit section was built.
		if (sndPlayer != null) {
			sndPlayer.onDestroy();
		}
		if (v_answer != null) {
			v_answer.onDestroy();
		}
		if (v_audit != null) {
			v_audit.onDestroy();
		}
		super.onDestroy();
	}

}
