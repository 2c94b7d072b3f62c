/*
 * Mutable record of one message's sender, date, title, body, address, subject and key, along with
 * read, archived, priority and starred markers. Each field has one getter and one setter that
 * store or return it unchanged.
 */
package co.calvirio.drivesafe.activity;

public class MessageInfo {


    String sender;
    String date;
    String title;
    String body;
    String address;
    String subject;
    String key;
    /**
     * read and archived are primitives and start false; priority starts at 0, and no range is
     * enforced on it.
     */
    boolean read;
    boolean archived;
    int priority;
    /**
     * Unlike read and archived, starred is a Boolean object, so it is null until setStarred runs,
     * and unboxing getStarred() before then throws NullPointerException.
     */
    Boolean starred;


    public String getTitle() {
        return title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isArchived() {
        return archived;
    }

    public int getPriority() {
        return priority;
    }

    public Boolean getStarred() {
        return starred;
    }

    public String getKey() {
        return key;
    }
}
