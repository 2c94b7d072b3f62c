package ids.life.pushCallData;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

/**
 * PushCallData request initializer for setting properties like key and userIp.
 *
 * <p>
 * The simplest usage is to use it to set the key parameter:
 * </p>
 *
 * <pre>
     PushCallData service = new PushCallData.Builder(
        transport, jsonFactory, httpRequestInitializer)
       .setPushCallDataRequestInitializer(
           new PushCallDataRequestInitializer(key))
       .build();
 * </pre>
 *
 * <p>
 * There is also a constructor to set both the key and userIp parameter:
 * </p>
 *
 * <pre>
     PushCallData service = new PushCallData.Builder(
        transport, jsonFactory, httpRequestInitializer)
       .setPushCallDataRequestInitializer(
           new PushCallDataRequestInitializer(key, userIp))
       .build();
 * </pre>
 *
 * <p>
 * To add more behaviour, override {@link #initializePushCallDataRequest(PushCallDataRequest)}.
 * For example, to use a specific user IP for each request:
 * </p>
 *
 * <pre>
 * PushCallData service = new PushCallData.Builder(
        transport, jsonFactory, httpRequestInitializer)
       .setPushCallDataRequestInitializer(new PushCallDataRequestInitializer() {
           &#64;Override
           protected void initializePushCallDataRequest(
                 PushCallDataRequest request) {
             request.setUserIp(getUserIp());
           }
         })
       .build();
 * </pre>
 */
public class PushCallDataRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  
  /** Constructs a pushcalldataRequestInitializer with null values for key and userIp. */
  public PushCallDataRequestInitializer() {
    // Leaves key and userIp null. Useful when only initializePushCallDataRequest is overridden.
    super();
  }
  
  
  

  /** Constructs a pushcalldataRequestInitializer with given key and userIp. */
  public PushCallDataRequestInitializer(String key, String userIp) {
    // Both values go straight to the superclass unchecked; either may be null.
    super(key, userIp);
  }
  
  /** Constructs a pushcalldataRequestInitializer with given key. */
  public PushCallDataRequestInitializer(String key) {
    super(key);
  }


  /**
   * Final so subclasses cannot skip the superclass step. They customise through
   * initializePushCallDataRequest, which always runs after it.
   */
  @Override
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request) throws java.io.IOException {
    super.initializeJsonRequest(request);
        // Raw cast: every request reaching this initializer must be a PushCallDataRequest,
        // otherwise a ClassCastException is thrown here.
        initializePushCallDataRequest((PushCallDataRequest) request);
  }

  /**
   * Initializes pushcalldata request.
   *
   * <p>
   * Default implementation does nothing. Called from
   * {@link #initializeJsonRequest(AbstractGoogleJsonClientRequest)}.
   * </p>
   */
  protected void initializePushCallDataRequest(PushCallDataRequest<?> request) {
  }




}
