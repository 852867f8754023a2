package cn.evberel.comm.model;

import java.io.Serializable;

/**
 * A knowledge point of an item, sent with the item as an object of its id and content
 * (ItemBase.toSendJsonString).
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
