/*
 * Models a composite question made of child items, each with its own answer set. parser first
 * splits the saved useranswer, a JSON array of arrays, into a_selection, then builds children from
 * the "children" array in content, handing each child its saved set. genUseranswer collects every
 * child's answer and score back into useranswer and this item's totals, and markAnswerState rolls
 * the children's states up into one.
 */
package cn.evberel.comm.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item1x extends ItemBase {
	private static final long serialVersionUID = 1L;
	private String c_content = null;//	题干
	private String c_filename = null;//	文件名称
	private String c_filepath = null;//	文件地址
	
	/**
	 * One answer set per child, matched by position.
	 */
	private List<Set<String>> a_selection = null;//	我的答案
	
	public Item1x(JSONObject p) {
		super(p);
		parser();
	}


	/**
	 * Saved answers must be parsed before the children are built, because each child receives its
	 * set through the "useranswer" key of its JSON object.
	 */
	public void parser() {
		
		a_selection = new ArrayList<Set<String>>();
		if(useranswer!=null && useranswer.length()>0){
			try {
				JSONArray jsa = new JSONArray(useranswer);
				JSONArray ja2;
				Set<String> set2;
				if(jsa != null){
					for(int i=0; i< jsa.length(); i++){
						ja2 = jsa.optJSONArray(i);
						// An entry that is not an array is skipped without a placeholder.
						if(ja2 != null){
							set2 = new LinkedHashSet<String>();
							for(int j=0;j<ja2.length();j++){
								set2.add(ja2.optString(j));
							}
							a_selection.add(set2);
						}
					} 
				}
			} catch (JSONException e) {
				Log.e(Item1x.class.getName(), e.getMessage());
			}
		}
		
		try {
			JSONObject json = new JSONObject(content);
			c_content = json.optString("content");
			c_filename = json.optString("filename");
			c_filepath = json.optString("filepath");
			
			children = new ArrayList<ItemBase>();
			JSONArray jsa = json.optJSONArray("children");
			ItemBase item;
			JSONObject job;
			for(int i=0; jsa != null && i< jsa.length(); i++){
				job = jsa.optJSONObject(i);
				if(job!=null){
					if(a_selection!= null && a_selection.size()>i){
						// A child built with a parent reads its saved answer from this key, as
						// parser(JSONObject) does in the question types here.
						job.put("useranswer", new JSONArray(a_selection.get(i)));
					}
					// Each child gets its position and this item as parent; a null result is
					// dropped.
					item = ItemBase.getInstance(job, i, this);
					if(item!=null){
						children.add(item);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(Item1x.class.getName(), e.getMessage());
		}
		markAnswerState();
	}


	public String getC_content() {
		return c_content;
	}


	public void setC_content(String c_content) {
		this.c_content = c_content;
	}


	public String getC_filename() {
		return c_filename;
	}


	public void setC_filename(String c_filename) {
		this.c_filename = c_filename;
	}


	public String getC_filepath() {
		return c_filepath;
	}


	public void setC_filepath(String c_filepath) {
		this.c_filepath = c_filepath;
	}

	public List<Set<String>> getA_selection() {
		return a_selection;
	}

	public void setA_selection(List<Set<String>> a_selection) {
		this.a_selection = a_selection;
	}

	/**
	 * Sums total1, total2 and correct over the children, then divides correct by total1 to get a
	 * fraction: three one-point children with two correct give 2/3. Returns null; the answer is
	 * stored in useranswer as one array per child.
	 */
	@Override
	public Object genUseranswer(){
		total1 = 0;
		total2 = 0;
		correct = 0.0; 
		JSONArray jsa = new JSONArray();
		if(a_selection!=null){
			a_selection.clear();
		}
		for(ItemBase i: children){
			// Assumes each child returns its selection as a Set of strings.
			Set<String> strs = (Set<String>)i.genUseranswer();
			jsa.put(new JSONArray(strs));
			try {
				a_selection.add(strs);
				total1 += i.total1;
				total2 += i.total2;
				correct += i.correct;
			} catch (Exception e) {
			}
		}
		if(total1>0){
			correct = correct / total1;
		}
		this.setUseranswer(jsa.toString());
		return null;
	}
	
	
	@Override
	public void onAnswerChanged() {
		markAnswerState();
		super.onAnswerChanged();
	}
	
	/**
	 * answerstate becomes 0 when no child is answered or there are no children, 1 when some are,
	 * and 2 when all are; child states 2, 0, 2 give 1.
	 */
	private void markAnswerState(){
		answerstate = 0;
		boolean hasnotdone = false;
		if(children!=null){
			for(ItemBase ib: children){
				if(ib.answerstate > 0){
					answerstate = 1;
				}else{
					hasnotdone = true;
				}
			}
		}
		if(!hasnotdone && answerstate > 0){
			answerstate = 2;
		}
	}

}
