// Stand-in for the analytics SDK com.analytics.client: records nothing.
package com.analytics.client;

public class UserProperties {

    public UserProperties put(String key, Object value) {
        return this;
    }
}
