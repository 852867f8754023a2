/*
 * JSON key names shared by item parsing and serialization. I_ keys name an item's definition and
 * its parts, and A_ keys name its assessment, answer inputs and audit. ItemBase both reads and
 * writes with these constants, so changing a value changes the keys it parses and the keys it
 * writes.
 */
package cn.evberel.comm.model;

public class ItemParam {
	
	//item - base
	public static final String I_ID = "id";
	public static final String I_TYPEID = "typeId";
	public static final String I_STYPE = "stype";
	public static final String I_LESSONID = "lessonId";
	public static final String I_UNITDIRID = "unitdirId";
	public static final String I_HARD = "hard";
	public static final String I_TYPE2 = "type2";
	public static final String I_CONTENT = "content";
	/**
	 * The value is spelled creattime, unlike the field createtime. parser and toSendJsonString
	 * both use this key, so the two stay consistent.
	 */
	public static final String I_CREATTIME = "creattime";
	public static final String I_ENABLED = "enabled";
	public static final String I_KNOWLEDGES = "knowledges";
	public static final String I_OBJECTUSERS = "objectusers";
	public static final String I_GROUPIDS = "groupIds";
	/**
	 * Has no prefix. The entries inside groups also use the literal key uIds, which has no
	 * constant here.
	 */
	public static final String GROUPS = "groups";
	public static final String I_ANSWERTYPE = "answertype";
	public static final String I_LIMITSECOND = "limitsecond";
	public static final String I_AUDITTYPE = "audittype";
	public static final String I_STUSFINISHED = "stusfinished";
	public static final String I_STUSTOTAL = "stustotal";
	public static final String I_STUCORRECT = "stucorrect";
	//item - file
	public static final String I_FILENAME = "filename";
	public static final String I_FILEPATH = "filepath";
	//item - combination
	public static final String I_ACTOR = "actor";
	public static final String I_ACTORS = "actors";
	public static final String I_DIALOG = "dialog";
	//item
	public static final String I_CHILDREN = "children";
	public static final String I_CATALOGID = "catalogId";
	//item - gapfill
	public static final String I_TIP1 = "tip1";
	public static final String I_TIP2 = "tip2";
	public static final String I_ANSWER = "answer";
	//item - choice
	public static final String I_SELECTION = "selection";
	
	//assessment
	public static final String A_ITEMID = "itemId";
	public static final String A_SCOREID = "scoreId";
	public static final String A_USERANSWER = "useranswer";
	public static final String A_CONFIDENCE = "confidence";
	public static final String A_ENDTIME = "endtime";
	/**
	 * Used both for the item's top-level groupId and for the id inside each groups entry.
	 */
	public static final String A_GROUPID = "groupId";
	public static final String A_TOTAL1 = "total1";
	public static final String A_TOTAL2 = "total2";
	public static final String A_CORRECT = "correct";
	//assessment - audit
	public static final String A_AUDITID = "auditId";
	public static final String A_AUDITOR = "auditor";
	public static final String A_AUDIT = "audit";
	public static final String A_AUDITTIME = "audittime";
	//assessment - input
	public static final String A_INPUT_TEXT = "text";
	public static final String A_INPUT_IMG = "img";
	public static final String A_INPUT_AUDIO = "audio";
	
}
