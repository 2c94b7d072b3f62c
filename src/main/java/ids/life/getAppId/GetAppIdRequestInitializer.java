package ids.life.getAppId;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

/**
 * GetAppId request initializer for setting properties like key and userIp.
 *
 * <p>
 * The simplest usage is to use it to set the key parameter:
 * </p>
 *
 * <pre>
    public static final GoogleClientRequestInitializer KEY_INITIALIZER =
        new GetAppIdRequestInitializer(KEY);
 * </pre>
 *
 * <p>
 * There is also a constructor to set both the key and userIp parameters:
 * </p>
 *
 * <pre>
    public static final GoogleClientRequestInitializer INITIALIZER =
        new GetAppIdRequestInitializer(KEY, USER_IP);
 * </pre>
 *
 * <p>
 * If you want to implement custom logic, extend it like this:
 * </p>
 *
 * <pre>
    public static class MyRequestInitializer extends GetAppIdRequestInitializer {

      {@literal @}Override
      public void initializeGetAppIdRequest(GetAppIdRequest<?> request) {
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
    public static class MyKeyRequestInitializer extends GetAppIdRequestInitializer {

      public MyKeyRequestInitializer() {
        super(KEY, USER_IP);
      }

      {@literal @}Override
      public void initializeGetAppIdRequest(GetAppIdRequest<?> request) {
        // custom logic
      }
    }
 * </pre>
 */
@SuppressWarnings("javadoc")
public class GetAppIdRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  /**
   * Constructor without a key.
   */
  public GetAppIdRequestInitializer() {
    super();
  }

  /**
   * Constructor with a key.
   *
   * @param key Google developer key {@code null} to ignore it
   */
  public GetAppIdRequestInitializer(String key) {
    super(key);
  }

  /**
   * Constructor with both a key and userIp.
   * 
   * @param key Google developer key or {@code null} to ignore it
   * @param userIp user IP or {@code null} for none
   */
  public GetAppIdRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  /**
   * Final, so subclasses cannot skip the superclass step; custom logic belongs in
   * initializeGetAppIdRequest.
   */
  @Override 
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request) throws java.io.IOException {
    // Runs first, so initializeGetAppIdRequest sees the request after this step and can change
    // anything set here.
    super.initializeJsonRequest(request);
    // Assumes every request reaching this initializer is a GetAppIdRequest; any other type throws
    // ClassCastException.
    initializeGetAppIdRequest((GetAppIdRequest<?>) request);
  }

  /**
   * Initializes GetAppId request.
   *
   * <p>
   * Default implementation does nothing. Called from {@link #initializeJsonRequest}.
   * </p>
   */
  protected void initializeGetAppIdRequest(GetAppIdRequest<?> request) {
    // Do nothing by default.
  }

}
