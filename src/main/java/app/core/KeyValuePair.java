/*
 * Holds a key string and a value string that are set once in the constructor; there are no
 * setters, and nulls are accepted as given.
 */
package app.core;

public class KeyValuePair {

  private String key;
  private String value;

  public KeyValuePair(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }
}
