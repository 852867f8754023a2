package cn.evberel.comm.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Composite subjective question whose children are Item00. The saved answer and the audit are
 * arrays with one {"text","img","audio"} object per child, in children order.
 */
public class Item0x extends ItemBase {
	private static final long serialVersionUID = 1L;
	private String c_content = null;//	题干
	private String c_filename = null;//	文件名称
	private String c_filepath = null;//	文件地址

	public Item0x(JSONObject p) {
		super(p);
		parser();
	}

	public void parser() {
		JSONArray answers = toArray(useranswer);
		JSONArray audits = toArray(audit);
		children = new ArrayList<ItemBase>();
		try {
			JSONObject json = new JSONObject(content);
			c_content = json.optString("content");
			c_filename = json.optString(ItemParam.I_FILENAME);
			c_filepath = json.optString(ItemParam.I_FILEPATH);

			JSONArray jsa = json.optJSONArray(ItemParam.I_CHILDREN);
			ItemBase item;
			JSONObject job;
			for(int i=0; jsa != null && i< jsa.length(); i++){
				job = jsa.optJSONObject(i);
				if(job!=null){
					// Child i receives the i-th saved answer and audit before it is built, and reads
					// them in Item00.parser(JSONObject).
					if(answers.optJSONObject(i) != null){
						job.put(ItemParam.A_USERANSWER, answers.optJSONObject(i));
					}
					if(audits.optJSONObject(i) != null){
						job.put(ItemParam.A_AUDIT, audits.optJSONObject(i));
					}
					item = ItemBase.getInstance(job, i, this);
					if(item!=null){
						children.add(item);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(Item0x.class.getName(), e.getMessage());
		}
		markAnswerState();
	}

	/**
	 * An empty array for an empty or non-array text.
	 */
	private static JSONArray toArray(String s) {
		try {
			if (s != null && s.length() > 0)
				return new JSONArray(s);
		} catch (JSONException e) {
			Log.e(Item0x.class.getName(), e.getMessage());
		}
		return new JSONArray();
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

	/**
	 * Gathers the children's answers into useranswer, with totals summed over the children.
	 */
	@Override
	public Object genUseranswer(){
		total1 = 0;
		total2 = 0;
		JSONArray jsa = new JSONArray();
		for(ItemBase i: children){
			jsa.put(new JSONObject((Map<String, String>)i.genUseranswer()));
			total1 += i.total1;
			total2 += i.total2;
		}
		this.setUseranswer(jsa.toString());
		return null;
	}

	/**
	 * Gathers the children's audits into the audit field, the one onAuditChanged uploads.
	 */
	@Override
	public Map<String, String> genAudit() {
		JSONArray jsa = new JSONArray();
		for(ItemBase i: children){
			jsa.put(new JSONObject(i.genAudit()));
		}
		this.setAudit(jsa.toString());
		return null;
	}

	@Override
	public void onAnswerChanged() {
		markAnswerState();
		super.onAnswerChanged();
	}

	/**
	 * 0 when no child is answered, 1 when some are, 2 when all are.
	 */
	private void markAnswerState(){
		answerstate = 0;
		boolean hasnotdone = false;
		for(ItemBase ib: children){
			if(ib.answerstate > 0){
				answerstate = 1;
			}else{
				hasnotdone = true;
			}
		}
		if(!hasnotdone && answerstate > 0){
			answerstate = 2;
		}
	}
}
