package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it creates the game screen once, shows it and starts its loop.
 */
public final class XMidlet extends MIDlet {
	static GameUtil game;

	protected void startApp() {
		// startApp runs again after every pause; the null check keeps a single game and a single
		// thread.
		if (game == null) {
			game = new GameUtil(this);
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (game != null) {
			game.running = false;
		}
		if (GameUtil.music != null) {
			GameUtil.music.stop();
		}
	}

	/** the exit command: stops the game and leaves */
	final void quit() {
		// destroyApp comes first because notifyDestroyed does not call it.
		destroyApp(true);
		notifyDestroyed();
	}
}
