/*
 * Draws and drives stacked menu windows in three modes that the constructor picks: mode 0 is a
 * scrolling text list, mode 1 a scripted scene whose frame items are ActionItems, and mode 2 a
 * grid of Equipment icons. Open windows live in the static windows vector. push makes the newest
 * window active, paintAll paints it last, and remove re-activates the top window. handleKey either
 * moves the list cursor or forwards keys to the scene as animation changes. Cursor-easing and
 * pending-panel state are static, so all windows share them: activateItem chooses which item's
 * sub-panel takes input, and drawHighlight eases the shared pointer sprite toward the cursor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuWindow {	
	private int mode;
	/**
	 * Window stack; activeIndex is the window that gets keys and is painted on top.
	 */
	static Vector windows = new Vector();
	static int activeIndex;
	/**
	 * Stack position set by push; drawHighlight draws only while it equals activeIndex.
	 */
	private int stackIndex;
	private GameActor scene;
	private Label titleLabel;
	private String title;
	String[] items;
	int left;
	int top;
	int width;
	int height;
	/**
	 * Cursor row inside the visible rows, 0 to visibleRows-1; in list mode selectedIndex is
	 * cursorIndex plus scrollOffset.
	 */
	private int cursorIndex;
	int selectedIndex;
	/**
	 * Mirror of the grid's selectedIndex, refreshed while a grid window paints its items.
	 */
	static int currentItem;
	static int lastSkillId;
	static int spareCounter;
	private int frameInset;
	private int frameOffset;
	byte tag;
	/**
	 * List row pitch, taken from GameCanvas.lineSpacing by the list constructor.
	 */
	byte rowHeight;
	byte visibleRows;
	private boolean showText;
	boolean showCursor;
	private boolean showSelection;
	private boolean visible;
	private boolean showFrame;
	private Vector gridItems;
	private int itemCount;
	private int columns;
	private int cellWidth;
	private int cellHeight;
	private static ActionItem activeItem;
	/**
	 * Frame numbers of the pointer sprite, cycled by GameUtil.tick; while null, no pointer is
	 * drawn and selectItem does nothing.
	 */
	public static int[] frames;
	private int highlightX;
	private int highlightY;
	private int cursorWidth;
	private int cursorHeight;
	private static int cursorX;
	private static int cursorY;
	/**
	 * Pointer easing: startAnimation copies the last drawn target into animFrom and sets animTimer
	 * to 50, and each drawHighlight halves the timer.
	 */
	private static int animFromX;
	private static int animFromY;
	private static int animTimer;
	public int selectedOption;
	int style;
	boolean focused;
	static int selectedSkillId;
	/**
	 * Index of the item whose panel takes input, or -1 for none; it counts only while
	 * pendingStackIndex equals activeIndex.
	 */
	private static int pendingIndex = -1;
	private static int pendingStackIndex = -1;

	public MenuWindow() {
		GameUtil.textWidth("宽");
		GameCanvas.font.getHeight();
		this.showText = true;
		this.showCursor = true;
		this.showSelection = true;
		this.visible = true;
		this.showFrame = false;
	}
	
	/**
	 * Scene window (mode 1): the sprite comes from /spriteName.png and .act, and the script from
	 * /script/<script>.ms.
	 */
	public MenuWindow(String scriptName, String spriteName, int left, int top) {
		GameUtil.textWidth("宽");
		GameCanvas.font.getHeight();
		this.showText = true;
		this.showCursor = true;
		this.showSelection = true;
		this.visible = true;
		this.showFrame = false;
		this.left = left;
		this.top = top;
		// Width and height are still 0 here, so a non-positive left or top puts the window's
		// corner at the screen centre.
		this.centerAxes(left, top);
		String script = scriptName;
		this.scene = new GameActor();
		this.scene.window = this;
		this.scene.kind = 12;
		// Falls back to the sprite name, so "-" in data means the script is named the same as the
		// sprite.
		if(script == null || script.equals("") || script.equals("-")) {
			script = spriteName;
		}

		if(this.scene == null) {
			this.scene = new GameActor();
			this.scene.window = this;
			this.scene.kind = 12;
		}

		String imagePath = "/" + spriteName + ".png";
		String actPath = "/" + spriteName + ".act";
		this.scene.loadSprite(imagePath, actPath, 0);
		this.scene.nameKey = spriteName;
		this.loadScript(script);
		this.mode = 1;
	}

	/**
	 * Grid window (mode 2): moveCursor treats itemCount as the number of rows, and three rows show
	 * at a time.
	 */
	public MenuWindow(int itemCount, int columns, Vector gridItems, int cellWidth, int cellHeight) {
		GameUtil.textWidth("宽");
		GameCanvas.font.getHeight();
		this.showText = true;
		this.showCursor = true;
		this.showSelection = true;
		this.visible = true;
		this.showFrame = false;
		this.gridItems = gridItems;
		this.itemCount = itemCount;
		this.columns = columns;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.visibleRows = 3;
		this.mode = 2;
	}

	public MenuWindow(int left, int top, String title, String[] items, int visibleRows) {
		GameUtil.textWidth("宽");
		GameCanvas.font.getHeight();
		this.showText = true;
		this.showCursor = true;
		this.showSelection = true;
		this.visible = true;
		this.showFrame = false;
		this.left = left;
		this.top = top;
		this.title = title;
		if(this.title != null) {
			this.titleLabel = new Label(this.title);
		}

		if(items != null) {
			GameUtil.textWidth(items[0]);
		}

		this.rowHeight = (byte)GameCanvas.lineSpacing;
		this.items = items;
		this.visibleRows = (byte)visibleRows;

		// Width is the widest item plus one glyph of padding on each side. For example, items 40
		// and 56 pixels wide with glyphWidth 12 give 80. A wider title can widen it further,
		// without padding.
		for(int i = 0; i < this.items.length; ++i) {
			if(GameUtil.textWidth(this.items[i]) + (GameCanvas.glyphWidth << 1) > this.width) {
				this.width = GameUtil.textWidth(this.items[i]) + (GameCanvas.glyphWidth << 1);
			}
		}

		if(title != null && GameUtil.textWidth(title) > this.width) {
			this.width = GameUtil.textWidth(title);
		}

		// A visibleRows of 0 shows every item. Height covers at most items.length rows, so 5
		// items, 3 visible rows and rowHeight 20 give 60.
		int rows = this.visibleRows;
		if(this.visibleRows == 0) {
			rows = items.length;
		}

		if(rows < items.length) {
			this.height = rows * this.rowHeight;
		} else {
			this.height = items.length * this.rowHeight;
		}

		if(this.visibleRows == 0) {
			this.visibleRows = (byte)rows;
		}

		this.scrollOffset = 0;
		// Centring runs after width and height are known, so a non-positive left or top centres
		// the whole box.
		this.centerAxes(left, top);
		this.mode = 0;
	}

	private int scrollOffset;
	
	/**
	 * Loads the script lines and their section names as the scene's action names, then restarts
	 * animation 0. It creates the scene first when a list or grid window has none.
	 */
	public final void loadScript(String name) {
		if(this.scene == null) {
			this.scene = new GameActor();
			this.scene.window = this;
			this.scene.kind = 12;
		}

		this.scene.scriptName = name;
		this.scene.scriptLines = GameUtil.loadScript("/script/" + name + ".ms");
		this.scene.actionNames = GameUtil.sectionNames(this.scene.scriptLines);
		this.scene.setAnimation(0);
	}

	/**
	 * Top-left pixel of the selected cell, moved up by the scrolled rows. For example,
	 * selectedIndex 7, 3 columns, 32-pixel cells, scrollOffset 1 and left and top 0 give (32, 32).
	 */
	private Position cellPosition() {
		int x = this.selectedIndex % this.columns * this.cellWidth + this.left;
		int y = this.selectedIndex / this.columns * this.cellHeight - this.scrollOffset * this.cellHeight + this.top;
		return new Position(x, y);
	}

	/**
	 * Draws only for the active window and only when frames is set; the shared menu sprite is
	 * loaded on first use.
	 */
	private void drawHighlight(Graphics graphics, int x, int y) {
		if(frames != null && this.stackIndex == activeIndex) {
			if(GameUtil.menuSprite == null) {
				GameUtil.menuSprite = new AnimatedSprite("/gameMenu.png", "/gameMenu.act", 1);
			}

			if(GameUtil.menuSprite != null) {
				// The target sits near the bottom-right of the box: cursorWidth 40 and
				// cursorHeight 20 put it 32 right of and 15 below (x, y).
				int targetX = x + this.cursorWidth - this.cursorWidth / 5;
				int targetY = y + this.cursorHeight - this.cursorHeight / 4;
				cursorX = targetX;
				cursorY = targetY;
				int distanceX = cursorX - animFromX;
				int distanceY = cursorY - animFromY;
				// The distance runs from where the last animation started. The pointer is drawn
				// back from the target by percentOf of it, and animTimer halves each paint from 50
				// down to 0, so the pointer settles on the target.
				int offsetX = GameUtil.percentOf(distanceX, animTimer);
				int offsetY = GameUtil.percentOf(distanceY, animTimer);
				if(animTimer > 0) {
					animTimer /= 2;
				}

				GameUtil.menuSprite.paintFrame(graphics, targetX - offsetX, targetY - offsetY, frames[GameUtil.tick % frames.length], GameUtil.menuSprite.image, 0);
			}
		}

	}
	
	/**
	 * Only a non-positive coordinate is replaced; positive values are kept.
	 */
	private void centerAxes(int x, int y) {
		if(x <= 0) {
			this.left = (GameCanvas.screenWidth - this.width) / 2;
		}

		if(y <= 0) {
			this.top = (GameCanvas.screenHeight - this.height) / 2;
		}

	}

	/**
	 * Width, height and scroll position stay as they were; paint only clamps visibleRows to the
	 * new length.
	 */
	public final void setItems(String[] items) {
		if(items != null) {
			GameUtil.textWidth(items[0]);
		}

		this.items = items;
	}

	public final void hideSelection(boolean flag) {
		this.showSelection = false;
	}

	public final void hideText(boolean flag) {
		this.showText = false;
	}

	public final void hideCursor(boolean flag) {
		this.showCursor = false;
	}

	/**
	 * Turns on the backing box with a 10-pixel margin around the list.
	 */
	public final void showFrame(int x, int y) {
		this.showFrame = true;
		this.frameInset = 10;
		this.frameOffset = 0;
	}

	/**
	 * Returns the first kind-10 item in the scene's current frame, or null if there is none.
	 */
	public final ActionItem findCommandItem(int index) {
		for(int i = 0; i < this.scene.frames[this.scene.frame].items.size(); ++i) {
			ActionItem item = (ActionItem)this.scene.frames[this.scene.frame].items.elementAt(i);
			if(item.kind == 10) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Needs a scene; a current frame with a null item list counts as 0.
	 */
	public final int getItemCount() {
		return this.scene.frames[this.scene.frame].items != null?this.scene.frames[this.scene.frame].items.size():0;
	}

	/**
	 * Kind 6 and 10 items open their sub-panel through activateItem. Any other item moves the
	 * pointer to its bounds and becomes selectedOption.
	 */
	public final void selectItem(int index) {
		if(frames == null) {
			return;
		} else if(GameUtil.isIndexOutOfRange(index, this.scene.frames[this.scene.frame].items)) {
			return;
		} else {
			ActionItem item = (ActionItem)this.scene.frames[this.scene.frame].items.elementAt(index);
			boolean opensPanel = item.kind == 6 || item.kind == 10;
			if(opensPanel) {
				this.activateItem(index);
			} else if(item != null && item.bounds != null) {
				startAnimation();
				this.highlightX = item.bounds.x;
				this.highlightY = item.bounds.y;
				this.cursorWidth = item.bounds.width;
				this.cursorHeight = item.bounds.height;
				this.selectedOption = index;
			}

		}
	}

	/**
	 * Records the item whose panel takes input and the stack top it belongs to. An index of -1
	 * hides the open panel's cursor and rewinds it to the first row.
	 */
	public final void activateItem(int index) {
		pendingStackIndex = windows.size() - 1;
		if(index == -1) {
			if(activeItem != null) {
				activeItem.panel.showCursor = false;
				activeItem.panel.scrollTo(0);
				pendingIndex = index;
			}
		} else {
			pendingIndex = index;
			if(GameUtil.isIndexOutOfRange(index, this.scene.frames[this.scene.frame].items)) {
				return;
			}

			activeItem = (ActionItem)this.scene.frames[this.scene.frame].items.elementAt(index);
			activeItem.panel.showCursor = true;
			activeItem.panel.scene.setAnimation(0);
		}

	}
	
	public final void paint(Graphics graphics) {
		if(this.visible) {
			switch(this.mode) {
			case 0:
				if(this.items == null) {
					return;
				}

				// Clamping keeps the row loop below inside items when the list has fewer rows than
				// visibleRows.
				if(this.visibleRows > this.items.length) {
					this.visibleRows = (byte)this.items.length;
				}

				// With a title, the box grows upward by one line to enclose it.
				if(this.showFrame) {
					if(this.title != null) {
						GameUtil.fillBox(graphics, this.left - this.frameInset, this.top - this.frameInset - GameCanvas.lineSpacing, this.width + (this.frameInset << 1), this.height + (this.frameInset << 1) + GameCanvas.lineSpacing);
					} else {
						GameUtil.fillBox(graphics, this.left - this.frameInset, this.top - this.frameInset, this.width + (this.frameInset << 1), this.height + (this.frameInset << 1));
					}
				}

				// Each row is drawn at top + rowHeight*(row - scrollOffset); for example,
				// rowHeight 20, scrollOffset 2 and row 3 give top + 20.
				for(int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows; ++row) {
					int offset = (this.width - GameUtil.textWidth(this.items[row])) / 2;
					if(this.showSelection && row == this.selectedIndex && this.showCursor) {
						GameUtil.fillBox(graphics, this.left, this.top + this.rowHeight * row - this.scrollOffset * this.rowHeight, this.width, this.rowHeight);
					}

					if(this.showText) {
						GameUtil.drawText(graphics, this.items[row], this.left + offset, this.top + this.rowHeight * row + (this.rowHeight - GameCanvas.cellWidth) / 2 + 2 - this.scrollOffset * this.rowHeight, 11184519);
					}
				}

				// The cursor row is redrawn in a second colour over the normal rows, and the
				// pointer sits just right of its text, near the bottom of the row.
				int cursorOffset = (this.width - GameUtil.textWidth(this.items[this.cursorIndex + this.scrollOffset])) / 2;
				if(this.showCursor) {
					GameUtil.drawText(graphics, this.items[this.cursorIndex + this.scrollOffset], this.left + cursorOffset, this.top + this.cursorIndex * this.rowHeight + (this.rowHeight - GameCanvas.cellWidth) / 2 + 2, 4911103);
					this.drawHighlight(graphics, this.left + cursorOffset + GameUtil.textWidth(this.items[this.cursorIndex + this.scrollOffset]), this.top + this.cursorIndex * this.rowHeight + this.rowHeight - this.rowHeight / 5);
				}

				if(this.title != null) {
					if(this.titleLabel != null) {
						this.titleLabel.paint(graphics, this.left + (this.width - this.titleLabel.width) / 2, this.top - GameCanvas.lineSpacing);
					} else {
						GameUtil.drawText(graphics, this.title, this.left + (this.width - GameUtil.textWidth(this.title)) / 2, this.top - GameCanvas.lineSpacing, 0);
					}
				}
				break;
			// Painting also advances the scene by one update, so the scene animates only while it
			// is painted.
			case 1:
				if(this.scene == null) {
					break;
				}

				if(this.scene.frames != null) {
					this.scene.paintCurrent(graphics, this.left, this.top);
				}

				this.scene.paintItems(graphics, this.left, this.top, this.scene);
				this.scene.update();
				// The pointer stays on the selected item's bounds unless a panel selection is
				// pending for the active window.
				if(!hasPendingSelection()) {
					this.drawHighlight(graphics, this.left + this.highlightX, this.top + this.highlightY);
				}
				break;
			case 2:
				if(this.gridItems == null) {
					break;
				}

				graphics.setColor(8485755);
				// itemIndex starts at the first cell of the first visible row and advances once
				// per cell, so cells past the end of the list are left empty.
				int itemIndex = this.scrollOffset * this.columns;

				for(int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows; ++row) {
					for(int column = 0; column < this.columns; ++column) {
						int cellX = column * this.cellWidth + this.left;
						int cellY = row * this.cellHeight - this.scrollOffset * this.cellHeight + this.top;
						if(!GameUtil.isIndexOutOfRange(itemIndex, this.gridItems)) {
							Equipment equipment = (Equipment)this.gridItems.elementAt(itemIndex);
							currentItem = this.selectedIndex;
							GameUtil.drawIcon(graphics, 0, equipment.icon, cellX, cellY);
							StringBuffer buffer = new StringBuffer();
							buffer.append(equipment.stackCount);
							GameUtil.drawText(graphics, buffer.toString(), cellX, cellY, 0);
						}
						++itemIndex;
					}
				}

				// In a grid, the pointer appears only while a panel selection is pending, on the
				// selected cell and sized to half a cell.
				if(hasPendingSelection()) {
					graphics.setColor(16711680);
					this.cursorWidth = this.cellWidth / 2;
					this.cursorHeight = this.cellHeight / 2;
					this.drawHighlight(graphics, this.cellPosition().posX, this.cellPosition().posY);
				}
			}

		}
	}

	/**
	 * Rewinds to the first row, then steps down with the same wrap as the down key; a negative
	 * steps leaves the position as it was. For example, 5 items, 3 rows and steps 4 end at
	 * cursorIndex 2 and scrollOffset 2 (selectedIndex 4).
	 */
	public final void scrollTo(int steps) {
		if(steps < 0) {
			return;
		}

		this.cursorIndex = 0;
		this.scrollOffset = 0;
		this.selectedIndex = 0;

		for(int i = 0; i < steps; ++i) {
			this.advanceCursor(this.items.length - this.visibleRows);
		}

	}

	/**
	 * The other windows are painted in stack order first, and the active one last so it appears on
	 * top.
	 */
	public static void paintAll(Graphics graphics) {
		if(windows.size() > 0) {
			for(int i = 0; i < windows.size(); ++i) {
				if(i != activeIndex) {
					((MenuWindow)windows.elementAt(i)).paint(graphics);
				}
			}

			if(activeIndex >= 0 && activeIndex < windows.size()) {
				((MenuWindow)windows.elementAt(activeIndex)).paint(graphics);
			}
		}

	}

	/**
	 * Returns the active window, or null when the stack is empty.
	 */
	public static MenuWindow getCurrent() {
		MenuWindow current = null;
		if(windows.size() > 0) {
			current = (MenuWindow)windows.elementAt(activeIndex);
		}

		return current;
	}

	public static void handleCommand(int index, String command, int x, int y, boolean enabled, int dataIndex, int option) {
		// &H needs no window: it shows the help text in a message box and returns.
		if(command.length() >= 2 && command.charAt(0) == '&' && command.charAt(1) == 'H') {
			String helpText = GameUtil.loadText("/help.ms");
			MessageBox.push(new MessageBox("帮助", helpText, 160));
			return;
		}

		MenuWindow window;
		// Any other command acts only when the active window has a loaded script; index picks the
		// item in its current frame.
		if(windows.size() > 0 && (window = (MenuWindow)windows.elementAt(activeIndex)).scene != null && window.scene.scriptLines != null) {
			if(GameUtil.isIndexOutOfRange(index, window.scene.frames[window.scene.frame].items)) {
				return;
			}

			ActionItem item = (ActionItem)window.scene.frames[window.scene.frame].items.elementAt(index);
			// The raw command and enabled flag are stored first, and a disabled item keeps its old
			// label.
			item.command = command;
			item.enabled = enabled;
			if(!enabled) {
				return;
			}

			// The second character picks a data source and dataIndex picks the entry in it; the
			// expanded text feeds only the label, while item.command keeps the raw form.
			if(command.charAt(0) == '&') {
				switch(command.charAt(1)) {
				case 'A': {
					// Equipment list entry; an out-of-range index disables the item.
					if(GameUtil.isIndexOutOfRange(dataIndex, GameUtil.equipList)) {
						item.enabled = false;
						return;
					}

					command = ((Equipment)GameUtil.equipList.elementAt(dataIndex)).describe(1);
					break;
				}
				// Bag entry: option 0 gives the name, with the required level added when it is
				// above 0; other options give describe(0).
				case 'B': {
					if(GameUtil.isIndexOutOfRange(dataIndex, GameUtil.bag)) {
						item.enabled = false;
						return;
					}

					Equipment equipment = (Equipment)GameUtil.bag.elementAt(dataIndex);
					if(option == 0) {
						command = equipment.name;
						if(equipment.requiredLevel > 0) {
							command = command + equipment.requiredLevel + "级";
						}
						break;
					}

					command = equipment.describe(0);
					break;
				}
				// Active quest: option 1 opens its rewards in a message box instead of setting a
				// label.
				case 'M': {
					if(GameUtil.isIndexOutOfRange(dataIndex, Quest.activeQuests)) {
						return;
					}

					int[] questData = (int[])Quest.activeQuests.elementAt(dataIndex);
					Quest quest = new Quest(questData[0]);
					if(option == 1) {
						String rewards = Quest.describeRewards(quest.questId);
						MessageBox.push(new MessageBox(quest.title, rewards, 160));
						return;
					}

					command = quest.describe();
					break;
				}
				case 'S': {
					// The skill id comes from the command of the currently selected item. If that
					// item has no bounds, the previous lastSkillId is reused.
					if(GameUtil.isIndexOutOfRange(window.selectedOption, window.scene.frames[window.scene.frame].items)) {
						return;
					}

					ActionItem selected = (ActionItem)window.scene.frames[window.scene.frame].items.elementAt(window.selectedOption);
					if(selected != null && selected.bounds != null) {
						lastSkillId = GameUtil.toInt(selected.command);
					}

					Skill skill = new Skill(lastSkillId);
					// With option 0, a first player whose level is below skill.range sees that
					// level in the label; other options open the skill description instead.
					if(option == 0) {
						if(GameUtil.players[0].level < skill.range) {
							command = skill.name + skill.range + "级使用";
							break;
						}

						command = skill.name;
						break;
					}

					MessageBox.push(new MessageBox(skill.name, Skill.describe(lastSkillId), 160));
					return;
				}
				default:
					break;
				}

				// Without fixed bounds, the label wraps at GameUtil.percentOf(screenWidth, 70).
				// With fixed bounds (x = y = -1), it wraps to the item width minus one glyph.
				int wrapWidth = GameUtil.percentOf(GameCanvas.screenWidth, 70);
				if(x == -1 && y == -1) {
					wrapWidth = item.bounds.width - GameCanvas.glyphWidth;
				}

				item.label = new Label(command, wrapWidth);
			} else {
				item.label = new Label(command, GameUtil.percentOf(GameCanvas.screenWidth, 70));
			}

			// When both coordinates are given, the bounds take the label's size. The position is
			// next to the open panel's selected cell when its cursor shows, or centred 5 pixels
			// above the pointer for (0, 0); otherwise x and y are used as given.
			if(x != -1 && y != -1) {
				item.bounds.width = (short)item.label.width;
				item.bounds.height = (short)item.label.height;
				if(activeItem != null && activeItem.panel != null && activeItem.panel.showCursor) {
					x = activeItem.panel.cellPosition().posX - GameCanvas.screenWidth / 2;
					y = activeItem.panel.cellPosition().posY - GameCanvas.screenHeight / 2 - item.bounds.height;
				} else if(x == 0 && y == 0) {
					x = window.highlightX - item.bounds.width / 2;
					y = window.highlightY - item.bounds.height - 5;
				}

				item.bounds.x = (short)x;
				item.bounds.y = (short)y;
				return;
			}

			// When either coordinate is -1, the bounds keep their position and size and the label
			// is fitted into them.
			item.label.resize(true, item.bounds.width, item.bounds.height);
		}
	}

	/**
	 * Plays the pending item's panel scene when a selection is pending, otherwise the active
	 * window's own scene; nothing happens unless that window has a loaded script.
	 */
	public static void showCurrentScript() {
		MenuWindow window;
		if(windows.size() > 0 && (window = (MenuWindow)windows.elementAt(activeIndex)).scene != null && window.scene.scriptLines != null) {
			if(hasPendingSelection()) {
				ActionItem item = (ActionItem)window.scene.frames[window.scene.frame].items.elementAt(pendingIndex);
				if(item.panel != null && item.panel.scene != null) {
					XMidlet.game.playScene(item.panel.scene);
				}
			} else {
				XMidlet.game.playScene(window.scene);
			}

		}
	}

	/**
	 * The new window becomes active and records its stack position for drawHighlight.
	 */
	public static void push(MenuWindow window) {
		windows.addElement(window);
		activeIndex = windows.size() - 1;
		window.stackIndex = activeIndex;
	}

	/**
	 * Out-of-range indices are ignored.
	 */
	public static void setCurrentIndex(int index) {
		if(index >= 0 && index < windows.size()) {
			activeIndex = index;
		}

	}

	/**
	 * Unlike remove(-1), this leaves frames and the bag as they are.
	 */
	public static void clearAll() {
		windows.removeAllElements();
		activeItem = null;
		pendingIndex = -1;
	}

	/**
	 * An index of -1 removes every window. Otherwise the top window becomes active, and frames is
	 * cleared when it has no scene (a list or grid), its selectedOption is out of range or its frame
	 * has no items, which hides the pointer. Emptying the stack also clears the pending index and the bag.
	 */
	public static void remove(int index) {
		if(index == -1) {
			windows.removeAllElements();
			activeItem = null;
		} else if(index >= 0 && index < windows.size()) {
			windows.removeElementAt(index);
			// activeIndex becomes -1 when the last window is removed.
			if((activeIndex = windows.size() - 1) >= 0) {
				MenuWindow current = (MenuWindow)windows.elementAt(activeIndex);
				int count;
				if(current.scene == null || GameUtil.isIndexOutOfRange(current.selectedOption, current.scene.frames[current.scene.frame].items)) {
					count = 0;
				} else {
					count = current.scene.frames[current.scene.frame].items.size();
				}

				if(count == 0) {
					frames = null;
				}
			}
		}

		if(windows.size() == 0) {
			pendingIndex = -1;
			GameUtil.bag.removeAllElements();
		}

	}
	
	/**
	 * Moves the list cursor down a row, scrolls once it passes the last visible row, and wraps to
	 * the top beyond maxScroll. For example, with 5 items and 3 rows (maxScroll 2), selectedIndex
	 * goes from 4 back to 0.
	 */
	private void advanceCursor(int maxScroll) {
		++this.cursorIndex;
		if(this.cursorIndex > this.visibleRows - 1) {
			this.cursorIndex = this.visibleRows - 1;
			++this.scrollOffset;
			if(this.scrollOffset > maxScroll) {
				this.cursorIndex = 0;
				this.scrollOffset = 0;
			}
		}

		this.selectedIndex = this.cursorIndex + this.scrollOffset;
	}

	/**
	 * Restarts pointer easing from the last drawn target; key handling calls this before the
	 * cursor moves.
	 */
	private static void startAnimation() {
		animTimer = 50;
		animFromX = cursorX;
		animFromY = cursorY;
	}

	/**
	 * Grid navigation: directions 0 and 1 move selectedIndex by one row (columns), and 2 and 3 by
	 * one cell, kept within 0 to columns*itemCount-1. cursorIndex and scrollOffset track the
	 * visible rows. For example, with 3 columns, direction 0 from 4 gives 1.
	 */
	public final void moveCursor(int direction) {
		startAnimation();
		switch(direction) {
		case 0:
			--this.cursorIndex;
			if(this.cursorIndex < 0) {
				this.cursorIndex = 0;
				if(this.scrollOffset > 0) {
					--this.scrollOffset;
				}
			}

			if(this.selectedIndex - this.columns >= 0) {
				this.selectedIndex -= this.columns;
			}
			break;
		case 1:
			++this.cursorIndex;
			if(this.cursorIndex > this.visibleRows - 1) {
				this.cursorIndex = this.visibleRows - 1;
				if(this.scrollOffset < this.itemCount - this.visibleRows) {
					++this.scrollOffset;
				}
			}

			if(this.selectedIndex + this.columns < this.columns * this.itemCount) {
				this.selectedIndex += this.columns;
			}
			break;
		case 2:
			if(this.selectedIndex % this.columns == 0) {
				--this.cursorIndex;
				if(this.cursorIndex < 0) {
					this.cursorIndex = 0;
					if(this.scrollOffset > 0) {
						--this.scrollOffset;
					}
				}
			}

			if(this.selectedIndex > 0) {
				--this.selectedIndex;
			}
			break;
		case 3:
			if((this.selectedIndex + 1) % this.columns == 0) {
				++this.cursorIndex;
				if(this.cursorIndex > this.visibleRows - 1) {
					this.cursorIndex = this.visibleRows - 1;
					if(this.scrollOffset < this.itemCount - this.visibleRows) {
						++this.scrollOffset;
					}
				}
			}

			if(this.selectedIndex < this.columns * this.itemCount - 1) {
				++this.selectedIndex;
			}
		}

	}

	/**
	 * Maps key codes 1 to 6 and the number keys 2, 8, 4, 6 and 5 to animations 1 to 5, and number
	 * key 0 to animation 10. Code 7 plays animation 7 and returns false; every other key returns
	 * true, as does a window without a scene.
	 */
	private boolean dispatchScriptKey(int key) {
		if(this.scene == null) {
			return true;
		} else {
			startAnimation();
			switch(key) {
			case 1:
			case Canvas.KEY_NUM2:
				this.scene.setAnimation(1);
				break;
			case 2:
			case Canvas.KEY_NUM8:
				this.scene.setAnimation(2);
				break;
			case 3:
			case Canvas.KEY_NUM4:
				this.scene.setAnimation(3);
				break;
			case 4:
			case Canvas.KEY_NUM6:
				this.scene.setAnimation(4);
				break;
			case 5:
			case 6:
			case Canvas.KEY_NUM5:
				this.scene.setAnimation(5);
				break;
			case 7:
				this.scene.setAnimation(7);
				return false;
			case Canvas.KEY_NUM0:
				this.scene.setAnimation(10);
			}

			return true;
		}
	}

	/**
	 * True only while a panel selection exists that was made with the current active window on
	 * top.
	 */
	private static boolean hasPendingSelection() {
		return pendingIndex != -1 && pendingStackIndex == activeIndex;
	}
	
	/**
	 * Returns false for key 7 in a list, after a key is forwarded to a pending panel, or when
	 * dispatchScriptKey does; otherwise true, including while GameUtil.busy.
	 */
	public final boolean handleKey(int key) {
		if(GameUtil.busy) {
			return true;
		} else {
			startAnimation();
			switch(this.mode) {
			case 0:
				// A list window with a loaded script hands every key to the script, whether or not
				// a selection is pending.
				if(!hasPendingSelection()) {
					if(this.scene != null && this.scene.scriptLines != null) {
						return this.dispatchScriptKey(key);
					}
				} else if(this.scene != null && this.scene.scriptLines != null) {
					return this.dispatchScriptKey(key);
				}

				switch(key) {
				case 1:
				case 3:
				case Canvas.KEY_NUM2:
				case Canvas.KEY_NUM4:
					// Moving up from the first row wraps to the last: with 5 items and 3 rows,
					// selectedIndex 0 becomes cursorIndex 2 and scrollOffset 2, which is 4.
					int maxScroll = this.items.length - this.visibleRows;
					--this.cursorIndex;
					if(this.cursorIndex < 0) {
						this.cursorIndex = 0;
						--this.scrollOffset;
						if(this.scrollOffset < 0) {
							this.cursorIndex = (byte)(this.visibleRows - 1);
							this.scrollOffset = maxScroll;
						}
					}

					this.selectedIndex = this.cursorIndex + this.scrollOffset;
					return true;
				case 2:
				case 4:
				case Canvas.KEY_NUM6:
				case Canvas.KEY_NUM8:
					this.advanceCursor(this.items.length - this.visibleRows);
					return true;
				case 5:
				case 6:
				case Canvas.KEY_NUM5:
					// Confirm keys report the selected row to the game.
					XMidlet.game.selectWindowItem(this, this.selectedIndex);
					return true;
				case 7:
					return false;
				default:
					return true;
				}
			case 1:
				if(this.scene == null || this.scene.scriptLines == null) {
					break;
				}

				// A pending panel receives the key instead of this scene.
				if(hasPendingSelection()) {
					ActionItem item = (ActionItem)this.scene.frames[this.scene.frame].items.elementAt(pendingIndex);
					if(item.panel != null) {
						item.panel.handleKey(key);
						return false;
					}
				}

				return this.dispatchScriptKey(key);
			case 2:
				if(this.gridItems == null) {
					break;
				}

				// Keys go to the scene here; the grid cursor moves only through moveCursor.
				return this.dispatchScriptKey(key);
			}

			return true;
		}
	}

	/**
	 * Discards the result; the stack must not be empty, since elementAt needs a valid activeIndex.
	 */
	public static void handleKeyOnCurrent(int key) {
		((MenuWindow)windows.elementAt(activeIndex)).handleKey(key);
	}
}
