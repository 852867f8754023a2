/*
 * Models a single-choice question. Parsing mirrors the multiple-choice model: the stem, hint,
 * option texts and correct answer set come from JSON, and the saved pick comes from useranswer or
 * from the given object. getAnwserView shows the options as radio buttons in an inflated
 * RadioGroup. A change replaces a_selection with the one chosen option key and recomputes
 * answerstate, and genUseranswer later serializes that set and scores it by set equality.
 */
package cn.evberel.comm.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.evberel.teacher.R;

import com.easemob.util.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Item13单选
public class Item13 extends ItemBase implements RadioGroup.OnCheckedChangeListener {

	private static final long serialVersionUID = 1L;
	private String c_content = null;//	题干
	private Set<String> c_answer = null;//	正确答案
	private String c_tip2 = null;//	提示
	private List<String> c_selection = null;//	选项（数组）
	
	/**
	 * Holds one key after a user change, because onCheckedChanged clears it first; a saved answer
	 * loads every entry it contains.
	 */
	private Set<String> a_selection = null;//	我的答案
	
	public Item13(JSONObject p) {
		super(p);
		parser();
	}

	/**
	 * A parent means the data and saved answer sit in p itself, so parser(JSONObject) is used;
	 * otherwise the content and useranswer strings are parsed.
	 */
	public Item13(JSONObject p, int order, ItemBase parent) {
		super(p, order, parent);
		if(parent == null){
			parser();
		}else{
			parser(p);
		}
	}
	
	
	/**
	 * Reads the stem from content and the saved pick from useranswer; unlike the multiple-choice
	 * model, it keeps empty strings from the saved array. A JSONException in the question part is
	 * logged and a_selection is still created.
	 */
	public void parser() {
		try {
			JSONObject json = new JSONObject(content);
			
			c_content = json.optString("content");
			c_tip2 = json.optString("tip2");
			c_selection = new ArrayList<String>();
			JSONArray jsa;
			String jstr;
			jsa = json.optJSONArray("selection");
			if(jsa != null){
				for(int i=0; i< jsa.length(); i++){
					jstr = jsa.optString(i);
					c_selection.add(jstr); 
				}
			}
			c_answer = new LinkedHashSet<String>();
			jsa = json.optJSONArray("answer");
			// With no "answer" array the correct set is {""}, as in parser(JSONObject), so an
			// empty selection does not equal it.
			if(jsa!=null){
				for(int i=0; i< jsa.length(); i++){
					jstr = jsa.optString(i);
					c_answer.add(jstr);
				} 
			}else{
				c_answer.add("");
			}

		} catch (JSONException e) {
			Log.e(Item13.class.getName(), e.getMessage());
		}
		
		a_selection = new LinkedHashSet<String>();
		if(useranswer!=null && useranswer.length()>0){
			try {
				JSONArray jsa = new JSONArray(useranswer);
				String jstr;
				if(jsa != null){
					for(int i=0; i< jsa.length(); i++){
						jstr = jsa.optString(i);
						a_selection.add(jstr);
					} 
				}
			} catch (JSONException e) {
				Log.e(Item13.class.getName(), e.getMessage());
			}
		}
		// Runs after a_selection is filled, since answerstate depends on it.
		markAnswerState();
	}

	/**
	 * Takes everything, including the "useranswer" array, from the object; any exception is logged
	 * and leaves the remaining fields as they were.
	 */
	public void parser(JSONObject json) {
		try {

			c_content = json.optString("content");
			c_tip2 = json.optString("tip2");
			c_selection = new ArrayList<String>();
			JSONArray jsa;
			String jstr;
			jsa = json.optJSONArray("selection");
			for(int i=0; jsa != null && i< jsa.length(); i++){
				jstr = jsa.optString(i);
				c_selection.add(jstr); 
			}
			c_answer = new LinkedHashSet<String>();
			jsa = json.optJSONArray("answer");
			if(jsa!=null){
				for(int i=0; i< jsa.length(); i++){
					jstr = jsa.optString(i);
					c_answer.add(jstr);
				} 
			}else{
				c_answer.add("");
			}
			a_selection = new LinkedHashSet<String>();
			jsa = json.optJSONArray("useranswer");
			if(jsa!=null){
				for(int i=0; i< jsa.length(); i++){
					jstr = jsa.optString(i);
					a_selection.add(jstr);
				} 
			}
			markAnswerState();
		} catch (Exception e) {
			Log.e(Item13.class.getName(), e.getMessage());
		}
	}
	
	
	public String getC_content() {
		return c_content;
	}

	public void setC_content(String c_content) {
		this.c_content = c_content;
	}

	public Set<String> getC_answer() {
		return c_answer;
	}

	public void setC_answer(Set<String> c_answer) {
		this.c_answer = c_answer;
	}

	public String getC_tip2() {
		return c_tip2;
	}

	public void setC_tip2(String c_tip2) {
		this.c_tip2 = c_tip2;
	}

	public List<String> getC_selection() {
		return c_selection;
	}

	public void setC_selection(List<String> c_selection) {
		this.c_selection = c_selection;
	}

	public Set<String> getA_selection() {
		return a_selection;
	}

	public void setA_selection(Set<String> a_selection) {
		this.a_selection = a_selection;
	}

	/**
	 * Scores one point per question: total2 is 1 when answered, and correct is 1 when the pick set
	 * equals the answer set, e.g. answer {p} and pick {p}. A missing answer key leaves {""}, which
	 * no real pick matches.
	 */
	@Override
	public Set<String> genUseranswer(){
		if(a_selection!=null){
			JSONArray jsa = new JSONArray(a_selection);
			this.setUseranswer(jsa.toString());
		}
		try {
			total1 = 1;
			total2 = (answerstate>0?1:0); 
			correct = (c_answer.containsAll(a_selection) && a_selection.containsAll(c_answer))?1:0;
		} catch (Exception e) {
			correct = 0;
		}
		return a_selection;
	}
	
	/**
	 * 动态View
	 */
	@Override
	public View getAnwserView(Fragment f, int mode) {
		Context ctx = f.getActivity();
		// Computed once because bit 8 of mode gates both the buttons' clickability and the group
		// listener.
		boolean cansubmit = (mode&8) > 0;
		RadioGroup rg = (RadioGroup) LayoutInflater.from(ctx).inflate(R.layout.fragment_item_radiogroup, null);
		rg.setOrientation(RadioGroup.VERTICAL);
		
		// Side margins are 10 dp converted to pixels; top and bottom are raw pixels.
		int marign2 = DensityUtil.dip2px(ctx, 10);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(marign2, 10, marign2, 10);
		rg.setLayoutParams(lp2);
		
		
		if(c_selection!= null){
			int index = 0;
			RadioButton rb;
			for(String s: c_selection){
				rb = new RadioButton(ctx);
				rb.setPadding(50, 0, 0, 0);
				rb.setTextSize(16);
				rb.setText(s);
				rb.setButtonDrawable(null);
				rg.addView(rb);
				// The index tag lets onCheckedChanged map the checked button back to its key in
				// optionchars.
				rb.setTag(index);
				setRadioButtonIcon(index, rb);
				// Saved picks are restored before the group listener is registered at the end, so
				// loading them does not rewrite a_selection.
				if(a_selection.contains(optionchars[index])){
					rb.setChecked(true);
				}else{
					rb.setChecked(false);
				}
				if(!cansubmit){
					rb.setClickable(false);
				}
				index ++;
			}
		}
		
		// The listener sits on the group rather than on each button, so one callback reports the
		// newly checked id.
		if(cansubmit){
			rg.setOnCheckedChangeListener(this);
		}else{
			rg.setClickable(false);
		}
		return rg;
	}
	
	/**
	 * Finds the newly checked button to read its index tag, then replaces the whole selection with
	 * that option's key. A checkedId of -1 from a cleared group finds no view, and the exception
	 * is swallowed, leaving the selection as it was.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			RadioButton rb = (RadioButton) group.findViewById(checkedId);
			int itag = (Integer)rb.getTag();

			if(a_selection==null){
				a_selection = new LinkedHashSet<String>();
			}else{
				a_selection.clear();
			}
			a_selection.add(optionchars[itag]);
			this.onAnswerChanged();
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onAnswerChanged() {
		markAnswerState();
		super.onAnswerChanged();
	}

	//判断答案是否空
	private void markAnswerState(){
		answerstate = 0;
		if(a_selection != null){
			for(String s: a_selection){
				if(s!=null && s.length()>0){
					answerstate = 2;
				}
			}
		}
	}
}
