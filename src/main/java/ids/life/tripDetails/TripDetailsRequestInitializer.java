package ids.life.tripDetails;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

/**
 * TripDetails request initializer for setting properties like key and userIp.
 *
 * <p>
 * Subclasses can override {@link #initializeTripDetailsRequest(TripDetailsRequest)} to add
 * custom logic.
 * </p>
 */
public class TripDetailsRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  /**
   * Runs the common initialization, then calls
   * {@link #initializeTripDetailsRequest(TripDetailsRequest)}.
   */
  @Override
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request) throws java.io.IOException {
    // The common initialization runs first, so anything the hook below sets on the same request
    // takes precedence.
    super.initializeJsonRequest(request);
    // The cast assumes only TripDetails requests reach this initializer. Any other request type
    // throws ClassCastException.
    initializeTripDetailsRequest((TripDetailsRequest<?>) request);
  }

  /**
   * Initializes the given TripDetails request.
   *
   * <p>
   * Default implementation does nothing.
   * </p>
   */
  protected void initializeTripDetailsRequest(TripDetailsRequest<?> request) {
  }

  /** Constructs a new instance without setting the key or userIp request properties. */
  public TripDetailsRequestInitializer() {
    super();
  }

  /**
   * @param key API key
   */
  public TripDetailsRequestInitializer(String key) {
    super(key);
  }

  /**
   * @param key API key
   * @param userIp user IP
   */
  public TripDetailsRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }
}
