package cn.evberel.comm.ifly;

import java.io.Serializable;

/**
 * One sentence of a dialog item: who says it, the text, and the student's reading of it: the
 * evaluated text with {wrong} words marked, the score and the recording's URL.
 */
public class Sound implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String scontent;
	private String erContent;
	private String result;
	private String audio;

	public Sound(String name, String scontent) {
		this.name = name;
		this.scontent = scontent;
	}

	public String getName() {
		return name;
	}

	public String getScontent() {
		return scontent;
	}

	public String getErContent() {
		return erContent;
	}

	public void setErContent(String erContent) {
		this.erContent = erContent;
	}

	/**
	 * A numeric score such as "86.2", or null when the sentence was not read.
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
}
