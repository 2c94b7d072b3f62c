package ids.life.paymentAPI;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PaymentAPIScopes {

    /** View your email address */
    public static final String USERINFO_EMAIL = "https://www.googleapis.com/auth/userinfo.email";

    private PaymentAPIScopes() {
    }

    /** Returns an unmodifiable set of all scopes, containing the following:
     *
     * View your email address (see {@link #USERINFO_EMAIL}). */
    public static Set<String> all() {
        Set<String> set = new HashSet<String>();
        set.add(USERINFO_EMAIL);
        // Each call builds a new set, and the wrapper makes add or remove on the returned set
        // throw UnsupportedOperationException.
        return Collections.unmodifiableSet(set);
    }
}
