// Stand-in for the Google contacts (GData) client: ServiceException under its obfuscated name u.
package com.google.b.d;

public class u extends Exception {

    public u(String message) {
        super(message);
    }
}
