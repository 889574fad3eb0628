/*
 * Holds the Firebase Realtime Database child names that code joins into paths such as
 * conversations/<key>/messages and users/<uid>/conversations/<key>, so readers and writers use one
 * spelling.
 */
package com.weldabex.messenger;

public class Constants {

    public static final String FIREBASE_CHILD_CONVERSATIONS = "conversations";
    public static final String FIREBASE_CHILD_IS_ONLINE = "isOnline";
    public static final String FIREBASE_CHILD_SENDER_IS_WRITING = "senderIsWriting";
    public static final String FIREBASE_CHILD_RECIPIENT_IS_WRITING = "recipientIsWriting";
    public static final String FIREBASE_CHILD_RECIPIENT = "recipient";
    public static final String FIREBASE_CHILD_SENDER = "sender";
    public static final String FIREBASE_CHILD_MESSAGES = "messages";
    public static final String FIREBASE_CHILD_ID = "id";
    /**
     * These three keys must match the literal path segments that SendImageActivity writes into its
     * multi-path update, which spells out timeStamp, lastMessage and unreadMessageCount instead of
     * using these constants.
     */
    public static final String FIREBASE_CHILD_TIMESTAMP = "timeStamp";
    public static final String FIREBASE_CHILD_LAST_MESSAGE = "lastMessage";
    public static final String FIREBASE_CHILD_UNREAD_MESSAGE_COUNT = "unreadMessageCount";
    public static final String FIREBASE_CHILD_READ = "read";
    public static final String FIREBASE_CHILD_IS_ACTIVE = "isActive";
    public static final String FIREBASE_CHILD_NOTIFICATION_TOKEN = "notificationToken";
    public static final String FIREBASE_CHILD_SHORT_LINK = "shortLink";
    public static final String FIREBASE_CHILD_RECIPIENT_NAME = "recipientName";
    public static final String FIREBASE_CHILD_USERS = "users";
}
