package co.calvirio.drivesafe.activity;

/**
 * One call of a trip. The columns travel in these fields: duration as event count, direction as
 * description, important flag as completed, phone number as mode, speed as rating, trip id as
 * note, disconnected flag as flagged, received-at count as score, drive state as summary, call
 * time (epoch ms) as start time. The title is only shown (the contact name).
 */
public class TripSummary {


    int eventCount;
    String description;
    Boolean completed;
    String mode;
    int rating;
    String note;
    Boolean flagged;
    int score;
    String summary;
    long startTime;
    String title;

    public TripSummary() {
    }

    public TripSummary(int eventCount, String description, Boolean completed, String mode, int rating, String note, Boolean flagged) {
        this.eventCount = eventCount;
        this.description = description;
        this.completed = completed;
        this.mode = mode;
        this.rating = rating;
        this.note = note;
        this.flagged = flagged;
    }

    public int getEventCount() {
        return eventCount;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getRating() {
        return rating;
    }

    public String getNote() {
        return note;
    }

    public Boolean getFlagged() {
        return flagged;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
