/* Stand-in for the chat service's SDK (not rebuilt): a chat message with its attributes. */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    /**
     * Only text messages exist in this stub, while the SDK's EMMessage.Type also has image, voice,
     * video, location, file and command messages.
     */
    public enum Type { TXT }

    public enum ChatType { Chat, GroupChat }

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private TextMessageBody body;
    private final Map<String, String> attributes = new HashMap<String, String>();

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    /** A message that arrives from another user. */
    public static EMMessage createReceiveMessage(Type type, String from) {
        EMMessage message = new EMMessage(type);
        message.from = from;
        return message;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value == null ? defaultValue : value;
    }

    public void addBody(TextMessageBody body) {
        this.body = body;
    }

    public TextMessageBody getBody() {
        return body;
    }
}
