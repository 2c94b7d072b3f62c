package ids.life.tripDetails.model;

import com.google.api.client.util.Key;

/**
 * Model definition for TripDetailBeanCollection.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 */
public final class TripDetailBeanCollection extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<TripDetailBean> items;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<TripDetailBean> getItems() {
    // Can be null, and a for-each over a null list throws NullPointerException, so check first.
    // The list returned is the stored one, not a copy.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public TripDetailBeanCollection setItems(java.util.List<TripDetailBean> items) {
    this.items = items;
    return this;
  }

  @Override
  public TripDetailBeanCollection set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep the collection type.
    return (TripDetailBeanCollection) super.set(fieldName, value);
  }

  @Override
  public TripDetailBeanCollection clone() {
    return (TripDetailBeanCollection) super.clone();
  }

}
