/*
 * Stand-in for the chat service's SDK (not rebuilt). Signing in succeeds for any user, every message
 * sent is kept (getSentMessages) and a message received from elsewhere (receiveMessage) is handed
 * to the registered listeners as EventNewMessage.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private final List<EMMessage> sent = new CopyOnWriteArrayList<EMMessage>();
    private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String user, String password, EMCallBack callback) {
        callback.onSuccess();
    }

    public void loadAllConversations() {
    }

    public boolean updateCurrentUserNick(String nick) {
        return true;
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        sent.add(message);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public List<EMMessage> getSentMessages() {
        return new ArrayList<EMMessage>(sent);
    }

    public void registerEventListener(EMEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    public void receiveMessage(EMMessage message) {
        for (EMEventListener listener : listeners) {
            listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
        }
    }
}
