package cn.evberel.comm.event;

/**
 * A blank of a 1x0 item was tapped: the page position and the blank's index among the children.
 */
public class EvtItem1x0Refresh {

	private int position;
	private int subIdx;

	public EvtItem1x0Refresh(int position, int subIdx) {
		this.position = position;
		this.subIdx = subIdx;
	}

	public int getPosition() {
		return position;
	}

	public int getSubIdx() {
		return subIdx;
	}

}
