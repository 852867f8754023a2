package cn.evberel.comm.model;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import cn.evberel.comm.view.ItemInputView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subjective question: the answer is a text, a picture or a voice clip (a_*), and the teacher's
 * audit takes the same three forms (p_*). Both are saved as {"text","img","audio"}; a form that is
 * absent stays null.
 */
public class Item00 extends ItemBase {

	private static final long serialVersionUID = 1L;
	private String c_content = null;//	题干
	private String c_filename = null;//	文件名称
	private String c_filepath = null;//	文件地址
	private String c_answer = null;//	参考答案
	private String c_tip2 = null;//	提示

	private String a_text = null;//	我的答案：文字
	private String a_img = null;//	我的答案：图片
	private String a_audio = null;//	我的答案：录音

	private String p_text = null;//	批复：文字
	private String p_img = null;//	批复：图片
	private String p_audio = null;//	批复：录音

	public Item00(JSONObject p) {
		super(p);
		parser();
	}

	/**
	 * As a child of Item0x everything comes from p itself, including the "useranswer" and "audit"
	 * objects the parent put there.
	 */
	public Item00(JSONObject p, int order, ItemBase parent) {
		super(p, order, parent);
		if(parent == null){
			parser();
		}else{
			parser(p);
		}
	}

	public void parser() {
		try {
			parserContent(new JSONObject(content));
		} catch (JSONException e) {
			Log.e(Item00.class.getName(), e.getMessage());
		}
		parserAnswer(toJson(useranswer));
		parserAudit(toJson(audit));
		markAnswerState();
	}

	public void parser(JSONObject json) {
		parserContent(json);
		parserAnswer(json.optJSONObject(ItemParam.A_USERANSWER));
		parserAudit(json.optJSONObject(ItemParam.A_AUDIT));
		markAnswerState();
	}

	private void parserContent(JSONObject json) {
		c_content = json.optString("content");
		c_filename = json.optString(ItemParam.I_FILENAME);
		c_filepath = json.optString(ItemParam.I_FILEPATH);
		c_answer = json.optString(ItemParam.I_ANSWER);
		c_tip2 = json.optString(ItemParam.I_TIP2);
	}

	private void parserAnswer(JSONObject json) {
		a_text = input(json, ItemParam.A_INPUT_TEXT);
		a_img = input(json, ItemParam.A_INPUT_IMG);
		a_audio = input(json, ItemParam.A_INPUT_AUDIO);
	}

	private void parserAudit(JSONObject json) {
		p_text = input(json, ItemParam.A_INPUT_TEXT);
		p_img = input(json, ItemParam.A_INPUT_IMG);
		p_audio = input(json, ItemParam.A_INPUT_AUDIO);
	}

	/**
	 * null for an absent key, so the fragment shows the answer line only when a form was saved.
	 */
	private static String input(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key))
			return null;
		return json.optString(key);
	}

	/**
	 * null for an empty or non-object text.
	 */
	private static JSONObject toJson(String s) {
		if (s == null || s.length() == 0)
			return null;
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The three forms as a map; null forms are left out.
	 */
	private static Map<String, String> inputMap(String text, String img, String audio) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text != null)
			map.put(ItemParam.A_INPUT_TEXT, text);
		if (img != null)
			map.put(ItemParam.A_INPUT_IMG, img);
		if (audio != null)
			map.put(ItemParam.A_INPUT_AUDIO, audio);
		return map;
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

	public String getC_answer() {
		return c_answer;
	}

	public String getC_tip2() {
		return c_tip2;
	}

	public String getA_text() {
		return a_text;
	}

	public void setA_text(String a_text) {
		this.a_text = a_text;
	}

	public String getA_img() {
		return a_img;
	}

	public void setA_img(String a_img) {
		this.a_img = a_img;
	}

	public String getA_audio() {
		return a_audio;
	}

	public void setA_audio(String a_audio) {
		this.a_audio = a_audio;
	}

	public void setP_text(String p_text) {
		this.p_text = p_text;
	}

	public void setP_img(String p_img) {
		this.p_img = p_img;
	}

	public void setP_audio(String p_audio) {
		this.p_audio = p_audio;
	}

	/**
	 * Writes {"text","img","audio"} into useranswer and returns it as a map. A subjective answer
	 * counts as answered, its score comes from the teacher.
	 */
	@Override
	public Map<String, String> genUseranswer() {
		Map<String, String> map = inputMap(a_text, a_img, a_audio);
		this.setUseranswer(new JSONObject(map).toString());
		total1 = 1;
		total2 = (answerstate > 0 ? 1 : 0);
		return map;
	}

	/**
	 * Stores the audit as {"text","img","audio"} in the audit field, which onAuditChanged uploads.
	 */
	@Override
	public Map<String, String> genAudit() {
		Map<String, String> map = inputMap(p_text, p_img, p_audio);
		this.setAudit(new JSONObject(map).toString());
		return map;
	}

	/**
	 * The answer, editable only with bit 8 (CANSUBMIT).
	 */
	@Override
	public View getAnwserView(Fragment fragment, int flag) {
		return new ItemInputView(fragment, subIdx, 0, a_text, a_img, a_audio, (flag & 8) > 0);
	}

	/**
	 * The teacher's audit, editable only with bit 16 (CANAUDIT).
	 */
	@Override
	public View getAuditView(Fragment fragment, int flag) {
		return new ItemInputView(fragment, subIdx, 1, p_text, p_img, p_audio, (flag & 16) > 0);
	}

	@Override
	public void onAnswerChanged() {
		markAnswerState();
		super.onAnswerChanged();
	}

	/**
	 * 2 when any form holds a non-empty value, else 0.
	 */
	private void markAnswerState() {
		answerstate = 0;
		for (String s : new String[] {a_text, a_img, a_audio}) {
			if (s != null && s.length() > 0) {
				answerstate = 2;
			}
		}
	}
}
