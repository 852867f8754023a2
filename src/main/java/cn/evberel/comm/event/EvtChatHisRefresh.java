package cn.evberel.comm.event;

/**
 * 刷新聊天记录
 */
public class EvtChatHisRefresh {
}
