/*
 * Keeps a static queue of one-line messages and draws only the oldest one, as a band across the
 * lower part of the screen. Each draw call counts that message's duration down and removes it at
 * zero. dismiss removes it early when the key code matches. Enqueuing a message with duration -2
 * clears the queue instead of adding to it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// 消息框
public final class MessageBar {
	private int duration;
	private int dismissKey;
	static Vector messages;
	private Label text;

	/**
	 * Any keyIndex outside 0 to 11, such as the -1 that show passes, leaves dismissKey at 0.
	 */
	public MessageBar(final String message, int duration, final int keyIndex) {
		this.text = new Label(message);
		// Duration 0 becomes -1, which draw never counts down, so that message stays until it is
		// dismissed.
		if (duration == 0) {
			duration = -1;
		}
		this.duration = duration;
		// key index to key code: 0-9 map to '0'-'9', 10 and 11 map to codes 6 and 7
		switch (keyIndex) {
			case 0: {
				this.dismissKey = Canvas.KEY_NUM0;
				break;
			}
			case 1: {
				this.dismissKey = Canvas.KEY_NUM1;
				break;
			}
			case 2: {
				this.dismissKey = Canvas.KEY_NUM2;
				break;
			}
			case 3: {
				this.dismissKey = Canvas.KEY_NUM3;
				break;
			}
			case 4: {
				this.dismissKey = Canvas.KEY_NUM4;
				break;
			}
			case 5: {
				this.dismissKey = Canvas.KEY_NUM5;
				break;
			}
			case 6: {
				this.dismissKey = Canvas.KEY_NUM6;
				break;
			}
			case 7: {
				this.dismissKey = Canvas.KEY_NUM7;
				break;
			}
			case 8: {
				this.dismissKey = Canvas.KEY_NUM8;
				break;
			}
			case 9: {
				this.dismissKey = Canvas.KEY_NUM9;
				break;
			}
			case 10: {
				this.dismissKey = 6;
				break;
			}
			case 11: {
				this.dismissKey = 7;
				break;
			}
		}
	}

	public static void show(final String message) {
		// Ten draw calls, then the message is removed.
		enqueue(new MessageBar(message, 10, -1));
	}

	public static void enqueue(final MessageBar bar) {
		if (bar.duration == -2) {
			MessageBar.messages.removeAllElements();
			return;
		}
		MessageBar.messages.addElement(bar);
	}

	public static void draw(final Graphics graphics) {
		if (MessageBar.messages.size() > 0) {
			final MessageBar messageBar = (MessageBar) MessageBar.messages.elementAt(0);
			final int top = GameUtil.percentOf(GameCanvas.screenHeight, 70);
			final int panelY = top - 2;
			// The band starts 4 pixels left of the screen and is 8 pixels wider, so it overhangs
			// both edges by 4; its height is two lines.
			final int panelWidth = GameCanvas.screenWidth + 8;
			final int panelHeight = GameCanvas.lineSpacing << 1;
			GameUtil.fillBox(graphics, -4, panelY, panelWidth, panelHeight);
			messageBar.text.paint(graphics, (GameCanvas.screenWidth - messageBar.text.width) / 2,
					top + GameCanvas.lineSpacing / 2);
			// Each draw call is one tick, so a duration of 10 lasts ten draws.
			if (messageBar.duration != -1) {
				--messageBar.duration;
			}
			if (messageBar.duration == 0) {
				MessageBar.messages.removeElementAt(0);
			}
		}
	}

	public static void dismiss(final int keyCode) {
		if (MessageBar.messages.size() > 0) {
			final MessageBar messageBar = (MessageBar) MessageBar.messages.elementAt(0);
			if (messageBar.dismissKey == keyCode) {
				MessageBar.messages.removeElementAt(0);
			}
		}
	}

	static {
		MessageBar.messages = new Vector();
	}
}
