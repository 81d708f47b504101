/*
 * Parses a big-endian binary sprite description into rectangles, frames with their bounds, hit
 * boxes and four-value parts, frame-id sequences, and per-frame action items. The constructor
 * parses at once, and other code reads the resulting arrays directly. Every number is a signed
 * 16-bit value read through one shared cursor, so each read depends on all the reads before it.
 */
package unnamed;

import java.util.Vector;

public final class DataLoader {

  byte[] data;

  private int pos;

  SpriteFrame[] frames;

  Bounds[] rects;

  Sequence[] sequences;

  public DataLoader(byte[] bytes) {
    data = bytes;
    parse();
  }

  /**
   * Sections are read in fixed order: rects, frames with their parts, sequences, then per-frame
   * actions; any reordering misreads everything after.
   */
  private void parse() {
    int rectCount = readShort();
    rects = new Bounds[rectCount];
    for (int i = 0; i < rects.length; i++) {
      rects[i] = new Bounds();
      rects[i].x = readShort();
      rects[i].y = readShort();
      rects[i].width = readShort();
      rects[i].height = readShort();
    }

    int spriteCount = readShort();
    frames = new SpriteFrame[spriteCount];
    for (int i = 0; i < frames.length; i++) {
      int partCount = readShort();
      frames[i] = new SpriteFrame();
      frames[i].bounds.x = readShort();
      frames[i].bounds.y = readShort();
      frames[i].bounds.width = readShort();
      frames[i].bounds.height = readShort();
      frames[i].hitBox.x = readShort();
      frames[i].hitBox.y = readShort();
      frames[i].hitBox.width = readShort();
      frames[i].hitBox.height = readShort();
      // Each part is four shorts, and partCount is read before the frame's bounds to match the
      // record layout.
      frames[i].parts = new int[partCount][];
      for (int j = 0; j < partCount; j++) {
        frames[i].parts[j] = new int[4];
        frames[i].parts[j][0] = readShort();
        frames[i].parts[j][1] = readShort();
        frames[i].parts[j][2] = readShort();
        frames[i].parts[j][3] = readShort();
      }
    }

    int sequenceCount = readShort();
    sequences = new Sequence[sequenceCount];
    for (int i = 0; i < sequences.length; i++) {
      sequences[i] = new Sequence();
      sequences[i].frameIds = new int[readShort()];
      for (int j = 0; j < sequences[i].frameIds.length; j++) {
        sequences[i].frameIds[j] = readShort();
      }
    }

    // Action lists come last, one list per frame, in frame order.
    for (int i = 0; i < frames.length; i++) {
      int actionCount = readShort();
      // Frames with no actions keep items null, which getItem treats as out of range.
      if (actionCount > 0) {
        frames[i].items = new Vector();
      }

      for (int j = 0; j < actionCount; j++) {
        ActionItem item = new ActionItem();
        item.text = readString();
        item.command = readString();
        item.kind = readShort();
        item.bounds = new Bounds();
        item.bounds.x = readShort();
        item.bounds.y = readShort();
        item.bounds.width = readShort();
        item.bounds.height = readShort();
        item.slotIndex[0] = readShort();
        item.slotIndex[1] = readShort();
        item.slotIndex[2] = readShort();
        item.slotIndex[3] = readShort();
        // An all-zero slot set is stored as four -1 values, so zero in every slot means no slots
        // rather than slot 0.
        if (item.slotIndex[0] == 0
            && item.slotIndex[1] == 0
            && item.slotIndex[2] == 0
            && item.slotIndex[3] == 0) {
          item.slotIndex[0] = -1;
          item.slotIndex[1] = -1;
          item.slotIndex[2] = -1;
          item.slotIndex[3] = -1;
        }

        frames[i].items.addElement(item);
      }
    }
  }

  /**
   * Combines two bytes high byte first, e.g. 0x01 0x2C gives 300, and the cast makes 0xFFFF read
   * as -1. When GameUtil.isOffsetOutOfRange reports the cursor out of range, it returns 0 without
   * moving, so a truncated file yields zero counts and fields.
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
   * Reads a two-byte length prefix, then that many UTF-8 bytes. The cursor skips the full length
   * even when decoding throws, in which case null is returned instead of text, so later fields
   * stay aligned.
   */
  private String readString() {
    if (GameUtil.isOffsetOutOfRange(pos, data)) {
      return "";
    }

    int length = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    pos += 2;
    int offset = pos;
    String text = null;
    pos += length;
    try {
      text = new String(data, offset, length, "UTF-8");
    } catch (Exception ex) {
    }
    return text;
  }
}
