/*
 * Loads a one-bit-per-pixel font from a resource into static tables and draws single characters by
 * expanding a glyph's bits into an ARGB pixel array. Loading also sets the shared GameCanvas
 * glyph, cell and line metrics from the cell size, so it must run before those metrics or drawChar
 * are used. Because the tables are static, every instance draws with the font that was loaded
 * last.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

  private static String charset;

  static byte[][] glyphs;

  private static int cellSize;

  public BitmapFont(String resourcePath) {
    load(resourcePath);
  }

  /**
   * A missing resource leaves the earlier font and metrics in place. A read error is swallowed,
   * but the metrics are still set from whatever cellSize was read.
   */
  private static void load(String resourcePath) {
    byte[] data = GameUtil.loadResource(resourcePath);
    if (data == null) {
      return;
    }

    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

    try {
      cellSize = dis.readInt();
      charset = dis.readUTF();
      glyphs = new byte[charset.length()][];
      for (int i = 0; i < charset.length(); i++) {
        // One bit per pixel, so a 16-pixel cell takes 16*16/8 = 32 bytes; the trailing bits of
        // other sizes take one more, partly used byte.
        glyphs[i] = new byte[(cellSize * cellSize + 7) / 8];
        dis.read(glyphs[i]);
      }
    } catch (Exception ex) {
    }

    GameCanvas.cellWidth = GameCanvas.glyphWidth = cellSize;
    // Lines sit a quarter cell apart, e.g. a 16 cell gives 16 + 4 = 20.
    GameCanvas.lineSpacing = GameCanvas.glyphWidth + (GameCanvas.glyphWidth / 4);
  }

  public static int charWidth(char character) {
    // Visible ASCII characters take half a cell, while space and all other characters take a full
    // cell.
    if (character >= '!' && character <= '~') {
      return cellSize / 2;
    }
    return cellSize;
  }

  public final void drawChar(Graphics g, char character, int x, int y) {
    int index = charset.indexOf(character);
    if (index == -1) {
      return;
    }

    int bitIndex = 0;
    int[] pixels = new int[cellSize * cellSize];
    int row;
    int col;
    int byteIndex = 0;
    int pixel = 0;
    // getColor returns RGB with a zero alpha byte, so adding the top byte makes the ink opaque.
    // Off pixels at 0xFFFFFF keep zero alpha and show as transparent because drawRGB processes
    // alpha.
    int color = g.getColor() + 0xFF000000;
    for (row = 0; row < cellSize; ++row) {
      for (col = 0; col < cellSize; ++col) {
        // Bits are read high bit first and run on across rows without padding, so in a 12 cell,
        // row 1 starts at bit 12, which is bit 4 of byte 1.
        int bit = (bitIndex % 8);
        if ((glyphs[index][byteIndex] & (byte) (0x80 >> bit)) != 0) {
          pixels[pixel] = color;
        } else {
          pixels[pixel] = 0xFFFFFF;
        }
        pixel++;
        bitIndex++;
        if ((bitIndex % 8) == 0) {
          byteIndex++;
        }
      }
    }

    try {
      g.drawRGB(
          pixels,
          0,
          cellSize,
          x,
          y,
          cellSize,
          cellSize,
          true);
    } catch (Exception e) {
    }
  }
}
