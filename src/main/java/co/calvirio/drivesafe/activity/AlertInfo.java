/*
 * Plain mutable holder for one alert's title, channel id, body, sender, count, icon, sound URI and
 * action URL, with no logic beyond reading and writing fields. The fields are package-private, so
 * code in this package can also read or set them directly; channelId and soundUri have setters but
 * no getters here.
 */
package co.calvirio.drivesafe.activity;

public class AlertInfo {


    String title;
    String channelId;
    String body;
    String sender;
    /**
     * Starts at 0 until setCount runs.
     */
    int count;
    String icon;
    String soundUri;
    String actionUrl;

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getIcon() {
        return icon;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getCount() {
        return count;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

}
