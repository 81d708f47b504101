package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A block of styled text: "{n...}" colour codes and "|" line breaks, wrapped to a width when one
 * is given.
 */
public final class Label {
	private String text;
	private String[] lines;
	private int[] colors;
	private int maxLines;
	int width;
	int height;

	public Label(String text) {
		this(text, 0);
	}

	public Label(String text, int wrapWidth) {
		this.text = text;
		this.colors = GameUtil.parseColors(text);
		// The constructor always wraps, so lines is set before any later resize(false, ...)
		// measures it.
		resize(true, wrapWidth, 0);
	}

	/**
	 * Wraps the text again at w when wrap is set. A height above 0 keeps only the lines that fit in
	 * it.
	 */
	public final void resize(boolean wrap, int w, int h) {
		if (wrap) {
			lines = GameUtil.wrapText(text, w);
		}
		// Width restarts at 0 so that wrapping again to shorter lines can also shrink it.
		width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = GameUtil.max(width, GameUtil.textWidth(lines[i]));
		}
		// Height counts every line, including those that maxLines leaves undrawn.
		height = lines.length * GameCanvas.lineSpacing;
		maxLines = h / GameCanvas.lineSpacing;
	}

	public final void paint(Graphics g, int x, int y) {
		GameUtil.drawLines(g, lines, colors, x, y, maxLines);
	}
}
