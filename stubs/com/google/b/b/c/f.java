// Stand-in for the Google contacts (GData) client: Email under its obfuscated name f.
package com.google.b.b.c;

/** {@code f()} is getAddress. */
public class f {

    private final String address;

    public f(String address) {
        this.address = address;
    }

    public String f() {
        return address;
    }
}
