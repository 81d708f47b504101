/*
 * Checks that the title menu is drawn with its highlighted row, and that its keys move the
 * selection, open and close a message box, and start a game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TitleTest {

	@Test
	public void titleMenuIsDrawnMovedAndChosen() throws Exception {
		Phone.title();
		MenuWindow menu = MenuWindow.getCurrent();
		assertEquals(3, menu.items.length);
		Image image = Phone.frame();
		// the highlighted row is filled with the panel colour, and its text is drawn over it
		int rowY = menu.top + menu.rowHeight / 2;
		boolean text = false;
		for (int x = menu.left; x < menu.left + menu.width; x++) {
			text |= Phone.pixel(image, x, rowY) == 4911103;
		}
		assertTrue(text);
		Phone.key(-2);
		assertEquals(1, menu.selectedIndex);
		Phone.key(-5);
		assertEquals(1, MessageBox.boxes.size());
		Phone.key(-5);
		assertEquals(0, MessageBox.boxes.size());
		Phone.key(-1);
		Phone.key(-5);
		// Fire starts the game, but the mode only becomes 2 after the next tick.
		Phone.ticks(1);
		assertEquals(2, GameUtil.gameMode);
		assertTrue(GameUtil.players[0] != null);
	}
}
