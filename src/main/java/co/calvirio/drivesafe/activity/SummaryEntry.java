/*
 * Mutable record behind one entry of a summary list. It holds a tag given at construction, many
 * optional text fields (names, dates, labels, phone, address, ringtone), a Bitmap icon, read and
 * expanded flags, a count, references of types DriverState and AddressInfo, and a list of
 * ConversationItem. Nothing is computed here: setters store values and getters return them as
 * stored.
 */
package co.calvirio.drivesafe.activity;

import android.graphics.Bitmap;

import java.util.List;

public class SummaryEntry {
    /**
     * The only value the constructor sets; every other field keeps its Java default (null, false
     * or 0) until a setter runs.
     */
    String tag;
    String name;
    String key;
    String subtitle;
    String ringtone;
    String summary;
    /**
     * The explicit 0 equals the int default, so a new entry reports a count of 0.
     */
    int count = 0;
    String title;
    String date;
    boolean read;
    /**
     * Held by reference; setIcon stores the caller's Bitmap object itself, not a copy.
     */
    Bitmap icon;
    String label;
    String sender;
    String contactName;
    /**
     * Has a getter but no setter, so it stays null unless code in this package assigns the field
     * directly.
     */
    String duration;
    String extra;
    /**
     * Like duration, this field can be read through a getter but has no setter here.
     */
    String photoUri;
    String description;
    String secondaryLabel;
    /**
     * isExpanded() returns false until setExpanded(true) is called.
     */
    boolean expanded;
    DriverState action;
    AddressInfo reply;
    String timestamp;
    String address;
    String phone;
    /**
     * setItems stores the caller's list itself, so later changes to that list show up through
     * getItems; getItems returns null until setItems is called.
     */
    List<ConversationItem> items;

    /**
     * The only constructor, so each entry starts with whatever tag is passed, null included;
     * setTag can replace it later.
     */
    public SummaryEntry(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setAction(DriverState action) {
        this.action = action;
    }

    public void setReply(AddressInfo reply) {
        this.reply = reply;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<ConversationItem> items) {
        this.items = items;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public DriverState getAction() {
        return action;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public AddressInfo getReply() {
        return reply;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSender() {
        return sender;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCount() {
        return count;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLabel() {
        return label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRead() {
        return read;
    }

    public String getKey() {
        return key;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPhone() {
        return phone;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAddress() {
        return address;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getDate() {
        return date;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public String getTag() {
        return tag;
    }

    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public String getContactName() {
        return contactName;
    }

    public String getRingtone() {
        return ringtone;
    }

    public List<ConversationItem> getItems() {
        return items;
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }
}
