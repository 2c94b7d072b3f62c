// Stand-in for the analytics SDK com.analytics.sdk: records nothing.
package com.analytics.sdk;

public class AnalyticsEvent {

    public AnalyticsEvent putName(String name) {
        return this;
    }

    public AnalyticsEvent putEmail(String email) {
        return this;
    }

    public AnalyticsEvent setName(String name) {
        return this;
    }

    public AnalyticsEvent setEmail(String email) {
        return this;
    }

    public AnalyticsEvent setGender(String gender) {
        return this;
    }
}
