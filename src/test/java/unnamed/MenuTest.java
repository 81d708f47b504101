/*
 * Tests of the game menu, list and grid windows, item panels, banners, toasts, dialogs and the
 * bitmap font. They drive the real game through Phone with phone key codes and ticks, and read
 * results from static state, from private fields and from the pixels of painted frames. Running
 * ticks between key presses lets a window's animation finish before the next key or assert.
 * privateStatic reads a private static field by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The game menu, its lists and grids, banners, toasts, dialogs and the bitmap font. */
public class MenuTest {

	static Object privateStatic(Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// get(null) works only for static fields; an instance field would throw
		// NullPointerException here.
		return field.get(null);
	}

	@Test
	public void theSoftKeyOpensTheGameMenuAndTheArrowsMoveItsPointer() throws Exception {
		Phone.field();
		Phone.key(-6);
		Phone.run(2);
		MenuWindow menu = MenuWindow.getCurrent();
		assertEquals(0, menu.selectedOption);
		Phone.key(-2);
		// The pointer moves over several ticks, so 8 ticks pass before it is checked.
		Phone.run(8);
		assertEquals(1, menu.selectedOption);
		// the pointer sits near the bottom right of the second entry, at 8,42 sized 40 by 14
		int color = Phone.pixel(Phone.frame(), 1 + 8 + 40 - 8, 1 + 42 + 14 - 3);
		// Either pointer colour is accepted, so the check holds whichever of the two colours the
		// frame shows.
		assertTrue(color == 0xFFE040 || color == 0xFF9020);
		Phone.key(-1);
		Phone.run(1);
		Phone.key(-1);
		Phone.run(1);
		// Up from entry 1 reaches 0 and then wraps round to 5, the last entry.
		assertEquals(5, menu.selectedOption);
	}

	@Test
	public void aListsChoiceReachesTheScriptThatOpenedIt() throws Exception {
		Phone.field();
		Phone.key(-6);
		Phone.run(2);
		Phone.key(-5);
		Phone.run(2);
		Phone.key(-5);
		Phone.run(2);
		// The second fire opens a list whose entries are numbered from "1"; moving down and firing
		// picks the second one.
		assertEquals("1", ((MenuWindow) MenuWindow.windows.lastElement()).items[0]);
		Phone.key(-2);
		Phone.run(1);
		Phone.key(-5);
		Phone.run(2);
		Equipment potion = (Equipment) GameUtil.equipList.elementAt(0);
		// The choice lands as action slot 1 for the first inventory item.
		assertEquals(1, potion.slot);
		assertNotNull(ActionSlot.slots[1]);
	}

	@Test
	public void theGridCursorMovesByCellsAndRowsAsMoveCursorSays() throws Exception {
		Phone.field();
		for (int i = 0; i < 5; i++) {
			Equipment.addItems(3 + i % 2, 1);
			// Each pass adds an item both through addItems and as a separate one-item entry, so
			// the grid holds more than one row.
			GameUtil.equipList.addElement(new Equipment(3 + i % 2, 1));
		}
		Phone.key(-6);
		Phone.run(2);
		Phone.key(-2);
		Phone.run(1);
		Phone.key(-5);
		Phone.run(3);
		// The grid under test is the panel of the first item on frame 4 of the menu sprite.
		MenuWindow grid = GameUtil.loadData("/sprite/gameMenu.act", 0).frames[4].getItem(0).panel;
		Phone.key(-3);
		Phone.run(1);
		Phone.key(-1);
		Phone.run(1);
		// At cell 0, left and up leave the cursor where it is.
		assertEquals(0, grid.selectedIndex);
		for (int i = 0; i < 4; i++) {
			Phone.key(-4);
			Phone.run(1);
		}
		// past the fourth column the cursor goes on to the next row
		assertEquals(4, grid.selectedIndex);
		Phone.key(-1);
		Phone.run(1);
		// Up from 4 goes back by one full row of four cells, to 0.
		assertEquals(0, grid.selectedIndex);
	}

	@Test
	public void thePanelsOfAMenuPageAndTheWindowStackHoldNothingStale() throws Exception {
		Phone.field();
		// a panel slot of a type other than arm and buy draws nothing
		ActionItem slot = new ActionItem();
		slot.kind = 6;
		slot.command = "8,4,20,20,bag,3";
		SpriteFrame page = new SpriteFrame();
		page.items = new Vector();
		page.items.addElement(slot);
		AnimatedSprite scene = new AnimatedSprite();
		scene.frames = new SpriteFrame[] {page};
		scene.paintItems(Phone.frame().getGraphics(), 0, 0, GameUtil.players[0]);
		// The slot keeps no panel, so it leaves nothing behind for later paints.
		assertNull(slot.panel);
		// closing the game menu over a list makes the list current
		MenuWindow list = new MenuWindow(0, 0, "t", new String[] {"a", "b"}, 0);
		MenuWindow.push(list);
		GameUtil.openGameMenu();
		Phone.run(2);
		Phone.key(-7);
		Phone.run(2);
		assertEquals(list, MenuWindow.getCurrent());
		// the shop's grid is left pending when the stack is cleared; a new menu takes the keys
		MenuWindow.clearAll();
		Phone.key(-6);
		Phone.run(2);
		for (int i = 0; i < 4; i++) {
			Phone.key(-2);
			Phone.run(8);
		}
		Phone.key(-5);
		Phone.run(3);
		MenuWindow.clearAll();
		Phone.key(-6);
		Phone.run(2);
		Phone.key(-2);
		Phone.run(8);
		// The new menu's pointer moves to 1, which shows the keys went to it and not to the
		// pending grid.
		assertEquals(1, MenuWindow.getCurrent().selectedOption);
	}

	@Test
	public void aBannerRunsOutAndATipGoesWithItsKey() throws Exception {
		Phone.field();
		GameUtil.showMessage("a");
		Phone.run(9);
		// After 9 ticks the banner is still showing; the 10th tick removes it.
		assertEquals(1, MessageBar.messages.size());
		Phone.run(1);
		assertEquals(0, MessageBar.messages.size());
		GameUtil.showTip("b");
		Phone.key('4');
		// Key '4' leaves the tip in place; only '5' dismisses it.
		assertEquals(1, MessageBar.messages.size());
		Phone.key('5');
		assertEquals(0, MessageBar.messages.size());
	}

	@Test
	public void toastsAgeAndTheFourthDropsTheOldest() throws Exception {
		Phone.field();
		Vector toasts = (Vector) privateStatic(ToastQueue.class, "toasts");
		// The list is static and already holds toasts from starting the game, so it is emptied
		// first.
		toasts.removeAllElements();
		for (int i = 0; i < 4; i++) {
			GameUtil.showNotice("t" + i, 0xFFFFFF);
		}
		// At most three toasts are kept: the fourth pushes out t0, which leaves t1 first.
		assertEquals(3, toasts.size());
		assertEquals("t1", ((Caption) toasts.elementAt(0)).text);
		Phone.run(59);
		assertEquals(3, toasts.size());
		Phone.run(1);
		// All three age together and vanish on the 60th tick.
		assertEquals(0, toasts.size());
	}

	@Test
	public void talkingToTheVillagerRevealsTheDialogAndKeysFinishAndCloseIt() throws Exception {
		Phone.field();
		GameActor player = GameUtil.players[0];
		TextBox dialog = Phone.talk();
		assertEquals("村长", dialog.title);
		Phone.run(3);
		// Three ticks are not enough to reveal the first page in full.
		assertFalse(dialog.pages[0].done);
		Phone.key('0');
		// One '0' finishes the reveal of every page at once.
		assertTrue(dialog.pages[0].done && dialog.pages[1].done);
		while (GameUtil.dialog != null) {
			Phone.key('0');
		}
		// After the dialog closes, one tick passes before the player can act again.
		Phone.run(1);
		assertTrue(player.canAct());
		// an empty line between two takes no page and drops none
		Field text = RevealText.class.getDeclaredField("text");
		text.setAccessible(true);
		dialog = new TextBox("村长", "年轻人||过来", 0, 0);
		assertEquals(2, dialog.pages.length);
		// Splitting at "|" skips the empty part, so the second page holds the last part.
		assertEquals("过来", text.get(dialog.pages[1]));
	}

	@Test
	public void theBitmapFontDrawsAGlyphsSetBits() throws Exception {
		// Only start() is needed here, since drawing a glyph needs no game on the field.
		Phone.start();
		String charset = (String) privateStatic(BitmapFont.class, "charset");
		int size = GameCanvas.cellWidth;
		byte[] bits = BitmapFont.glyphs[charset.indexOf('宽')];
		Image image = Image.createImage(size, size);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, size, size);
		g.setColor(0xFF0000);
		GameUtil.drawChar(g, '宽', 0, 0, 0);
		int set = 0;
		for (int i = 0; i < size * size; i++) {
			// Glyph bits are packed row by row, eight pixels a byte, high bit first: pixel i is at
			// x = i % size, y = i / size.
			boolean ink = (bits[i / 8] & (0x80 >> (i % 8))) != 0;
			assertEquals(ink ? 0xFF0000 : 0, Phone.pixel(image, i % size, i / size));
			set += ink ? 1 : 0;
		}
		// The count makes sure the glyph is not blank, which would let an all-black image pass.
		assertTrue(set > 10);
		// A Latin letter is half a cell wide.
		assertEquals(size / 2, GameUtil.charWidth('A'));
		// a 10 pixel cell holds 100 bits: the last four are in a 13th byte
		try {
			image = Image.createImage(10, 10);
			new BitmapFont("/font10.fnt").drawChar(image.getGraphics(), 'A', 0, 0);
			// Pixel 9,9 is bit 99, the last of 100 bits, which lives in the 13th byte.
			assertEquals(0, Phone.pixel(image, 9, 9));
		} finally {
			// The standard font is loaded again even if the check fails, so later tests draw with
			// it.
			new BitmapFont("/font.fnt");
		}
	}
}
