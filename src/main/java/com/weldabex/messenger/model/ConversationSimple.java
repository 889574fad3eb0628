/*
 * Plain data holder for a conversation record kept in Firebase Realtime Database: the sender and
 * recipient, a writing flag for each, a short link and an active flag. Firebase builds it through
 * the empty constructor and the setters, and @IgnoreExtraProperties lets stored records that have
 * fields not declared here load without error.
 */
package com.weldabex.messenger.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class ConversationSimple {
    private String id;
    private String sender;
    private boolean senderIsWriting;
    private String recipient;
    private boolean recipientIsWriting;
    private String shortLink;
    private boolean isActive;

    public ConversationSimple() {
    }

    /**
     * Sets all seven fields at once for code that creates a record itself rather than reading one
     * from the database.
     */
    public ConversationSimple(String id, String sender, boolean senderIsWriting, String recipient, boolean recipientIsWriting,  String shortLink, boolean isActive) {
        this.id = id;
        this.sender = sender;
        this.senderIsWriting = senderIsWriting;
        this.recipient = recipient;
        this.recipientIsWriting = recipientIsWriting;
        this.shortLink = shortLink;
        this.isActive = isActive;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public boolean isSenderIsWriting() {
        return senderIsWriting;
    }

    public void setSenderIsWriting(boolean senderIsWriting) {
        this.senderIsWriting = senderIsWriting;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public boolean isRecipientIsWriting() {
        return recipientIsWriting;
    }

    public void setRecipientIsWriting(boolean recipientIsWriting) {
        this.recipientIsWriting = recipientIsWriting;
    }

    public String getShortLink() {
        return shortLink;
    }

    public void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }

    /**
     * Firebase takes property names from the accessors, so isActive and setActive map to a
     * property named active, and isSenderIsWriting maps to senderIsWriting.
     */
    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
