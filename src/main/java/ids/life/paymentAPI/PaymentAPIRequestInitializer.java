package ids.life.paymentAPI;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

/**
 * PaymentAPI request initializer.
 */
public class PaymentAPIRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  public PaymentAPIRequestInitializer() {
    super();
  }

  /**
   * @param key API key or {@code null} to leave it unspecified
   */
  public PaymentAPIRequestInitializer(String key) {
    super(key);
  }

  /**
   * @param key API key or {@code null} to leave it unspecified
   * @param userIp user IP or {@code null} to leave it unspecified
   */
  public PaymentAPIRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  /**
   * The method is final, so subclasses customise requests through initializePaymentAPIRequest
   * instead.
   */
  @Override
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request) throws java.io.IOException {
    super.initializeJsonRequest(request);
    // The cast throws ClassCastException for any request that is not a PaymentAPIRequest, so this
    // initializer suits only PaymentAPI clients. The base setup runs first, then the hook.
    PaymentAPIRequest<?> paymentAPIRequest = (PaymentAPIRequest<?>) request;
    initializePaymentAPIRequest(paymentAPIRequest);
  }

  /**
   * Initializes PaymentAPI request.
   *
   * <p>
   * Default implementation does nothing. Called from
   * {@link #initializeJsonRequest(AbstractGoogleJsonClientRequest)}.
   * </p>
   */
  protected void initializePaymentAPIRequest(PaymentAPIRequest<?> request) {
  }
}
