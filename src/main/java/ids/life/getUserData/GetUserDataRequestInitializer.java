package ids.life.getUserData;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

/**
 * GetUserData request initializer for setting properties like key and userIp.
 *
 * <p>
 * The simplest usage is to use it to set the key parameter:
 * </p>
 *
 * <pre>
    public static final GoogleClientRequestInitializer KEY_INITIALIZER =
        new GetUserDataRequestInitializer(KEY);
 * </pre>
 *
 * <p>
 * There is also a constructor to set both the key and userIp parameters:
 * </p>
 *
 * <pre>
    public static final GoogleClientRequestInitializer INITIALIZER =
        new GetUserDataRequestInitializer(KEY, USER_IP);
 * </pre>
 *
 * <p>
 * If you want to implement custom logic, extend it like this:
 * </p>
 *
 * <pre>
    public static class MyRequestInitializer extends GetUserDataRequestInitializer {

      {@literal @}Override
      public void initializeGetUserDataRequest(GetUserDataRequest<?> request) {
        // custom logic
      }
    }
 * </pre>
 *
 * <p>
 * Finally, to set the key and userIp parameters and insert custom logic, extend it like this:
 * </p>
 *
 * <pre>
    public static class MyKeyRequestInitializer extends GetUserDataRequestInitializer {

      public MyKeyRequestInitializer() {
        super(KEY, USER_IP);
      }

      {@literal @}Override
      public void initializeGetUserDataRequest(GetUserDataRequest<?> request) {
        // custom logic
      }
    }
 * </pre>
 */
@SuppressWarnings("javadoc")
public class GetUserDataRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  /**
   * Constructor without a key.
   */
  public GetUserDataRequestInitializer() {
    super();
  }

  /**
   * Constructor with a key.
   *
   * @param key Google developer key {@code null} to ignore it
   */
  public GetUserDataRequestInitializer(String key) {
    super(key);
  }

  /**
   * Constructor with both a key and userIp.
   * 
   * @param key Google developer key or {@code null} to ignore it
   * @param userIp user IP or {@code null} for none
   */
  public GetUserDataRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  /**
   * Final, so subclasses cannot skip the superclass step; custom logic belongs in
   * initializeGetUserDataRequest.
   */
  @Override 
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request) throws java.io.IOException {
    // Runs first, so initializeGetUserDataRequest sees the request after this step and can change
    // anything set here.
    super.initializeJsonRequest(request);
    // Assumes every request reaching this initializer is a GetUserDataRequest; any other type
    // throws ClassCastException.
    initializeGetUserDataRequest((GetUserDataRequest<?>) request);
  }

  /**
   * Initializes GetUserData request.
   *
   * <p>
   * Default implementation does nothing. Called from {@link #initializeJsonRequest}.
   * </p>
   */
  protected void initializeGetUserDataRequest(GetUserDataRequest<?> request) {
    // Do nothing by default.
  }

}
