package ids.life.registration;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for Registration (v1): records a device's GCM token for a user.
 */
@SuppressWarnings("javadoc")
public class Registration extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://registration-backend.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "registration/v1/";

  /**
   * @param builder builder
   */
  Registration(Builder builder) {
    super(builder);
  }

  /**
   * POST registerDevice with the token and the user id as query parameters.
   */
  public Register register(String regId, String userId) throws IOException {
    Register result = new Register(regId, userId);
    initialize(result);
    return result;
  }

  /**
   * The answer carries no body, so execute() returns null.
   */
  public class Register extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<Void> {

    private static final String REST_PATH = "registerDevice";

    @Key
    private String regId;

    @Key
    private String userId;

    protected Register(String regId, String userId) {
      super(Registration.this, "POST", REST_PATH, null, Void.class);
      this.regId = Preconditions.checkNotNull(regId, "Required parameter regId must be specified.");
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
    }
  }

  /**
   * Builder for {@link Registration}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    public Builder(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link Registration}. */
    @Override
    public Registration build() {
      return new Registration(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }
  }
}
