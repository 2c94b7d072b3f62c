// Stand-in for the Google contacts (GData) client: ContactEntry under its obfuscated name e.
package com.google.b.b.b;

import com.google.b.b.c.o;

import java.util.ArrayList;
import java.util.List;

/** {@code k()} is hasName, {@code j()} getName and {@code i()} getEmailAddresses. */
public class e {

    private final o name;
    private final List<com.google.b.b.c.f> emails;

    public e(o name, List<com.google.b.b.c.f> emails) {
        this.name = name;
        this.emails = new ArrayList<com.google.b.b.c.f>(emails);
    }

    public boolean k() {
        return name != null;
    }

    public o j() {
        return name;
    }

    public List<com.google.b.b.c.f> i() {
        return emails;
    }
}
