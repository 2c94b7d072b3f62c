/*
 * Callbacks for a finished request's result with its request type, and for a received list of IVR
 * numbers.
 */
package co.calvirio.drivesafe.tasks;

import ids.life.getUserData.model.IVRNumberBean;

import java.util.List;

public interface DataCallback {
    public void onRequestFinished(Object obj, String requestType);

    public void onIvrNumbersReceived(List<IVRNumberBean> ivrNumberBeen);
}
