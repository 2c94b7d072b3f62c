package co.calvirio.drivesafe.tasks;

/**
 * Implemented by classes interested in listening to the results of pushing
 * IVR call details to the server
 */
public interface PushResultListener {
    /**
     * Receives false when the push threw an IOException or reported no success.
     */
    void onPushResult(boolean result);
}
