// Stand-in for the tracking SDK com.tracking.client: records nothing.
package com.tracking.client;

import java.util.Date;

public class AnalyticsEvent {

    public AnalyticsEvent setBirthDate(Date birthDate) {
        return this;
    }
}
