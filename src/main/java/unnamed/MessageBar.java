package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 消息框
public final class MessageBar {
	private int duration;
	private int icon;
	static Vector messages;
	private Label text;

	public MessageBar(final String s, int duration, final int key) {
		this.text = new Label(s);
		// A duration of 0 becomes -1, which draw never counts down, so the message stays until
		// dismissed.
		if (duration == 0) {
			duration = -1;
		}
		this.duration = duration;
		// key index to key code: 0-9 map to '0'-'9'
		switch (key) {
			case 0: {
				this.icon = 48;
				break;
			}
			case 1: {
				this.icon = 49;
				break;
			}
			case 2: {
				this.icon = 50;
				break;
			}
			case 3: {
				this.icon = 51;
				break;
			}
			case 4: {
				this.icon = 52;
				break;
			}
			case 5: {
				this.icon = 53;
				break;
			}
			case 6: {
				this.icon = 54;
				break;
			}
			case 7: {
				this.icon = 55;
				break;
			}
			case 8: {
				this.icon = 56;
				break;
			}
			case 9: {
				this.icon = 57;
				break;
			}
			case 10: {
				this.icon = 6;
				break;
			}
			case 11: {
				this.icon = 7;
				break;
			}
		}
	}

	public static void show(final String s) {
		enqueue(new MessageBar(s, 10, -1));
	}

	public static void enqueue(final MessageBar e) {
		// Duration -2 is a control value: it clears the queue and is not itself added.
		if (e.duration == -2) {
			MessageBar.messages.removeAllElements();
			return;
		}
		MessageBar.messages.addElement(e);
	}

	public static void draw(final Graphics graphics) {
		if (MessageBar.messages.size() > 0) {
			final MessageBar messageBar = (MessageBar) MessageBar.messages.elementAt(0);
			int top = GameCanvas.screenHeight;
			final int percent = 70;
			// The panel sits at 70 percent of the screen height and is two lines tall, drawn 4
			// pixels wider on each side.
			top = GameUtil.approach(top, percent);
			final Graphics panelGraphics = graphics;
			final byte panelX = -4;
			final int panelY = top - 2;
			final int panelWidth = GameCanvas.screenWidth + 8;
			final int panelHeight = GameCanvas.lineSpacing << 1;
			GameUtil.fillBox(panelGraphics, panelX, panelY, panelWidth, panelHeight);
			messageBar.text.paint(graphics, (GameCanvas.screenWidth - messageBar.text.width) / 2,
					top + GameCanvas.lineSpacing / 2);
			if (messageBar.duration != -1) {
				--messageBar.duration;
			}
			// Only the front message counts down, so queued messages wait their turn.
			if (messageBar.duration == 0) {
				MessageBar.messages.removeElementAt(0);
			}
		}
	}

	public static void dismiss(final int keyCode) {
		if (MessageBar.messages.size() > 0) {
			final MessageBar messageBar;
			if ((messageBar = (MessageBar) MessageBar.messages.elementAt(0)).icon == keyCode) {
				MessageBar.messages.removeElementAt(0);
			}
		}
	}

	static {
		MessageBar.messages = new Vector();
	}
}
