package com.weldabex.messenger.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * One user's summary of a conversation, stored at users/<uid>/conversations/<key>.
 */
@IgnoreExtraProperties
public class Conversation {
    private String id;
    private String recipientName;
    private String lastMessage;
    private long timeStamp;
    private long unreadMessageCount;

    /**
     * Firebase needs this no-argument constructor to create instances before it fills them through
     * the setters.
     */
    public Conversation() {
    }

    public Conversation(String id, String recipientName, String lastMessage, long timeStamp, long unreadMessageCount) {
        this.id = id;
        this.recipientName = recipientName;
        this.lastMessage = lastMessage;
        this.timeStamp = timeStamp;
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Minus the time of the last event, so an ascending sort lists the newest conversation first.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(long unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
