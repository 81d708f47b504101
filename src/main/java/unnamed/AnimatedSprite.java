/*
 * Loads a sprite sheet image and its data tables (rects, multi-part frames, sequences of frame
 * ids), then animates and draws them. loadSprite fills the tables. selectSequence picks a sequence
 * and sets frame, and tick or updateFrame advance frameIndex, with clampFrameIndex sending it back
 * to loopFrame past the end. paintFrame draws every part of a frame, remapping offsets and
 * transforms when a transform is active. paintItems draws the interactive items attached to the
 * current frame for a GameActor, caching parsed command data on each item. Hit and bounds boxes
 * are mirrored about x=0 when flipMode is nonzero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	/**
	 * Fields without comments are not read by the methods shown here.
	 */
	byte fxKind;
	byte yOffset;
	int holdTicks;
	/**
	 * When not -1, pins frameIndex to this value in selectSequence, tick and updateFrame.
	 */
	int forcedFrame = -1;
	byte animState;
	int pendingSequence;
	int drawX;
	int drawY;
	byte flipMode;
	int worldX;
	int worldY;
	int team;
	int screenX;
	int screenY;
	int resetA;
	int resetB;
	int resetC;
	int resetD;
	int mode;
	byte kind;
	byte facingDir;
	byte facing;
	String[] scriptLines;
	boolean inputLock;
	int reservedQ;
	int frame;
	int sequenceIndex;
	int frameIndex;
	int frameCount;
	int loopFrame;
	/**
	 * Only loadSprite sets this, to 1, so loadSprite has to run before tick or updateFrame is
	 * called.
	 */
	private byte ticksPerFrame;
	private byte tickCounter = 2;
	private DataLoader spriteData;
	byte[] pixelData;
	Bounds[] rects;
	SpriteFrame[] frames;
	Sequence[] sequences;
	Image image;
	/**
	 * Sprite-wide transform set by setSequence; when nonzero it replaces the drawTransform of
	 * every paintFrame call.
	 */
	int transform;
	int stateFrame;
	int reservedD;
	int reservedE;
	int state;
	int stateTime;
	int reservedH2;
	int reservedI2;
	int reservedJ2;
	String[] actionNames;
	/**
	 * Position within sequence 3 used only by paintCycle, independent of frameIndex.
	 */
	private int cycleIndex;
	// resulting transform when a frame transform [row] is applied to a part transform [column]
	private static byte[][] transformTable = new byte[][] {new byte[] {0, 0, 0, 0, 0, 0, 0, 0}, new byte[] {1, 0, 3, 2, 6, 7, 4, 5}, new byte[] {2, 3, 0, 1, 5, 4, 7, 6}, new byte[] {3, 2, 1, 0, 7, 6, 5, 4}, new byte[] {4, 5, 6, 7, 0, 1, 2, 3}, new byte[] {5, 4, 7, 6, 2, 3, 0, 1}, new byte[] {6, 7, 4, 5, 1, 0, 3, 2}, new byte[] {7, 6, 5, 4, 3, 2, 1, 0}};
	boolean paused;
	
	public AnimatedSprite() {
	}
	
	public AnimatedSprite(String imageName, String dataName, int palette) {
		loadSprite(imageName, dataName, palette);
	}

	/**
	 * Both names get the "/sprite" prefix, e.g. "1.png" becomes "/sprite1.png", and palette goes
	 * to both loaders. If the data fails to load, the tables keep their previous values, which are
	 * null on a fresh sprite.
	 */
	public final void loadSprite(String imageName, String dataName, int palette) {
		String imagePath = new StringBuffer().append("/sprite").append(imageName).toString();
		String dataPath = new StringBuffer().append("/sprite").append(dataName).toString();
		image = GameUtil.loadImage(imagePath, palette);
		spriteData = GameUtil.loadData(dataPath, palette);
		if (spriteData != null) {
			pixelData = spriteData.data;
			rects = spriteData.rects;
			frames = spriteData.frames;
			sequences = spriteData.sequences;
		}

		// With ticksPerFrame 1, tickCounter % ticksPerFrame is 0 on every call, so each tick
		// advances a frame unless holdTicks is counting down.
		ticksPerFrame = 1;
	}

	/**
	 * The transform is stored after selection; it does not affect selection, only later paintFrame
	 * calls.
	 */
	public final void setSequence(int seq, int transform) {
		selectSequence(seq);
		this.transform = transform;
	}

	/**
	 * Keeps frameIndex from the previous sequence unless forcedFrame is set, and restarts at 0 if
	 * that index is past the new sequence's end. For example, switching at frameIndex 5 to a
	 * 3-frame sequence restarts at 0.
	 */
	public final void selectSequence(int index) {
		if (sequences == null) {
			return;
		}

		// An out-of-range index falls back to sequence 0 instead of failing.
		if (index < 0 || index >= sequences.length) {
			index = 0;
		}
		sequenceIndex = index;
		if (forcedFrame != -1) {
			frameIndex = forcedFrame;
		}
		if (frameIndex >= sequences[sequenceIndex].frameIds.length) {
			frameIndex = 0;
		}
		frame = sequences[sequenceIndex].frameIds[frameIndex];
		frameCount = sequences[sequenceIndex].frameIds.length;
	}
	
	public final int getFrameCount(int seq) {
		return sequences != null && seq < sequences.length ? sequences[seq].frameIds.length : 0;
	}
	
	/**
	 * Returns 0 for an unknown seq or idx, which is the same value as frame id 0.
	 */
	public final int getSequenceFrame(int seq, int idx) {
		if (sequences != null && seq < sequences.length) {
			if (idx >= sequences[seq].frameIds.length) {
				return 0;
			} else {
				return sequences[seq].frameIds[idx];
			}
		} else {
			return 0;
		}
	}

	/**
	 * Draws sequence 3 one frame per call and wraps cycleIndex to 0 at its end; returns early
	 * unless there are at least four sequences.
	 */
	public final void paintCycle(Graphics g, int x, int y, int r, int ty) {
		if (sequences == null || 3 >= sequences.length) {
			return;
		}
		paintFrame(g, x, y, getSequenceFrame(3, cycleIndex), image, 0);
		cycleIndex++;
		if (cycleIndex >= sequences[3].frameIds.length) {
			cycleIndex = 0;
		}
	}

	/**
	 * Each part row is {rect id, x offset, y offset, part transform}. Returns frameId, or 0
	 * when nothing could be drawn, which is the same value as frame 0.
	 */
	public final int paintFrame(Graphics g, int x, int y, int frameId, Image img, int drawTransform) {
		// img null draws nothing; frames must already be loaded for the length check.
		if (frameId < 0 || frameId >= frames.length || img == null) {
			return 0;
		}
		int partCount = frames[frameId].parts.length;

		for (int i = 0; i < partCount; i++) {
			int partIndex = frames[frameId].parts[i][0];
			int partX = frames[frameId].parts[i][1];
			int partY = frames[frameId].parts[i][2];
			int partTransform = frames[frameId].parts[i][3];
			// Width and height are swapped for parts whose own transform rotates them, so the
			// visibility test uses their on-screen size.
			short partHeight = rects[partIndex].height;
			short partWidth = rects[partIndex].width;
			if (GameUtil.isRotated(partTransform)) {
				partHeight = rects[partIndex].width;
				partWidth = rects[partIndex].height;
			}
			// A nonzero sprite-wide transform overrides the drawTransform argument for every part.
			if (transform != 0) {
				drawTransform = transform;
			}
			// Only transforms 1 to 7 remap offsets; 0 draws parts at their stored offsets with
			// their own transforms.
			if (drawTransform > 0) {
				Bounds rect = rects[partIndex];
				int offX = partX;
				int offY = partY;
				int swapX;
				int swapY;
				// mirror / rotate the part offset for the requested transform
				switch (drawTransform) {
					// Each case mirrors or swaps the offset and subtracts the part size so the far
					// edge lands where the near edge was. For example, in case 2 an unrotated part
					// at x 4 with width 10 moves to x -14.
					case 1 :
						if (GameUtil.isRotated(partTransform)) {
							offY = -offY - rect.height;
							break;
						}
						offY = -offY - rect.width;
						break;
					case 2 :
						if (GameUtil.isRotated(partTransform)) {
							offX = -offX - rect.height;
							break;
						}
						offX = -offX - rect.width;
						break;
					case 3 :
						if (GameUtil.isRotated(partTransform)) {
							offX = -offX - rect.width;
							offY = -offY - rect.height;
							break;
						}
						offX = -offX - rect.height;
						offY = -offY - rect.width;
						break;
					// Case 4 only swaps the axes, with no size correction.
					case 4 :
						swapX = offY;
						swapY = offX;
						offX = swapX;
						offY = swapY;
						break;
					case 5 : {
						int negY = -offY;
						int oldX = offX;
						if (GameUtil.isRotated(partTransform)) {
							offX = negY - rect.height;
						} else {
							offX = negY - rect.width;
						}
						offY = oldX;
						break;
					}
					case 6 : {
						int oldY = offY;
						int oldX = offX;
						if (GameUtil.isRotated(partTransform)) {
							offY = -oldX - rect.width;
						} else {
							offY = -oldX - rect.height;
						}
						offX = oldY;
						break;
					}
					case 7 :
						if (GameUtil.isRotated(partTransform)) {
							swapX = -offY - rect.height;
							swapY = -offX - rect.width;
							offX = swapX;
							offY = swapY;
							break;
						}
						swapX = -offY - rect.width;
						swapY = -offX - rect.height;
						offX = swapX;
						offY = swapY;
						break;
					default :
						break;
				}
				partX = offX;
				partY = offY;
				// Transform 2 keeps the mirrored offsets with no bounding-box shift; every other
				// nonzero transform gets the shift below.
				if (drawTransform > 0 && drawTransform != 2) {
					// bounding box of the whole frame, used to shift the transformed frame back into place
					int partTotal = frames[frameId].parts.length;
					// minX and minY start at 0, so the box always includes the origin; maxX and
					// maxY start at -9999 so the first part sets them. The box is rebuilt for each
					// part drawn.
					int minX = 0;
					int minY = 0;
					int maxX = -9999;
					int maxY = -9999;
					for (int k = 0; k < partTotal; k++) {
						int rectIndex = frames[frameId].parts[k][0];
						int px = frames[frameId].parts[k][1];
						int py = frames[frameId].parts[k][2];
						minX = GameUtil.min(px, minX);
						minY = GameUtil.min(py, minY);
						maxX = GameUtil.max(px + rects[rectIndex].width, maxX);
						maxY = GameUtil.max(py + rects[rectIndex].height, maxY);
					}
					Bounds frameBox = new Bounds(x + minX, y + minY, maxX - minX, maxY - minY);
					Position flipOffset = new Position();
					// The shift depends on the sprite-wide transform, not on drawTransform. Cases 4
					// to 7 use half the box height on both axes.
					switch (transform) {
						case 1 :
						case 3 :
							// With transform 1 and a box height of 40, every part moves up by 40.
							flipOffset.posY = -frameBox.height;
							break;
						case 4 :
						case 6 :
							flipOffset.posX = frameBox.height / 2;
							flipOffset.posY = -(frameBox.height / 2);
							break;
						case 5 :
						case 7 :
							flipOffset.posX = -(frameBox.height / 2);
							flipOffset.posY = -(frameBox.height / 2);
							break;
						default :
							break;
					}
					partX = offX + flipOffset.posX;
					partY = offY + flipOffset.posY;
				}
				// A part with transform 0 takes drawTransform directly; otherwise the table
				// combines the two, e.g. drawTransform 2 on part transform 1 gives 3.
				partTransform = partTransform == 0 ? drawTransform : transformTable[drawTransform][partTransform];
			}
			// Parts that do not overlap the screen are skipped before drawing.
			if (!GameUtil.rectsOverlap(x + partX, y + partY, partHeight, partWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
				continue;
			}
			// The source region uses the rect's stored size; the final transform argument handles
			// any rotation.
			GameUtil.drawRegion(g, img, rects[partIndex].x, rects[partIndex].y, rects[partIndex].width, rects[partIndex].height, x + partX, y + partY, partTransform, true);
		}

		// Returns the id even when every part was culled.
		return frameId;
	}

	/**
	 * Chooses behaviour by item.kind and caches parsed command data on the item, so most parsing
	 * happens on the first paint only. An actor is needed by kinds 2, 4, 8 and 13, which read
	 * values or frames from it.
	 */
	public final void paintItems(Graphics g, int x, int y, GameActor actor) {
		if (frames == null || frame < 0 || frame >= frames.length) {
			return;
		}
		if (frames[frame].items == null) {
			return;
		}
		for (int i = 0; i < frames[frame].items.size(); i++) {
			ActionItem item = (ActionItem) frames[frame].items.elementAt(i);
			boolean visible = true;
			// items bound to a flag are hidden once that flag is set
			if (GameUtil.flagIndex(item.text) != -1) {
				StringBuffer key = new StringBuffer();
				key.append("000");
				key.append(item.text);
				if (GameUtil.hasFlag(key.toString(), actor)) {
					visible = false;
				}
			}
			if (visible) {
			short sx = item.bounds.x;
			short sy = item.bounds.y;
			short sw = item.bounds.width;
			short sh = item.bounds.height;
			int itemX = x + sx;
			int itemY = y + sy;
			// White is the starting colour for every kind.
			g.setColor(16777215);
			switch (item.kind) {
				case 1 :
					// An empty command also fills white.
					if (item.command.length() > 0) {
						int color = -1;

						try {
							// The command is read as a hex RGB value. If parsing fails, color
							// stays -1 and the fill is white.
							color = Integer.parseInt(item.command, 16);
						} catch (Exception e) {
						}

						if (color != -1) {
							g.setColor(color);
						} else {
							g.setColor(16777215);
						}
					} else {
						g.setColor(16777215);
					}

					g.fillRect(x + sx, y + sy, sw, sh);
					break;
				case 3 :
					// The Label is built once from the command and centred in the item, with
					// GameCanvas.cellWidth used as its height.
					if (item.label == null) {
						item.label = new Label(item.command);
					}
					if (item.label != null) {
						item.label.paint(g, itemX + (item.bounds.width - item.label.width) / 2, itemY + (item.bounds.height - GameCanvas.cellWidth) / 2);
					}
					break;
				case 2 :
					// A command whose characters 1 to 6 read "saveN4" shows the value as three
					// bytes joined by colons, e.g. 0x010203 shows 1:2:3.
					if (item.command.length() >= 8 && item.command.substring(1, 7).equals("saveN4")) {
						int packed = item.getValue(actor);
						int high = (packed >> 16) & 255;
						int mid = (packed >> 8) & 255;
						int low = (packed >> 0) & 255;
						GameUtil.drawText(g, new StringBuffer().append(high).append(":").append(mid).append(":").append(low).toString(), itemX, itemY, 0);
					} else {
						// claimOnce gates parsing of the text after the first comma into maxLines;
						// if toInt returns 9898998, maxLines is left unchanged.
						if (item.claimOnce()) {
							int commaIndex = item.command.indexOf(",");
							if (commaIndex != -1) {
								String limitText = item.command.substring(commaIndex + 1, item.command.length());
								int limit = GameUtil.toInt(limitText);
								if (limit != 9898998) {
									item.maxLines = limit;
								}
							}
						}

						GameUtil.drawStyledText(g, new StringBuffer().append(item.getValue(actor)).toString(), itemX, itemY, item.maxLines);
					}
					break;
				case 4 :
					// Command fields are drawMode, a '+'-joined sequence list, a value expression
					// and a sprite command; fewer than four fields draws nothing. The '+' list is
					// turned into sequenceMap once.
					if (item.options == null) {
						item.options = GameUtil.split(item.command, ',');
					}
					if (item.options == null || item.options.length < 4) {
						break;
					}
					int drawMode = GameUtil.toInt(item.options[0]);
					if (item.sequenceTexts == null) {
						item.sequenceTexts = GameUtil.split(item.options[1], '+');
						item.sequenceMap = new int[item.sequenceTexts.length];
						for (int j = 0; j < item.sequenceTexts.length; j++) {
							item.sequenceMap[j] = GameUtil.toInt(item.sequenceTexts[j]);
						}
					}
					String valueExpr = item.options[2];
					String animCommand = item.options[3];
					int value = ActionItem.computeValue(valueExpr, actor);
					int animSeq = value;
					// An evaluated value that is a valid index is mapped through the sequence map.
					// Otherwise it is used as the part index as is.
					if (!GameUtil.isInvalidIndex(value, item.sequenceMap)) {
						animSeq = item.sequenceMap[value];
					}
					item.ensureSprite(animCommand);
					if (item.sprite == null || item.sprite.sequences == null) {
						break;
					}
					// Mode 0 draws one rect, using animSeq as the rect index; mode 1 draws a whole
					// frame by id; mode 2 plays the sequence and advances it one tick per paint.
					switch (drawMode) {
						case 0 :
							item.sprite.paint(g, x + sx, y + sy, animSeq, 0);
							break;
						case 1 :
							item.sprite.paintFrame(g, x + sx, y + sy, animSeq, item.sprite.image, 0);
							break;
						case 2 :
							item.sprite.selectSequence(animSeq);
							item.sprite.paintCurrent(g, x + sx, y + sy);
							item.sprite.tick();
							break;
						default :
							break;
					}
					break;
				case 5 :
					// Command is spriteName,sequence,flip; it is parsed only while no sprite
					// exists, and fewer than three fields leaves the item undrawn.
					if (item.sprite == null) {
						String[] args = GameUtil.split(item.command, ',');
						if (args != null && args.length >= 3) {
							String spriteName = args[0];
							item.animSequence = GameUtil.toInt(args[1]);
							item.flipMode = GameUtil.toInt(args[2]);
							item.ensureSprite(spriteName);
						}
					}
					if (item.sprite == null || item.sprite.sequences == null) {
						break;
					}
					item.sprite.pendingSequence = item.animSequence;
					item.sprite.selectSequence(item.animSequence);
					item.sprite.flipMode = (byte) item.flipMode;
					// The anchor is the bottom centre of the item. A nonzero flip draws the
					// current frame with transform 2.
					if (item.flipMode == 0) {
						item.sprite.paintCurrent(g, x + sx + item.bounds.width / 2, y + sy + item.bounds.height);
					} else {
						item.sprite.paintFrame(g, x + sx + item.bounds.width / 2, y + sy + item.bounds.height, item.sprite.frame, item.sprite.image, 2);
					}
					// The animation advances one tick per paint of the item.
					item.sprite.tick();
					break;
				case 6 :
					// Command has six fields: max items, columns, width, height, panel type and
					// visible rows. The panel is built once and keeps the position from its first
					// paint.
					if (item.panel == null) {
						String[] args = GameUtil.split(item.command, ',');
						if (args != null && args.length >= 6) {
							int maxItems = GameUtil.toInt(args[0]);
							int columns = GameUtil.toInt(args[1]);
							int width = GameUtil.toInt(args[2]);
							int height = GameUtil.toInt(args[3]);
							String panelType = args[4];
							int visibleRows = GameUtil.toInt(args[5]);
							if (panelType.equals("arm")) {
								item.panel = new MenuWindow(maxItems, columns, GameUtil.armList, width, height);
							}
							if (panelType.equals("buy")) {
								item.panel = new MenuWindow(maxItems, columns, GameUtil.buyList, width, height);
							}
							// A panel is created only for the types "arm" and "buy"; another type draws
							// nothing.
							if (item.panel == null) {
								break;
							}
							item.panel.visibleRows = (byte) visibleRows;
							item.panel.left = x + sx;
							item.panel.top = y + sy;
							item.panel.loadScript(panelType);
						}
					}
					if (item.panel == null) {
						break;
					}
					item.panel.paint(g);
					break;
				case 7 :
					// An invalid slot index or an empty slot skips the item with continue, which
					// also skips the clip reset at the end of the loop.
					int itemIndex = GameUtil.toInt(item.command);
					if (GameUtil.isInvalidIndex(itemIndex, GameUtil.itemSlots) || GameUtil.itemSlots[itemIndex] == null) {
						continue;
					}
					GameUtil.drawIcon(g, 0, GameUtil.itemSlots[itemIndex].iconId, x + sx, y + sy);
					break;
				case 8 :
					// Draws the icon and label for the skill index, then records the command of
					// the actor's selected item as MenuWindow.selectedSkillId.
					int skillIndex = GameUtil.toInt(item.command);
					GameUtil.drawIcon(g, 1, skillIndex, x + sx, y + sy);
					GameUtil.drawStyledText(g, new StringBuffer().append(GameUtil.iconLabels[skillIndex]).toString(), x + sx, y + sy, 0);
					// An out-of-range selection skips the item with continue.
					if (GameUtil.isIndexOutOfRange(actor.window.selectedOption, actor.frames[actor.frame].items)) {
						continue;
					}
					ActionItem selected = (ActionItem) actor.frames[actor.frame].items.elementAt(actor.window.selectedOption);
					if (selected == null || selected.bounds == null) {
						break;
					}
					MenuWindow.selectedSkillId = GameUtil.toInt(selected.command);
					break;
				case 9 :
					int slotIndex = GameUtil.toInt(item.command);
					ActionSlot.drawSlot(g, slotIndex, x + sx, y + sy);
					break;
				case 10 :
					// Command fields are a '+'-joined name list, a max count, a third field and a
					// panel script; fewer than four fields draws nothing.
					String[] args = GameUtil.split(item.command, ',');
					if (args == null || args.length < 4) {
						break;
					}
					if (item.panel == null) {
						String nameList = args[0];
						String[] names = GameUtil.split(nameList, '+');
						int maxCount = GameUtil.toInt(args[1]);
						GameUtil.toInt(args[2]);
						String script = args[3];
						// A max count of 0, or one at least the list length, becomes the list
						// length when there is more than one name.
						if ((maxCount == 0 || maxCount >= names.length) && names.length > 1) {
							maxCount = names.length;
						}
						// For this one item text the names come from the active quests, and an
						// empty quest list skips the item.
						if (item.text.equals("任务菜单") && (names = Quest.getActiveQuestNames()).length == 0) {
							continue;
						}
						item.panel = new MenuWindow(x + sx, y + sy, null, names, maxCount);
						item.panel.loadScript(script);
						item.panel.style = 21;
						item.panel.width = sw;
						item.panel.height = sh;
						item.panel.left = x + sx;
						item.panel.top = y + sy;
						item.panel.focused = false;
					}
					if (item.panel == null) {
						break;
					}
					// Every paint refreshes the panel with the active quest names and shows at
					// most four rows, e.g. 6 quests give 4 visible rows.
					String[] names = Quest.getActiveQuestNames();
					item.panel.setItems(names);
					item.panel.visibleRows = (byte) names.length;
					if (item.panel.visibleRows > 4) {
						item.panel.visibleRows = 4;
					}
					item.panel.paint(g);
					break;
				case 11 :
					// Scrolling text: it starts centred, moves left one pixel per paint, and once
					// scrollTicks passes tlen plus the centring margin it restarts at the right
					// edge. For example, width 100 and text width 40 give a margin of 30, so after
					// 70 it resets to -70.
					int tlen = GameUtil.textWidth(item.command);
					g.setClip(x + sx, y + sy, sw, sh);
					GameUtil.drawText(g, item.command, itemX + (item.bounds.width - tlen) / 2 - item.scrollTicks, itemY + item.bounds.height / 2, 0);
					item.scrollTicks++;
					if (item.scrollTicks > tlen + (item.bounds.width - tlen) / 2) {
						item.scrollTicks = -item.bounds.width + (item.bounds.width - tlen) / 2;
					}
					break;
				case 12 :
					int ctlen = GameUtil.textWidth(item.command);
					GameUtil.drawText(g, item.command, itemX + item.bounds.width / 2 - ctlen / 2, itemY + item.bounds.height / 2, 0);
					break;
				case 13 :
					// texts is parsed once into a rect index, a current-value expression and a
					// total expression.
					if (item.claimOnce()) {
						item.texts = GameUtil.split(item.command, ',');
					}
					if (item.texts == null || item.texts.length < 3) {
						break;
					}
					int partIndex = GameUtil.toInt(item.texts[0]);
					int current = ActionItem.computeValue(item.texts[1], actor);
					int total = ActionItem.computeValue(item.texts[2], actor);
					if (actor == null || actor.sequences == null) {
						break;
					}
					// The filled width is current/total of the item width and is capped at the
					// full width. For example, 30 of 60 on an 80-pixel bar gives 40.
					int fillWidth = current * item.bounds.width / total;
					if (fillWidth > item.bounds.width) {
						fillWidth = item.bounds.width;
					}
					actor.paintRegion(g, x + sx, y + sy, partIndex, 0, new Bounds(x + sx, y + sy, fillWidth, item.bounds.height));
					break;
				case 14 :
					// Clamps the box to stay 3 pixels inside the screen and draws a background 3
					// pixels larger on each side. For example, on a 240-wide screen a 50-wide item
					// at x 200 moves to x 187.
					if (!item.enabled) {
						break;
					}
					int posX = itemX;
					int posY = itemY;
					int sizeX = sw;
					int sizeY = sh;
					if (posX < 0) {
						posX = 3;
					}
					if (posY < 0) {
						posY = 3;
					}
					if (posX + sizeX > GameCanvas.screenWidth - 3) {
						posX = GameCanvas.screenWidth - sizeX - 3;
					}
					if (posY + sizeY > GameCanvas.screenHeight - 3) {
						posY = GameCanvas.screenHeight - sizeY - 3;
					}
					if (item.label != null) {
						GameUtil.fillBox(g, posX - 3, posY - 3, sizeX + 6, sizeY + 6);
						item.label.paint(g, posX, posY);
					}
					break;
				default :
					break;
			}
			}

			// Runs after each item and undoes kind 11's clip; items left through continue skip it.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}

	}

	/**
	 * Draws the frame set by selectSequence or updateFrame with transform 0, which a nonzero
	 * sprite-wide transform still overrides.
	 */
	public final int paintCurrent(Graphics g, int x, int y) {
		return paintFrame(g, x, y, frame, image, 0);
	}

	public final void paint(Graphics g, int x, int y, int partIndex, int drawTransform) {
		paintRegion(g, x, y, partIndex, drawTransform, null);
	}

	/**
	 * Draws one rect of the sheet; an out-of-range rect index or a missing image draws nothing. A
	 * null clip is passed on unchanged.
	 */
	public final void paintRegion(Graphics g, int x, int y, int partIndex, int drawTransform, Bounds clip) {
		if (partIndex < 0 || partIndex >= rects.length || image == null) {
			return;
		}
		GameUtil.drawClippedRegion(g, image, rects[partIndex].x, rects[partIndex].y, rects[partIndex].width, rects[partIndex].height, x, y, drawTransform, clip);
	}

	/**
	 * Does nothing while the game is paused or freezeTicks is positive, and ignores paused and
	 * holdTicks. frame is set before the advance, so it shows the index from before this call.
	 */
	public final void updateFrame() {
		if (GameUtil.gamePaused || GameUtil.freezeTicks > 0) {
			return;
		}
		frameCount = sequences[sequenceIndex].frameIds.length;
		if (frameIndex < frameCount) {
			frame = sequences[sequenceIndex].frameIds[frameIndex];
		}
		// A larger ticksPerFrame would advance once per that many calls, counting from the reset
		// to 0.
		tickCounter++;
		if (tickCounter % ticksPerFrame == 0) {
			frameIndex++;
			tickCounter = 0;
		}
		clampFrameIndex();
		if (forcedFrame != -1) {
			frameIndex = forcedFrame;
		}
	}

	/**
	 * Changes only frameIndex, not frame, so callers such as paintItems call selectSequence before
	 * painting. While holdTicks is positive, each due tick decrements it instead of advancing.
	 */
	public final void tick() {
		if (paused)
			return;
		tickCounter++;
		if (tickCounter % ticksPerFrame == 0) {
			if (holdTicks > 0) {
				holdTicks--;
			} else {
				frameIndex++;
				tickCounter = 0;
			}
		}
		clampFrameIndex();
		if (forcedFrame != -1) {
			frameIndex = forcedFrame;
		}
	}

	/**
	 * Past the end, frameIndex jumps to loopFrame, which is first clamped to the last index.
	 * loopFrame 0 loops the sequence and a large value holds the last frame, e.g. 4 frames with
	 * loopFrame 9 gives 3.
	 */
	public void clampFrameIndex() {
		if (frameIndex >= sequences[sequenceIndex].frameIds.length) {
			if (loopFrame >= sequences[sequenceIndex].frameIds.length) {
				loopFrame = sequences[sequenceIndex].frameIds.length - 1;
			}
			frameIndex = loopFrame;
		}
	}

	/**
	 * Returns the first part's offset and rect size for the current frame, whatever partIndex is
	 * passed; null without frame data.
	 */
	public final Bounds getFrameRect(int partIndex) {
		int frameId = this.frame;
		partIndex = 0;
		if (frames == null || frameId < 0 || frameId >= frames.length) {
			return null;
		}
		short offX = (short) frames[frameId].parts[partIndex][1];
		short offY = (short) frames[frameId].parts[partIndex][2];
		short rectIndex = (short) frames[frameId].parts[partIndex][0];
		short w = rects[rectIndex].width;
		short h = rects[rectIndex].height;
		Bounds box = new Bounds(offX, offY, w, h);
		return box;
	}

	/**
	 * Returns null for a missing frame or a hit box whose four values sum to 0. With flipMode set
	 * it builds a box mirrored about x=0, e.g. x 5 and width 10 become x -15. Otherwise it returns
	 * the stored box itself, so changing it changes the frame data.
	 */
	public final Bounds getFrameBox(int frameId) {
		if (frames == null || frameId < 0 || frameId >= frames.length) {
			return null;
		}
		int sum = frames[frameId].hitBox.x + frames[frameId].hitBox.y + frames[frameId].hitBox.width + frames[frameId].hitBox.height;
		if (sum == 0) {
			return null;
		}
		if (flipMode == 0) {
			return frames[frameId].hitBox;
		}
		int boxX = frames[frameId].hitBox.x;
		int boxY = frames[frameId].hitBox.y;
		int boxWidth = frames[frameId].hitBox.width;
		int boxHeight = frames[frameId].hitBox.height;
		Bounds box = new Bounds(-boxX - boxWidth, boxY, boxWidth, boxHeight);
		return box;
	}

	/**
	 * Same rules as getFrameBox, applied to the current frame's bounds.
	 */
	public final Bounds getFrameBounds() {
		int frameId = this.frame;
		if (frames == null || frameId < 0 || frameId >= frames.length) {
			return null;
		}
		int sum = frames[frameId].bounds.x + frames[frameId].bounds.y + frames[frameId].bounds.width + frames[frameId].bounds.height;
		if (sum == 0) {
			return null;
		}
		if (flipMode == 0) {
			return frames[frameId].bounds;
		}
		int boxX = frames[frameId].bounds.x;
		int boxY = frames[frameId].bounds.y;
		int boxWidth = frames[frameId].bounds.width;
		int boxHeight = frames[frameId].bounds.height;
		Bounds box = new Bounds(-boxX - boxWidth, boxY, boxWidth, boxHeight);
		return box;
	}

	public final Bounds getCurrentBox() {
		return getFrameBox(frame);
	}

	public final void incrementStateTime() {
		stateTime++;
	}

	public final void setAnimation(int animIndex) {
		setAnimationState(animIndex, false);
	}

	/**
	 * Stores animIndex and restarts state 1 by zeroing stateTime and stateFrame. Without force the
	 * restart happens only when state is not already 1, so repeated calls keep the running time.
	 * Does nothing while actionNames is null.
	 */
	public final void setAnimationState(int animIndex, boolean force) {
		if (actionNames == null) {
			return;
		}
		animState = (byte) animIndex;
		if (force) {
			state = 1;
			stateTime = 0;
			stateFrame = 0;
			return;
		}
		if (state != 1) {
			state = 1;
			stateTime = 0;
			stateFrame = 0;
		}
	}
}
