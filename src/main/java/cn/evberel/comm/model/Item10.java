package cn.evberel.comm.model;

import org.json.JSONObject;

/**
 * Type 10: no page shows it; it keeps its stem, answer and saved answer and scores as the
 * fill-in-the-blank item does.
 */
public class Item10 extends Item11 {

	private static final long serialVersionUID = 1L;

	public Item10(JSONObject p) {
		super(p);
	}

	public Item10(JSONObject p, int order, ItemBase parent) {
		super(p, order, parent);
	}
}
