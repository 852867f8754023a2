package cn.evberel.comm.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.view.View;

import com.easemob.util.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fill in the blank: one input per entry of the "answer" array. The answer is saved as an array of
 * the filled texts, and it scores only when every blank equals its answer.
 */
public class Item11 extends ItemBase {

	private static final long serialVersionUID = 1L;
	private String c_content = null;//	题干
	private List<String> c_answer = null;//	正确答案
	private String c_tip2 = null;//	提示

	private List<String> a_selection = null;//	我的答案

	public Item11(JSONObject p) {
		super(p);
		parser();
	}

	/**
	 * With a parent, all data comes from p itself, including the "useranswer" array the parent put
	 * there.
	 */
	public Item11(JSONObject p, int order, ItemBase parent) {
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
			Log.e(Item11.class.getName(), e.getMessage());
			json = new JSONObject();
		}
		JSONArray jsa = null;
		if(useranswer!=null && useranswer.length()>0){
			try {
				jsa = new JSONArray(useranswer);
			} catch (JSONException e) {
				Log.e(Item11.class.getName(), e.getMessage());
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
		c_answer = new ArrayList<String>();
		JSONArray jsa = json.optJSONArray(ItemParam.I_ANSWER);
		for(int i=0; jsa != null && i< jsa.length(); i++){
			c_answer.add(jsa.optString(i));
		}
		a_selection = new ArrayList<String>();
		for(int i=0; answers != null && i< answers.length(); i++){
			a_selection.add(answers.optString(i));
		}
		markAnswerState();
	}

	public String getC_content() {
		return c_content;
	}

	public List<String> getC_answer() {
		return c_answer;
	}

	public String getC_tip2() {
		return c_tip2;
	}

	/**
	 * A Set, as Item1x and Item1x0 cast it; identical texts of two blanks collapse into one.
	 */
	@Override
	public Set<String> genUseranswer(){
		Set<String> set = new LinkedHashSet<String>(a_selection);
		this.setUseranswer(new JSONArray(a_selection).toString());
		total1 = 1;
		total2 = (answerstate>0?1:0);
		boolean right = c_answer.size() > 0;
		for(int i=0; i<c_answer.size(); i++){
			String s = i < a_selection.size() ? a_selection.get(i).trim() : "";
			if(!s.equals(c_answer.get(i).trim())){
				right = false;
			}
		}
		correct = right?1:0;
		return set;
	}

	/**
	 * One input per blank showing the filled text; bit 8 of mode makes them editable.
	 */
	@Override
	public View getAnwserView(Fragment f, int mode) {
		Context ctx = f.getActivity();
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		int marign2 = DensityUtil.dip2px(ctx, 10);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(marign2, 10, marign2, 10);
		ll.setLayoutParams(lp2);

		int count = Math.max(1, c_answer.size());
		for(int i=0; i<count; i++){
			final int index = i;
			EditText et = new EditText(ctx);
			et.setTextSize(16);
			et.setText(i < a_selection.size() ? a_selection.get(i) : "");
			if((mode&8) > 0){
				et.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						while(a_selection.size() <= index){
							a_selection.add("");
						}
						a_selection.set(index, s.toString());
						onAnswerChanged();
					}
				});
			}else{
				et.setEnabled(false);
			}
			ll.addView(et);
		}
		return ll;
	}

	@Override
	public void onAnswerChanged() {
		markAnswerState();
		super.onAnswerChanged();
	}

	/**
	 * 2 when any blank holds a non-empty text, else 0.
	 */
	private void markAnswerState(){
		answerstate = 0;
		for(String s: a_selection){
			if(s!=null && s.trim().length()>0){
				answerstate = 2;
			}
		}
	}
}
