/*
 * Splits text into wrapped, non-empty lines, each a RevealText carrying its own slice of
 * per-character colors, and sizes a two-line box anchored at the bottom of the screen. It divides
 * by GameCanvas.glyphWidth, so the font metrics must be set to a nonzero width before a TextBox is
 * built.
 */
package unnamed;

public final class TextBox {

  String title;

  private int scrollPos;

  RevealText[] pages;

  private String[] lines;

  int sound;

  private int visibleLines = 2;

  int boxHeight;

  int boxTop;

  private int[] colors;

  int maxWidth = GameCanvas.screenWidth;

  int top;

  int bottom;

  int innerPadding = 8;

  int selectedIndex = -1;

  public TextBox() {}

  public TextBox(String text) {
    init(null, text, 0, 0);
  }

  public TextBox(String title, String text, int paddingX, int paddingY) {
    init(title, text, paddingX, paddingY);
  }

  private void init(String title, String text, int paddingX, int paddingY) {
    this.title = title;

    int lineWidth =
        (GameCanvas.screenWidth - GameCanvas.glyphWidth - (innerPadding << 1));
    // Two pixels are reserved per glyph that fits, e.g. screen 240, glyph 16 and padding 8 give
    // 208, a gap of 26 and a wrap width of 182.
    int gapWidth = (lineWidth / GameCanvas.glyphWidth) << 1;
    lineWidth -= gapWidth;

    colors = GameUtil.parseColors(text);
    lines = GameUtil.wrapText(text, lineWidth);

    int count = 0;
    for (int i = 0; i < lines.length; i++) {
      lines[i] = GameUtil.removeChar(lines[i], '|');
      if (lines[i].length() > 0) {
        // the non-empty lines move up in order, so the pages take them and skip the empty ones
        lines[count++] = lines[i];
      }
    }
    pages = new RevealText[count];

    // offset runs across lines, so each line takes the colors that follow those of the previous
    // line.
    int offset = 0;
    for (int i = 0; i < pages.length; i++) {
      int[] lineColors = new int[lines[i].length()];
      for (int j = 0; j < lineColors.length; j++) {
        lineColors[j] = colors[offset];
        offset++;
      }

      pages[i] = new RevealText(lines[i], lineColors);
    }

    sound = paddingY;
    bottom = GameCanvas.screenWidth;
    // Box height for two lines, e.g. lineSpacing 20 and padding 8 gives 56; boxTop places it at
    // the screen bottom.
    boxHeight =
        visibleLines * GameCanvas.lineSpacing + (innerPadding << 1);
    scrollPos = 0;
    boxTop = GameCanvas.screenHeight - boxHeight;
  }
}
