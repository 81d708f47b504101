package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen: its loop, the paint order and the key routing, with the state and helpers that
 * every other class reads.
 */
public final class GameUtil extends GameCanvas implements Runnable {

	// == world state

	/** every world sprite: actors (fxKind 0), then effects; the player is always first */
	static Vector actors = new Vector();
	/**
	 * Set by spawnActor for row 0.
	 */
	static GameActor[] players = new GameActor[1];
	/** indices into actors of the actors that can be hit this tick */
	static int[] actorIndices = new int[64];
	static int actorIndexCount;
	/** camera: an actor's screen position is its world position plus the offset */
	static int offsetX;
	static int offsetY;
	static int mapWidth;
	static int mapHeight;
	static int tilesWide;
	static int tilesHigh;
	/** top of the walkable ground */
	static int groundTop;
	static TileMap tileMap;
	/**
	 * Runs at half the rate of tickCount, advancing on every second update.
	 */
	static int tick;
	static int tickCount;
	/** 0 title menu, 2 field */
	static int gameMode;
	static int playerMode;
	static boolean gamePaused;
	static boolean busy;
	static boolean inMenu;
	static boolean noHits;
	static boolean gameOver;
	static boolean showStatus;
	static boolean isCasting;
	static boolean musicEnabled = true;
	static int freezeTicks;
	static int menuDelay;
	static int castTimer;
	static int volume = 60;
	static int bonusA;
	static int bonusB;
	static int bonusC;
	static int bonusD;
	static int bonusE;
	static int bonusF;
	static int bonusScale = 1;
	static int bonusHits;
	static int levelBonus;
	static int kills;
	static int hitCombo;
	static int comboStep;
	static int comboSlot;
	static int anger;
	static int soundId;
	static GameActor lastHitter;
	/** counts the ticks since the last hit; the hit combo ends when it runs long */
	static AnimatedSprite comboTimer = new AnimatedSprite();
	static AnimatedSprite menuSprite;
	private static int flashTicks;
	private static int shake;

	// == player economy

	static int money;
	static int skillPoints;
	static int[] skillLevels;
	static int[] skillSlots;
	static int[] currentCharges;
	static int[] maxCharges;
	static String[] iconLabels;
	/** the items shown on the menu's bag page; emptied when the last window closes */
	static Vector bag = new Vector();
	/** every item the player owns */
	static Vector equipList = new Vector();
	/** the wearable items owned, shown in the arms grid */
	static Vector armList = new Vector();
	/** the shop's stock, shown in the shop grid */
	static Vector buyList = new Vector();
	/** worn items by body slot */
	static Equipment[] itemSlots = new Equipment[2];

	// == the screen

	static XMidlet midlet;
	static BitmapFont bitmapFont;
	static TextBox dialog;
	private static int dialogPage;
	static MusicPlayer music;
	/** runs the scripts started by runScript */
	static GameActor scriptRunner;
	volatile boolean running = true;
	private int heldKey;
	private static NamedValueList states = new NamedValueList();
	private static NamedValueList counters = new NamedValueList();
	private static Hashtable cache = new Hashtable();
	private static final String[] TITLE_ITEMS = {"开始游戏", "帮助", "退出"};

	public GameUtil(XMidlet midlet) {
		GameUtil.midlet = midlet;
		bitmapFont = new BitmapFont("/font.fnt");
		GameActor.dataTable = new DataTable("/data/actors.txt");
		Unit.data = new DataTable("/data/attacks.txt");
		Skill.dataTable = new DataTable("/data/skills.txt");
		StatusEffect.data = new DataTable("/data/effects.txt");
		Equipment.dataTable = new DataTable("/data/items.txt");
		Quest.initData("/data/quests.txt");
		openTitle();
	}

	/**
	 * Clears the field and shows the title menu.
	 */
	static void openTitle() {
		if (music != null) {
			music.stop();
		}
		gameMode = 0;
		actors.removeAllElements();
		scriptRunner = null;
		busy = false;
		MenuWindow.remove(-1);
		MessageBar.messages.removeAllElements();
		MenuWindow.frames = null;
		MenuWindow.push(new MenuWindow(0, 0, null, TITLE_ITEMS, 0));
	}

	// == the loop

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			try {
				update();
				repaint();
				serviceRepaints();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Each tick aims at 60 ms and sleeps at least 5 ms. For example, a 20 ms tick sleeps
			// 40 ms.
			long rest = 60 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * One tick: the menu and field scripts, the actors, effects, timers and held keys.
	 */
	final void update() {
		tickCount++;
		if ((tickCount & 1) == 0) {
			tick++;
		}
		if (menuDelay > 0) {
			menuDelay--;
		}
		if (freezeTicks > 0) {
			freezeTicks--;
		}
		inMenu = dialog != null || MessageBox.boxes.size() > 0;
		// menus take no keys while a script started by runScript plays
		busy = scriptRunner != null && scriptRunner.state != 0;
		MenuWindow.showCurrentScript();
		if (scriptRunner != null) {
			playScene(scriptRunner);
		}
		// Everything below runs only on the field with a player.
		if (gameMode != 2 || players[0] == null) {
			return;
		}
		GameActor player = players[0];
		for (int i = 0; currentCharges != null && i < currentCharges.length; i++) {
			if (currentCharges[i] > 0) {
				currentCharges[i]--;
			}
		}
		// comboTimer serves only as a tick counter. After 40 ticks with no reset, about 2.4 s at
		// 60 ms a tick, the combo ends.
		comboTimer.frameIndex++;
		if (comboTimer.frameIndex > 40) {
			hitCombo = 0;
		}
		isCasting = player.hitActive;
		if (heldKey != 0 && player.canAct() && !player.hitActive && player.actionState < 2 && dialog == null) {
			// Key 1 moves up, 2 down, 3 left and 4 right. The direction codes are those of
			// canMoveBy.
			int dir = heldKey == 1 ? 1 : heldKey == 2 ? 0 : heldKey == 3 ? 3 : 2;
			player.turnTo(dir);
			moveActor(player, dir, false);
		}
		actorIndexCount = 0;
		// At most 64 actors are listed. Any actor after that cannot be hit this tick.
		for (int i = 0; i < actors.size() && actorIndexCount < actorIndices.length; i++) {
			AnimatedSprite sprite = (AnimatedSprite) actors.elementAt(i);
			if (sprite.fxKind == 0 && !((GameActor) sprite).isDead) {
				actorIndices[actorIndexCount++] = i;
			}
		}
		for (int i = 0; i < actors.size(); i++) {
			AnimatedSprite sprite = (AnimatedSprite) actors.elementAt(i);
			if (sprite.fxKind == 0) {
				// boxes are mirrored the way the actor is drawn
				sprite.flipMode = sprite.facingDir;
				GameActor actor = (GameActor) sprite;
				// The script runs before the actor's own update in the same tick.
				playScene(actor);
				actor.update();
				// the hitter's stun and the hit animation index run down, then the immunity frames
				if (actor.hitStun > 0) {
					actor.hitStun--;
				}
				if (actor.animIndex > 0) {
					actor.animIndex--;
				}
			} else {
				// effects age and leave once their time is up
				sprite.stateTime++;
				if (sprite.sequences != null) {
					sprite.tick();
					sprite.selectSequence(sprite.sequenceIndex);
				}
				// An effect lasts 12 ticks, about 720 ms.
				if (sprite.stateTime > 12) {
					// The index steps back so the element that slides into place is not skipped.
					actors.removeElementAt(i--);
				}
			}
		}
		// This starts at 1, so the player at index 0 is never removed here.
		for (int i = 1; i < actors.size(); i++) {
			AnimatedSprite sprite = (AnimatedSprite) actors.elementAt(i);
			if (sprite.fxKind == 0 && ((GameActor) sprite).isDead) {
				actors.removeElementAt(i--);
				countKill((GameActor) sprite);
			}
		}
	}

	/**
	 * A beaten actor counts towards every accepted quest that targets its kind.
	 */
	private static void countKill(GameActor actor) {
		for (int i = 0; i < Quest.activeQuests.size(); i++) {
			int questId = ((int[]) Quest.activeQuests.elementAt(i))[0];
			// Quest number column 2 is a row of the actor table, and column 3 is the kill count
			// needed. Actors match by their name against that row's text column 0.
			String target = GameActor.dataTable.getString(0, Quest.data.getInt(questId, 2));
			if (Quest.getQuestState(questId) == 1 && target.equals(actor.nameKey)) {
				int progress = Quest.getQuestProgress(questId) + 1;
				Quest.setQuestProgress(questId, progress);
				if (progress >= Quest.data.getInt(questId, 3)) {
					Quest.setQuestState(questId, 2);
					showTip(Quest.data.getString(0, questId));
				}
			}
		}
	}

	// == painting

	protected void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x101830);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (gameMode == 2 && tileMap != null) {
			paintField(g);
		} else {
			drawText(g, "unnamed", (screenWidth - textWidth("unnamed")) / 2, screenHeight / 5, 0xFFD040);
		}
		MenuWindow.paintAll(g);
		MessageBar.draw(g);
		if (dialog != null) {
			paintDialog(g);
		}
		if (MessageBox.boxes.size() > 0) {
			((MessageBox) MessageBox.boxes.lastElement()).paint(g);
		}
	}

	private void paintField(Graphics g) {
		// The shake changes sign on every flash tick.
		int dx = flashTicks > 0 ? (flashTicks % 2 == 0 ? shake : -shake) : 0;
		tileMap.paintTo(g, dx, 0);
		// actors in depth order, effects over them
		Vector order = new Vector();
		for (int i = 0; i < actors.size(); i++) {
			AnimatedSprite sprite = (AnimatedSprite) actors.elementAt(i);
			int at = 0;
			while (at < order.size() && depth((AnimatedSprite) order.elementAt(at)) <= depth(sprite)) {
				at++;
			}
			order.insertElementAt(sprite, at);
		}
		for (int i = 0; i < order.size(); i++) {
			AnimatedSprite sprite = (AnimatedSprite) order.elementAt(i);
			int x = sprite.worldX + offsetX + dx;
			int y = sprite.worldY + offsetY;
			if (sprite.fxKind != 0) {
				if (sprite.fxKind == 1) {
					// fxKind 1 is a damage number with no sprite. It shows mode and rises 2 pixels
					// per tick of its age.
					drawText(g, String.valueOf(sprite.mode), x - textWidth(String.valueOf(sprite.mode)) / 2,
							y - sprite.stateTime * 2, 0xFF4020);
				} else {
					sprite.paintCurrent(g, x, y);
				}
				continue;
			}
			GameActor actor = (GameActor) sprite;
			// A flickering actor hides only its body. Effects and speech still draw.
			if (actor.flickerOn == 0) {
				actor.paintFrame(g, x, y + actor.verticalOffset, actor.frame, actor.image,
						actor.facingDir == 1 ? 2 : 0);
			}
			actor.paintEffects(g, x, y - actor.overheadHeight);
			if (actor.speechTime > 0 && actor.speechBubble != null) {
				// The speech time runs down per paint, not per update.
				actor.speechTime--;
				int bx = x - actor.speechBubble.width / 2;
				int by = y + actor.verticalOffset - actor.overheadHeight - actor.speechBubble.height - 8;
				fillBox(g, bx - 3, by - 3, actor.speechBubble.width + 6, actor.speechBubble.height + 6);
				actor.speechBubble.paint(g, bx, by);
			}
		}
		if (flashTicks > 0) {
			if (flashTicks % 2 == 0) {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
			flashTicks--;
		}
		paintStatus(g);
	}

	private static int depth(AnimatedSprite sprite) {
		return sprite.fxKind != 0 ? sprite.worldY + 10000 : sprite.worldY;
	}

	/**
	 * The player's bars, money, anger and combo, and the action bar's current page.
	 */
	private void paintStatus(Graphics g) {
		GameActor player = players[0];
		drawBar(g, 2, 2, player.hp, player.maxHp, 0xE02020);
		drawBar(g, 2, 8, player.mp, player.maxMp, 0x2060E0);
		drawBar(g, 2, 14, anger, 100, 0xE0A020);
		drawText(g, "LV" + player.level + " $" + money, 56, 2, 0xFFFFFF);
		if (hitCombo > 1) {
			drawText(g, hitCombo + "HIT", screenWidth - textWidth(hitCombo + "HIT") - 4, 24, 0xFFC000);
		}
		int barY = screenHeight - 18;
		// Six 18-pixel slots are centred. For example, a width of 176 gives barX 34.
		int barX = (screenWidth - 6 * 18) / 2;
		for (int i = 0; i < 6; i++) {
			g.setColor(0x303030);
			g.fillRect(barX + i * 18 - 1, barY - 1, 18, 18);
			ActionSlot.drawSlot(g, ActionSlot.page * 6 + i, barX + i * 18, barY);
		}
		drawText(g, String.valueOf(ActionSlot.page + 1), barX - 10, barY + 2, 0xFFFFFF);
		ToastQueue.drawAll(g, screenWidth, barY - lineSpacing * 2);
	}

	private static void drawBar(Graphics g, int x, int y, int value, int full, int color) {
		g.setColor(0x000000);
		g.fillRect(x, y, 50, 5);
		g.setColor(color);
		// The bar is 50 pixels wide. For example, 30 of 120 hp fills 12 pixels. A value above full
		// fills the bar, and a full of 0 draws it empty.
		g.fillRect(x, y, full > 0 ? min(value, full) * 50 / full : 0, 5);
	}

	private void paintDialog(Graphics g) {
		fillBox(g, 0, dialog.boxTop, screenWidth, dialog.boxHeight);
		int y = dialog.boxTop + dialog.innerPadding;
		if (dialog.title != null) {
			drawText(g, dialog.title, dialog.innerPadding, dialog.boxTop - lineSpacing, 0xFFD040);
		}
		// Two lines show at a time. A line still being revealed hides the lines after it.
		for (int i = dialogPage; i < dialogPage + 2 && i < dialog.pages.length; i++) {
			dialog.pages[i].draw(g, dialog.innerPadding, y);
			if (!dialog.pages[i].done) {
				break;
			}
			y += lineSpacing;
		}
	}

	// == keys

	protected void keyPressed(int keyCode) {
		int key = mapKey(keyCode);
		// With a box open, a key only closes the top box.
		if (MessageBox.boxes.size() > 0) {
			MessageBox.boxes.removeElementAt(MessageBox.boxes.size() - 1);
			return;
		}
		if (dialog != null) {
			advanceDialog();
			return;
		}
		MessageBar.dismiss(key);
		if (MenuWindow.windows.size() > 0) {
			MenuWindow.handleKeyOnCurrent(key);
			return;
		}
		if (gameMode != 2 || players[0] == null) {
			return;
		}
		GameActor player = players[0];
		switch (key) {
			case 1:
			case 2:
			case 3:
			case 4:
				// The direction is held until release, and update() moves the player each tick.
				heldKey = key;
				break;
			case 5:
				// Key 5 starts section 5 of the player's script.
				if (player.canAct() && !player.hitActive && player.actionState < 2) {
					player.setAnimationState(5, true);
				}
				break;
			case 6:
				openGameMenu();
				break;
			case KEY_POUND:
				// Toggles the action bar between pages 0 and 1.
				ActionSlot.page = 1 - ActionSlot.page;
				break;
			default:
				// Number keys 1 to 6 use slots 0 to 5.
				if (key >= KEY_NUM1 && key <= KEY_NUM6) {
					ActionSlot.useSlot(key - KEY_NUM1);
				}
				break;
		}
	}

	protected void keyReleased(int keyCode) {
		if (mapKey(keyCode) == heldKey) {
			heldKey = 0;
		}
	}

	/**
	 * Finishes the lines being revealed, or turns to the next two; past the last the dialog closes.
	 */
	private static void advanceDialog() {
		boolean done = true;
		// The page turns only when both shown lines were already complete. Otherwise this key
		// press just completes them.
		for (int i = dialogPage; i < dialogPage + 2 && i < dialog.pages.length; i++) {
			if (!dialog.pages[i].done) {
				dialog.pages[i].finish();
				done = false;
			}
		}
		if (done) {
			dialogPage += 2;
			if (dialogPage >= dialog.pages.length) {
				dialog = null;
			}
		}
	}

	static void openGameMenu() {
		MenuWindow.frames = new int[] {0, 1};
		MenuWindow.push(new MenuWindow("gameMenu", "gameMenu", 1, 1));
	}

	/**
	 * The title menu starts the game, shows help or leaves; a script's list hands the choice to
	 * the script that opened it, as state "choice".
	 */
	public final void selectWindowItem(MenuWindow window, int index) {
		// Tag 0 marks the title menu. Script lists carry tag 1.
		if (gameMode == 0 && window.tag == 0) {
			switch (index) {
				case 0:
					MenuWindow.clearAll();
					runScript("/script/start.ms");
					break;
				case 1:
					MessageBox.push(new MessageBox("帮助", loadText("/help.ms"), 160));
					break;
				default:
					midlet.quit();
					break;
			}
			return;
		}
		setState("choice", index);
		MenuWindow.remove(MenuWindow.activeIndex);
	}

	// == moving actors and the camera

	/**
	 * Moves an actor one step, or by its borrowed speed for a push, where the map lets it; the
	 * player's moves take the camera along.
	 */
	public final void moveActor(GameActor actor, int dir, boolean push) {
		// A push uses the actor's own speed. A normal step uses getStep().
		int step = push ? actor.speed : actor.getStep();
		if (!canMoveBy(actor, dir, step)) {
			return;
		}
		int prevX = actor.worldX;
		int prevY = actor.worldY;
		int dx = dir == 2 ? step : dir == 3 ? -step : 0;
		int dy = dir == 0 ? step : dir == 1 ? -step : 0;
		actor.worldX += dx;
		// The screen position moves with the world position.
		actor.screenX += dx;
		actor.worldY += dy;
		actor.screenY += dy;
		// Only team 0 actors move the camera.
		if (actor.team == 0) {
			relocate(actor.worldX, actor.worldY, prevX, prevY);
		}
	}

	public final void relocate(int x, int y, int prevX, int prevY) {
		if (x != prevX || y != prevY) {
			centerCamera(x, y);
		}
	}

	/**
	 * Centres the camera on x, y as far as the map's edges allow.
	 */
	public final void centerCamera(int x, int y) {
		if (tileMap == null) {
			return;
		}
		// The camera is clamped to the map. For example, with a 320-pixel map, a 176 screen and x
		// 300, it stops at 144. A map narrower than the screen stays at 0.
		int cameraX = max(0, min(x - screenWidth / 2, mapWidth - screenWidth));
		int cameraY = max(0, min(y - screenHeight / 2, mapHeight - screenHeight));
		if (cameraX != tileMap.offsetX) {
			tileMap.scrollBy(cameraX - tileMap.offsetX, 0);
		}
		if (cameraY != tileMap.offsetY) {
			tileMap.scrollBy(0, cameraY - tileMap.offsetY);
		}
		// An actor's screen position is its world position plus these offsets.
		offsetX = -tileMap.offsetX;
		offsetY = -tileMap.offsetY;
	}

	/**
	 * Marks a beaten actor: it falls, stays down and then leaves the field. The player's fall ends
	 * the game. Whoever holds it lets go, and no later hit or grab stops the fall.
	 */
	public final void removeActor(GameActor actor) {
		for (int i = 0; i < actors.size(); i++) {
			AnimatedSprite sprite = (AnimatedSprite) actors.elementAt(i);
			if (sprite.fxKind == 0 && ((GameActor) sprite).partner == actor) {
				((GameActor) sprite).partner = null;
				((GameActor) sprite).isCarrying = false;
			}
		}
		actor.hitActive = false;
		actor.isCarried = false;
		actor.canBeTargeted = false;
		actor.isBeaten = true;
		actor.actionState = 5;
		actor.jumpSpeed = 8;
		if (actor == players[0]) {
			gameOver = true;
		}
	}

	/**
	 * Direction 0 is down, 1 up, 2 right and 3 left. The step is allowed inside the map's ground
	 * and outside the body of any kind 3 actor.
	 */
	static boolean canMoveBy(GameActor actor, int dir, int amount) {
		int x = actor.worldX + (dir == 2 ? amount : dir == 3 ? -amount : 0);
		int y = actor.worldY + (dir == 0 ? amount : dir == 1 ? -amount : 0);
		// y below groundTop is wall, so no step enters it.
		if (x < 0 || x >= mapWidth || y < groundTop || y >= mapHeight) {
			return false;
		}
		for (int i = 0; i < actors.size(); i++) {
			AnimatedSprite other = (AnimatedSprite) actors.elementAt(i);
			if (other != actor && other.fxKind == 0 && other.kind == 3) {
				Bounds box = other.getCurrentBox();
				// A kind 3 actor blocks an 8-pixel band centred on its feet, across its box's
				// width.
				if (box != null && rectsOverlap(x, y, 1, 1, other.worldX + box.x, other.worldY - 4, box.width, 8)) {
					return false;
				}
			}
		}
		return true;
	}

	static boolean canMoveTo(GameActor actor, int dir) {
		return canMoveBy(actor, dir, actor.getStep());
	}

	static boolean anyEnemyAlive() {
		for (int i = 0; i < actors.size(); i++) {
			AnimatedSprite sprite = (AnimatedSprite) actors.elementAt(i);
			if (sprite.fxKind == 0 && sprite.team == 1 && ((GameActor) sprite).hp > 0) {
				return true;
			}
		}
		return false;
	}

	// == geometry

	static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// The inequalities are strict, so boxes that only touch do not overlap, and a box of zero
		// size never overlaps.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * The centre of the overlap of two boxes, or null when they do not meet.
	 */
	static Position hitTest(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (!rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2)) {
			return null;
		}
		int left = max(x1, x2);
		int top = max(y1, y2);
		// Since screen = world + offset, subtracting the offset turns a screen-space centre into a
		// world position.
		return new Position((left + min(x1 + w1, x2 + w2)) / 2 - offsetX, (top + min(y1 + h1, y2 + h2)) / 2 - offsetY);
	}

	/** MIDP transforms 4 to 7 turn a region by a quarter, swapping its width and height */
	static boolean isRotated(int transform) {
		return transform >= 4;
	}

	static int min(int a, int b) {
		return a < b ? a : b;
	}

	static int max(int a, int b) {
		return a > b ? a : b;
	}

	/** a random number from low up to, but not including, high */
	static int randRange(int low, int high) {
		// nextInt() can be negative, so the remainder is made positive. For example,
		// randRange(-12, 12) gives -12 to 11.
		return high <= low ? low : low + Math.abs(random.nextInt() % (high - low));
	}

	static boolean isIndexOutOfRange(int index, Vector v) {
		return v == null || index < 0 || index >= v.size();
	}

	static boolean isInvalidIndex(int index, Object[] array) {
		return array == null || index < 0 || index >= array.length;
	}

	static boolean isInvalidIndex(int index, int[] array) {
		return array == null || index < 0 || index >= array.length;
	}

	/** true when two bytes cannot be read at the offset */
	static boolean isOffsetOutOfRange(int offset, byte[] data) {
		return data == null || offset < 0 || offset + 1 >= data.length;
	}

	/** value * percent / 100 */
	static int percentOf(int value, int percent) {
		return value * percent / 100;
	}

	/** the size of a signed distance or speed */
	static int magnitude(int value) {
		return Math.abs(value);
	}

	static int calcBarHeight(int value, int full, int height) {
		return full > 0 ? value * height / full : 0;
	}

	// == combat figures

	/** damage the player takes: the attack less the defence, at least 1 */
	static int playerDamage(int attack, int defence) {
		// For example, attack 10 against defence 12 still does 1.
		return max(1, attack - defence);
	}

	/** damage an enemy takes: the attack cut by the defence in proportion */
	static int enemyDamage(int attack, int defence) {
		// For example, attack 50 against defence 25 does 40.
		return max(1, attack * 100 / (100 + defence));
	}

	/** every hit given or taken raises the anger that skills spend */
	static void addAnger(int amount) {
		anger = min(anger + amount, 100);
	}

	/**
	 * Kind 0 is a damage number showing value, 1 a hit spark of the given sequence, 4 a burst and
	 * 5 smoke where an actor fell.
	 */
	static void spawnFx(int kind, int x, int y, int value, int sequence, int flag) {
		AnimatedSprite fx = new AnimatedSprite();
		if (kind != 0) {
			fx.loadSprite("/fx.png", "/fx.act", flag);
			fx.selectSequence(kind == 4 ? 8 : kind == 5 ? 9 : sequence);
		}
		// Actors are fxKind 0, so every effect kind is stored one higher.
		fx.fxKind = (byte) (kind + 1);
		// Smoke is scattered -12 to 11 pixels sideways and 0 to 29 pixels up.
		fx.worldX = x + (kind == 5 ? randRange(-12, 12) : 0);
		fx.worldY = y - (kind == 5 ? randRange(0, 30) : 0);
		fx.mode = value;
		actors.addElement(fx);
	}

	/** a white flash for the given ticks, shaking the field by the given pixels */
	static void playFlash(int ticks, int pixels) {
		flashTicks = ticks;
		shake = pixels;
	}

	static void playSound(int id) {
		soundId = id;
		// The id is only stored. The phone vibrates at level 1.
		alertPlayer(1);
	}

	/** vibrates the phone, longer for a higher level */
	static void alertPlayer(int level) {
		if (vibrateEnabled && midlet != null) {
			// For example, level 1 vibrates for 100 ms.
			Display.getDisplay(midlet).vibrate(level * 100);
		}
	}

	// == resources

	static byte[] loadResource(String path) {
		try {
			InputStream in = GameUtil.class.getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			byte[] buffer = new byte[4096];
			int length = 0;
			int read;
			// The buffer doubles as soon as it fills, so the read size is never 0. For example,
			// 10000 bytes grow it from 4096 to 8192 to 16384.
			while ((read = in.read(buffer, length, buffer.length - length)) > 0) {
				length += read;
				if (length == buffer.length) {
					byte[] larger = new byte[buffer.length * 2];
					System.arraycopy(buffer, 0, larger, 0, length);
					buffer = larger;
				}
			}
			in.close();
			byte[] data = new byte[length];
			System.arraycopy(buffer, 0, data, 0, length);
			return data;
		} catch (Exception ex) {
			return null;
		}
	}

	static String loadText(String path) {
		byte[] data = loadResource(path);
		if (data == null) {
			return "";
		}
		try {
			// Carriage returns are dropped, so CRLF text splits cleanly at "\n".
			return removeChar(new String(data, "UTF-8"), '\r');
		} catch (Exception ex) {
			return "";
		}
	}

	static Image loadImage(String path) {
		return loadImage(path, 0);
	}

	/** images are kept once loaded; the palette argument is not used */
	static Image loadImage(String path, int palette) {
		// Images, sprite data and glyphs share one cache, keyed by path or glyph key. A failed
		// load is not cached, so it is tried again.
		Image image = (Image) cache.get(path);
		if (image == null) {
			try {
				image = Image.createImage(path);
				cache.put(path, image);
			} catch (Exception ex) {
				return null;
			}
		}
		return image;
	}

	static DataLoader loadData(String path, int palette) {
		DataLoader data = (DataLoader) cache.get(path);
		if (data == null) {
			byte[] bytes = loadResource(path);
			if (bytes == null) {
				return null;
			}
			// Every sprite loaded from one path shares this DataLoader, and loadSprite takes its
			// arrays directly.
			data = new DataLoader(bytes);
			cache.put(path, data);
		}
		return data;
	}

	static void preloadSheet(String name, int palette) {
		// These paths match what loadSprite builds from "/name.png" and "/name.act", so that later
		// call finds the cache.
		loadImage("/sprite/" + name + ".png", palette);
		loadData("/sprite/" + name + ".act", palette);
	}

	/**
	 * Loads a script's lines; lines shorter than a command name are left out.
	 */
	static String[] loadScript(String path) {
		String[] all = split(loadText(path), '\n');
		Vector kept = new Vector();
		for (int i = 0; i < all.length; i++) {
			// Lines are trimmed, so indentation is allowed. A line shorter than 3 characters
			// cannot hold a command name.
			if (all[i].trim().length() >= 3) {
				kept.addElement(all[i].trim());
			}
		}
		String[] lines = new String[kept.size()];
		kept.copyInto(lines);
		return lines;
	}

	/** the names of a script's sections, in order */
	static String[] sectionNames(String[] lines) {
		if (lines == null) {
			return null;
		}
		Vector names = new Vector();
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("sec")) {
				// Argument 1 of a "sec" line is the section's name.
				names.addElement(commandArg(lines[i], 1));
			}
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	// == drawing

	static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int transform) {
		drawRegion(g, img, sx, sy, w, h, x, y, transform, false);
	}

	/**
	 * A source outside the image, such as the -1 of an empty map tile, draws nothing.
	 */
	static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int transform,
			boolean clipped) {
		// The source must lie wholly inside the image.
		if (img == null || sx < 0 || sy < 0 || w <= 0 || h <= 0 || sx + w > img.getWidth()
				|| sy + h > img.getHeight()) {
			return;
		}
		g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** draws the region cut to the clip box when one is given */
	static void drawClippedRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int transform,
			Bounds clip) {
		if (clip != null) {
			g.setClip(clip.x, clip.y, clip.width, clip.height);
		}
		drawRegion(g, img, sx, sy, w, h, x, y, transform, true);
		// The clip always returns to the full screen, even when the caller had set a narrower one.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/** a dark panel with a light frame */
	static void fillBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x182848);
		g.fillRect(x, y, w, h);
		g.setColor(0x8090C0);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Draws plain text in a colour; colour 0 keeps the current one.
	 */
	static void drawText(Graphics g, String text, int x, int y, int color) {
		if (color != 0) {
			g.setColor(color);
		}
		for (int i = 0; i < text.length(); i++) {
			drawChar(g, text.charAt(i), x, y, 0);
			x += charWidth(text.charAt(i));
		}
	}

	/**
	 * Draws one character in the current colour, through the bitmap font when it is loaded. Its
	 * glyph is drawn in black on white into a scratch image once per colour, and kept as an image
	 * whose white is transparent, since drawRGB does not blend on every phone.
	 */
	static void drawChar(Graphics g, char c, int x, int y, int anchor) {
		if (BitmapFont.glyphs != null) {
			// Each character is cached separately for every colour it is drawn in.
			String key = c + "/" + g.getColor();
			Image glyph = (Image) cache.get(key);
			if (glyph == null) {
				int size = GameCanvas.cellWidth;
				Image scratch = Image.createImage(size, size);
				Graphics sg = scratch.getGraphics();
				sg.setColor(0);
				bitmapFont.drawChar(sg, c, 0, 0);
				int[] pixels = new int[size * size];
				scratch.getRGB(pixels, 0, size, 0, 0, size, size);
				for (int i = 0; i < pixels.length; i++) {
					// Only pure black pixels take the glyph colour. Every other pixel becomes
					// fully transparent.
					pixels[i] = (pixels[i] & 0xFFFFFF) == 0 ? 0xFF000000 | g.getColor() : 0;
				}
				glyph = Image.createRGBImage(pixels, size, size, true);
				cache.put(key, glyph);
			}
			g.drawImage(glyph, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setFont(font);
			g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	static int charWidth(char c) {
		return BitmapFont.glyphs != null ? BitmapFont.charWidth(c) : font.charWidth(c);
	}

	static int textWidth(String text) {
		int width = 0;
		for (int i = 0; text != null && i < text.length(); i++) {
			width += charWidth(text.charAt(i));
		}
		return width;
	}

	/** icons are 16 pixel cells of /sprite/icons.png: row 0 items, row 1 skills */
	static void drawIcon(Graphics g, int kind, int index, int x, int y) {
		// For example, skill icon 3 is cut from (48, 16).
		drawRegion(g, loadImage("/sprite/icons.png"), index * 16, kind * 16, 16, 16, x, y, 0);
	}

	/**
	 * Draws text with "{n...}" colour codes and "|" line breaks; maxLines above 0 limits the lines.
	 */
	static void drawStyledText(Graphics g, String text, int x, int y, int maxLines) {
		drawLines(g, wrapText(text, 0), parseColors(text), x, y, maxLines);
	}

	/** draws lines whose characters take their colours one by one from colors */
	static void drawLines(Graphics g, String[] lines, int[] colors, int x, int y, int maxLines) {
		int c = 0;
		for (int i = 0; i < lines.length && (maxLines <= 0 || i < maxLines); i++) {
			int cx = x;
			for (int j = 0; j < lines[i].length(); j++) {
				// The colour index runs on across lines. This relies on wrapText and parseColors
				// dropping exactly the same characters.
				g.setColor(colors[c++]);
				drawChar(g, lines[i].charAt(j), cx, y + i * lineSpacing, 0);
				cx += charWidth(lines[i].charAt(j));
			}
		}
	}

	private static final int[] PALETTE = {0xFFE040, 0xFF4040, 0x40FF40, 0x40E0FF, 0xFF9020, 0xE060FF, 0xFFFFFF,
			0xA0A0A0, 0x8080FF, 0xFF80C0};

	/**
	 * One colour per visible character: the "|" breaks, the braces and the colour digit after "{"
	 * are not visible. A brace without a digit colours its text yellow.
	 */
	static int[] parseColors(String text) {
		int[] colors = new int[text.length()];
		int count = 0;
		int color = 0xFFFFFF;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '{') {
				color = PALETTE[0];
				if (i + 1 < text.length() && Character.isDigit(text.charAt(i + 1))) {
					// The ten palette entries cover the digits 0 to 9.
					color = PALETTE[text.charAt(++i) - '0'];
				}
			} else if (c == '}') {
				color = 0xFFFFFF;
			} else if (c != '|') {
				colors[count++] = color;
			}
		}
		int[] result = new int[count];
		System.arraycopy(colors, 0, result, 0, count);
		return result;
	}

	/**
	 * Splits text into lines at "|" and, when width is above 0, where a line grows wider than it.
	 * The colour codes are left out, so the lines hold exactly the visible characters.
	 */
	static String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '{') {
				if (i + 1 < text.length() && Character.isDigit(text.charAt(i + 1))) {
					i++;
				}
				continue;
			}
			if (c == '}') {
				continue;
			}
			// The break falls before the character that would overflow. A line never breaks while
			// empty, so a single character wider than the line still gets placed.
			if (c == '|' || (width > 0 && lineWidth + charWidth(c) > width && line.length() > 0)) {
				lines.addElement(line.toString());
				line = new StringBuffer();
				lineWidth = 0;
				if (c == '|') {
					continue;
				}
			}
			line.append(c);
			lineWidth += charWidth(c);
		}
		// The last line is always added, so empty text gives one empty line.
		lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// == text

	/** splits at every separator; null gives null */
	static String[] split(String text, char separator) {
		if (text == null) {
			return null;
		}
		Vector parts = new Vector();
		int start = 0;
		int at;
		while ((at = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, at));
			start = at + 1;
		}
		// The trailing piece is always added. For example, "a,b," gives "a", "b" and "".
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	static String removeChar(String text, char c) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != c) {
				buffer.append(text.charAt(i));
			}
		}
		return buffer.toString();
	}

	/** the number in text, or 9898998 when it is not one */
	static int toInt(String text) {
		try {
			// The text is trimmed first. An actual 9898998 reads the same as a failure.
			return Integer.parseInt(text.trim());
		} catch (Exception ex) {
			return 9898998;
		}
	}

	// == messages

	/** a short banner */
	static void showMessage(String text) {
		MessageBar.show(text);
	}

	/** a banner that stays longer; the 5 key dismisses it */
	static void showTip(String text) {
		MessageBar.enqueue(new MessageBar(text, 40, 5));
	}

	static void showNotice(String text, int color) {
		ToastQueue.addToast(text, color);
	}

	// == named state

	static void setState(String key, int value) {
		set(states, key, value);
	}

	static int getState(String key) {
		return get(states, key);
	}

	static void setCounter(String key, int value) {
		set(counters, key, value);
	}

	static int getCounter(String key) {
		return get(counters, key);
	}

	private static void set(NamedValueList list, String key, int value) {
		int i = list.indexOfKey(key);
		if (i == -1) {
			list.entries.addElement(new NamedValue(key, new Integer(value), -1));
		} else {
			((NamedValue) list.entries.elementAt(i)).value = new Integer(value);
		}
	}

	private static int get(NamedValueList list, String key) {
		int i = list.indexOfKey(key);
		// A key never set reads as 0.
		return i == -1 ? 0 : ((Integer) ((NamedValue) list.entries.elementAt(i)).value).intValue();
	}

	/** where a "@state" flag starts in an item's text, or -1 */
	static int flagIndex(String text) {
		return text == null ? -1 : text.indexOf('@');
	}

	/** true when the state named after "@" in argument 1 is set */
	static boolean hasFlag(String line, GameActor actor) {
		String arg = commandArg(line, 1);
		// Without "@", the whole argument is the state name.
		return getState(arg.substring(arg.indexOf('@') + 1)) != 0;
	}

	// == scripts

	/**
	 * The script commands: the 3-letter names and their codes, in the same order. GameActor's
	 * preload reads sprite sheet names by code: 117 names its sprite sheet in argument 1.
	 */
	private static final String COMMAND_NAMES = "sec wai jmp iff end ani seq way atk rst lnk rec say tgt "
			+ "mnu sel act txt cls lst msg tip dlg map spn mus ttl qst qab itm set cdm fil sli clr ssk slv cur "
			+ "scr wea buy ";
	private static final int[] COMMAND_CODES = {1, 2, 3, 4, 5, 6, 10, 11, 12, 13, 14, 15, 16, 18, 117, 20, 21, 22,
			23, 24, 25, 26, 28, 30, 31, 32, 33, 34, 36, 37, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49};

	static int commandCode(String name) {
		int at = COMMAND_NAMES.indexOf(name + " ");
		// Every name takes 4 characters with its space, and at % 4 rejects matches that straddle
		// two names. For example, "wai" is found at 4 and gives code 2.
		return at == -1 || at % 4 != 0 ? -1 : COMMAND_CODES[at / 4];
	}

	/** argument n (from 1) of a line: the comma-separated fields after the 3-letter name, trimmed */
	static String commandArg(String line, int n) {
		// The space after the name stays in the first field, and trim removes it.
		String[] args = split(line.substring(3), ',');
		return n - 1 < args.length ? args[n - 1].trim() : "";
	}

	/**
	 * Evaluates argument n: numbers and names joined by + and -, with at most one comparison
	 * (<, > or =) that gives 1 or 0.
	 */
	static int evalExpression(String line, int n, GameActor actor) {
		String expr = commandArg(line, n);
		// The search starts at 1, and only the first comparison sign counts.
		for (int i = 1; i < expr.length(); i++) {
			char c = expr.charAt(i);
			if (c == '<' || c == '>' || c == '=') {
				int left = sum(expr.substring(0, i), actor);
				int right = sum(expr.substring(i + 1), actor);
				return (c == '<' ? left < right : c == '>' ? left > right : left == right) ? 1 : 0;
			}
		}
		return sum(expr, actor);
	}

	private static int sum(String expr, GameActor actor) {
		int total = 0;
		int start = 0;
		int sign = 1;
		// The split also starts at 1, so a leading "-" stays part of the first number. For
		// example, "-5+2" gives -3 and "10-3+2" gives 9.
		for (int i = 1; i <= expr.length(); i++) {
			if (i == expr.length() || expr.charAt(i) == '+' || expr.charAt(i) == '-') {
				total += sign * term(expr.substring(start, i).trim(), actor);
				if (i < expr.length()) {
					sign = expr.charAt(i) == '+' ? 1 : -1;
				}
				start = i + 1;
			}
		}
		return total;
	}

	/**
	 * A number, "$name" for a named state, or one of the game's figures: the player's hp, mhp, mp,
	 * mmp, lv, exp; gold, sp (skill points), ang (anger), atk (the worn attack); opt (the window's
	 * highlighted item), idx (its list or grid cell), qid (the quest on that row of the list), bag
	 * and qn (the items on the bag page and the quests taken), pg (the action bar's page); dx, dy
	 * (the distance from the actor to the player).
	 */
	private static int term(String name, GameActor actor) {
		if (name.length() == 0) {
			return 0;
		}
		if (name.charAt(0) == '$') {
			return getState(name.substring(1));
		}
		int value = toInt(name);
		if (value != 9898998) {
			return value;
		}
		GameActor player = players[0];
		MenuWindow window = actor != null ? actor.window : null;
		if (name.equals("opt")) {
			return window != null ? window.selectedOption : 0;
		}
		if (name.equals("idx")) {
			return window != null ? window.selectedIndex : 0;
		}
		if (name.equals("qid")) {
			// This reads the quest on the window's highlighted row.
			return ((int[]) Quest.activeQuests.elementAt(window.selectedIndex))[0];
		}
		if (name.equals("bag")) {
			return bag.size();
		}
		if (name.equals("qn")) {
			return Quest.activeQuests.size();
		}
		if (name.equals("pg")) {
			return ActionSlot.page;
		}
		if (name.equals("atk")) {
			return Equipment.totalAttack;
		}
		if (name.equals("gold")) {
			return money;
		}
		if (name.equals("sp")) {
			return skillPoints;
		}
		if (name.equals("ang")) {
			return anger;
		}
		if (player == null) {
			return 0;
		}
		if (name.equals("dx")) {
			return Math.abs(player.worldX - actor.worldX);
		}
		if (name.equals("dy")) {
			return Math.abs(player.worldY - actor.worldY);
		}
		String[] names = {"hp", "mhp", "mp", "mmp", "lv", "exp"};
		int[] values = {player.hp, player.maxHp, player.mp, player.maxMp, player.level, player.experience};
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return values[i];
			}
		}
		return 0;
	}

	/**
	 * Runs a script's first section on its own, tick by tick.
	 */
	static void runScript(String path) {
		// The runner gets section 0 and state 1 and plays from the next update.
		scriptRunner = new GameActor();
		scriptRunner.scriptLines = loadScript(path);
		scriptRunner.actionNames = sectionNames(scriptRunner.scriptLines);
		scriptRunner.setAnimation(0);
	}

	/**
	 * Runs the actor's current section from its current line until a wait or the section's end.
	 */
	public final void playScene(GameActor actor) {
		if (actor.scriptLines == null || actor.state == 0) {
			return;
		}
		int start = -1;
		int found = -1;
		for (int i = 0; i < actor.scriptLines.length; i++) {
			// Sections are numbered from 0 in the order of their "sec" lines.
			if (actor.scriptLines[i].startsWith("sec") && ++found == actor.animState) {
				start = i + 1;
				break;
			}
		}
		if (start == -1) {
			actor.state = 0;
			return;
		}
		// At most 64 lines run per call, so a jump loop cannot stall the tick.
		for (int steps = 0; steps < 64 && actor.state != 0; steps++) {
			int at = start + actor.stateFrame;
			// Reaching the next "sec" line or the end of the lines ends the script.
			if (at >= actor.scriptLines.length || actor.scriptLines[at].startsWith("sec")) {
				actor.state = 0;
				return;
			}
			byte section = actor.animState;
			// stateFrame moves on before the command runs, so a jump can overwrite it with an
			// absolute line.
			actor.stateFrame++;
			if (!runCommand(actor, actor.scriptLines[at])) {
				return;
			}
			if (actor.animState != section || actor.stateFrame == 0) {
				return;
			}
		}
	}

	/**
	 * Runs one line; false when the actor waits.
	 */
	private boolean runCommand(GameActor actor, String line) {
		MenuWindow window = actor.window;
		GameActor player = players[0];
		switch (commandCode(line.substring(0, 3))) {
			case 2:
				// state 2 while waiting, so a new section started meanwhile begins at its top
				if (actor.stateTime < evalExpression(line, 1, actor)) {
					actor.stateTime++;
					actor.stateFrame--;
					actor.state = 2;
					return false;
				}
				actor.stateTime = 0;
				actor.state = 1;
				break;
			case 3:
				// The target counts lines from 0, the first line after "sec".
				actor.stateFrame = evalExpression(line, 1, actor);
				break;
			case 4:
				// The form is "iff condition,target".
				if (evalExpression(line, 1, actor) != 0) {
					actor.stateFrame = evalExpression(line, 2, actor);
				}
				break;
			case 5:
				actor.state = 0;
				return false;
			case 6:
				actor.setAnimationState(evalExpression(line, 1, actor), true);
				// The new section starts on the next tick, from its top.
				return false;
			case 10:
				actor.selectSequence(evalExpression(line, 1, actor));
				break;
			case 11:
				// walk up to the side of the player that the actor stands on
				actor.clearPath();
				// The target is 24 pixels to the player's left or right.
				actor.waypoints.addElement(new int[] {player.worldX + (actor.worldX < player.worldX ? -24 : 24),
						player.worldY});
				break;
			case 12:
				if (actor.team != 0) {
					// Only non-player attackers turn to face the player.
					actor.facingDir = (byte) (player.worldX < actor.worldX ? 1 : 0);
				}
				actor.startAttack(evalExpression(line, 1, actor), evalExpression(line, 2, actor),
						evalExpression(line, 3, actor), evalExpression(line, 4, actor) != 0,
						evalExpression(line, 5, actor) != 0, evalExpression(line, 6, actor),
						evalExpression(line, 7, actor), evalExpression(line, 8, actor),
						evalExpression(line, 9, actor));
				break;
			case 13:
				actor.reset();
				break;
			case 14:
				if (actor.partner != null) {
					actor.linkPartner(evalExpression(line, 1, actor), evalExpression(line, 2, actor),
							evalExpression(line, 3, actor), evalExpression(line, 4, actor),
							evalExpression(line, 5, actor), evalExpression(line, 6, actor) != 0,
							evalExpression(line, 7, actor));
				}
				break;
			case 15:
				actor.startRecoil(evalExpression(line, 1, actor), evalExpression(line, 2, actor),
						evalExpression(line, 3, actor), evalExpression(line, 4, actor));
				break;
			case 16:
				actor.say(commandArg(line, 1), evalExpression(line, 2, actor));
				break;
			case 18:
				if (actor.currentAttack != null) {
					actor.currentAttack.configureTarget(evalExpression(line, 1, actor),
							evalExpression(line, 2, actor), evalExpression(line, 3, actor));
				}
				break;
			case 117:
				// a page of the menu takes the place of the window showing
				MenuWindow.remove(MenuWindow.activeIndex);
				MenuWindow.push(new MenuWindow(commandArg(line, 2), commandArg(line, 1), 1, 1));
				return false;
			case 20: {
				int count = window.getItemCount();
				// The selection wraps. For example, with 5 items, -1 selects 4.
				window.selectItem((evalExpression(line, 1, actor) + count) % count);
				break;
			}
			case 21:
				window.activateItem(evalExpression(line, 1, actor));
				break;
			case 22:
				MenuWindow.handleCommand(evalExpression(line, 1, actor), commandArg(line, 2),
						evalExpression(line, 3, actor), evalExpression(line, 4, actor),
						evalExpression(line, 5, actor) != 0, evalExpression(line, 6, actor),
						evalExpression(line, 7, actor));
				break;
			case 23:
				MenuWindow.remove(MenuWindow.activeIndex);
				if (MenuWindow.windows.size() == 0) {
					// Closing the last window holds menu input for 4 ticks.
					menuDelay = 4;
				}
				return false;
			case 24: {
				// a list whose choice comes back as state "choice"; the actor waits for it
				MenuWindow list = new MenuWindow(0, 0, commandArg(line, 1), split(commandArg(line, 2), '+'), 0);
				list.tag = 1;
				list.showFrame(0, 0);
				// The state stays -1 until selectWindowItem stores the pick.
				setState("choice", -1);
				MenuWindow.push(list);
				return false;
			}
			case 25:
				showMessage(commandArg(line, 1));
				break;
			case 26:
				showTip(commandArg(line, 1));
				break;
			case 28:
				dialog = new TextBox(commandArg(line, 1), commandArg(line, 2), 0, 0);
				dialogPage = 0;
				break;
			case 30:
				openMap(commandArg(line, 1));
				break;
			case 31:
				spawnActor(evalExpression(line, 1, actor), evalExpression(line, 2, actor), evalExpression(line,
						3, actor));
				break;
			case 32:
				music = new MusicPlayer(commandArg(line, 1));
				music.play();
				break;
			case 33:
				openTitle();
				return false;
			case 34: {
				// the NPC's quest of a group: offered when new, paid and handed in when done
				int quest = Quest.findPendingQuest(evalExpression(line, 1, actor));
				if (quest != -1 && Quest.getQuestState(quest) == 0) {
					Quest.acceptQuest(quest);
				} else if (quest != -1 && Quest.getQuestState(quest) == 2 && Quest.completeQuest(quest) == 0) {
					Quest.abandonQuest(quest);
				}
				break;
			}
			case 36:
				Quest.abandonQuest(evalExpression(line, 1, actor));
				break;
			case 37:
				Equipment.addItems(evalExpression(line, 1, actor), evalExpression(line, 2, actor));
				break;
			case 39:
				setState(commandArg(line, 1), evalExpression(line, 2, actor));
				break;
			case 40:
				actor.cooldownMax = evalExpression(line, 1, actor);
				break;
			case 41:
				fillList(evalExpression(line, 1, actor));
				break;
			case 42:
				if (!isIndexOutOfRange(evalExpression(line, 2, actor), bag)) {
					ActionSlot.assignItem(evalExpression(line, 1, actor),
							(Equipment) bag.elementAt(evalExpression(line, 2, actor)));
				}
				break;
			case 43:
				ActionSlot.clear(evalExpression(line, 1, actor));
				break;
			case 44:
				ActionSlot.assignSkill(evalExpression(line, 1, actor),
						new Skill(evalExpression(line, 2, actor)));
				break;
			case 45: {
				// a skill point raises the skill's level
				int skill = evalExpression(line, 1, actor);
				if (skillPoints <= 0) {
					showTip("技能点不足");
					break;
				}
				skillPoints--;
				skillLevels[skill]++;
				iconLabels[skill] = String.valueOf(skillLevels[skill]);
				break;
			}
			case 46:
				window.moveCursor(evalExpression(line, 1, actor));
				break;
			case 47:
				window.scrollTo(evalExpression(line, 1, actor));
				break;
			case 48:
				wear(window.selectedIndex);
				break;
			case 49:
				buy(window.selectedIndex);
				break;
			default:
				break;
		}
		return true;
	}

	// == items

	/**
	 * Fills a menu list: 0 the bag page with every item owned, 1 the arms grid with the wearable
	 * ones, 2 the shop grid with one of every item that has a price.
	 */
	static void fillList(int which) {
		Vector list = which == 0 ? bag : which == 1 ? armList : buyList;
		list.removeAllElements();
		if (which == 2) {
			for (int id = 0; id < Equipment.dataTable.rowCount; id++) {
				// Only items with a positive price are stocked.
				if (Equipment.dataTable.getInt(id, 8) > 0) {
					list.addElement(new Equipment(id, 1));
				}
			}
			return;
		}
		for (int i = 0; i < equipList.size(); i++) {
			Equipment item = (Equipment) equipList.elementAt(i);
			// Number column 9 of 0 or more marks a wearable item.
			if (which == 0 || Equipment.dataTable.getInt(item.id, 9) >= 0) {
				list.addElement(item);
			}
		}
	}

	/**
	 * Wears the arms grid's item in its body slot; the attack of everything worn is added up again.
	 */
	static void wear(int index) {
		if (isIndexOutOfRange(index, armList)) {
			return;
		}
		Equipment item = (Equipment) armList.elementAt(index);
		// Column 9 names the body slot, and the new item replaces whatever was worn there.
		itemSlots[Equipment.dataTable.getInt(item.id, 9)] = item;
		Equipment.totalAttack = 0;
		// The total is rebuilt from zero, so a replaced item's attack drops out.
		for (int i = 0; i < itemSlots.length; i++) {
			if (itemSlots[i] != null) {
				Equipment.totalAttack += Equipment.dataTable.getInt(itemSlots[i].id, 7);
			}
		}
		showNotice(item.name, 0xFFFFFF);
	}

	/**
	 * Buys one of the shop grid's item when the money reaches its price.
	 */
	static void buy(int index) {
		if (isIndexOutOfRange(index, buyList)) {
			return;
		}
		Equipment item = (Equipment) buyList.elementAt(index);
		int price = Equipment.dataTable.getInt(item.id, 8);
		if (money < price) {
			showTip("金钱不足");
			return;
		}
		money -= price;
		Equipment.addItems(item.id, 1);
		showNotice(item.name + " -" + price, 0xFFFF00);
	}

	// == the field

	/**
	 * Loads /map/NAME.txt, its first line the columns and rows and then one line of 16 pixel tile
	 * numbers a row, drawn from /map/NAME.png. The top three rows are wall; the ground lies below.
	 */
	static void openMap(String name) {
		String[] lines = split(loadText("/map/" + name + ".txt"), '\n');
		String[] size = split(lines[0].trim(), ' ');
		// The first line holds columns and rows, separated by a space.
		tilesWide = toInt(size[0]);
		tilesHigh = toInt(size[1]);
		byte[][] tiles = new byte[tilesHigh][tilesWide];
		for (int row = 0; row < tilesHigh; row++) {
			String[] cells = split(lines[row + 1].trim(), ' ');
			for (int col = 0; col < tilesWide; col++) {
				// Tile numbers are stored in a byte, from -128 to 127. The -1 tile draws nothing.
				tiles[row][col] = (byte) toInt(cells[col]);
			}
		}
		// For example, 40 columns make a map 640 pixels wide.
		mapWidth = tilesWide * 16;
		mapHeight = tilesHigh * 16;
		// This is 56: three wall rows of 16, plus 8.
		groundTop = 3 * 16 + 8;
		tileMap = new TileMap(screenWidth, screenHeight, 16);
		tileMap.setTiles(loadImage("/map/" + name + ".png"), tiles, null);
		offsetX = 0;
		offsetY = 0;
		// The actors are cleared, so spawns must come after the map is opened.
		actors.removeAllElements();
		gameMode = 2;
	}

	/**
	 * Puts the actor of a table row on the field; row 0 is the player.
	 */
	static void spawnActor(int row, int x, int y) {
		GameActor actor = new GameActor(row);
		actor.worldX = actor.screenX = x;
		actor.worldY = actor.screenY = y;
		actor.level = 1;
		// pushes die away, halving each tick
		actor.lowGravity = true;
		if (row == 0) {
			players[0] = actor;
			// The player goes first, which the loops starting at index 1 rely on.
			actors.insertElementAt(actor, 0);
			XMidlet.game.centerCamera(x, y);
			skillLevels = new int[Skill.dataTable.rowCount];
			skillSlots = new int[Skill.dataTable.rowCount];
			currentCharges = new int[Skill.dataTable.rowCount];
			maxCharges = new int[Skill.dataTable.rowCount];
			iconLabels = new String[Skill.dataTable.rowCount];
			// Only skill 0 starts at level 1.
			skillLevels[0] = 1;
			for (int i = 0; i < skillSlots.length; i++) {
				skillSlots[i] = -1;
				iconLabels[i] = String.valueOf(skillLevels[i]);
			}
			// Spawning row 0 resets money, anger, items, slots, quests and every named state.
			money = 0;
			anger = 0;
			equipList.removeAllElements();
			itemSlots = new Equipment[2];
			Equipment.totalAttack = 0;
			ActionSlot.clearAll();
			Quest.activeQuests.removeAllElements();
			states.entries.removeAllElements();
			counters.entries.removeAllElements();
		} else {
			actors.addElement(actor);
		}
	}
}
