package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in this JVM, without a window, and stops its loop so that a test
 * drives the ticks, keys and paints itself.
 */
final class Phone {

	static GameUtil game;

	/**
	 * The MIDlet starts once per JVM. The wait for XMidlet.game is at most 200 × 50 ms = 10 s, and
	 * the final sleep lets the loop thread see running = false before a test ticks by hand.
	 */
	static synchronized GameUtil start() throws Exception {
		if (game == null) {
			Headless.main(new String[] {"--usesystemclassloader", "unnamed.XMidlet"});
			for (int i = 0; i < 200 && XMidlet.game == null; i++) {
				Thread.sleep(50);
			}
			game = XMidlet.game;
			game.running = false;
			Thread.sleep(200);
		}
		return game;
	}

	/** back to the title menu, with every table and list as at start */
	static GameUtil title() throws Exception {
		start();
		// Boxes and the dialog are static and outlive a test, so they are cleared before the title
		// opens.
		MessageBox.boxes.removeAllElements();
		GameUtil.dialog = null;
		GameUtil.openTitle();
		return game;
	}

	/** a new game on the field, after the start script has run */
	static GameUtil field() throws Exception {
		title();
		key('5');
		ticks(2);
		// Messages left by the start script are dropped, so tests count theirs from zero.
		MessageBar.messages.removeAllElements();
		return game;
	}

	/** the random source answers these numbers in turn, over and over */
	static void dice(final int... values) {
		// Only nextInt() is replaced. Random's other methods, such as nextInt(int), still draw
		// from the real sequence.
		GameCanvas.random = new Random() {
			int next;

			public int nextInt() {
				return values[next++ % values.length];
			}
		};
	}

	/**
	 * Leaves the player and the first actor of the given name on the field, that one dx to the
	 * player's right on the same line, both idle.
	 */
	static GameActor only(String name, int dx) {
		GameActor player = GameUtil.players[0];
		GameActor kept = null;
		// Walking down keeps the indices valid while removing, and stopping above 0 never removes
		// the player. The name must match an actor, or kept stays null and the next lines throw.
		for (int i = GameUtil.actors.size() - 1; i > 0; i--) {
			GameActor actor = (GameActor) GameUtil.actors.elementAt(i);
			if (kept == null && actor.nameKey.equals(name)) {
				kept = actor;
			} else {
				GameUtil.actors.removeElementAt(i);
			}
		}
		kept.worldX = player.worldX + dx;
		kept.worldY = player.worldY;
		return kept;
	}

	/** walks the player up to the villager and waits until he talks */
	static TextBox talk() {
		GameActor player = GameUtil.players[0];
		// Returns null if no dialog opens within 20 ticks.
		player.worldX = 150;
		player.worldY = 96;
		for (int i = 0; i < 20 && GameUtil.dialog == null; i++) {
			run(1);
		}
		return GameUtil.dialog;
	}

	/** ticks with a paint after each, as the loop runs them */
	static void run(int n) {
		// Unlike ticks, this paints a frame after every update.
		for (int i = 0; i < n; i++) {
			game.update();
			frame();
		}
	}

	/** a key as the phone sends it; arrows are -1 to -4, fire -5, soft keys -6 and -7 */
	static void key(int code) {
		game.keyPressed(code);
		game.keyReleased(code);
	}

	static void ticks(int n) {
		for (int i = 0; i < n; i++) {
			game.update();
		}
	}

	static Image frame() {
		Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		Graphics g = image.getGraphics();
		game.paint(g);
		return image;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}
}
