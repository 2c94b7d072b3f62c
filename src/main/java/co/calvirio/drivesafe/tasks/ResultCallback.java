/*
 * Callback contract that receives a result object together with a string naming its kind.
 */
package co.calvirio.drivesafe.tasks;

public interface ResultCallback {

    void onResult(Object result, String type);
}
