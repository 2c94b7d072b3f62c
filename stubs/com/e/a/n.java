// Stand-in for the analytics SDK com.e.a (its names as ProGuard left them): records nothing.
package com.e.a;

/** Event properties: a(key, value). */
public class n {

    public n a(String key, Object value) {
        return this;
    }
}
