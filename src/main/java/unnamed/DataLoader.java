package unnamed;

import java.util.Vector;

public final class DataLoader {

  byte[] data;

  private int pos;

  MapObject[] sprites;

  Bounds[] rects;

  Sequence[] tileGroups;

  public DataLoader(byte[] bytes) {
    data = bytes;
    parse();
  }

  /**
   * Sections are read in fixed order: rects, sprites with frames, tile groups, then per-sprite
   * actions; any reordering misreads everything after.
   */
  private void parse() {
    int i = readShort();
    rects = new Bounds[i];
    for (i = 0; i < rects.length; i++) {
      rects[i] = new Bounds();
      rects[i].x = readShort();
      rects[i].y = readShort();
      rects[i].width = readShort();
      rects[i].height = readShort();
    }

    int spriteCount = readShort();
    sprites = new MapObject[spriteCount];
    for (i = 0; i < sprites.length; i++) {
      int frameCount = readShort();
      sprites[i] = new MapObject();
      sprites[i].bounds.x = readShort();
      sprites[i].bounds.y = readShort();
      sprites[i].bounds.width = readShort();
      sprites[i].bounds.height = readShort();
      sprites[i].hitBox.x = readShort();
      sprites[i].hitBox.y = readShort();
      sprites[i].hitBox.width = readShort();
      sprites[i].hitBox.height = readShort();
      sprites[i].parts = new int[frameCount][];
      for (int j = 0; j < frameCount; j++) {
        sprites[i].parts[j] = new int[4];
        sprites[i].parts[j][0] = readShort();
        sprites[i].parts[j][1] = readShort();
        sprites[i].parts[j][2] = readShort();
        sprites[i].parts[j][3] = readShort();
      }
    }

    i = readShort();
    tileGroups = new Sequence[i];
    for (i = 0; i < tileGroups.length; i++) {
      tileGroups[i] = new Sequence();
      tileGroups[i].frameIds = new int[readShort()];
      for (int j = 0; j < tileGroups[i].frameIds.length; j++) {
        tileGroups[i].frameIds[j] = readShort();
      }
    }

    int actions;
    for (i = 0; i < sprites.length; i++) {
      actions = readShort();
      // Sprites with no actions keep items null, which getItem treats as out of range.
      if (actions > 0) {
        sprites[i].items = new Vector();
      }

      for (int j = 0; j < actions; j++) {
        ActionItem a = new ActionItem();
        a.text = readString();
        a.command = readString();
        a.kind = readShort();
        a.bounds = new Bounds();
        a.bounds.x = readShort();
        a.bounds.y = readShort();
        a.bounds.width = readShort();
        a.bounds.height = readShort();
        a.slotIndex[0] = readShort();
        a.slotIndex[1] = readShort();
        a.slotIndex[2] = readShort();
        a.slotIndex[3] = readShort();
        // An all-zero slot set is stored as all -1 so it is distinguishable from slot 0.
        if (a.slotIndex[0] == 0
            && a.slotIndex[1] == 0
            && a.slotIndex[2] == 0
            && a.slotIndex[3] == 0) {
          a.slotIndex[0] = -1;
          a.slotIndex[1] = -1;
          a.slotIndex[2] = -1;
          a.slotIndex[3] = -1;
        }

        sprites[i].items.addElement(a);
      }
    }
  }

  /**
   * Big-endian signed 16-bit; past the data it yields 0 without advancing, so counts read past the
   * end become 0.
   */
  private short readShort() {
    if (GameUtil.isOffsetOutOfRange(pos, data)) {
      return 0;
    }

    int value = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    pos += 2;
    return (short) value;
  }

  /**
   * Length prefix is unsigned 16-bit big-endian; the position advances by length even if decoding
   * fails, leaving the result null.
   */
  private String readString() {
    if (GameUtil.isOffsetOutOfRange(pos, data)) {
      return "";
    }

    int length = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    pos += 2;
    int offset = pos;
    String s = null;
    pos += length;
    try {
      s = new String(data, offset, length, "UTF-8");
    } catch (Exception ex) {
    }
    return s;
  }
}
