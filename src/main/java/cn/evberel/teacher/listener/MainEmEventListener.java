package cn.evberel.teacher.listener;

import cn.evberel.comm.event.EvtChatHisRefresh;
import cn.evberel.comm.event.EvtUpdateUnreadLabel;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;
import com.ypy.eventbus.EventBus;

public class MainEmEventListener implements EMEventListener {
    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: // 普通消息
            {
                EMMessage message = (EMMessage) event.getData();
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
