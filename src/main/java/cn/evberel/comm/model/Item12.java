/*
 * Models a multiple-choice question whose learner may tick several options. A parser fills the
 * stem, hint, option texts and correct answer set from JSON, plus the learner's saved picks.
 * getAnwserView turns the options into check boxes whose toggles flow back through
 * onCheckedChanged into a_selection, which markAnswerState and genUseranswer then read.
 * genUseranswer should run once the picks are final, since it writes the useranswer string and the
 * score fields from them.
 */
package cn.evberel.comm.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.evberel.teacher.R;

import com.easemob.util.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item12 extends ItemBase implements CompoundButton.OnCheckedChangeListener {

	private static final long serialVersionUID = 1L;
	private String c_content = null;//	题干
	/**
	 * Insertion-ordered set of option keys; genUseranswer compares it with a_selection by set
	 * equality, so order and duplicates never affect the score.
	 */
	private Set<String> c_answer = null;//	正确答案
	private String c_tip2 = null;//	提示
	private List<String> c_selection = null;//	选项（数组）
	
	/**
	 * Holds option keys taken from optionchars by option index, not the option texts;
	 * getAnwserView ticks a box when its key is present.
	 */
	private Set<String> a_selection = null;//	我的答案
	
	public Item12(JSONObject p) {
		super(p);
		parser();
	}
	
	/**
	 * With a parent, the question data and saved answer come from p itself through
	 * parser(JSONObject); without one, the no-argument parser reads the content and useranswer
	 * strings.
	 */
	public Item12(JSONObject p, int order, ItemBase parent) {
		super(p, order, parent);
		if(parent == null){
			parser();
		}else{
			parser(p);
		}
	}
	
	
	/**
	 * Reads the question from the JSON string in content and the saved picks from useranswer, a
	 * JSON array string. A JSONException in the first part is logged and keeps whatever fields
	 * were filled so far, and a_selection is still created afterwards so later calls can use it.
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
			// The null check sits in the loop condition, so a missing "selection" leaves an empty
			// option list.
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
				// With no "answer" array the correct set becomes {""}, so an empty selection is
				// never scored correct.
				c_answer.add("");
			}
		} catch (JSONException e) {
			Log.e(Item12.class.getName(), e.getMessage());
		}
		
		a_selection = new LinkedHashSet<String>();
		if(useranswer!=null && useranswer.length()>0){
			try {
				JSONArray jsa = new JSONArray(useranswer);
				String jstr;
				if(jsa != null){
					for(int i=0; i< jsa.length(); i++){
						jstr = jsa.optString(i);
						// Empty strings are dropped here, so a saved [""] loads as no selection
						// and markAnswerState reports it unanswered.
						if(jstr!=null && jstr.length()>0){
							a_selection.add(jstr);
						}
					} 
				}
			} catch (JSONException e) {
				Log.e(Item12.class.getName(), e.getMessage());
			}
		}
		// Must run after a_selection is built, because answerstate is derived from it.
		markAnswerState();
	}


	/**
	 * Works like parser() but takes every field, including "useranswer" as a real JSON array, from
	 * the given object; empty strings in the saved answer are kept here, though markAnswerState
	 * still ignores them. Any exception is logged and stops parsing at that point.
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
			if(jsa != null){
				for(int i=0; i< jsa.length(); i++){
					jstr = jsa.optString(i);
					a_selection.add(jstr);
				} 
			}
			markAnswerState();
		} catch (Exception e) {
			Log.e(Item12.class.getName(), e.getMessage());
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
	 * Writes a_selection back to useranswer as a JSON array string and fills the score for one
	 * question: total1 is always 1, total2 is 1 when answered, and correct is 1 only when both
	 * sets hold exactly the same keys. Example: answer {p,q} with picks {q,p} scores 1; picks {p}
	 * score 0.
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
			// Any exception here, such as from a null set, lands in the catch and leaves correct
			// at 0.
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
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// The side margins are converted from 10 dp to pixels, while the top and bottom margins
		// are passed as raw pixels.
		int marign2 = DensityUtil.dip2px(ctx, 10);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(marign2, 10, marign2, 10);
		ll.setLayoutParams(lp2);
		
		
		if(c_selection!= null){
			int index = 0;
			CheckBox cb;
			for(String s: c_selection){
				cb = new CheckBox(ctx);
				cb.setPadding(50, 0, 0, 0);
				cb.setTextSize(16);
				cb.setText(s);
				// Clearing the default button first means options past the seventh show no button
				// image, since setCheckBoxIcon only covers indexes 0 to 6.
				cb.setButtonDrawable(null);
				ll.addView(cb);
				// The tag carries the option index so onCheckedChanged can map a box back to its
				// key in optionchars.
				cb.setTag(index);
				setCheckBoxIcon(index, cb);
				// The checked state is set before the listener is attached, so restoring saved
				// picks does not fire onCheckedChanged.
				if(a_selection.contains(optionchars[index])){
					cb.setChecked(true);
				}else{
					cb.setChecked(false);
				}
				// Bit 8 of mode decides whether the learner may change answers; without it the
				// boxes only display the saved picks.
				if((mode&8) > 0){
					cb.setOnCheckedChangeListener(this);
				}else{
					cb.setClickable(false);
				}
				index ++;
			}
			return ll;
		}
		return ll;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {

			// Checking adds the option's key and unchecking removes it; any exception, such as a
			// missing tag, is swallowed silently.
			int itag = (Integer)buttonView.getTag();
			if(isChecked){
				a_selection.add(optionchars[itag]);
			}else{
				a_selection.remove(optionchars[itag]);
			}
			this.onAnswerChanged();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Recomputes answerstate first so it is current when the base class handles the change.
	 */
	@Override
	public void onAnswerChanged() {
		markAnswerState();
		super.onAnswerChanged();
	}

	/**
	 * Sets answerstate to 2 when at least one non-empty key is selected, otherwise 0; this type
	 * never produces the partial value 1.
	 */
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
	
	/**
	 * Gives the first seven options a lettered button image by index; any higher index keeps no
	 * image.
	 */
	private static void setCheckBoxIcon(int index, CheckBox cb){
		if(index==0){
			cb.setButtonDrawable(R.drawable.fragment_radiobutton_a_selector);
		}else if(index==1){
			cb.setButtonDrawable(R.drawable.fragment_radiobutton_b_selector);
		}else if(index==2){
			cb.setButtonDrawable(R.drawable.fragment_radiobutton_c_selector);
		}else if(index==3){
			cb.setButtonDrawable(R.drawable.fragment_radiobutton_d_selector);
		}else if(index==4){
			cb.setButtonDrawable(R.drawable.fragment_radiobutton_e_selector);
		}else if(index==5){
			cb.setButtonDrawable(R.drawable.fragment_radiobutton_f_selector);
		}else if(index==6){
			cb.setButtonDrawable(R.drawable.fragment_radiobutton_g_selector);
		}
	}
	
	
}
