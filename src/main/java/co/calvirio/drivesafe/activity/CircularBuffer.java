package co.calvirio.drivesafe.activity;

/**
 * A window of the last few detected activities, each with its confidence (0-100). When the window
 * is full, a new entry overwrites the oldest one.
 */
public class CircularBuffer {


    private final String[] activities;
    private final int[] confidences;
    private int next;
    private int size;

    public CircularBuffer(int capacity) {
        activities = new String[capacity];
        confidences = new int[capacity];
    }

    public synchronized void add(String activity, int confidence) {
        activities[next] = activity;
        confidences[next] = confidence;
        next = (next + 1) % activities.length;
        if (size < activities.length) {
            size++;
        }
    }

    /**
     * Number of entries in the window with this activity.
     */
    public synchronized int countOf(String activity) {
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (activities[i].equals(activity)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Mean confidence of the entries with this activity, 0 when there is none.
     */
    public synchronized float getAverageFor(String activity) {
        int count = 0;
        int sum = 0;
        for (int i = 0; i < size; i++) {
            if (activities[i].equals(activity)) {
                count++;
                sum += confidences[i];
            }
        }
        return count == 0 ? 0 : (float) sum / count;
    }

    /**
     * Mean confidence of all entries in the window, 0 when it is empty.
     */
    public synchronized float getAverage() {
        int sum = 0;
        for (int i = 0; i < size; i++) {
            sum += confidences[i];
        }
        return size == 0 ? 0 : (float) sum / size;
    }


}
