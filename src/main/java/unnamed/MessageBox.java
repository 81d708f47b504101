package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A titled text window drawn over everything else. The newest box is shown and any key closes it.
 */
public final class MessageBox {
	static Vector boxes = new Vector();
	private Label title;
	private Label text;
	private int left;
	private int top;
	private int width;
	private int height;

	/**
	 * A box of the given width, as tall as its text and centred on the screen.
	 */
	public MessageBox(String title, String text, int width) {
		this(title, text, 0, 0, width, 0, 0);
		// Two extra lines leave room for the title and the gap before the text, e.g. three text
		// lines at spacing 16 give 48 + 32 = 80.
		this.height = this.text.height + GameCanvas.lineSpacing * 2;
		this.left = (GameCanvas.screenWidth - this.width) / 2;
		this.top = (GameCanvas.screenHeight - this.height) / 2;
	}

	public MessageBox(String title, String text, int x, int y, int w, int h, int type) {
		// Capping at the screen width keeps the centred left edge at 0 or more.
		this.width = GameUtil.min(w, GameCanvas.screenWidth);
		this.title = new Label(title);
		// The text wraps inside one glyph width of margin on each side, the same margin paint uses
		// for its x.
		this.text = new Label(text, this.width - GameCanvas.glyphWidth * 2);
		this.left = x;
		this.top = y;
		this.height = h;
	}

	public static void push(MessageBox box) {
		boxes.addElement(box);
	}

	public final void paint(Graphics g) {
		GameUtil.fillBox(g, left, top, width, height);
		title.paint(g, left + (width - title.width) / 2, top + 4);
		text.paint(g, left + GameCanvas.glyphWidth, top + 4 + GameCanvas.lineSpacing * 3 / 2);
	}
}
