/*
 * Keeps a static list of timed captions drawn stacked upward from yBase, one cell height per
 * entry, with the oldest lowest. Each drawAll call counts every caption down once and removes it
 * at zero, so a new toast lasts 60 draws.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ToastQueue {

  private static Vector toasts = new Vector();

  public static void drawAll(Graphics g, int screenWidth, int yBase) {
    for (int i = 0; i < toasts.size(); i++) {
      Caption toast = (Caption) toasts.elementAt(i);
      GameUtil.drawText(g, toast.text, 0, yBase - i * GameCanvas.cellWidth, toast.color);
      toast.timeout--;
      if (toast.timeout <= 0) {
        // Stepping i back keeps the caption that shifts into slot i from being skipped.
        toasts.removeElementAt(i--);
      }
    }
  }

  public static void addToast(String text, int color) {
    Caption toast = new Caption(text, 60, color);
    toasts.addElement(toast);
    // Evict the oldest toast when the cap (4) is reached; keep newest 3.
    if (toasts.size() >= 4) {
      toasts.removeElementAt(0);
    }
  }

  public final void showToast(String msg) {
    ToastQueue.addToast(msg, 544140);
  }
}
