/*
 * A mutable string key paired with a string value; both start null and each has a plain getter and
 * setter.
 */
package co.calvirio.drivesafe.activity;

public class KeyValue {


    String key;
    String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
