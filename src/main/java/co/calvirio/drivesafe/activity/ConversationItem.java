/*
 * Mutable holder for one message in a conversation: body, sender, phone, date, status, folder,
 * category, title, avatar URI and snippet. All of them are strings, each with one getter and one
 * setter. SummaryEntry keeps a list of these as its items. The fields are package-private, so code
 * in the same package can bypass the accessors.
 */
package co.calvirio.drivesafe.activity;

public class ConversationItem {


    String body;
    String sender;
    String phone;
    /**
     * Held as text exactly as supplied; nothing here parses or validates it.
     */
    String date;
    /**
     * Free-form text; no set of allowed status values is enforced.
     */
    String status;
    String folder;
    String category;
    String title;
    String avatarUri;
    String snippet;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

}
