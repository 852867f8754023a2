package cn.evberel.comm.event;

/**
 * 更新未读数标记
 */
public class EvtUpdateUnreadLabel {
}
