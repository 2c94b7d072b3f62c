package ids.life.tripDetails;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Available OAuth 2.0 scopes for use with the TripDetails service.
 */
public class TripDetailsScopes {

  /** Scope for the user's e-mail address. */
  public static final String USERINFO_EMAIL = "https://www.googleapis.com/auth/userinfo.email";

  /**
   * Returns an unmodifiable set that contains all scopes declared by this API.
   */
  public static Set<String> all() {
    // A new set is made on each call. It is unmodifiable, so add throws
    // UnsupportedOperationException. It holds exactly one scope.
    Set<String> set = new HashSet<String>();
    set.add(USERINFO_EMAIL);
    return Collections.unmodifiableSet(set);
  }

  /**
   * Holds only constants and a static method, so it is not meant to be instantiated.
   */
  private TripDetailsScopes() {
  }
}
