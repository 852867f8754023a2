package cn.evberel.comm.model;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type 10: no page shows it, so it only keeps its stem, answer and saved answer (arrays of
 * strings) and scores like Item12, by set equality. Its answer view is the saved answer as text.
 */
public class Item10 extends ItemBase {

	private static final long serialVersionUID = 1L;
	private String c_content = null;//	题干
	private Set<String> c_answer = null;//	正确答案
	private String c_tip2 = null;//	提示

	private Set<String> a_selection = null;//	我的答案

	public Item10(JSONObject p) {
		super(p);
		parser();
	}

	public Item10(JSONObject p, int order, ItemBase parent) {
		super(p, order, parent);
		if(parent == null){
			parser();
		}else{
			parser(p);
		}
	}

	public void parser() {
		JSONObject json = null;
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			Log.e(Item10.class.getName(), e.getMessage());
			json = new JSONObject();
		}
		JSONArray jsa = null;
		if(useranswer!=null && useranswer.length()>0){
			try {
				jsa = new JSONArray(useranswer);
			} catch (JSONException e) {
				Log.e(Item10.class.getName(), e.getMessage());
			}
		}
		parser(json, jsa);
	}

	public void parser(JSONObject json) {
		parser(json, json.optJSONArray(ItemParam.A_USERANSWER));
	}

	private void parser(JSONObject json, JSONArray answers) {
		c_content = json.optString("content");
		c_tip2 = json.optString(ItemParam.I_TIP2);
		c_answer = new LinkedHashSet<String>();
		JSONArray jsa = json.optJSONArray(ItemParam.I_ANSWER);
		for(int i=0; jsa != null && i< jsa.length(); i++){
			c_answer.add(jsa.optString(i));
		}
		a_selection = new LinkedHashSet<String>();
		for(int i=0; answers != null && i< answers.length(); i++){
			a_selection.add(answers.optString(i));
		}
		markAnswerState();
	}

	public String getC_content() {
		return c_content;
	}

	public Set<String> getC_answer() {
		return c_answer;
	}

	public String getC_tip2() {
		return c_tip2;
	}

	@Override
	public Set<String> genUseranswer(){
		this.setUseranswer(new JSONArray(a_selection).toString());
		total1 = 1;
		total2 = (answerstate>0?1:0);
		correct = (c_answer.containsAll(a_selection) && a_selection.containsAll(c_answer))?1:0;
		return a_selection;
	}

	@Override
	public View getAnwserView(Fragment f, int mode) {
		TextView tv = new TextView(f.getActivity());
		tv.setText("答：" + a_selection);
		return tv;
	}

	@Override
	public void onAnswerChanged() {
		markAnswerState();
		super.onAnswerChanged();
	}

	private void markAnswerState(){
		answerstate = 0;
		for(String s: a_selection){
			if(s!=null && s.length()>0){
				answerstate = 2;
			}
		}
	}
}
