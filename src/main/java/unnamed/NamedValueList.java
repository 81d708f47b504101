package unnamed;

import java.util.Vector;

public final class NamedValueList {

  Vector entries = new Vector();

  /**
   * Compares with equals on the stored key, so a null stored key throws; returns -1 when absent,
   * first match on duplicates.
   */
  public final int indexOfKey(String key) {
    for (int i = 0; i < entries.size(); i++) {
      NamedValue entry = (NamedValue) entries.elementAt(i);
      if (entry.key.equals(key)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Drops only entries at exactly zero; negative counts stay.
   */
  public final void removeExpired() {
    for (int i = 0; i < entries.size(); i++) {
      NamedValue entry = (NamedValue) entries.elementAt(i);
      if (entry.remaining == 0) {
        // The decrement makes the next iteration look at the entry that
        // shifts into position i; without it that entry would be skipped.
        entries.removeElementAt(i--);
      }
    }
  }
}
