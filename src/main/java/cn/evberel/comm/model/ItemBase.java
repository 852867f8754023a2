/*
 * Models one item parsed from a JSON object. It holds the item's definition, its class-wide
 * statistics and one assessment (answer, confidence and audit). getInstance chooses the typed item
 * from typeId: a root item parses every field, while a child built with a parent reads only typeId
 * and keeps a link to that parent plus its subIdx. Items form a tree, and answer and audit changes
 * are passed up from child to root. At the root, an answer change stamps endtime and an audit
 * change queues a job carrying the audit record. Listeners set on an item are pushed down to its
 * existing children, and toSendJsonString writes the definition back with the same keys the parser
 * reads.
 */
package cn.evberel.comm.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.evberel.comm.job.TeaAuditDataJob;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view and gen methods in this class return null or a default, and getInstance builds typed
 * items that are assigned to this type.
 */
public class ItemBase implements Serializable {
	
	private static final long serialVersionUID = 3962946943666796462L;
	
	protected String id;
	protected String typeId;
	protected String stype;
	protected String lessonId;
	protected String unitdirId;
	protected String name;
	protected String truename;
	protected String groupname;
	protected String hard;
	protected String type2;
	protected String content;
	protected String createtime;
	protected int enabled;
	
	/**
	 * Filled by parser with one Knowledge per array entry, each carrying only id and content; it
	 * stays empty for child items or when the key is missing.
	 */
	protected List<Knowledge> knowledges = new ArrayList<Knowledge>();
	
	protected int objectusers;
	/**
	 * Each map holds groupId as a String and "uIds" as a List<String> of non-empty ids.
	 * parseGroups fills it and genGroups turns it back into JSON.
	 */
	protected List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
	
	protected int answertype;
	protected int limitsecond;
	protected int audittype;
	
	protected int stusfinished;
	protected int stustotal;
	/**
	 * optDouble yields NaN when the key is missing, so this can be NaN after parsing; the same
	 * holds for correct.
	 */
	protected double stucorrect;
	protected int scoreId;
	protected String useranswer;
	protected String confidence;
	protected String endtime;
	protected int groupId;
	protected String auditId;
	protected String auditor;
	protected String audit;
	protected String audittime;
	protected int total1;
	protected int total2;
	protected double correct;
	
	/**
	 * Tree links: subIdx is the position handed to listeners, parent is null for a root item, and
	 * children stays null unless setChildren is called.
	 */
	protected int subIdx = 0;
	protected ItemBase parent = null;
	protected List<ItemBase> children = null;
	
	protected boolean answerchanged;
	protected int answerstate;
	/**
	 * Set only by parser, to true exactly when endtime is non-empty.
	 */
	protected boolean submitstate;
	
	/**
	 * Root constructor: every field is parsed.
	 */
	protected ItemBase(JSONObject json) {
		parser(json);
	}
	
	/**
	 * Without a parent, subIdx is ignored and the item parses fully. With a parent, only typeId is
	 * read and every other field keeps its default: null strings, 0 and empty lists.
	 */
	protected ItemBase(JSONObject json, int subIdx, ItemBase parent) {
		if (parent == null) {
			parser(json);
		} else {
			this.subIdx = subIdx;
			this.parent = parent;
			parserAsChild(json);
		}
	}
	
	/**
	 * optString returns "" for a missing key, so string fields are never null after this; optInt
	 * gives 0 for a missing key.
	 */
	private void parser(JSONObject json) {
		//id, typeId, stype, lessonId, unitdirId, hard, type2, content, createtime, enabled
		id = json.optString(ItemParam.I_ID);
		typeId = json.optString(ItemParam.I_TYPEID);
		stype = json.optString(ItemParam.I_STYPE);
		lessonId = json.optString(ItemParam.I_LESSONID);
		unitdirId = json.optString(ItemParam.I_UNITDIRID);
		hard = json.optString(ItemParam.I_HARD);
		type2 = json.optString(ItemParam.I_TYPE2);
		content = json.optString(ItemParam.I_CONTENT);
		createtime = json.optString(ItemParam.I_CREATTIME);
		enabled = json.optInt(ItemParam.I_ENABLED);
		//knowledges
		try {
			// getJSONArray or getJSONObject throws on a missing or malformed entry. The catch then
			// leaves knowledges empty, or holding only the entries added before the bad one.
			JSONArray knowledgeArray = json.getJSONArray(ItemParam.I_KNOWLEDGES);
			for (int i = 0; i < knowledgeArray.length(); i++) {
				JSONObject knowledgeJson = knowledgeArray.getJSONObject(i);
				Knowledge knowledge = new Knowledge();
				knowledge.setId(knowledgeJson.optString(ItemParam.I_ID));
				knowledge.setContent(knowledgeJson.optString(ItemParam.I_CONTENT));
				knowledges.add(knowledge);
			}
		} catch (JSONException e) {
			//ignore
		}
		//objectusers
		objectusers = json.optInt(ItemParam.I_OBJECTUSERS);
		//groups
		parseGroups(json.optJSONArray(ItemParam.GROUPS));
		
		//answertype, limitsecond, audittype
		answertype = json.optInt(ItemParam.I_ANSWERTYPE);
		limitsecond = json.optInt(ItemParam.I_LIMITSECOND);
		audittype = json.optInt(ItemParam.I_AUDITTYPE);
		
		//stusfinished, stustotal, stucorrect
		stusfinished = json.optInt(ItemParam.I_STUSFINISHED);
		stustotal = json.optInt(ItemParam.I_STUSTOTAL);
		stucorrect = json.optDouble(ItemParam.I_STUCORRECT);
		//assessment
		scoreId = json.optInt(ItemParam.A_SCOREID);
		useranswer = json.optString(ItemParam.A_USERANSWER);
		confidence = json.optString(ItemParam.A_CONFIDENCE);
		endtime = json.optString(ItemParam.A_ENDTIME);
		groupId = json.optInt(ItemParam.A_GROUPID);
		total1 = json.optInt(ItemParam.A_TOTAL1);
		total2 = json.optInt(ItemParam.A_TOTAL2);
		correct = json.optDouble(ItemParam.A_CORRECT);
		
		// A freshly parsed item counts as unchanged. For example, an endtime of "" gives
		// submitstate false.
		answerchanged = false;
		if (endtime != null && endtime.length() > 0)
			submitstate = true;
		else
			submitstate = false;
		
		auditId = json.optString(ItemParam.A_AUDITID);
		auditor = json.optString(ItemParam.A_AUDITOR);
		audit = json.optString(ItemParam.A_AUDIT);
		audittime = json.optString(ItemParam.A_AUDITTIME);
		
		//group info
		name = json.optString("name");
		truename = json.optString("truename");
		groupname = json.optString("groupname");
	}
	
	/**
	 * Clears the existing list in place, so any holder of that list sees the new content; a new
	 * list is created only if setGroups put null. A null or empty array leaves groups empty.
	 */
	public void parseGroups(JSONArray groupArray) {
		if (groups == null)
			groups = new ArrayList<Map<String, Object>>();
		else 
			groups.clear();
		if (groupArray != null && groupArray.length() > 0) {
			for (int i = 0; i < groupArray.length(); i++) {
				Map<String, Object> groupMap = new HashMap<String, Object>();
				JSONObject groupJson = groupArray.optJSONObject(i);
				String gId = groupJson.optString(ItemParam.A_GROUPID);
				groupMap.put(ItemParam.A_GROUPID, gId);
				List<String> list = new ArrayList<String>();
				// Starts as an empty array, so a missing or non-array uIds still adds the group,
				// with an empty id list.
				JSONArray uIdArray = new JSONArray();
				try {
					uIdArray = groupJson.getJSONArray("uIds");
				} catch (JSONException e) {}
				if (uIdArray != null && uIdArray.length() > 0) {
					for (int t = 0; t < uIdArray.length(); t++) {
						String uId = uIdArray.optString(t);
						// Empty ids are dropped; for example, ["a","","b"] becomes [a, b].
						if (uId != null && uId.length() > 0)
							list.add(uId);
					}
				}
				groupMap.put("uIds", list);
				groups.add(groupMap);
			}
		}
	}
	
	/**
	 * Child items read only typeId; all other fields stay at their defaults.
	 */
	public void parserAsChild(JSONObject json) {
		typeId = json.optString(ItemParam.I_TYPEID);
	}
	
	/**
	 * Dispatches on typeId. Types 00, 10, 11, 12 and 13 honour parent and subIdx, while 04, 0x, 1x
	 * and 1x0 are always built as root items even when a parent is given. An unknown or missing
	 * typeId, or an exception thrown while building (which is logged), returns null, so callers
	 * must check for null.
	 */
	public static ItemBase getInstance(JSONObject json, int subIdx, ItemBase parent) {
		ItemBase item = null;
		try {
			String typeId = json.optString("typeId");
			if (typeId.equals("00")) {
				if (parent == null)
					item = new Item00(json);
				else 
					item = new Item00(json, subIdx, parent);
			} else if (typeId.equals("04")) {
				item = new Item04(json);
			} else if (typeId.equals("0x")) {
				item = new Item0x(json);
			} else if (typeId.equals("10")) {
				if (parent == null)
					item = new Item10(json);
				else 
					item = new Item10(json, subIdx, parent);
			} else if (typeId.equals("11")) {
				if (parent == null)
					item = new Item11(json);
				else 
					item = new Item11(json, subIdx, parent);
			} else if (typeId.equals("12")) {
				if (parent == null)
					item = new Item12(json);
				else 
					item = new Item12(json, subIdx, parent);
			} else if (typeId.equals("13")) {
				if (parent == null)
					item = new Item13(json);
				else 
					item = new Item13(json, subIdx, parent);
			} else if (typeId.equals("1x")) {
				item = new Item1x(json);
			} else if (typeId.equals("1x0")) {
				item = new Item1x0(json);
			}
		} catch (Exception e) {
			Log.e(ItemBase.class.getName(), e.getMessage());
		}
		
		return item;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getUnitdirId() {
		return unitdirId;
	}

	public void setUnitdirId(String unitdirId) {
		this.unitdirId = unitdirId;
	}

	public String getHard() {
		return hard;
	}

	public void setHard(String hard) {
		this.hard = hard;
	}

	public String getType2() {
		return type2;
	}

	public void setType2(String type2) {
		this.type2 = type2;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public List<Knowledge> getKnowledges() {
		return knowledges;
	}

	public void setKnowledges(List<Knowledge> knowledges) {
		this.knowledges = knowledges;
	}

	public int getObjectusers() {
		return objectusers;
	}

	public void setObjectusers(int objectusers) {
		this.objectusers = objectusers;
	}

	public List<Map<String, Object>> getGroups() {
		return groups;
	}

	public void setGroups(List<Map<String, Object>> groups) {
		this.groups = groups;
	}

	public int getAnswertype() {
		return answertype;
	}

	public void setAnswertype(int answertype) {
		this.answertype = answertype;
	}

	public int getLimitsecond() {
		return limitsecond;
	}

	public void setLimitsecond(int limitsecond) {
		this.limitsecond = limitsecond;
	}

	public int getAudittype() {
		return audittype;
	}

	public void setAudittype(int audittype) {
		this.audittype = audittype;
	}

	public int getStusfinished() {
		return stusfinished;
	}

	public void setStusfinished(int stusfinished) {
		this.stusfinished = stusfinished;
	}

	public int getStustotal() {
		return stustotal;
	}

	public void setStustotal(int stustotal) {
		this.stustotal = stustotal;
	}

	public double getStucorrect() {
		return stucorrect;
	}

	public void setStucorrect(double stucorrect) {
		this.stucorrect = stucorrect;
	}

	public int getScoreId() {
		return scoreId;
	}

	public void setScoreId(int scoreId) {
		this.scoreId = scoreId;
	}

	public String getUseranswer() {
		return useranswer;
	}

	public void setUseranswer(String useranswer) {
		this.useranswer = useranswer;
	}

	public String getConfidence() {
		return confidence;
	}

	public void setConfidence(String confidence) {
		this.confidence = confidence;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getTotal1() {
		return total1;
	}

	public void setTotal1(int total1) {
		this.total1 = total1;
	}

	public int getTotal2() {
		return total2;
	}

	public void setTotal2(int total2) {
		this.total2 = total2;
	}

	public double getCorrect() {
		return correct;
	}

	public void setCorrect(double correct) {
		this.correct = correct;
	}

	public String getAuditId() {
		return auditId;
	}

	public void setAuditId(String auditId) {
		this.auditId = auditId;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public String getAudittime() {
		return audittime;
	}

	public void setAudittime(String audittime) {
		this.audittime = audittime;
	}

	public int getSubIdx() {
		return subIdx;
	}

	public void setSubIdx(int subIdx) {
		this.subIdx = subIdx;
	}

	public ItemBase getParent() {
		return parent;
	}

	public void setParent(ItemBase parent) {
		this.parent = parent;
	}

	public List<ItemBase> getChildren() {
		return children;
	}

	public void setChildren(List<ItemBase> children) {
		this.children = children;
	}

	public int getAnswerstate() {
		return answerstate;
	}

	public void setAnswerstate(int answerstate) {
		this.answerstate = answerstate;
	}

	public boolean isAnswerchanged() {
		return answerchanged;
	}

	public void setAnswerchanged(boolean answerchanged) {
		this.answerchanged = answerchanged;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	/**
	 * content holds JSON text of its own. Returns null when content is empty or not a JSON object,
	 * and a new object on each call, so edits to the result don't change content.
	 */
	public JSONObject genContent() {
		JSONObject object = null;
		try {
			object = new JSONObject(content);
		} catch (JSONException e) {}
		return object;
	}
	
	/**
	 * Returns null in this class.
	 */
	public Object genUseranswer() {
		return null;
	}
	
	/**
	 * Returns null in this class; onAuditChanged calls it just before reading the audit field.
	 */
	public Map<String, String> genAudit() {
		return null;
	}
	
	/**
	 * Builds the confidence selector, where codes "0", "1" and "2" map to the three radio buttons.
	 * With flag 12, 12 & 8 = 8, so the choice is editable. With flag 4 the result is 0, so no
	 * listener is attached and the buttons are made unclickable.
	 */
	public View getMakeSureView(Context context, final int flag) {
		View v_makesure = LayoutInflater.from(context).inflate(R.layout.fragment_item_makesure, null);
		
		final RadioButton r0 = (RadioButton) v_makesure.findViewById(R.id.item_makesure_sure);
		final RadioButton r1 = (RadioButton) v_makesure.findViewById(R.id.item_makesure_blurry);
		final RadioButton r2 = (RadioButton) v_makesure.findViewById(R.id.item_makesure_nosure);
		
		RadioGroup rgGroup = (RadioGroup) v_makesure.findViewById(R.id.item_makesure_rgroup);
		
		// bit 8 of flag allows the confidence to be changed
		boolean cansubmit = ((flag & 8) > 0 ? true : false);
		
		if (cansubmit) {
			rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// A clearCheck on the group reports -1, which falls to default and empties
					// confidence.
					switch (checkedId) {
					case R.id.item_makesure_sure:
						setConfidence("0");
						break;
					case R.id.item_makesure_blurry:
						setConfidence("1");
						break;
					case R.id.item_makesure_nosure:
						setConfidence("2");
						break;
					default:
						setConfidence("");
						break;
					}
				}
				
			});
		}
		
		// Runs after the listener is attached, so restoring the stored choice fires it and writes
		// the same code back. Any other stored value leaves no button checked.
		if (confidence != null && confidence.length() > 0) {
			if (confidence.equals("0")) {
				r0.setChecked(true);
			} else if (confidence.equals("1")) {
				r1.setChecked(true);
			} else if (confidence.equals("2")) {
				r2.setChecked(true);
			}
		}
		if (!cansubmit) {
			r0.setClickable(false);
			r1.setClickable(false);
			r2.setClickable(false);
		}
		
		return v_makesure;
	}
	
	/**
	 * Returns null in this class.
	 */
	public View getAnwserView(Fragment fragment, final int flag) {
		return null;
	}
	
	/**
	 * Returns null in this class.
	 */
	public View getAuditView(Fragment fragment, final int flag) {
		return null;
	}
	
	/**
	 * Marks this item changed and calls its own listener with its own subIdx, then repeats the
	 * same steps on each ancestor. When one listener is set at the root and pushed down, it
	 * therefore fires once per level, each time with that level's subIdx. Only the root stamps
	 * endtime, as local time in yyyy-MM-dd HH:mm:ss form.
	 */
	public void onAnswerChanged() {
		this.answerchanged = true;
		if (onAnswerChangedListener != null) 
			onAnswerChangedListener.onAnswerChanged(this.subIdx);
		if (parent != null) 
			parent.onAnswerChanged();
		if (parent == null) {
			this.endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
	}
	
	/**
	 * Notifies up the tree in the same way as onAnswerChanged. Only the root builds the audit
	 * record from itemId, scoreId, the current user's id as auditId and true name as auditor, and
	 * the audit field, then queues a TeaAuditDataJob holding that JSON text. If a JSONException
	 * occurs, nothing is queued and nothing is reported.
	 */
	public void onAuditChanged() {
		if (onAuditChangedListener != null) 
			onAuditChangedListener.onAuditChanged(this.subIdx);
		if (parent != null) 
			parent.onAuditChanged();
		if (parent == null) {
			// Precondition: HXSDKHelper must return a user at this point, because me is used
			// directly.
			User me = HXSDKHelper.getInstance().getUser();
			try {
				JSONObject info = new JSONObject();
				info.put(ItemParam.A_ITEMID, this.id);
				info.put(ItemParam.A_SCOREID, this.scoreId);
				info.put(ItemParam.A_AUDITID, me.getId());
				info.put(ItemParam.A_AUDITOR, me.getTruename());
				// Its return value is not used; audit is read from the field after this call.
				genAudit();
				info.put(ItemParam.A_AUDIT, audit);
				MyApplication.getInstance().getJobManager().addJob(new TeaAuditDataJob(info.toString()));
			} catch (JSONException e) {}
		}
	}
	
	/**
	 * Both listeners start null and are set only through the setters below.
	 */
	private ItemBase.OnAnswerChangedListener onAnswerChangedListener = null;
	private ItemBase.OnAuditChangedListener onAuditChangedListener = null;
	public interface OnAnswerChangedListener {
		public void onAnswerChanged(int subIdx);
	}
	
	public interface OnAuditChangedListener {
		public void onAuditChanged(int subIdx);
	}
	
	/**
	 * Pushes the listener to each existing child and, through recursion, to every descendant.
	 * Children set after this call don't receive it, so call setChildren first.
	 */
	public void setOnAnswerChangedListener(ItemBase.OnAnswerChangedListener onAnswerChangedListener) {
		this.onAnswerChangedListener = onAnswerChangedListener;
		if (this.children != null) {
			for (ItemBase child : this.children)
				child.setOnAnswerChangedListener(this.onAnswerChangedListener);
		}
	}
	
	/**
	 * Propagates down the tree the same way as setOnAnswerChangedListener, with the same ordering
	 * rule: set children first.
	 */
	public void setOnAuditChangedListener(ItemBase.OnAuditChangedListener onAuditChangedListener) {
		this.onAuditChangedListener = onAuditChangedListener;
		if (this.children != null) {
			for (ItemBase child : this.children)
				child.setOnAuditChangedListener(this.onAuditChangedListener);
		}
	}
	
	/**
	 * Indexes 0 to 6 select the a to g selector drawables; any other index leaves the button's
	 * drawable unchanged.
	 */
	public static void setRadioButtonIcon(int index, RadioButton radioButton) {
		if (index == 0) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_a_selector);
		} else if (index == 1) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_b_selector);
		} else if (index == 2) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_c_selector);
		} else if (index == 3) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_d_selector);
		} else if (index == 4) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_e_selector);
		} else if (index == 5) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_f_selector);
		} else if (index == 6) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_g_selector);
		} 
	}
	
	/**
	 * Option letters by position, where index 0 is A. There are 11 entries, more than the 7
	 * indexes setRadioButtonIcon covers.
	 */
	public static final String[] optionchars = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
	
	/**
	 * Writes the definition and statistics fields using the parser's keys; enabled, the assessment
	 * fields and the three name fields are not written. org.json's put with a null value removes
	 * the key. A child item, whose strings are null, therefore yields only typeId, empty
	 * knowledges and groups arrays, and zeros.
	 */
	public String toSendJsonString() {
		//id, typeId, stype, lessonId, unitdirId, hard, type2, content, creattime, knowledges, objectusers, groups, 
		//answertype, limitsecond, audittype, 
		//stusfinished, stustotal, stucorrect
		JSONObject json = new JSONObject();
		try {
			json.put(ItemParam.I_ID, this.id);
			json.put(ItemParam.I_TYPEID, this.typeId);
			json.put(ItemParam.I_STYPE, this.stype);
			json.put(ItemParam.I_LESSONID, this.lessonId);
			json.put(ItemParam.I_UNITDIRID, this.unitdirId);
			json.put(ItemParam.I_HARD, this.hard);
			json.put(ItemParam.I_TYPE2, this.type2);
			json.put(ItemParam.I_CONTENT, this.content);
			json.put(ItemParam.I_CREATTIME, this.createtime);
			JSONArray knowledgeArray = new JSONArray();
			for (Knowledge knowledge : this.knowledges) {
				knowledgeArray.put(new JSONObject().put(ItemParam.I_ID, knowledge.getId()).put(ItemParam.I_CONTENT, knowledge.getContent()));
			}
			json.put(ItemParam.I_KNOWLEDGES, knowledgeArray);
			json.put(ItemParam.I_OBJECTUSERS, this.objectusers);
			json.put(ItemParam.GROUPS, this.genGroups());
			json.put(ItemParam.I_ANSWERTYPE, this.answertype);
			json.put(ItemParam.I_LIMITSECOND, this.limitsecond);
			json.put(ItemParam.I_AUDITTYPE, this.audittype);
			json.put(ItemParam.I_STUSFINISHED, this.stusfinished);
			json.put(ItemParam.I_STUSTOTAL, this.stustotal);
			// stucorrect is NaN when the parsed JSON lacked it. put rejects NaN with a
			// JSONException, which the catch swallows, so this key is left out while all earlier
			// keys remain.
			json.put(ItemParam.I_STUCORRECT, this.stucorrect);
		} catch (JSONException e) {}
		return json.toString();
	}
	
	/**
	 * Inverse of parseGroups: each map becomes an object with groupId and uIds. A map whose put
	 * fails is skipped and the rest are still written, and a null or empty groups gives an empty
	 * array.
	 */
	public JSONArray genGroups() {
		JSONArray groupArray = new JSONArray();
		
		if (groups != null) {
			for (Map<String, Object> group : groups) {
				try {
					JSONObject groupJson = new JSONObject();
					groupJson.put(ItemParam.A_GROUPID, group.get(ItemParam.A_GROUPID));
					// Assumes the "uIds" entry is a List<String>, as parseGroups stores it. Maps
					// supplied through setGroups must follow the same shape.
					groupJson.put("uIds", new JSONArray((List<String>) group.get("uIds")));
					groupArray.put(groupJson);
				} catch (JSONException e) {}
			}
		}
		
		return groupArray;
	}

}
