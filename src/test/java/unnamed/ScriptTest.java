/*
 * Checks the script rules: expressions, command lookup, section waits and jumps, and styled text.
 * actorWith builds a bare actor whose section names come from its script lines.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The rules the scripts and the styled text rest on. */
public class ScriptTest {

	static GameActor actorWith(String... lines) {
		GameActor actor = new GameActor();
		actor.scriptLines = lines;
		actor.actionNames = GameUtil.sectionNames(lines);
		return actor;
	}

	@Test
	public void expressionsAddFiguresAndCompareThem() throws Exception {
		Phone.field();
		GameActor player = GameUtil.players[0];
		GameActor slime = Phone.only("史莱姆", 30);
		assertEquals(player.hp - 5, GameUtil.evalExpression("000hp-5+0", 1, slime));
		// With the slime 30 to the right, dx<31 holds and gives 1, and dx<30 fails and gives 0.
		assertEquals(1, GameUtil.evalExpression("iff dx<31, 4", 1, slime));
		assertEquals(0, GameUtil.evalExpression("iff dx<30, 4", 1, slime));
		// With 2 as the second argument the call returns 4 even though the comparison fails.
		assertEquals(4, GameUtil.evalExpression("iff dx<30, 4", 2, slime));
		GameUtil.setState("k", 2);
		assertEquals(1, GameUtil.evalExpression("000$k=2", 1, slime));
		assertEquals("", GameUtil.commandArg("end", 1));
		assertEquals(-1, GameUtil.commandCode("zzz"));
		assertEquals(117, GameUtil.commandCode("mnu"));
	}

	@Test
	public void aSectionWaitsAndANewOneStartedMeanwhileBeginsAtItsTop() throws Exception {
		Phone.field();
		GameActor actor = actorWith("sec a", "wai 2", "say one,5", "sec b", "say two,5", "jmp 0");
		actor.setAnimation(0);
		Phone.game.playScene(actor);
		Phone.game.playScene(actor);
		// The wait holds the section for two calls, so the bubble is still empty.
		assertNull(actor.speechBubble);
		Phone.game.playScene(actor);
		// The bubble is three characters wide, which shows the third call reached the say line.
		assertEquals(3, actor.speechBubble.width / GameUtil.charWidth('o'));
		actor.setAnimation(0);
		Phone.game.playScene(actor);
		actor.setAnimation(1);
		Phone.game.playScene(actor);
		// Starting section b resets the frame to 0 and runs from its top, so the bubble shows
		// "two".
		assertEquals(1, actor.state);
		assertEquals(0, actor.stateFrame);
		assertEquals("two".length(), actor.speechBubble.width / GameUtil.charWidth('t'));
	}

	@Test
	public void styledTextGivesEveryVisibleCharacterItsColourAcrossTheLines() throws Exception {
		Phone.start();
		String text = "{3LV2}|ab{x}";
		// The width 0 breaks lines only at "|"; braces and their colour digit are dropped.
		assertArrayEquals(new String[] {"LV2", "abx"}, GameUtil.wrapText(text, 0));
		// Plain text is white, "{3" colours its characters 0x40E0FF, and a brace group with no
		// digit gets 0xFFE040.
		assertArrayEquals(new int[] {0x40E0FF, 0x40E0FF, 0x40E0FF, 0xFFFFFF, 0xFFFFFF, 0xFFE040},
				GameUtil.parseColors(text));
		assertArrayEquals(new String[] {"ab", "c"}, GameUtil.wrapText("abc", GameUtil.charWidth('a') * 2));
		// A word that is not a number gives this fixed value.
		assertEquals(9898998, GameUtil.toInt("hp"));
	}
}
