package ids.life.getAppId;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Available OAuth 2.0 scopes for use with the GetAppId API.
 */
public class GetAppIdScopes {

  /**
   * Private constructor: the class only holds constants and static helpers and is never
   * instantiated.
   */
  private GetAppIdScopes() {
  }

  /** Returns an unmodifiable set that contains all scopes declared by this API. */
  public static Set<String> all() {
    // A fresh set is built on each call, so callers never share one instance.
    Set<String> set = new HashSet<String>();
    set.add(GetAppIdScopes.USERINFO_EMAIL);
    return Collections.unmodifiableSet(set);
  }

  /** View your email address */
  public static final String USERINFO_EMAIL = "https://www.googleapis.com/auth/userinfo.email";

}
