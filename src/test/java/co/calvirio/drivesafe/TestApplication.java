package co.calvirio.drivesafe;

import backend.BackendServer;

/**
 * The app as tests run it: ApplicationClass pointed at an in-process backend replacement on a free loopback port.
 */
public class TestApplication extends ApplicationClass {

    public static final BackendServer BACKEND = start();

    private static BackendServer start() {
        try {
            return BackendServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected String serverRootUrl() {
        return BACKEND.rootUrl();
    }
}
