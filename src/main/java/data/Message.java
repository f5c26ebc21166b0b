/*
 * Carries one message's fields from the constructor to getters; the status is the one field a
 * setter can change after construction.
 */
package data;

import org.json.JSONArray;

/** One private message (inbox or sent); passed to MessageActivity as Gson JSON. */
public class Message {
    private String id, status, senderId, senderName, senderSlug, date, subject, body;
    private JSONArray recipients;
    /**
     * Whatever index the caller passes; this class does not check it.
     */
    private int position;

    /**
     * Parameters are taken by position: toStatus becomes the status, fromDisplayName the sender
     * name, fromUserNicename the sender slug and message the body.
     */
    public Message(String id, String toStatus, String fromUserId, String fromDisplayName, String fromUserNicename,
                   JSONArray recipients, String messageDate, String subject, String message, String parentId,
                   int position) {
        this.id = id;
        this.status = toStatus;
        this.senderId = fromUserId;
        this.senderName = fromDisplayName;
        this.senderSlug = fromUserNicename;
        this.recipients = recipients;
        this.date = messageDate;
        this.subject = subject;
        this.body = message;
        this.position = position;
    }

    public String getId() { return id; }
    /** "unread", "read" or "" for sent messages. */
    public String getStatus() { return status; }
    /**
     * No value check, so any string, including null, is stored.
     */
    public void setStatus(String status) { this.status = status; }
    public String getSenderId() { return senderId; }
    public String getSenderName() { return senderName; }
    /**
     * Returns the sender name, the same value as getSenderName.
     */
    public String getAuthorName() { return senderName; }
    /**
     * The sender's fromUserNicename.
     */
    public String getAuthorSlug() { return senderSlug; }
    /** Sent messages' to_users, null for inbox messages. */
    public JSONArray getRecipients() { return recipients; }
    public String getDate() { return date; }
    public String getSubject() { return subject; }
    public String getBody() { return body; }
    public int getPosition() { return position; }
}
