package cn.evberel.comm.model;

import java.io.Serializable;

/**
 * A knowledge point of an item. The getters let org.json turn it into an object when the item is
 * sent (ItemBase.toSendJsonString).
 */
public class Knowledge implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String content;

	public Knowledge() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
