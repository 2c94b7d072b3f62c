package co.calvirio.drivesafe.activity;

/**
 * One phone-usage record. The columns travel in these fields: app used as code, trip id as
 * message, speed as level, use time (epoch ms) as timestamp, scrolling flag as enabled, texting
 * flag as archived, drive state as detail.
 */
public class LogEntry {


    String code;
    String message;
    int level;
    long timestamp;
    boolean enabled;
    boolean archived;
    String detail;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isArchived() {
        return archived;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }


}
