// Stand-in for the Google contacts (GData) client: ContactsService under its obfuscated name a_2.
package com.google.b.a.b;

import com.google.b.d.u;

import java.io.IOException;
import java.net.URL;

/**
 * {@code a(String)} sets the user's OAuth token and {@code a(URL, Class)} fetches a feed. The
 * stand-in reaches no contacts service, so every fetch fails with a ServiceException.
 */
public class a_2 {

    private final String applicationName;
    private String userToken;

    public a_2(String applicationName) {
        this.applicationName = applicationName;
    }

    public void a(String token) {
        userToken = token;
    }

    public <F> F a(URL feedUrl, Class<F> feedClass) throws IOException, u {
        throw new u("No contacts service for " + applicationName + " to fetch " + feedUrl
                + (userToken == null ? " (no token)" : ""));
    }
}
