/*
 * Types text out one character per draw call, each in its own color from the parallel colors
 * array, spacing characters by their width plus 2 pixels. finish reveals everything at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RevealText {

  private String text;

  private char[] chars;

  private int revealed;

  boolean done;

  private int[] colors;

  public RevealText() {}

  public RevealText(String text, int[] colors) {
    this.text = text;
    chars = text.toCharArray();
    this.colors = colors;
  }

  public final void draw(Graphics g, int x, int y) {
    int currentX = 0;
    for (int i = 0; i < revealed; i++) {
      g.setColor(colors[i]);
      GameUtil.drawChar(g, chars[i], x + currentX, y, 0);
      currentX = currentX + GameUtil.charWidth(chars[i]) + 2;
    }
    // The count rises after painting, so the first call paints nothing, and done is set one call
    // before the last character is painted.
    revealed++;
    if (revealed >= chars.length) {
      revealed = chars.length;
      done = true;
    }
  }

  public final void finish() {
    revealed = chars.length;
    done = true;
  }
}
