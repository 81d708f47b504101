/*
 * Holds one frame as DataLoader parses it: bounds, hit box, four-value parts and an optional list
 * of action items fetched by index.
 */
package unnamed;

import java.util.Vector;

public final class SpriteFrame {

  Bounds bounds = new Bounds();

  Bounds hitBox = new Bounds();

  int[][] parts;

  Vector items;

  public final ActionItem getItem(int index) {
    if (GameUtil.isIndexOutOfRange(index, items)) {
      return null;
    }
    return (ActionItem) items.elementAt(index);
  }
}
