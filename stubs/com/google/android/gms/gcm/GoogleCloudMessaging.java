// Stand-in for Google Cloud Messaging (Play services).
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {

    /** The scope of a token that lets a sender push messages to this app. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
