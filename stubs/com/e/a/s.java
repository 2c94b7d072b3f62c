// Stand-in for the analytics SDK com.e.a (its names as ProGuard left them): records nothing.
package com.e.a;

import java.util.Date;

/** User traits: a(key, value), a(birthday), c(email), d(gender), e(name). */
public class s {

    public s a(String key, Object value) {
        return this;
    }

    public s a(Date birthday) {
        return this;
    }

    public s c(String email) {
        return this;
    }

    public s d(String gender) {
        return this;
    }

    public s e(String name) {
        return this;
    }
}
