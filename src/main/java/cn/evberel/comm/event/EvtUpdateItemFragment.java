/*
 * Wraps a JSONObject given at construction and returns that same reference from getParams.
 */
package cn.evberel.comm.event;

import org.json.JSONObject;

public class EvtUpdateItemFragment {

	private JSONObject params;

	public EvtUpdateItemFragment(JSONObject params) {
		this.params = params;
	}

	public JSONObject getParams() {
		return params;
	}

}
