/*
 * Turns a spoken-dialog question into Sound objects and writes them back. parser first fills the
 * actors and sentences from content, then overlays the saved readings by index, then sets
 * answerstate. genUseranswer serializes the same Sound list and derives correct from it. The
 * page's rows work on the list returned by getSounds, so changes made to those Sounds are what
 * gets saved.
 */
package cn.evberel.comm.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.ifly.Sound;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spoken dialog: "actors" and the "dialog" sentences ({actor, content}). The saved answer is an
 * array with the student's reading of each sentence: {"result": score 0-100, "ercontent": text with
 * {wrong} words, "audio": recording URL}.
 */
public class Item04 extends ItemBase {

	private static final long serialVersionUID = 1L;
	private String c_content = null;//	题干
	private String c_filename = null;//	文件名称
	private String c_filepath = null;//	文件地址
	private String c_tip2 = null;//	提示
	private List<String> c_actors = null;//	角色
	private List<Sound> sounds = null;//	对话（含我的朗读）

	public Item04(JSONObject p) {
		super(p);
		parser();
	}

	public void parser() {
		// The lists are created before the try, so invalid content leaves them empty rather than
		// null.
		c_actors = new ArrayList<String>();
		sounds = new ArrayList<Sound>();
		try {
			JSONObject json = new JSONObject(content);
			c_content = json.optString("content");
			c_filename = json.optString(ItemParam.I_FILENAME);
			c_filepath = json.optString(ItemParam.I_FILEPATH);
			c_tip2 = json.optString(ItemParam.I_TIP2);
			JSONArray jsa = json.optJSONArray(ItemParam.I_ACTORS);
			for(int i=0; jsa != null && i< jsa.length(); i++){
				c_actors.add(jsa.optString(i));
			}
			jsa = json.optJSONArray(ItemParam.I_DIALOG);
			for(int i=0; jsa != null && i< jsa.length(); i++){
				JSONObject job = jsa.optJSONObject(i);
				// Non-object entries are skipped, which shifts the later sentences down one index
				// for the reading overlay.
				if(job != null){
					sounds.add(new Sound(job.optString(ItemParam.I_ACTOR), job.optString("content")));
				}
			}
		} catch (JSONException e) {
			Log.e(Item04.class.getName(), e.getMessage());
		}

		if(useranswer!=null && useranswer.length()>0){
			try {
				// If useranswer fails to parse, the error is logged and every sentence stays
				// unread.
				JSONArray jsa = new JSONArray(useranswer);
				// The i-th reading belongs to the i-th sentence.
				for(int i=0; i< jsa.length() && i < sounds.size(); i++){
					JSONObject job = jsa.optJSONObject(i);
					if(job != null){
						Sound sound = sounds.get(i);
						// An absent result stays null, the value that markAnswerState and
						// genUseranswer treat as unread, where optString would give an empty
						// string.
						sound.setResult(job.has("result") ? job.optString("result") : null);
						sound.setErContent(job.optString("ercontent"));
						sound.setAudio(job.optString("audio"));
					}
				}
			} catch (JSONException e) {
				Log.e(Item04.class.getName(), e.getMessage());
			}
		}
		// Runs after the overlay, so answerstate reflects the scores just loaded.
		markAnswerState();
	}

	public String getC_content() {
		return c_content;
	}

	public String getC_filename() {
		return c_filename;
	}

	public String getC_filepath() {
		return c_filepath;
	}

	public String getC_tip2() {
		return c_tip2;
	}

	public List<String> getC_actors() {
		return c_actors;
	}

	public List<Sound> getSounds() {
		return sounds;
	}

	/**
	 * Writes the readings back to useranswer; the score is the mean of the sentence scores over
	 * 100.
	 */
	@Override
	public Object genUseranswer(){
		JSONArray jsa = new JSONArray();
		double sum = 0;
		for(Sound s: sounds){
			JSONObject job = new JSONObject();
			try {
				// An unscored sentence gets no result key and adds nothing to sum, but it still
				// counts in the divisor.
				if(s.getResult() != null && s.getResult().length() > 0){
					job.put("result", s.getResult());
					// A non-numeric result throws here and is caught below, so that sentence's
					// object keeps result but has no ercontent or audio.
					sum += Double.parseDouble(s.getResult());
				}
				job.put("ercontent", s.getErContent());
				job.put("audio", s.getAudio());
			} catch (Exception e) {
				Log.e(Item04.class.getName(), e.getMessage());
			}
			jsa.put(job);
		}
		this.setUseranswer(jsa.toString());
		total1 = 1;
		// Uses answerstate as it was last set by markAnswerState, which this method does not run
		// again.
		total2 = (answerstate>0?1:0);
		// Scores 80 and 90 with one of three sentences unread give 170 / 3 / 100 ≈ 0.567; an empty
		// list gives 0 instead of dividing by zero.
		correct = sounds.size() > 0 ? sum / sounds.size() / 100 : 0;
		return null;
	}

	/**
	 * The sentences with the student's scores, read only.
	 */
	@Override
	public View getAnwserView(Fragment f, int mode) {
		// The fragment must be attached, because getActivity() supplies the context.
		Context ctx = f.getActivity();
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		for(Sound s: sounds){
			TextView tv = new TextView(ctx);
			String line = s.getName() + "：" + s.getScontent();
			if(s.getResult() != null && s.getResult().length() > 0){
				// For example, A：Hello  86.2 分.
				line += "  " + s.getResult() + " 分";
			}
			tv.setText(line);
			ll.addView(tv);
		}
		return ll;
	}

	/**
	 * 2 when any sentence has a score, else 0.
	 */
	private void markAnswerState(){
		answerstate = 0;
		for(Sound s: sounds){
			if(s.getResult() != null && s.getResult().length() > 0){
				answerstate = 2;
			}
		}
	}
}
