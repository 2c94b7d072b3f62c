/*
 * Mutable record of one message's subject, sender, recipient, thread id, date, body, folder,
 * status, attachment and category, all held as strings. It can be built empty and filled through
 * setters, or built in one call from nine values.
 */
package co.calvirio.drivesafe.activity;

public class MessageDetails {


    String subject;
    String sender;
    String recipient;
    String threadId;
    String date;
    /**
     * body has no setter, so outside this package only the nine-argument constructor can give it a
     * value.
     */
    String body;
    String folder;
    String status;
    String attachment;
    String category;

    /**
     * Leaves every field null.
     */
    public MessageDetails() {
        super();
    }

    /**
     * Parameters run in a different order from the fields: body comes last, so new
     * MessageDetails(s, r, t, d, st, a, f, c, b) stores b as the body and c as the category.
     * subject is not a parameter and stays null until setSubject is called.
     */
    public MessageDetails(String sender, String recipient, String threadId, String date, String status, String attachment, String folder, String category, String body) {
        super();
        this.body = body;
        this.sender = sender;
        this.recipient = recipient;
        this.threadId = threadId;
        this.date = date;
        this.status = status;
        this.attachment = attachment;
        this.folder = folder;
        this.category = category;
    }


    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }


    public String getSender() {
        return sender;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getRecipient() {
        return recipient;
    }


    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getThreadId() {
        return threadId;
    }


    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachment() {
        return attachment;
    }


    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }
}
