package ids.life.pushCallData;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Available OAuth 2.0 scopes for use with the PushCallData.
 */
public class PushCallDataScopes {

  /** Scope for the user's email address. */
  public static final String USERINFO_EMAIL = "https://www.googleapis.com/auth/userinfo.email";

  /**
   * Returns an unmodifiable set that contains all scopes declared by this API.
   */
  public static Set<String> all() {
    // A new set is built on every call. The returned view throws UnsupportedOperationException on
    // add or remove.
    Set<String> set = new HashSet<String>();
    set.add(USERINFO_EMAIL);
    return Collections.unmodifiableSet(set);
  }

  /**
   * Private so the class holds only constants and all() and cannot be instantiated.
   */
  private PushCallDataScopes() {
  }
}
