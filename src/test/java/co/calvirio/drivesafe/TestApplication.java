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

    /**
     * Each test gets a new application, as a new app process would; the store and phone helpers it holds
     * statically start anew with it.
     */
    @Override
    public void onCreate() {
        for (Class<?> type : new Class<?>[]{co.calvirio.drivesafe.activity.DatabaseHandler.class,
                co.calvirio.drivesafe.utils.PhoneUtils.class}) {
            try {
                java.lang.reflect.Field instance = type.getDeclaredField(
                        type == co.calvirio.drivesafe.utils.PhoneUtils.class ? "instance" : "INSTANCE");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }

    @Override
    protected String serverRootUrl() {
        return BACKEND.rootUrl();
    }
}
