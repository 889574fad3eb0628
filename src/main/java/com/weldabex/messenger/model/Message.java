package com.weldabex.messenger.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * One chat message, stored at conversations/<key>/messages/<id>. A picture is sent as its download
 * URL in the message text.
 */
@IgnoreExtraProperties
public class Message {
    private String id;
    private String message;
    private String sender;
    private String recipient;
    private long time;
    private boolean read;

    /**
     * Firebase needs this no-argument constructor to create instances before it fills them through
     * the setters.
     */
    public Message() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Through the isRead()/setRead pair, Firebase names this property "read".
     */
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
