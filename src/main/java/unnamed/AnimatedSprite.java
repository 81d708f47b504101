package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	byte xOffset;
	byte yOffset;
	int holdTicks;
	int forcedFrame = -1;
	byte animState;
	int pendingSequence;
	int drawX;
	int drawY;
	byte flipMode;
	int worldX;
	int worldY;
	int team;
	int hitLeft;
	int screenLeft;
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
	private byte ticksPerFrame;
	private byte tickCounter = 2;
	private DataLoader spriteData;
	byte[] pixelData;
	Bounds[] rects;
	MapObject[] frames;
	Sequence[] sequences;
	Image image;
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
	private int cycleIndex;
	// resulting transform when a frame transform [row] is applied to a part transform [column]
	private static byte[][] transformTable = new byte[][] {new byte[] {0, 0, 0, 0, 0, 0, 0, 0}, new byte[] {1, 0, 3, 2, 6, 7, 4, 5}, new byte[] {2, 3, 0, 1, 5, 4, 7, 6}, new byte[] {3, 2, 1, 0, 7, 6, 5, 4}, new byte[] {4, 5, 6, 7, 0, 1, 2, 3}, new byte[] {5, 4, 7, 6, 2, 3, 0, 1}, new byte[] {6, 7, 4, 5, 1, 0, 3, 2}, new byte[] {7, 6, 5, 4, 3, 2, 1, 0}};
	boolean paused;
	
	public AnimatedSprite() {
	}
	
	public AnimatedSprite(String frame, String info, int palette) {
		loadSprite(frame, info, palette);
	}

	public final void loadSprite(String frame, String info, int palette) {
		// Asset names are appended to "/sprite" as given, so callers pass any leading separator or
		// extension themselves.
		String animUrl = new StringBuffer().append("/sprite").append(frame).toString();
		String infoUrl = new StringBuffer().append("/sprite").append(info).toString();
		image = GameUtil.loadImage(animUrl, palette);
		spriteData = GameUtil.loadData(infoUrl, palette);
		// If the data fails to load, the previous arrays stay in place and only the image is
		// replaced.
		if (spriteData != null) {
			DataLoader data = spriteData;
			pixelData = data.data;
			rects = data.rects;
			frames = data.sprites;
			sequences = data.tileGroups;
		}

		// This is always reset to 1, so tick() and updateFrame() advance one frame per call.
		// Before loadSprite runs it is 0, and the modulo in those methods would divide by zero.
		ticksPerFrame = 1;
	}

	public final void setSequence(int seq, int transform) {
		selectSequence(seq);
		this.transform = transform;
	}

	/**
	 * An out-of-range index falls back to sequence 0. The current frameIndex carries over into the
	 * new sequence unless it is forced or runs past the new sequence's end.
	 */
	public final void selectSequence(int index) {
		if (sequences == null) {
			return;
		}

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
	
	/**
	 * Returns 0 when there are no sequences or seq is too high. A negative seq is not checked.
	 */
	public final int getFrameCount(int seq) {
		return sequences != null && seq < sequences.length ? sequences[seq].frameIds.length : 0;
	}
	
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
	 * Sequence 3 is painted one frame per call, wrapping to its start. Sprites with four or fewer
	 * sequences draw nothing.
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
	 * Each part row is {rect id, x offset, y offset, part transform}. Returns frameIndex, or 0
	 * when nothing could be drawn, which is the same value as frame 0.
	 */
	public final int paintFrame(Graphics g, int x, int y, int frameIndex, Image img, int lvl) {
		if (frameIndex < 0 || frameIndex >= frames.length || img == null) {
			return 0;
		}
		int compCount = frames[frameIndex].parts.length;

		for (int i = 0; i < compCount; i++) {
			int partIndex = frames[frameIndex].parts[i][0];
			int compX = frames[frameIndex].parts[i][1];
			int compY = frames[frameIndex].parts[i][2];
			int bbQ = frames[frameIndex].parts[i][3];
			short baseHi = rects[partIndex].height;
			short baseWi = rects[partIndex].width;
			// Rotated parts swap width and height, so the screen cull test uses the drawn size.
			if (GameUtil.isRotated(bbQ)) {
				baseHi = rects[partIndex].width;
				baseWi = rects[partIndex].height;
			}
			// A nonzero sprite-wide transform overrides the lvl argument for every part.
			if (transform != 0) {
				lvl = transform;
			}
			if (lvl > 0) {
				Bounds rect = rects[partIndex];
				int offX = compX;
				int offY = compY;
				int swapX;
				int swapY;
				// mirror / rotate the part offset for the requested transform
				switch (lvl) {
					case 1 :
						if (GameUtil.isRotated(bbQ)) {
							offY = ~offY + 1 - rect.height;
							break;
						}
						offY = ~offY + 1 - rect.width;
						break;
					case 2 :
						if (GameUtil.isRotated(bbQ)) {
							offX = ~offX + 1 - rect.height;
							break;
						}
						offX = ~offX + 1 - rect.width;
						break;
					case 3 :
						if (GameUtil.isRotated(bbQ)) {
							offX = ~offX + 1 - rect.width;
							offY = ~offY + 1 - rect.height;
							break;
						}
						offX = ~offX + 1 - rect.height;
						offY = ~offY + 1 - rect.width;
						break;
					case 4 :
						swapX = offY;
						swapY = offX;
						offX = swapX;
						offY = swapY;
						break;
					case 5 : {
						int negY = ~offY + 1;
						int oldX = offX;
						if (GameUtil.isRotated(bbQ)) {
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
						if (GameUtil.isRotated(bbQ)) {
							offY = ~oldX + 1 - rect.width;
						} else {
							offY = ~oldX + 1 - rect.height;
						}
						offX = oldY;
						break;
					}
					case 7 :
						if (GameUtil.isRotated(bbQ)) {
							swapX = ~offY + 1 - rect.height;
							swapY = ~offX + 1 - rect.width;
							offX = swapX;
							offY = swapY;
							break;
						}
						swapX = ~offY + 1 - rect.width;
						swapY = ~offX + 1 - rect.height;
						offX = swapX;
						offY = swapY;
						break;
					default :
						break;
				}
				Position bb = new Position(offX, offY);
				compX = bb.posX;
				compY = bb.posY;
				if (lvl > 0 && lvl != 2) {
					// bounding box of the whole frame, used to shift the transformed frame back into place
					int partTotal = frames[frameIndex].parts.length;
					// The minimums start at 0, so the frame origin always lies inside the box even
					// when every part sits at positive offsets.
					int minX = 0;
					int minY = 0;
					int maxX = -9999;
					int maxY = -9999;
					for (int k = 0; k < partTotal; k++) {
						int pid = frames[frameIndex].parts[k][0];
						int px = frames[frameIndex].parts[k][1];
						int py = frames[frameIndex].parts[k][2];
						minX = GameUtil.min(px, minX);
						minY = GameUtil.min(py, minY);
						maxX = GameUtil.max(px + rects[pid].width, maxX);
						maxY = GameUtil.max(py + rects[pid].height, maxY);
					}
					Bounds spat = new Bounds(x + minX, y + minY, maxX - minX, maxY - minY);
					Position flipOffset = new Position();
					// The shift depends on the sprite-wide transform, not on lvl. Cases 4 to 7 use
					// half the box height on both axes.
					switch (transform) {
						case 1 :
						case 3 :
							flipOffset.posY = -spat.height;
							break;
						case 4 :
						case 6 :
							flipOffset.posX = spat.height / 2;
							flipOffset.posY = -(spat.height / 2);
							break;
						case 5 :
						case 7 :
							flipOffset.posX = -(spat.height / 2);
							flipOffset.posY = -(spat.height / 2);
							break;
						default :
							break;
					}
					compX = bb.posX + flipOffset.posX;
					compY = bb.posY + flipOffset.posY;
				}
				// A part with no transform of its own takes the frame transform directly.
				// Otherwise the table composes the two.
				bbQ = bbQ == 0 ? lvl : (int) transformTable[lvl][bbQ];
			}
			// Parts fully off screen are skipped, but their offsets were still computed above.
			if (!GameUtil.rectsOverlap(x + compX, y + compY, baseHi, baseWi, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
				continue;
			}
			GameUtil.drawRegion(g, img, rects[partIndex].x, rects[partIndex].y, rects[partIndex].width, rects[partIndex].height, x + compX, y + compY, bbQ, true);
		}

		return frameIndex;
	}

	public final void paintItems(Graphics g, int x, int y, GameActor pointer) {
		if (frames == null || frame < 0 || frame >= frames.length) {
			return;
		}
		if (frames[frame].items == null) {
			return;
		}
		for (int i = 0; i < frames[frame].items.size(); i++) {
			ActionItem slot = (ActionItem) frames[frame].items.elementAt(i);
			boolean visible = true;
			// items bound to a flag are hidden once that flag is set
			if (GameUtil.flagIndex(slot.text) != -1) {
				StringBuffer key = new StringBuffer();
				key.append("000");
				key.append(slot.text);
				if (GameUtil.hasFlag(key.toString(), pointer)) {
					visible = false;
				}
			}
			if (visible) {
			short sx = slot.bounds.x;
			short sy = slot.bounds.y;
			short sw = slot.bounds.width;
			short sh = slot.bounds.height;
			int drawX = x + sx;
			int drawY = y + sy;
			g.setColor(16777215);
			switch (slot.kind) {
				case 1 :
					if (slot.command.length() > 0) {
						int tmpCol = -1;

						try {
							// The command is read as a hex RGB value. If parsing fails, tmpCol
							// stays -1 and the fill is white.
							tmpCol = Integer.parseInt(slot.command, 16);
						} catch (Exception e) {
						}

						if (tmpCol != -1) {
							g.setColor(tmpCol);
						} else {
							g.setColor(16777215);
						}
					} else {
						g.setColor(16777215);
					}

					g.fillRect(x + sx, y + sy, sw, sh);
					break;
				case 3 :
					if (slot.label == null) {
						slot.label = new Label(slot.command);
					}
					if (slot.label != null) {
						slot.label.paint(g, drawX + (slot.bounds.width - slot.label.width) / 2, drawY + (slot.bounds.height - GameCanvas.cellWidth) / 2);
					}
					break;
				case 2 :
					if (slot.command.length() >= 8 && slot.command.substring(1, 7).equals("saveN4")) {
						int min = slot.getValue(pointer);
						// The value packs three bytes, high to low. For example, 0x010203 is shown
						// as "1:2:3".
						int hx = (min >> 16) & 255;
						int hy = (min >> 8) & 255;
						int hz = (min >> 0) & 255;
						GameUtil.drawText(g, new StringBuffer().append(hx).append(":").append(hy).append(":").append(hz).toString(), drawX, drawY, 0);
					} else {
						if (slot.claimOnce()) {
							int markerIndex = slot.command.indexOf(",");
							if (markerIndex != -1) {
								String markerVal = slot.command.substring(markerIndex + 1, slot.command.length());
								int limit = GameUtil.toInt(markerVal);
								if (limit != 9898998) {
									slot.maxLines = limit;
								}
							}
						}

						GameUtil.drawStyledText(g, new StringBuffer().append(slot.getValue(pointer)).toString(), drawX, drawY, slot.maxLines);
					}
					break;
				case 4 :
					if (slot.options == null) {
						slot.options = GameUtil.split(slot.command, ',');
					}
					if (slot.options == null || slot.options.length < 4) {
						break;
					}
					int animType = GameUtil.toInt(slot.options[0]);
					if (slot.hints == null) {
						slot.hints = GameUtil.split(slot.options[1], '+');
						slot.counts = new int[slot.hints.length];
						for (int j = 0; j < slot.hints.length; j++) {
							slot.counts[j] = GameUtil.toInt(slot.hints[j]);
						}
					}
					String vcmd = slot.options[2];
					String animCommand = slot.options[3];
					int val = ActionItem.computeValue(vcmd, pointer);
					int animSeq = val;
					// An evaluated value that is a valid index is mapped through the counts list.
					// Otherwise it is used as the part index as is.
					if (!GameUtil.isInvalidIndex(val, slot.counts)) {
						animSeq = slot.counts[val];
					}
					slot.ensureSprite(animCommand);
					if (slot.sprite == null || slot.sprite.sequences == null) {
						break;
					}
					switch (animType) {
						case 0 :
							slot.sprite.paint(g, x + sx, y + sy, animSeq, 0);
							break;
						case 1 :
							slot.sprite.paintFrame(g, x + sx, y + sy, animSeq, slot.sprite.image, 0);
							break;
						case 2 :
							slot.sprite.selectSequence(animSeq);
							slot.sprite.paintCurrent(g, x + sx, y + sy);
							slot.sprite.tick();
							break;
						default :
							break;
					}
					break;
				case 5 :
					if (slot.sprite == null) {
						String[] si = GameUtil.split(slot.command, ',');
						if (si != null && si.length >= 3) {
							String scmd = si[0];
							slot.animSequence = GameUtil.toInt(si[1]);
							slot.frameIndex = GameUtil.toInt(si[2]);
							slot.ensureSprite(scmd);
						}
					}
					if (slot.sprite == null || slot.sprite.sequences == null) {
						break;
					}
					// The command is parsed only once, the first time the sprite is missing. After
					// that the stored sequence and flip are reused every paint.
					slot.sprite.pendingSequence = slot.animSequence;
					slot.sprite.selectSequence(slot.animSequence);
					slot.sprite.flipMode = (byte) slot.frameIndex;
					// The anchor is the bottom centre of the slot. A nonzero flip draws the
					// current frame with transform 2.
					if (slot.frameIndex == 0) {
						slot.sprite.paintCurrent(g, x + sx + slot.bounds.width / 2, y + sy + slot.bounds.height);
					} else {
						slot.sprite.paintFrame(g, x + sx + slot.bounds.width / 2, y + sy + slot.bounds.height, slot.sprite.frame, slot.sprite.image, 2);
					}
					slot.sprite.tick();
					break;
				case 6 :
					if (slot.panel == null) {
						String[] si = GameUtil.split(slot.command, ',');
						if (si != null && si.length >= 6) {
							int maxItems = GameUtil.toInt(si[0]);
							int columns = GameUtil.toInt(si[1]);
							int width = GameUtil.toInt(si[2]);
							int height = GameUtil.toInt(si[3]);
							String panelType = si[4];
							int weirdFlag = GameUtil.toInt(si[5]);
							if (panelType.equals("arm")) {
								slot.panel = new MenuWindow(maxItems, columns, GameUtil.armList, width, height);
							}
							if (panelType.equals("buy")) {
								slot.panel = new MenuWindow(maxItems, columns, GameUtil.buyList, width, height);
							}
							// A panel is created only for the types "arm" and "buy"; another type draws
							// nothing.
							if (slot.panel == null) {
								break;
							}
							slot.panel.visibleRows = (byte) weirdFlag;
							slot.panel.left = x + sx;
							slot.panel.top = y + sy;
							slot.panel.loadScript(panelType);
						}
					}
					if (slot.panel == null) {
						break;
					}
					slot.panel.paint(g);
					break;
				case 7 :
					int cx = GameUtil.toInt(slot.command);
					if (GameUtil.isInvalidIndex(cx, GameUtil.itemSlots) || GameUtil.itemSlots[cx] == null) {
						// This continue, like the other continues in this loop, skips the clip
						// reset at the end of the loop body.
						continue;
					}
					GameUtil.drawIcon(g, 0, GameUtil.itemSlots[cx].iconId, x + sx, y + sy);
					break;
				case 8 :
					int saveslot = GameUtil.toInt(slot.command);
					GameUtil.drawIcon(g, 1, saveslot, x + sx, y + sy);
					GameUtil.drawStyledText(g, new StringBuffer().append(GameUtil.iconLabels[saveslot]).toString(), x + sx, y + sy, 0);
					if (GameUtil.isIndexOutOfRange(pointer.animator.selectedOption, pointer.frames[pointer.frame].items)) {
						continue;
					}
					ActionItem tmpAc = (ActionItem) pointer.frames[pointer.frame].items.elementAt(pointer.animator.selectedOption);
					if (tmpAc == null || tmpAc.bounds == null) {
						break;
					}
					MenuWindow.experience = GameUtil.toInt(tmpAc.command);
					break;
				case 9 :
					int partIndex = GameUtil.toInt(slot.command);
					ActionSlot.drawSlot(g, partIndex, x + sx, y + sy);
					break;
				case 10 :
					String[] si = GameUtil.split(slot.command, ',');
					if (si == null || si.length < 4) {
						break;
					}
					if (slot.panel == null) {
						String type = si[0];
						String[] names = GameUtil.split(type, '+');
						int maxCount = GameUtil.toInt(si[1]);
						GameUtil.toInt(si[2]);
						String cmd = si[3];
						// When maxCount is 0 or covers every name, it becomes the full name count,
						// but only if there is more than one name.
						if ((maxCount == 0 || maxCount >= names.length) && names.length > 1) {
							maxCount = names.length;
						}
						if (slot.text.equals("任务菜单") && (names = Quest.getActiveQuestNames()).length == 0) {
							continue;
						}
						slot.panel = new MenuWindow(x + sx, y + sy, null, names, maxCount);
						slot.panel.loadScript(cmd);
						slot.panel.style = 21;
						slot.panel.width = sw;
						slot.panel.height = sh;
						slot.panel.left = x + sx;
						slot.panel.top = y + sy;
						slot.panel.focused = false;
					}
					if (slot.panel == null) {
						break;
					}
					// Titles are re-read on every paint, so the list follows quest changes. At
					// most 4 rows are shown.
					String[] names = Quest.getActiveQuestNames();
					slot.panel.setItems(names);
					slot.panel.visibleRows = (byte) names.length;
					if (slot.panel.visibleRows > 4) {
						slot.panel.visibleRows = 4;
					}
					slot.panel.paint(g);
					break;
				case 11 :
					int tlen = GameUtil.textWidth(slot.command);
					// Marquee: the text shifts left one pixel per paint inside the clip, then
					// restarts from the right. For example, with width 100 and text width 40 it
					// starts at an offset of 30 and wraps once scrollTicks passes 70, back to -70.
					g.setClip(x + sx, y + sy, sw, sh);
					GameUtil.drawText(g, slot.command, drawX + (slot.bounds.width - tlen) / 2 - slot.scrollTicks, drawY + slot.bounds.height / 2, 0);
					slot.scrollTicks++;
					if (slot.scrollTicks > tlen + (slot.bounds.width - tlen) / 2) {
						slot.scrollTicks = -slot.bounds.width + (slot.bounds.width - tlen) / 2;
					}
					break;
				case 12 :
					int ctlen = GameUtil.textWidth(slot.command);
					GameUtil.drawText(g, slot.command, drawX + slot.bounds.width / 2 - ctlen / 2, drawY + slot.bounds.height / 2, 0);
					break;
				case 13 :
					if (slot.claimOnce()) {
						slot.texts = GameUtil.split(slot.command, ',');
					}
					if (slot.texts == null || slot.texts.length < 3) {
						break;
					}
					int anim = GameUtil.toInt(slot.texts[0]);
					int numstr1 = ActionItem.computeValue(slot.texts[1], pointer);
					int numstr2 = ActionItem.computeValue(slot.texts[2], pointer);
					if (pointer == null || pointer.sequences == null) {
						break;
					}
					// The filled width is numstr1/numstr2 of the slot width and is capped at the
					// full width. For example, 30 of 60 on an 80-pixel bar gives 40.
					int fillWidth = numstr1 * slot.bounds.width / numstr2;
					if (fillWidth > slot.bounds.width) {
						fillWidth = slot.bounds.width;
					}
					pointer.paintRegion(g, x + sx, y + sy, anim, 0, new Bounds(x + sx, y + sy, fillWidth, slot.bounds.height));
					break;
				case 14 :
					if (!slot.enabled) {
						break;
					}
					int posX = drawX;
					int posY = drawY;
					int sizeX = sw;
					int sizeY = sh;
					// The box is pulled back on screen so that a 3-pixel margin remains for its
					// frame.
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
					if (slot.label != null) {
						GameUtil.fillBox(g, posX - 3, posY - 3, sizeX + 6, sizeY + 6);
						slot.label.paint(g, posX, posY);
					}
					break;
				default :
					break;
			}
			}

			// The clip is reset after each item because marquee items narrow it.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}

	}

	public final int paintCurrent(Graphics g, int x, int y) {
		return paintFrame(g, x, y, frame, image, 0);
	}

	public final void paint(Graphics g, int x, int y, int partIndex, int lvl) {
		paintRegion(g, x, y, partIndex, lvl, null);
	}

	public final void paintRegion(Graphics g, int x, int y, int partIndex, int lvl, Bounds clip) {
		if (partIndex < 0 || partIndex >= rects.length || image == null) {
			return;
		}
		GameUtil.drawClippedRegion(g, image, rects[partIndex].x, rects[partIndex].y, rects[partIndex].width, rects[partIndex].height, x, y, lvl, clip);
	}

	/**
	 * Unlike tick(), this stops while the game is paused or frozen, and it ignores holdTicks. It
	 * also assumes sequences has been loaded.
	 */
	public final void updateFrame() {
		if (GameUtil.gamePaused || GameUtil.freezeTicks > 0) {
			return;
		}
		frameCount = sequences[sequenceIndex].frameIds.length;
		if (frameIndex < frameCount) {
			frame = sequences[sequenceIndex].frameIds[frameIndex];
		}
		// tickCounter starts at 2, so the first advance can happen on an early call when
		// ticksPerFrame is above 1.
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

	public final void tick() {
		if (paused)
			return;
		tickCounter++;
		if (tickCounter % ticksPerFrame == 0) {
			// While holdTicks is positive, each frame boundary is consumed without advancing.
			if (holdTicks > 0) {
				holdTicks--;
			} else {
				frameIndex++;
				tickCounter = 0;
			}
		}
		clampFrameIndex();
		// A forced frame wins over the normal advance and the clamp.
		if (forcedFrame != -1) {
			frameIndex = forcedFrame;
		}
	}

	/**
	 * Running past the last frame jumps back to loopFrame, which is itself clamped to the last
	 * frame. This gives looping or a hold on the final frame.
	 */
	public void clampFrameIndex() {
		if (frameIndex >= sequences[sequenceIndex].frameIds.length) {
			if (loopFrame >= sequences[sequenceIndex].frameIds.length) {
				loopFrame = sequences[sequenceIndex].frameIds.length - 1;
			}
			frameIndex = loopFrame;
		}
	}

	public final Bounds getFrameRect(int partIndex) {
		int frIdx = this.frame;
		// The argument is ignored. The box is always that of part 0 of the current frame, before
		// any transform.
		partIndex = 0;
		if (frames == null || frIdx < 0 || frIdx >= frames.length) {
			return null;
		}
		short offX = (short) frames[frIdx].parts[partIndex][1];
		short offY = (short) frames[frIdx].parts[partIndex][2];
		short pid = (short) frames[frIdx].parts[partIndex][0];
		short w = rects[pid].width;
		short h = rects[pid].height;
		Bounds bb = new Bounds(offX, offY, w, h);
		return bb;
	}

	public final Bounds getFrameBox(int frIdx) {
		if (frames == null || frIdx < 0 || frIdx >= frames.length) {
			return null;
		}
		// A box whose fields sum to zero counts as absent and yields null.
		int tmpCount = frames[frIdx].hitBox.x + frames[frIdx].hitBox.y + frames[frIdx].hitBox.width + frames[frIdx].hitBox.height;
		if (tmpCount == 0) {
			return null;
		}
		if (flipMode == 0) {
			return frames[frIdx].hitBox;
		}
		int firstCount = frames[frIdx].hitBox.x;
		int secondCount = frames[frIdx].hitBox.y;
		int thirdCount = frames[frIdx].hitBox.width;
		int fourthCount = frames[frIdx].hitBox.height;
		// When flipped, the box is mirrored about x = 0 as -x - width. For example, x 4 and width
		// 10 give -14.
		Bounds bb = new Bounds(~firstCount + 1 - thirdCount, secondCount, thirdCount, fourthCount);
		return bb;
	}

	public final Bounds getFrameBounds() {
		int frIdx = this.frame;
		if (frames == null || frIdx < 0 || frIdx >= frames.length) {
			return null;
		}
		int tmpCount = frames[frIdx].bounds.x + frames[frIdx].bounds.y + frames[frIdx].bounds.width + frames[frIdx].bounds.height;
		if (tmpCount == 0) {
			return null;
		}
		if (flipMode == 0) {
			return frames[frIdx].bounds;
		}
		int firstCount = frames[frIdx].bounds.x;
		int secondCount = frames[frIdx].bounds.y;
		int thirdCount = frames[frIdx].bounds.width;
		int fourthCount = frames[frIdx].bounds.height;
		Bounds bb = new Bounds(~firstCount + 1 - thirdCount, secondCount, thirdCount, fourthCount);
		return bb;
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
	 * With force the state timers restart even if state is already 1. Without it they restart only
	 * when entering state 1.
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
