// Stand-in for the Google contacts (GData) client: ContactFeed under its obfuscated name f.
package com.google.b.b.b;

import java.util.ArrayList;
import java.util.List;

/** {@code f()} is getEntries. */
public class f {

    private final List<e> entries = new ArrayList<e>();

    public List<e> f() {
        return entries;
    }
}
