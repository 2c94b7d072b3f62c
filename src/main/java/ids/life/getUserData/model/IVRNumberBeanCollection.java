package ids.life.getUserData.model;

import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for IVRNumberBeanCollection.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the getUserData.
 * </p>
 *
 */
public final class IVRNumberBeanCollection extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<IVRNumberBean> items;

  static {
    // reference the element class of the list field
    Data.nullOf(IVRNumberBean.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public List<IVRNumberBean> getItems() {
    // Returns the stored list itself, or null when unset. Callers iterating must check for null,
    // and changes to the returned list change this bean.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public IVRNumberBeanCollection setItems(List<IVRNumberBean> items) {
    // The given list is stored by reference, not copied.
    this.items = items;
    return this;
  }

  /**
   * Narrows the return type to IVRNumberBeanCollection so by-name sets can be chained.
   */
  @Override
  public IVRNumberBeanCollection set(String fieldName, Object value) {
    return (IVRNumberBeanCollection) super.set(fieldName, value);
  }

  /**
   * Narrows the return type so callers need no cast.
   */
  @Override
  public IVRNumberBeanCollection clone() {
    return (IVRNumberBeanCollection) super.clone();
  }

}
