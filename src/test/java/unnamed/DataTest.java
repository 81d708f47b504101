package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The table and sprite readers that the start loads everything with. */
public class DataTest {

	@Test
	public void tableKeepsTextAndNumberColumnsApartWithLabelsOffsetByOne() throws Exception {
		Phone.start();
		DataTable skills = new DataTable("/data/skills.txt");
		assertEquals(2, skills.rowCount);
		assertEquals("旋风击", skills.getString(0, 1));
		// getString returns the same cell as the strings array.
		assertEquals(skills.strings[1][1], skills.getString(1, 1));
		// number column 9 is the group, counted after the two text columns
		assertEquals(7, skills.getInt(1, 9));
		// label i + 1 names number column i
		assertEquals("使用等级:", skills.getLabel(3));
		assertEquals(2, skills.getInt(1, 2));
	}

	@Test
	public void spriteDataReadsRectsFramesSequencesAndStopsAtTheEnd() throws Exception {
		Phone.start();
		DataLoader role = GameUtil.loadData("/sprite/role.act", 0);
		assertArrayEquals(new int[] {9, 10, 11}, role.sequences[7].frameIds);
		Bounds attack = role.frames[10].bounds;
		// Frame 10's bounds in x, y, width, height order; the negative y is kept as read.
		assertArrayEquals(new int[] {6, -30, 26, 16}, new int[] {attack.x, attack.y, attack.width, attack.height});
		assertEquals(4, role.frames[10].parts[0].length);
		// a count read past the data is 0, so a cut file gives an empty frame list
		DataLoader cut = new DataLoader(new byte[] {0, 1, 0, 5});
		assertEquals(1, cut.rects.length);
		assertEquals(5, cut.rects[0].x);
		assertEquals(0, cut.rects[0].y);
		assertEquals(0, cut.frames.length);
		// A missing resource gives null rather than an exception.
		assertNull(GameUtil.loadData("/sprite/none.act", 0));
	}
}
