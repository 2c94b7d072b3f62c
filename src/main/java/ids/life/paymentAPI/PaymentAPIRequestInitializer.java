package ids.life.paymentAPI;

import com.google.api.a.c.f.a.b_2;
import com.google.api.a.c.f.a.c_2;

/**
 * PaymentAPI request initializer.
 */
public class PaymentAPIRequestInitializer extends c_2 {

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
  public final void initializeJsonRequest(b_2<?> request) {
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
   * {@link #initializeJsonRequest(b_2)}.
   * </p>
   */
  protected void initializePaymentAPIRequest(PaymentAPIRequest<?> request) {
  }
}
