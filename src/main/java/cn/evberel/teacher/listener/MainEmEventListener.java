/*
 * Turns chat SDK notifications into app EventBus events. A new message whose "action" attribute is
 * "kt11" is a student's submitted practice answer: its "data" attribute is parsed as JSON and
 * posted as EvtRcvPostAnswerData. Such a message skips the notifier and refresh steps. Other new
 * messages, offline messages and conversation list changes all post an unread-count update
 * followed by a chat history refresh; only new messages also go to the notifier.
 */
package cn.evberel.teacher.listener;

import android.util.Log;

import cn.evberel.comm.event.EvtChatHisRefresh;
import cn.evberel.comm.event.EvtUpdateUnreadLabel;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;
import cn.evberel.teacher.event.EvtRcvPostAnswerData;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;
import com.ypy.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MainEmEventListener implements EMEventListener {
    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: // 普通消息
            {
                EMMessage message = (EMMessage) event.getData();
                // 学生提交课堂练习答案
                if ("kt11".equals(message.getStringAttribute("action", null))) {
                    try {
                        // A missing "data" attribute defaults to "", which is not valid JSON and
                        // so throws. Like any unparseable payload, it is only logged, nothing is
                        // posted, and the break below still skips the notifier.
                        EventBus.getDefault().post(new EvtRcvPostAnswerData(new JSONObject(message.getStringAttribute("data", ""))));
                    } catch (JSONException e) {
                        Log.e(MainEmEventListener.class.getName(), e.getMessage());
                    }
                    break;
                }
                // 提示新消息
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

                //更新未读数标记
                EventBus.getDefault().post(new EvtUpdateUnreadLabel());
                //刷新聊天记录
                EventBus.getDefault().post(new EvtChatHisRefresh());
                break;
            }
            case EventOfflineMessage: {
                //更新未读数标记
                EventBus.getDefault().post(new EvtUpdateUnreadLabel());
                //刷新聊天记录
                EventBus.getDefault().post(new EvtChatHisRefresh());
                break;
            }
            case EventConversationListChanged: {
                //更新未读数标记
                EventBus.getDefault().post(new EvtUpdateUnreadLabel());
                //刷新聊天记录
                EventBus.getDefault().post(new EvtChatHisRefresh());
                break;
            }
            default:
                break;
        }

    }
}
