/*
 * Pairs a string key with a value and a count; NamedValueList.removeExpired drops entries whose
 * count is zero.
 */
package unnamed;

public final class NamedValue {

  String key;

  Object value;

  int remaining;

  public NamedValue(String key, Object value, int ttl) {
    this.key = key;
    this.value = value;
    this.remaining = ttl;
  }
}
